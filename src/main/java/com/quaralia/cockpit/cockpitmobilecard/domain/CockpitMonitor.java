/*
 * Maps one visit row of cockpit_monitor onto a BaseEntity. Every accessor is a setter, so the
 * class only fills in rowguid, the visited project, the visiting user and the visit time, each
 * stored under its field-name key.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 项目访问记录，每次访问一行
 */
@Entity(table = "cockpit_monitor", id = "rowguid")
public class CockpitMonitor extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 访问的项目guid
     */
    public void setProjectguid(String projectguid) {
        super.set("projectguid", projectguid);
    }

    /**
     * 访问人guid
     */
    public void setUserguid(String userguid) {
        super.set("userguid", userguid);
    }

    /**
     * 访问时间
     */
    public void setCreatetime(Date createtime) {
        super.set("createtime", createtime);
    }
}
