/*
 * Records a user's request for access to a data set: the set id, the reason, the applicant and the
 * applicant's unit, the reviewer, the request time, the status and the type. Each accessor reads
 * or writes one string key in BaseEntity, and the time is read through getDate. The status codes
 * are the same as in CockpitNormResultCheck, with a pass stored as "-1".
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农数据集申请实体CockpitNormSetApply
 *
 *
 */
@Entity(table = "cockpit_norm_set_apply", id = "rowguid")
public class CockpitNormSetApply extends BaseEntity implements java.lang.Cloneable {
    private static final long serialVersionUID = 1L;

    public CockpitNormSetApply() {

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
     * 数据集Guid
     */
    public String getSetguid() {
        // Holds the data set's id; nothing here checks that such a set exists.
        return (String) super.get("setguid");
    }

    public void setSetguid(String setguid) {
        super.set("setguid", setguid);
    }

    /**
     * 申请原因
     */
    public String getApplyReason() {
        return (String) super.get("applyReason");
    }

    public void setApplyReason(String applyReason) {
        super.set("applyReason", applyReason);
    }

    /**
     * 申请人Guid
     */
    public String getApplyUserGuid() {
        return (String) super.get("applyUserGuid");
    }

    public void setApplyUserGuid(String applyUserGuid) {
        super.set("applyUserGuid", applyUserGuid);
    }

    /**
     * 申请人归属单位Guid
     */
    public String getApplyOuGuid() {
        return (String) super.get("applyOuGuid");
    }

    public void setApplyOuGuid(String applyOuGuid) {
        super.set("applyOuGuid", applyOuGuid);
    }

    /**
     * 审核人Guid
     */
    public String getCheckUserGuid() {
        // Nothing here requires the reviewer to be set together with the status.
        return (String) super.get("checkUserGuid");
    }

    public void setCheckUserGuid(String checkUserGuid) {
        super.set("checkUserGuid", checkUserGuid);
    }

    /**
     * 申请时间
     */
    public Date getApplyTime() {
        return super.getDate("applyTime");
    }

    public void setApplyTime(Date applyTime) {
        super.set("applyTime", applyTime);
    }

    /**
     * 申请状态(1表示待审核，-1表示通过，0表示不通过)
     */
    public String getApplyStatus() {
        // Compared as text, so "-1" (passed) must not be tested as a negative number meaning
        // failure.
        return (String) super.get("applyStatus");
    }

    public void setApplyStatus(String applyStatus) {
        super.set("applyStatus", applyStatus);
    }

    /**
     * 申请类型
     */
    public String getApplyType() {
        // A free string; no type values are defined here.
        return (String) super.get("applyType");
    }

    public void setApplyType(String applyType) {
        super.set("applyType", applyType);
    }

}
