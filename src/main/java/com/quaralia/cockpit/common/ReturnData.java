/*
 * Carries a service method's outcome to ServiceUtil.toReturnData. It holds a status, a
 * description, string-valued user data that becomes the custom object, and data that replaces
 * custom when it starts with "<". A new instance starts as True with empty user data, which is
 * sent as code "1" with the text 请求成功.
 */
package com.quaralia.cockpit.common;

import com.quaralia.cockpit.common.CodeDic.ReturnStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 返回对象
 *
 */
public class ReturnData
{
    private ReturnStatus returnStatus;
    private String description;
    private Map<String, String> userdata = null;
    private String data;

    public ReturnData() {
        this.userdata = new HashMap<String, String>();
        this.returnStatus = ReturnStatus.True;
    }

    public ReturnStatus getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(ReturnStatus returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getUserdata() {
        return userdata;
    }

    /**
     * toReturnData turns an Error into a status code and leaves custom empty, so user data added
     * afterwards is never sent.
     */
    public static ReturnData errorMsg(String errormsg) {
        ReturnData ret = new ReturnData();
        ret.returnStatus = ReturnStatus.Error;
        ret.description = errormsg;
        return ret;
    }

    /**
     * False still goes out as status code "1", and the reason appears only in custom, as code "0".
     */
    public static ReturnData falseMsg(String faulseReason) {
        ReturnData ret = new ReturnData();
        ret.returnStatus = ReturnStatus.False;
        ret.description = faulseReason;
        return ret;
    }

    public void putUserData(String key, String value) {
        this.userdata.put(key, value);
    }

    /**
     * Stores the int as decimal text, so 5 becomes "5".
     */
    public void putUserData(String key, int value) {
        this.userdata.put(key, value + "");
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
