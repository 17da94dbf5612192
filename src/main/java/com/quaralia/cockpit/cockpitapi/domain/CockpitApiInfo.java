/*
 * Entity for one API record in table cockpit_apiinfo, keyed by rowguid, with no fields of its own:
 * every getter and setter reads or writes a named value held by BaseEntity. Getters cast or
 * convert the stored value (getDate, getInt), so a key holding another type fails at the cast. The
 * service classes filter and order these records by several of these values, so the key spellings
 * used here must match the column names those queries name.
 */
package com.quaralia.cockpit.cockpitapi.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * api信息
 */
@Entity(table = "cockpit_apiinfo", id = "rowguid")
public class CockpitApiInfo extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public String getServiceName() {
        return (String) super.get("serviceName");
    }

    public void setServiceName(String serviceName) {
        super.set("serviceName", serviceName);
    }

    /**
     * Owner of the record; for non-admin users, CockpitApiInfoService lets an owner see a row
     * whether or not it is public.
     */
    public String getUserGuid() {
        return (String) super.get("userguid");
    }

    public void setUserGuid(String userguid) {
        super.set("userguid", userguid);
    }

    public String getOuGuid() {
        return (String) super.get("ouguid");
    }

    public void setOuGuid(String ouguid) {
        super.set("ouguid", ouguid);
    }
    
    public String getRequestType() {
        return (String) super.get("requestType");
    }

    public void setRequestType(String requestType) {
        super.set("requestType", requestType);
    }
    
    public String getApiUrlType() {
        return (String) super.get("apiurltype");
    }

    public void setApiUrlType(String apiurltype) {
        super.set("apiurltype", apiurltype);
    }

    public String getApiUrl() {
        return (String) super.get("apiUrl");
    }

    public void setApiUrl(String apiUrl) {
        super.set("apiUrl", apiUrl);
    }
    
    public String getContentType() {
        return (String) super.get("contentType");
    }

    public void setContentType(String contentType) {
        super.set("contentType", contentType);
    }

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getCategoryGuid() {
        return (String) super.get("categoryGuid");
    }

    public void setCategoryGuid(String categoryGuid) {
        super.set("categoryGuid", categoryGuid);
    }

    public Date getOperateDate() {
        return super.getDate("operateDate");
    }

    public void setOperateDate(Date operateDate) {
        super.set("operateDate", operateDate);
    }

    /**
     * Key is spelled OrderNum, while the service queries order by orderNum; keep the two in step
     * if the column is renamed.
     */
    public Integer getOrderNum() {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    public String getMethod() {
        return (String) super.get("method");
    }

    public void setMethod(String method) {
        super.set("method", method);
    }
    
    /**
     * Held as text, not Boolean: the service queries compare it with the literals 'true' and
     * 'false', so other values make a row neither public nor shareable.
     */
    public String getIsPublic() {
        return (String) super.get("isPublic");
    }

    public void setIsPublic(String isPublic) {
        super.set("isPublic", isPublic);
    }
    
    /**
     * Service queries match a user against this text with like '%userguid%', so it is searched as
     * one string rather than parsed into separate guids.
     */
    public String getAuthUserGuids() {
        return (String) super.get("authUserguids");
    }

    public void setAuthUserGuids(String authUserguids) {
        super.set("authUserguids", authUserguids);
    }
}
