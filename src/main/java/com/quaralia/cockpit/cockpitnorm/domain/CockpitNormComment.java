/*
 * Holds one cockpit_norm_comment row as a key-value record keyed by rowguid. Its accessors only
 * move values in and out of the BaseEntity store, and no lengths are declared.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 指标评论实体
 * 
 */
@Entity(table = "cockpit_norm_comment",id = "rowguid")
public class CockpitNormComment extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return (String) super.get("rowguid");
    }
    
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }
    
    /**
     * Read with getDate under the capitalized key "OperateDate"; every key in this class starts
     * with a capital letter except "rowguid".
     */
    public Date getOperateDate() {
        return super.getDate("OperateDate");
    }
    
    public void setOperateDate(Date OperateDate) {
        super.set("OperateDate", OperateDate);
    }
    
    public String getUserGuid() {
        return (String) super.get("UserGuid");
    }
    
    public void setUserGuid(String UserGuid) {
        super.set("UserGuid", UserGuid);
    }
    
    public String getNormGuid() {
        return (String) super.get("NormGuid");
    }
    
    public void setNormGuid(String NormGuid) {
        super.set("NormGuid", NormGuid);
    }
    
    /**
     * "IsOpen" here is spelled differently from the "isOpen" key on cockpit_norm, so the two are
     * not interchangeable in a generic lookup.
     */
    public String getIsOpen() {
        return (String) super.get("IsOpen");
    }
    
    public void setIsOpen(String IsOpen) {
        super.set("IsOpen", IsOpen);
    }
    
    public String getContent() {
        return (String) super.get("Content");
    }
    
    public void setContent(String Content) {
        super.set("Content", Content);
    }
    
	public String getFeedback() {
        return (String) super.get("Feedback");
    }
    
    public void setFeedback(String Feedback) {
        super.set("Feedback", Feedback);
    }
    
    
}
