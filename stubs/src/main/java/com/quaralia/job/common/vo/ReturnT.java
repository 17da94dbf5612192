package com.quaralia.job.common.vo;

/**
 * Stand-in for the framework's job scheduler reply: a code (200 success, 500 failure), a message
 * and a content.
 */
public class ReturnT<T>
{
    public static final int SUCCESS_CODE = 200;

    public static final int FAIL_CODE = 500;

    public static final ReturnT<String> SUCCESS = new ReturnT<>(null);

    public static final ReturnT<String> FAIL = new ReturnT<>(FAIL_CODE, null);

    private int code;

    private String msg;

    private T content;

    public ReturnT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public ReturnT(T content) {
        this.code = SUCCESS_CODE;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }

    public boolean success() {
        return code == SUCCESS_CODE;
    }
}
