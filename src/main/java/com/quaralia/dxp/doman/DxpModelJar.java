/*
 * Records one imported jar as a row of dxp_model_jar: its name, import and operate dates, a
 * Hdfsdsid value, an order number and a description. Every getter casts the raw value from get to
 * its declared type, so the stored object must already be a Date, Long, Integer or String.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * dxp模型-jar包实体类
 */
@Entity(table = "dxp_model_jar", id = "rowguid")
public class DxpModelJar extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        return (String)super.get("rowGuid");
    }

    public void setRowGuid(String rowGuid) {
        super.set("rowGuid", rowGuid);
    }

    public String getJarName() {
        return (String)super.get("jarname");
    }

    public void setJarName(String jarname) {
        super.set("jarname", jarname);
    }

    public Date getImportdate() {
        return (Date)super.get("importdate");
    }

    public void setImportdate(Date importdate) {
        super.set("importdate", importdate);
    }

    public Date getOperatedate() {
        return (Date)super.get("operatedate");
    }

    public void setOperatedate(Date operatedate) {
        super.set("operatedate", operatedate);
    }

    public Long getHdfsdsid() {
        // The key Hdfsdsid starts with a capital H in both getter and setter; the Long cast throws
        // ClassCastException if a different number type is stored.
        return (Long)super.get("Hdfsdsid");
    }

    public void setHdfsdsid(Long Hdfsdsid) {
        super.set("Hdfsdsid", Hdfsdsid);
    }

    public Integer getOrderNum() {
        return (Integer)super.get("ordernum");
    }

    public void setOrderNum(Integer ordernum) {
        super.set("ordernum", ordernum);
    }

    public String getDescription() {
        return (String)super.get("description");
    }

    public void setDescription(String description) {
        super.set("description", description);
    }

}
