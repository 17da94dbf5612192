/*
 * Represents one approval request for a data item's values: creation and application dates, the
 * item id, the request status and a pviGuid, each stored under one string key in BaseEntity.
 * CockpitNormResultCheckRelation has a checkGuid field that links value rows to an approval
 * record.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农数据审批实体CockpitNormResultCheck
 *
 */
@Entity(table = "cockpit_norm_result_check", id = "rowguid")
public class CockpitNormResultCheck extends BaseEntity implements java.lang.Cloneable {
    private static final long serialVersionUID = 1L;

    public CockpitNormResultCheck() {

    }

    /**
     * rowguid
     */
    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 新增日期
     */
    public Date getCreateDate() {
        // Both dates go through getDate, so BaseEntity does the conversion.
        return super.getDate("createDate");
    }

    public void setCreateDate(Date createDate) {
        super.set("createDate", createDate);
    }

    /**
     * 申请日期
     */
    public Date getApplyDate() {
        return super.getDate("applyDate");
    }

    public void setApplyDate(Date applyDate) {
        super.set("applyDate", applyDate);
    }

    /**
     * 数据项guid
     */
    public String getNormGuid() {
        return (String) super.get("normGuid");
    }

    public void setNormGuid(String normGuid) {
        super.set("normGuid", normGuid);
    }

    /**
     * 申请状态（1、待审核，-1、通过，0、不通过）
     */
    public String getApplyStatus() {
        // Compared as text; since a pass is "-1" and a rejection is "0", a numeric greater-than
        // test would put them in the wrong order.
        return (String) super.get("applyStatus");
    }

    public void setApplyStatus(String applyStatus) {
        super.set("applyStatus", applyStatus);
    }

    /**
     * pviGuid
     */
    public String getPviGuid() {
        // Plain string key pviGuid; nothing here gives its format.
        return (String) super.get("pviGuid");
    }

    public void setPviGuid(String pviGuid) {
        super.set("pviGuid", pviGuid);
    }

}
