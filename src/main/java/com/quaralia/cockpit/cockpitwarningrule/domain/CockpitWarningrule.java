/*
 * Maps one row of cockpit_warningrule, keyed by rowguid, which names a warning rule for one norm,
 * with its type, status and last warning time. The @EntityLength annotations on the getters
 * declare column sizes: 50 for GUIDs, 100 for the rule name, and 10 for type and status.
 */
package com.quaralia.cockpit.cockpitwarningrule.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 预警规则表实体类
 */
@Entity(table = "cockpit_warningrule", id = "rowguid")
public class CockpitWarningrule extends BaseEntity implements Cloneable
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
     * The 50-character size is declared on the getter; this setter itself checks no length.
     */
    public void setRowguid(String rowguid)
    { super.set("rowguid", rowguid); }

    /**
     * normguid
     */
    @EntityLength(length = 50)
    public String getNormguid()
    { return super.get("normguid"); }

    /**
     * The norm GUID this rule applies to, sized like the other GUID columns.
     */
    public void setNormguid(String normguid)
    { super.set("normguid", normguid); }

    /**
     * rulename
     */
    @EntityLength(length = 100)
    public String getRulename()
    { return super.get("rulename"); }

    public void setRulename(String rulename)
    { super.set("rulename", rulename); }

    /**
     * 预警类型
     */
    @EntityLength(length = 10)
    public String getWarningtype()
    { return super.get("warningtype"); }

    /**
     * The 10-character size is declared on getWarningtype; this setter stores any value it
     * receives.
     */
    public void setWarningtype(String warningtype)
    { super.set("warningtype", warningtype); }

    /**
     * 状态
     */
    @EntityLength(length = 10)
    public String getStatus()
    { return super.get("status"); }

    /**
     * Status is a String of at most 10 characters, not a number, even though the subscription
     * query filters cockpit_norm.Status against 1.
     */
    public void setStatus(String status)
    { super.set("status", status); }

    /**
     * 最后预警时间
     */
    public Date getLastwarningtime()
    { return super.getDate("lastwarningtime"); }

    /**
     * Read back through getDate, so the value is returned typed as a Date.
     */
    public void setLastwarningtime(Date lastwarningtime)
    { super.set("lastwarningtime", lastwarningtime); }

}
