/*
 * Maps one row of cockpit_warningrule_compute_relation, keyed by rowguid. Each row links a role or
 * user GUID to a warning rule and one of its compute conditions, and records who deleted or
 * cancelled the link. Every accessor pair reads and writes one lowercase key in the BaseEntity
 * store, and no lengths are declared.
 */
package com.quaralia.cockpit.cockpitwarningrule.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 预警规则计算条件与提醒用户表实体类
 */
@Entity(table = "cockpit_warningrule_compute_relation", id = "rowguid")
public class CockpitWarningruleComputeRelation extends BaseEntity implements Cloneable
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * rowguid
     */
    public String getRowguid()
    { return super.get("rowguid"); }

    public void setRowguid(String rowguid)
    { super.set("rowguid", rowguid); }

    /**
     * roleguid
     */
    public String getRoleguid()
    { return super.get("roleguid"); }

    /**
     * Holds a single role GUID per row, unlike the plural roleguids string on the compute entity.
     */
    public void setRoleguid(String roleguid)
    { super.set("roleguid", roleguid); }

    /**
     * 预警规则
     */
    public String getWarningruleguid()
    { return super.get("warningruleguid"); }

    public void setWarningruleguid(String warningruleguid)
    { super.set("warningruleguid", warningruleguid); }

    /**
     * 删除人
     */
    public String getDeleteuserguid()
    { return super.get("deleteuserguid"); }

    public void setDeleteuserguid(String deleteuserguid)
    { super.set("deleteuserguid", deleteuserguid); }

    /**
     * 取消人
     */
    public String getCanceluserguid()
    { return super.get("canceluserguid"); }

    /**
     * Stored separately from deleteuserguid, so a row can record a canceller, a deleter, both or
     * neither.
     */
    public void setCanceluserguid(String canceluserguid)
    { super.set("canceluserguid", canceluserguid); }

    /**
     * 预警条件
     */
    public String getComputeguid()
    { return super.get("computeguid"); }

    /**
     * The GUID of the compute condition this link belongs to, paired with warningruleguid above.
     */
    public void setComputeguid(String computeguid)
    { super.set("computeguid", computeguid); }

    /**
     * 提醒用户
     */
    public String getUserguid()
    { return super.get("userguid"); }

    /**
     * Holds a single user GUID per row, unlike the plural userguids string on the compute entity.
     */
    public void setUserguid(String userguid)
    { super.set("userguid", userguid); }

}
