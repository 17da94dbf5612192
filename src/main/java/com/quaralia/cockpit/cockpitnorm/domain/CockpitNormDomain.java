/*
 * Holds one row of cockpit_normdomain in the keyed value map inherited from BaseEntity, with
 * rowGuid named as the id in @Entity. Each setter writes its argument under a fixed key string and
 * the matching getter reads that same string back, so the two must keep identical spelling.
 * Getters that cast throw ClassCastException if another type was stored under their key.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.utils.EnumClazz;

import java.io.Serializable;
import java.util.Date;

/**
 * 指标域对象
 *
 */
@Entity(table = "cockpit_normdomain", id = "rowGuid", strategy = EnumClazz.StrategyType.NULL)
public class CockpitNormDomain extends BaseEntity implements Serializable {
    /**
     * Fixed serialization version for the Serializable contract; changing it stops instances
     * serialized under the old value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        // Key rowGuid uses the same spelling as the id named in @Entity.
        return (String) super.get("rowGuid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowGuid", rowGuid);
    }

    public String getNormdomainNum() {
        return (String) super.get("normdomainNum");
    }

    public void setNormdomainNum(String normdomainNum) {
        super.set("normdomainNum", normdomainNum);
    }

    public String getNormdomainName() {
        return (String) super.get("normdomainName");
    }

    public void setNormdomainName(String normdomainName) {
        super.set("normdomainName", normdomainName);
    }

    public Integer getOrderNum() {
        // Integer on both getter and setter lets null be stored; unboxing a null result into int
        // throws NullPointerException.
        return (Integer) super.get("orderNum");
    }

    public void setOrderNum(Integer orderNum) {
        super.set("orderNum", orderNum);
    }

    public String getDescription() {
        return (String) super.get("description");
    }

    public void setDescription(String description) {
        super.set("description", description);
    }

    public String getIsOpen() {
        return (String) super.get("isOpen");
    }

    public void setIsOpen(String isOpen) {
        super.set("isOpen", isOpen);
    }

    public String getApiCode() {
        // The accessor name ApiCode maps to the all lower-case key apicode.
        return (String) super.get("apicode");
    }

    public void setApiCode(String apicode) {
        super.set("apicode", apicode);
    }

    public Date getCreateTime() {
        // Read through BaseEntity's getDate rather than a cast; the key keeps the capitalised
        // spelling CreateTime that the setter writes.
        return getDate("CreateTime");
    }

    public void setCreateTime(Date CreateTime) {
        super.set("CreateTime", CreateTime);
    }

    public String getCreateUserGuid() {
        return (String) super.get("CreateUserGuid");
    }

    public void setCreateUserGuid(String CreateUserGuid) {
        super.set("CreateUserGuid", CreateUserGuid);
    }

    public String getBelongOuGuid() {
        return (String) super.get("belongouguid");
    }

    public void setBelongOuGuid(String belongouguid) {
        super.set("belongouguid", belongouguid);
    }

}
