/*
 * Lists the status values a service method sets on its ReturnData. ServiceUtil.toReturnData picks
 * the wire code from which constant is set and ignores the string held here. For example, True is
 * sent as code "1" and NoExistStatus as "0".
 */
package com.quaralia.cockpit.common;

/**
 * 错误码
 *
 */
public class CodeDic
{
    /**
     * 请求返回码返回码
     *
     */
    public enum ReturnStatus
    {
        
        /**
         * <api不存在或者参数为空现>
         */
        NoApiFound("404"),
        /**
         * <请求非法>
         */
        InvalidRequest("401"),
        /**
         * <服务不可用>
         */
        OutOfService("400"),
        /**
         * <token验证失败>
         */
        InvalidToken("402"),
        /**
         * <系统错误>
         */
        SystemError("500"),
        
        /**
         * <请求超时>
         */
        Overtime("504"),
        /**
         * <验证成功>
         */
        True("1"),
        /**
         * <验证失败>
         */
        False("2"),
        /**
         * <错误>
         */
        Error("3"),
        /**
         * 其他系统异常
         */
        OtherSystemsError("4"),
        /**
         * 其他错误
         */
        OtherError("5"),
        /**
         * 操作成功
         */
        OperateSuccess("100"),
        /**
         * 存在收藏
         */
        ExistStatus("200"),
        /**
         * 失败
         */
        NoExistStatus("210");
        /**
         * Package-private with no getter. The constructor sets it once for each constant.
         */
        String value;
        
        private ReturnStatus(String code) {
            this.value = code;
        }
    }
    
}
