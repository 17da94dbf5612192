/*
 * Holds one home-page panel row as a keyed record. Each getter reads a column key from the
 * inherited BaseEntity store with super.get and casts it, and each setter writes the same
 * lowercase key with super.set, so a getter and its setter always share one key. The @Entity
 * annotation binds the class to the cockpit table with rowguid as its id column.
 */
package com.quaralia.cockpit.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

//首页面板表
@Entity(table = "cockpit", id = "rowguid")
public class Cockpit extends BaseEntity
{
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String getRowguid() {
        return (String) super.get("rowguid");
    }
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 面板名称
     */
    public String getCockpitName() {
        return (String) super.get("cockpitname");
    }
    public void setCockpitName(String cockpitname) {
        super.set("cockpitname", cockpitname);
    }

    /**
     * 类型
     */
    public String getType() {
        return (String) super.get("type");
    }
    public void setType(String type) {
        super.set("type", type);
    }

    /**
     * 创建人
     */
    public String getCreateUser() {
        return (String) super.get("createuser");
    }
    public void setCreateUser(String createuser) {
        super.set("createuser", createuser);
    }

    /**
     * 创建部门
     */
    public String getCreateOu() {
        return (String) super.get("createou");
    }
    public void setCreateOu(String createou) {
        super.set("createou", createou);
    }

    /**
     * 创建时间
     */
    public Date getCreateTime() {
        // The cast expects a java.util.Date (or a subclass) under createtime; any other stored
        // type makes this getter throw ClassCastException.
        return (Date) super.get("createtime");
    }
    public void setCreateTime(Date createtime) {
        super.set("createtime", createtime);
    }


    /**
     * 水印
     */
    public String getWatermark() {
        return (String) super.get("watermark");
    }
    public void setWatermark(String watermark) {
        super.set("watermark", watermark);
    }
}
