/*
 * Maps one row of cockpit_norm_set_relate, linking a norm (normguid, normname) to the norm set it
 * belongs to (setguid, normsetname), together with its creator and creation time. Every accessor
 * reads or writes a named field in the BaseEntity store, and rowguid serves as the table id.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * cockpit_norm_set_relate实体对象
 */
@Entity(table = "cockpit_norm_set_relate", id = "rowguid")
public class CockpitNormSetRelate extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * rowguid
     */
    @EntityLength(length = 50)
    public String getRowguid() {
        // The 50-character length annotation sits on this getter, so that bound applies to
        // rowguid.
        return super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * normname
     */
    public String getNormname() {
        return super.get("normname");
    }

    public void setNormname(String normname) {
        super.set("normname", normname);
    }

    /**
     * normguid
     */
    public String getNormguid() {
        return super.get("normguid");
    }

    public void setNormguid(String normguid) {
        super.set("normguid", normguid);
    }

    /**
     * 所属指标集guid
     */
    public String getSetguid() {
        return super.get("setguid");
    }

    public void setSetguid(String setguid) {
        super.set("setguid", setguid);
    }

    /**
     * 所属指标集名称
     */
    public String getNormSetname() {
        // The stored key is all lower case (normsetname), unlike the method name, and the setter
        // writes the same key.
        return super.get("normsetname");
    }

    public void setNormSetname(String normsetname) {
        super.set("normsetname", normsetname);
    }

    /**
     * 创建人
     */
    public String getCreateUserGuid() {
        // This key and CreateTime keep mixed case, unlike the lower-case keys above, so any code
        // reading the raw field must use the same spelling.
        return super.get("CreateUserGuid");
    }

    public void setCreateUserGuid(String CreateUserGuid) {
        super.set("CreateUserGuid", CreateUserGuid);
    }

    /**
     * 创建时间
     */
    public Date getCreateTime() {
        // Read through getDate rather than get, so the value comes back typed as a Date.
        return super.getDate("CreateTime");
    }

    public void setCreateTime(Date CreateTime) {
        super.set("CreateTime", CreateTime);
    }

}
