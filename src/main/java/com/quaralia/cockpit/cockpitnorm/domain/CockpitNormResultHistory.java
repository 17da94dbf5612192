/*
 * Keeps an earlier snapshot of a data item's value row. It has the core fields of
 * CockpitNormResult, but only the first two dimensions, plus a batch id and a history version
 * label. Each accessor reads or writes one string key in BaseEntity. Dates and doubles go through
 * getDate and getDouble; the sort number is read with a cast.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农历史数据数据实体CockpitNormResultHistory
 *
 */
@Entity(table = "cockpit_norm_result_history", id = "rowguid")
public class CockpitNormResultHistory extends BaseEntity implements java.lang.Cloneable {
    private static final long serialVersionUID = 1L;

    public CockpitNormResultHistory() {

    }

    /**
     * 数据项编号
     */
    public String getRowguid() {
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
        // JSON text, stored and returned without parsing.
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
        // Requires an Integer under sortnum: the cast and the unboxing to int throw if the value
        // is absent or of another type.
        return (Integer) super.get("sortnum");
    }

    public void setSortnum(int sortnum) {
        super.set("sortnum", sortnum);
    }

    /**
     * 批次号
     */
    public String getBatchGuid() {
        // Uses the same batchGuid key as CockpitNormResult, so a snapshot and a current row can
        // carry the same batch id.
        return (String) super.get("batchGuid");
    }

    public void setBatchGuid(String batchGuid) {
        super.set("batchGuid", batchGuid);
    }

    /**
     * 历史版本
     */
    public String getHistoryVersion() {
        // A string, so comparing versions as text may not follow numeric order; for example "10"
        // sorts before "9".
        return (String) super.get("historyVersion");
    }

    public void setHistoryVersion(String historyVersion) {
        super.set("historyVersion", historyVersion);
    }

}
