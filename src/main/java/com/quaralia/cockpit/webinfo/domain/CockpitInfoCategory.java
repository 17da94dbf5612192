/*
 * Holds one row of cockpit_info_category as a BaseEntity whose values are read and written by
 * column name, with rowguid as the id named in @Entity. Categories form a tree. parentguid points
 * at the parent row. categorynum carries a hierarchical code that CockpitInfoCategoryService
 * extends by three characters per level and searches by prefix. Each getter and setter only
 * forwards to the inherited get or set for its column, so the column string is what ties the
 * property to the table.
 */
package com.quaralia.cockpit.webinfo.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * CockpitInfoCategoryService names the same table in its raw SQL, so renaming the table means
 * changing both places.
 */
@Entity(table = "cockpit_info_category", id = "rowguid")
public class CockpitInfoCategory extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public CockpitInfoCategory() {
    }

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    public String getCategoryName() {
        return (String) super.get("categoryname");
    }

    public void setCategoryName(String categoryname) {
        super.set("categoryname", categoryname);
    }

    /**
     * categorynum is the tree code: a child of 001 gets a code such as 001002, and prefix matching
     * on it finds a whole subtree.
     */
    public String getCategoryNum() {
        return (String) super.get("categorynum");
    }

    public void setCategoryNum(String categorynum) {
        super.set("categorynum", categorynum);
    }

    /**
     * The service turns a blank parent into "" before querying, so top-level categories are found
     * by parentguid equal to the empty string.
     */
    public String getParentGuid() {
        return (String) super.get("parentguid");
    }

    public void setParentGuid(String parentguid) {
        super.set("parentguid", parentguid);
    }

    public Integer getOrderNum() {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    public String getCreateUserguid() {
        return (String) super.get("createuserguid");
    }

    public void setCreateUserguid(String createuserguid) {
        super.set("createuserguid", createuserguid);
    }

    public String getCreatOuguid() {
        return (String) super.get("createouguid");
    }

    public void setCreatOuguid(String createouguid) {
        super.set("createouguid", createouguid);
    }

    public String getBelongOuguid() {
        return super.getStr("belongouguid");
    }

    public void setBelongOuguid(String belongouguid) {
        super.set("belongouguid", belongouguid);
    }

    public Date getOperateDate() {
        return super.getDate("operatedate");
    }

    public void setOperateDate(Date operatedate) {
        super.set("operatedate", operatedate);
    }

    public Date getCreateTime() {
        return super.getDate("createtime");
    }

    public void setCreateTime(Date createtime) {
        super.set("createtime", createtime);
    }

    public String getRemark() {
        return (String) super.get("remark");
    }

    public void setRemark(String remark) {
        super.set("remark", remark);
    }

    public String getStatus() {
        return (String) super.get("status");
    }

    public void setStatus(String status) {
        super.set("status", status);
    }

    public String getIsLeaf() {
        return (String) super.get("isleaf");
    }

    public void setIsLeaf(String isleaf) {
        super.set("isleaf", isleaf);
    }

}
