/*
 * Maps one row of cockpit_warningrule_compute, keyed by rowguid: one condition belonging to a
 * warning rule. Each row holds up to two field names, the condition text and the roles and users
 * to notify. The rule GUID and both field-name getters carry a declared size of 50, while the
 * condition text and the role and user values declare none.
 */
package com.quaralia.cockpit.cockpitwarningrule.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

/**
 * 预警规则计算条件表实体类
 */
@Entity(table = "cockpit_warningrule_compute", id = "rowguid")
public class CockpitWarningruleCompute extends BaseEntity implements Cloneable
{

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * rowguid
     */
    @EntityLength(length = 50)
    public String getRowguid()
    { return super.get("rowguid"); }

    /**
     * No length is checked here; the limit of 50 sits only on the getter's annotation.
     */
    public void setRowguid(String rowguid)
    { super.set("rowguid", rowguid); }

    /**
     * warningruleguid
     */
    @EntityLength(length = 50)
    public String getWarningruleguid()
    { return super.get("warningruleguid"); }

    /**
     * The rule GUID ties this condition to a rule; CockpitWarningResult records both the rule GUID
     * and this row's GUID as ComputeGuid.
     */
    public void setWarningruleguid(String warningruleguid)
    { super.set("warningruleguid", warningruleguid); }

    /**
     * fieldnameen
     */
    @EntityLength(length = 50)
    public String getFieldnameen()
    { return super.get("fieldnameen"); }

    public void setFieldnameen(String fieldnameen)
    { super.set("fieldnameen", fieldnameen); }

    /**
     * fieldnameen2
     */
    @EntityLength(length = 50)
    public String getFieldnameen2()
    { return super.get("fieldnameen2"); }

    /**
     * A second field name alongside fieldnameen, with the same declared size of 50.
     */
    public void setFieldnameen2(String fieldnameen2)
    { super.set("fieldnameen2", fieldnameen2); }

    /**
     * 判断式
     */
    public String getComputecontent()
    { return super.get("computecontent"); }

    public void setComputecontent(String computecontent)
    { super.set("computecontent", computecontent); }

    /**
     * 提醒角色
     */
    public String getRoleguids()
    { return super.get("roleguids"); }

    /**
     * Stored as a single String under the plural key "roleguids"; the relation entity holds one
     * role per row instead.
     */
    public void setRoleguids(String roleguids)
    { super.set("roleguids", roleguids); }

    /**
     * 提醒用户
     */
    public String getUserguids()
    { return super.get("userguids"); }

    /**
     * Also a single String under a plural key, with no declared size.
     */
    public void setUserguids(String userguids)
    { super.set("userguids", userguids); }
}
