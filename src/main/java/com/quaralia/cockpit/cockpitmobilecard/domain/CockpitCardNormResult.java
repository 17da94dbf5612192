/*
 * Describes one stored statistic result for a card, in the table cockpit_card_norm_result keyed by
 * rowguid. The row carries the rule links (cardNormGuid, normGuid, normtype), a JSON result, a
 * numeric count, up to five label fields and a time window. It also holds an organisation unit, a
 * sort number and checkGuid, which ties the row to a check record. Accessors use the store
 * inherited from BaseEntity. Some keys start with a capital letter (FieldCount, FieldDim...,
 * FieldTimewindow) and others do not, so raw map access must match each spelling exactly.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * （卡片数据统计存储表）实体
 */
@Entity(table = "cockpit_card_norm_result", id = "rowguid")
public class CockpitCardNormResult extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * guid
     */
    public String getRowguid() {
        return super.get("rowguid");
    }

    public void setRowguid(String value) {
        super.set("rowguid", value);
    }
    /**
     * 卡片统计规则关联表guid
     */
    public String getCardNormGuid() {
        return super.get("cardNormGuid");
    }

    public void setCardNormGuid(String value) {
        super.set("cardNormGuid", value);
    }
    /**
     * 指标统计id
     */
    public String getNormGuid() {
        return super.get("normGuid");
    }

    public void setNormGuid(String value) {
        super.set("normGuid", value);
    }
    /**
     * 指标类型序列号1起始 检验项，事项（受理），办件量，审批用时，评价，更多展示，工作量
     */
    public String getNormtype() {
        return super.get("normtype");
    }

    public void setNormtype(String value) {
        super.set("normtype", value);
    }
    /**
     * 单体结果集合json
     */
    public String getResultjson() {
        return super.get("resultjson");
    }

    public void setResultjson(String value) {
        super.set("resultjson", value);
    }
    /**
     * 字段值（数量）
     */
    public Double getFieldCount() {
        // Read through getDouble and returned boxed as a Double.
        return super.getDouble("FieldCount");
    }

    public void setFieldCount(Double value) {
        super.set("FieldCount", value);
    }
    /**
     * 标识字段1
     */
    public String getFieldDim() {
        // The key is "FieldDim" with a capital F. The numbered variants FieldDim2 to FieldDim5
        // follow the same pattern.
        return super.get("FieldDim");
    }

    public void setFieldDim(String value) {
        super.set("FieldDim", value);
    }
    /**
     * 标识字段2
     */
    public String getFieldDim2() {
        return super.get("FieldDim2");
    }

    public void setFieldDim2(String value) {
        super.set("FieldDim2", value);
    }    
    /**
     * 时间窗口字段
     */
    public String getFieldTimewindow() {
        // The key is capitalised like the FieldDim keys.
        return super.get("FieldTimewindow");
    }

    public void setFieldTimewindow(String value) {
        super.set("FieldTimewindow", value);
    }
    
    
    /**
     * 部门guid--组织单元
     */
    public String getOuGuid() {
        return super.get("ouGuid");
    }

    public void setOuGuid(String value) {
        super.set("ouGuid", value);
    }
    /**
     * 排序
     */
    public int getSortnum() {
        // Read as a raw value so that anything missing or non-numeric falls back to 0, without
        // casting.
        Object value = super.get("sortnum");
        // Any Number is narrowed with intValue: a stored 5L gives 5, 7.9 gives 7, and a stored
        // String "5" gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void setSortnum(int value) {
        // The primitive is stored boxed as an Integer, which the getter above accepts as a Number.
        super.set("sortnum", value);
    }
    /**
     * 标识字段3
     */
    public String getFieldDim3() {
        return super.get("FieldDim3");
    }

    public void setFieldDim3(String value) {
        super.set("FieldDim3", value);
    } 
    
    /**
     * 标识字段4
     */
    public String getFieldDim4() {
        return super.get("FieldDim4");
    }

    public void setFieldDim4(String value) {
        super.set("FieldDim4", value);
    } 
    
    /**
     * 标识字段5
     */
    public String getFieldDim5() {
        return super.get("FieldDim5");
    }

    public void setFieldDim5(String value) {
        super.set("FieldDim5", value);
    } 
    /**
     * 卡片数据统计检测表guid（移动和政务端区分）
     */
    public String getCheckGuid() {
        // Per the field comment, this separates results by channel, such as the mobile and
        // government-affairs ends.
        return super.get("checkGuid");
    }

    public void setCheckGuid(String value) {
        super.set("checkGuid", value);
    } 
    
    
    
}
