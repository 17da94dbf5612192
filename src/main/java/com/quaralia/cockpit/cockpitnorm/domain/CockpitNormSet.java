/*
 * Describes a named set of data items: its name, API code, remark, creator and owning unit,
 * creation time, source, open flag, and parent and previous ids that refer to other records. Each
 * accessor stores one value under a string key in BaseEntity. @EntityLength declares length limits
 * of 50 for the id and 100 for the name.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * cockpit_农数据项集管理实体CockpitNormSet
 *
 */
@Entity(table = "cockpit_norm_set", id = "rowguid")
public class CockpitNormSet extends BaseEntity implements java.lang.Cloneable {
    private static final long serialVersionUID = 1L;

    public CockpitNormSet() {

    }

    /**
     * 数据集Guid
     */
    @EntityLength(length = 50)
    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 数据集名称
     */
    @EntityLength(length = 100)
    public String getNormSetname() {
        // @EntityLength declares a 100-character limit for the name; nothing in this class
        // shortens longer values.
        return (String) super.get("normsetname");
    }

    public void setNormSetname(String normsetname) {
        super.set("normsetname", normsetname);
    }

    /**
     * 数据集编号
     */
    public String getApiCode() {
        // The key is apicode, while the method name is spelled ApiCode; both refer to the same
        // value.
        return (String) super.get("apicode");
    }

    public void setApiCode(String apicode) {
        super.set("apicode", apicode);
    }

    /**
     * 备注
     */
    public String getRemark() {
        return (String) super.get("remark");
    }

    public void setRemark(String remark) {
        super.set("remark", remark);
    }

    /**
     * 创建人账号guid
     */
    public String getCreateUserGuid() {
        return (String) super.get("CreateUserGuid");
    }

    public void setCreateUserGuid(String CreateUserGuid) {
        super.set("CreateUserGuid", CreateUserGuid);
    }

    /**
     * 创建单位Guid
     */
    public String getBelongOuGuid() {
        return (String) super.get("belongouguid");
    }

    public void setBelongOuGuid(String belongouguid) {
        super.set("belongouguid", belongouguid);
    }

    /**
     * 创建时间
     */
    public Date getCreateTime() {
        // Read through getDate under the key 'CreateTime' with a capital C, the same spelling the
        // setter writes.
        return super.getDate("CreateTime");
    }

    public void setCreateTime(Date CreateTime) {
        super.set("CreateTime", CreateTime);
    }

    /**
     * 数据集来源(0表示系统，1表示用户)
     */
    public String getSetSource() {
        // Kept as text and not checked here, so any string can be saved.
        return (String) super.get("setSource");
    }

    public void setSetSource(String setSource) {
        super.set("setSource", setSource);
    }

    /**
     * 是否公开
     */
    public String getIsOpen() {
        // A free string; no fixed values are defined here.
        return (String) super.get("isOpen");
    }

    public void setIsOpen(String isOpen) {
        super.set("isOpen", isOpen);
    }

    /**
     * 父级数据链条Guid
     */
    public String getParentguid() {
        // Plain strings; nothing here checks that the parent or previous id refers to an existing
        // set, or stops a set from naming itself.
        return (String) super.get("parentguid");
    }

    public void setParentguid(String parentguid) {
        super.set("parentguid", parentguid);
    }

    /**
     * 前一数据Guid
     */
    public String getPreviousguid() {
        return (String) super.get("previousguid");
    }

    public void setPreviousguid(String previousguid) {
        super.set("previousguid", previousguid);
    }

}
