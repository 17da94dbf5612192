/*
 * Holds one cockpit_norm_apply row as a key-value record keyed by rowguid. Each accessor reads or
 * writes a named entry in the BaseEntity store, and no value is checked or derived here.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 指标申请实体
 * 
 */
@Entity(table = "cockpit_norm_apply",id = "rowguid")
public class CockpitNormApply extends BaseEntity implements Cloneable
{
    /**
     * Fixed serialization version stamp, as in the other entities.
     */
    private static final long serialVersionUID = 1L;

    @EntityLength(length = 50)
    public String getRowguid() {
        return (String) super.get("rowguid");
    }
    
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }
    
    @EntityLength(length = 50)
    public String getApplyUserguid() {
        return (String) super.get("applyuserguid");
    }
    
    public void setApplyUserguid(String applyuserguid) {
        super.set("applyuserguid", applyuserguid);
    }
    
    @EntityLength(length = 50)
    public String getApplyUsername() {
        return (String) super.get("applyusername");
    }
    
    /**
     * The camel-case parameter is stored under the lowercase key "applyusername", the same key the
     * getter reads, so the two stay paired.
     */
    public void setApplyUsername(String applyUsername) {
        super.set("applyusername", applyUsername);
    }
    
    @EntityLength(length = 50)
    public String getApplyOuguid() {
        return (String) super.get("applyouguid");
    }
    
    public void setApplyOuguid(String applyouguid) {
        super.set("applyouguid", applyouguid);
    }
    
    /**
     * Unlike the status on cockpit_norm, this one has no declared length.
     */
    public String getStatus() {
        return (String) super.get("status");
    }
    
    public void setStatus(String status) {
        super.set("status", status);
    }
    
    public String getReason() {
        return (String) super.get("reason");
    }
    
    public void setReason(String reason) {
        super.set("reason", reason);
    }
    
    /**
     * Uses the lowercase key "operatedate", while the comment entity stores its date under
     * "OperateDate".
     */
    public Date getOperateDate() {
        return super.getDate("operatedate");
    }

    public void setOperateDate(Date operatedate) {
        super.set("operatedate", operatedate);
    }

    public String getPviguid() {
        return (String) super.get("pviguid");
    }
    
    public void setPviguid(String pviguid) {
        super.set("pviguid", pviguid);
    }
    
    public String getNormguid() {
        return (String) super.get("normguid");
    }
    
    public void setNormguid(String normguid) {
        super.set("normguid", normguid);
    }
    
    public String getSetguid() {
        return (String) super.get("setguid");
    }
    
    public void setSetguid(String setguid) {
        super.set("setguid", setguid);
    }
    
    public String getToOuguid() {
        return (String) super.get("toouguid");
    }
    
    public void setToOuguid(String toouguid) {
        super.set("toouguid", toouguid);
    }
    
    /**
     * Uses the camel-case key "normNum", unlike the lowercase keys around it.
     */
    public String getNormnum() {
        return (String) super.get("normNum");
    }
    
    public void setNormnum(String normNum) {
        super.set("normNum", normNum);
    }
    

}
