/*
 * Holds the request parameters that ServiceUtil.formReceiveData fills in and passes to a service
 * method. Lookups return values through toString, so numbers and nested maps come back as text
 * unless read with getParamMap.
 */
package com.quaralia.cockpit.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收的参数类
 *
 */
public class ReceiveData {

    public ReceiveData() {
        this.params = new HashMap<String, Object>();
    }

    private String validateData;
    private String paras;

    public String getValidateData() {
        return this.validateData;
    }

    public void setValidateData(String validateData) {
        this.validateData = validateData;
    }

    public String getParas() {
        return this.paras;
    }

    public void setParas(String paras) {
        this.paras = paras;
    }

    /**
     * The constructor sets this to an empty map, and setParams replaces it outright. A null map
     * makes every lookup throw NullPointerException.
     */
    private Map<String, Object> params = null;

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * Only a missing key gets the named message. A key that is present with a null value still
     * throws NullPointerException from toString.
     */
    public String getParam(String paramName) throws Exception {
        if (!this.params.containsKey(paramName)) {
            throw new Exception(paramName + "参数不存在！");
        }
        return this.params.get(paramName).toString();
    }

    /**
     * Has no presence check, so a missing key throws NullPointerException; getExistParam behaves
     * the same.
     */
    public String getExsitParam(String paramName) {
        return this.params.get(paramName).toString();
    }

    public String getExistParam(String paramName) {
        return this.params.get(paramName).toString();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getParamMap(String paramName) throws Exception {
        if (!this.params.containsKey(paramName)) {
            throw new Exception(paramName + "参数不存在！");
        }
        return (Map<String, Object>)this.params.get(paramName);
    }

    public boolean isContainsKey(String key) {
        return this.params.containsKey(key);
    }
}
