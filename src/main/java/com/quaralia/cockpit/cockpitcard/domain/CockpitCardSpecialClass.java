/*
 * Maps one row of cockpit_card_specialclass onto typed accessors over the key-value storage that
 * BaseEntity provides. Each getter reads a value under a fixed key, casting it to String or
 * reading it through getDate, and each setter writes to that same key, so a value round-trips only
 * while both use the identical string, case included.
 */
package com.quaralia.cockpit.cockpitcard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Row in cockpit_card_specialclass keyed by rowguid. Its responsibility fields use the same
 * lowercase keys as the matching fields of CockpitCard: liableouguid, liableperguid, leaderguid,
 * groupleaderguid, deputygroupleaderguid and groupmemberguids.
 */
@Entity(table = "cockpit_card_specialclass", id = "rowguid")
public class CockpitCardSpecialClass extends BaseEntity implements Cloneable
{
    /**
     * Fixed serialization version; changing it makes instances serialized earlier unreadable as
     * this class.
     */
    private static final long serialVersionUID = 1L;

    public String getRowguid()
    {
        // The cast passes a missing value through as null but throws ClassCastException if
        // something other than a String was stored under rowguid.
        return (String)super.get("rowguid");
    }

    public void setRowguid(String rowguid)
    {
        super.set("rowguid", rowguid);
    }

    public String getClassName()
    {
        // className is camelCase, unlike the all-lowercase keys of the responsibility fields, so
        // code that builds keys by hand must keep that case.
        return (String)super.get("className");
    }

    public void setClassName(String className)
    {
        super.set("className", className);
    }

    public String getLiableouguid()
    {
        return (String)super.get("liableouguid");
    }

    public void setLiableouguid(String liableouguid)
    {
        super.set("liableouguid", liableouguid);
    }

    public String getLiableperguid()
    {
        return (String)super.get("liableperguid");
    }

    public void setLiableperguid(String liableperguid)
    {
        super.set("liableperguid", liableperguid);
    }

    public String getLeaderguid()
    {
        return (String)super.get("leaderguid");
    }

    public void setLeaderguid(String leaderguid)
    {
        super.set("leaderguid", leaderguid);
    }

    public String getGroupleaderguid()
    {
        return (String)super.get("groupleaderguid");
    }

    public void setGroupleaderguid(String groupleaderguid)
    {
        super.set("groupleaderguid", groupleaderguid);
    }

    public String getDeputygroupleaderguid()
    {
        return (String)super.get("deputygroupleaderguid");
    }

    public void setDeputygroupleaderguid(String deputygroupleaderguid)
    {
        super.set("deputygroupleaderguid", deputygroupleaderguid);
    }

    /**
     * One String holds all member guids.
     */
    public String getGroupmemberguids()
    {
        return (String)super.get("groupmemberguids");
    }

    /**
     * Stores the combined string as given; no splitting or checking of the member guids happens
     * here.
     */
    public void setGroupmemberguids(String groupmemberguids)
    {
        super.set("groupmemberguids", groupmemberguids);
    }

    /**
     * The key is mixed-case CreateTime, read through getDate.
     */
    public Date getCreateTime()
    {
        return super.getDate("CreateTime");
    }

    public void setCreateTime(Date CreateTime)
    {
        super.set("CreateTime", CreateTime);
    }
}
