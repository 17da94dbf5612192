/*
 * Holds one home-page column row for the cockpit_column table, keyed by rowguid, as get/set pairs
 * over the inherited BaseEntity store. Most keys are lowercase, but OrderNum, ColumnName and
 * Remark are spelled with capitals, and each getter uses exactly the string its setter writes. The
 * cockpitguid key name is the same one the project and project-category records use.
 */
package com.quaralia.cockpit.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

//首页栏目表
@Entity(table = "cockpit_column", id = "rowguid")
public class CockpitColumn extends BaseEntity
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
     * 区域标识
     */
    public String getApicode() {
        return (String) super.get("apicode");
    }
    public void setApicode(String areacode) {
        // The parameter is named areacode, but the value lands under apicode, the key getApicode
        // reads.
        super.set("apicode", areacode);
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
        return (Date) super.get("createtime");
    }
    public void setCreateTime(Date createtime) {
        super.set("createtime", createtime);
    }

    /**
     * 启用标记
     */
    public String getStatus() {
        // Status is kept as a String, so callers compare flag values as text.
        return (String) super.get("status");
    }
    public void setStatus(String status) {
        super.set("status", status);
    }

    /**
     * 排序
     */
    public Integer getOrderNum() {
        // Uses getInt instead of a cast, so turning the stored value into an Integer is left to
        // BaseEntity.
        return super.getInt("OrderNum");
    }
    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    /**
     * 栏目名称
     */
    public String getColumnName() {
        return (String) super.get("ColumnName");
    }
    public void setColumnName(String ColumnName) {
        super.set("ColumnName", ColumnName);
    }

    /**
     * 所属面板
     */
    public String getCockpitguid() {
        return (String) super.get("cockpitguid");
    }
    public void setCockpitguid(String cockpitguid) {
        super.set("cockpitguid", cockpitguid);
    }

    /**
     * 备注
     */
    public String getRemark() {
        return (String) super.get("Remark");
    }
    public void setRemark(String Remark) {
        super.set("Remark", Remark);
    }
}
