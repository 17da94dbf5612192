/*
 * Maps a cockpit_supervise row, keyed by rowguid, onto a BaseEntity that stores each value under
 * its field-name key through the inherited get and set. A supervision item links a cockpit to a
 * launching user and a responsible user, carries a name, content, start time, deadline and status,
 * and records its creation time. Every field except cockpitguid can be read back. String fields
 * are read by casting the stored object, dates through getDate and the status through getInt.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 驾驶舱模块-督办实体对象
 */
@Entity(table = "cockpit_supervise", id = "rowguid")
public class CockpitSupervise extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 驾驶舱guid
     */
    public void setCockpitguid(String cockpitguid) {
        super.set("cockpitguid", cockpitguid);
    }

    /**
     * 督办名称
     */
    public String getSupervisename() {
        return (String) super.get("supervisename");
    }

    public void setSupervisename(String supervisename) {
        super.set("supervisename", supervisename);
    }

    /**
     * 发起人guid
     */
    public String getLaunchuserguid() {
        return (String) super.get("launchuserguid");
    }

    public void setLaunchuserguid(String launchuserguid) {
        super.set("launchuserguid", launchuserguid);
    }

    /**
     * 责任人guid
     */
    public String getResponseuserguid() {
        return (String) super.get("responseuserguid");
    }

    public void setResponseuserguid(String responseuserguid) {
        super.set("responseuserguid", responseuserguid);
    }

    /**
     * 开始时间
     */
    public Date getStarttime() {
        return super.getDate("starttime");
    }

    public void setStarttime(Date starttime) {
        super.set("starttime", starttime);
    }

    /**
     * 办理期限
     */
    public Date getEndtime() {
        return super.getDate("endtime");
    }

    public void setEndtime(Date endtime) {
        super.set("endtime", endtime);
    }

    /**
     * 督办内容
     */
    public String getContent() {
        return (String) super.get("content");
    }

    public void setContent(String content) {
        super.set("content", content);
    }

    /**
     * 状态：0 发起，1 签收，2 延期中，3 办结。未设置时为null。
     */
    public Integer getStatus() {
        // Status is read through the inherited getInt rather than by a cast. The 0 to 3 codes are
        // kept only by callers, since setStatus accepts any Integer.
        return super.getInt("status");
    }

    public void setStatus(Integer status) {
        super.set("status", status);
    }

    public Date getCreatetime() {
        return super.getDate("createtime");
    }

    public void setCreatetime(Date createtime) {
        super.set("createtime", createtime);
    }
}
