/*
 * Holds one value row tied to an approval record. It has the same item id, type, JSON payload,
 * field count, five dimensions, time window, unit and sort number as CockpitNormResult, plus a
 * checkGuid that points to the approval record. Each accessor reads or writes one string key in
 * BaseEntity. There is no batchGuid key here, unlike CockpitNormResult, so a value row carries no
 * batch id in this form. Keys such as NormGuid and FieldDim use the same spelling as in
 * CockpitNormResult.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农数据审批关联实体CockpitNormResultCheckRelation
 *
 */
@Entity(table = "cockpit_norm_result_check_relation", id = "rowguid")
public class CockpitNormResultCheckRelation extends BaseEntity implements java.lang.Cloneable {
    private static final long serialVersionUID = 1L;

    public CockpitNormResultCheckRelation() {

    }

    /**
     * 数据项编号
     */
    public String getRowguid() {
        // The comment above calls this the item number, but it is the rowguid id column named in
        // @Entity.
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 数据时间
     */
    public Date getOperateDate() {
        // Read through getDate, so BaseEntity does the conversion.
        return super.getDate("OperateDate");
    }

    public void setOperateDate(Date OperateDate) {
        super.set("OperateDate", OperateDate);
    }

    /**
     * 数据项Guid
     */
    public String getNormGuid() {
        return (String) super.get("NormGuid");
    }

    public void setNormGuid(String NormGuid) {
        super.set("NormGuid", NormGuid);
    }

    /**
     * 数据项类型
     */
    public String getNormtype() {
        return (String) super.get("normtype");
    }

    public void setNormtype(String normtype) {
        super.set("normtype", normtype);
    }

    /**
     * 数据项内容
     */
    public String getResultjson() {
        // Raw JSON text, stored and returned as it is.
        return (String) super.get("resultjson");
    }

    public void setResultjson(String resultjson) {
        super.set("resultjson", resultjson);
    }

    /**
     * 字段数
     */
    public Double getFieldCount() {
        // Read through getDouble, so counts come back as floating-point values.
        return super.getDouble("FieldCount");
    }

    public void setFieldCount(Double FieldCount) {
        super.set("FieldCount", FieldCount);
    }

    /**
     * 第一维度
     */
    public String getFieldDim() {
        return (String) super.get("FieldDim");
    }

    public void setFieldDim(String FieldDim) {
        super.set("FieldDim", FieldDim);
    }

    /**
     * 第二维度
     */
    public String getFieldDim2() {
        return (String) super.get("FieldDim2");
    }

    public void setFieldDim2(String FieldDim2) {
        super.set("FieldDim2", FieldDim2);
    }

    /**
     * 第三维度
     */
    public String getFieldDim3() {
        return (String) super.get("FieldDim3");
    }

    public void setFieldDim3(String FieldDim3) {
        super.set("FieldDim3", FieldDim3);
    }

    /**
     * 第四维度
     */
    public String getFieldDim4() {
        return (String) super.get("FieldDim4");
    }

    public void setFieldDim4(String FieldDim4) {
        super.set("FieldDim4", FieldDim4);
    }

    /**
     * 第五维度
     */
    public String getFieldDim5() {
        return (String) super.get("FieldDim5");
    }

    public void setFieldDim5(String FieldDim5) {
        super.set("FieldDim5", FieldDim5);
    }

    /**
     * 时间窗口
     */
    public String getFieldTimewindow() {
        return (String) super.get("FieldTimewindow");
    }

    public void setFieldTimewindow(String FieldTimewindow) {
        super.set("FieldTimewindow", FieldTimewindow);
    }

    /**
     * 操作单位guid
     */
    public String getOuGuid() {
        return (String) super.get("ouGuid");
    }

    public void setOuGuid(String ouGuid) {
        super.set("ouGuid", ouGuid);
    }

    /**
     * 排序号
     */
    public int getSortnum() {
        // Requires sortnum to hold an Integer: the cast and the unboxing to int throw an exception
        // if the value is missing or of another numeric type, such as a Long.
        return (Integer) super.get("sortnum");
    }

    public void setSortnum(int sortnum) {
        // The int is autoboxed to Integer before set, which matches the cast in the getter.
        super.set("sortnum", sortnum);
    }

    /**
     * 审批记录Guid
     */
    public String getCheckGuid() {
        // Links this row to its approval record. Nothing here makes the value unique, so several
        // rows can share one checkGuid.
        return (String) super.get("checkGuid");
    }

    public void setCheckGuid(String checkGuid) {
        super.set("checkGuid", checkGuid);
    }

}
