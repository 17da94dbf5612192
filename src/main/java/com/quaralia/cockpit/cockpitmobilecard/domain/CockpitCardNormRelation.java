/*
 * Describes one row of cockpit_card_norm_relation, keyed by rowGuid. The row links a statistic
 * rule (normGuid with its normType) to a card data item and to an entry of the card relation table
 * (modelRelationGuid), and records the display unit. Accessors read and write camel-case keys in
 * the store inherited from BaseEntity.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 统计规则关联表实体
 */
@Entity(table = "cockpit_card_norm_relation", id = "rowGuid")
public class CockpitCardNormRelation extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * 主键
     */
    public String getRowGuid() {
        return super.get("rowGuid");
    }

    public void setRowGuid(String value) {
        super.set("rowGuid", value);
    }
    /**
     * 关联对照表ID
     */
    public String getModelRelationGuid() {
        return super.get("modelRelationGuid");
    }

    public void setModelRelationGuid(String value) {
        super.set("modelRelationGuid", value);
    }
    /**
     * 卡片数据ID
     */
    public String getCardDataGuid() {
        return super.get("cardDataGuid");
    }

    public void setCardDataGuid(String value) {
        super.set("cardDataGuid", value);
    }
    /**
     * 统计规则类型
     */
    public String getNormType() {
        return super.get("normType");
    }

    public void setNormType(String value) {
        super.set("normType", value);
    }
    /**
     * 统计规则ID
     */
    public String getNormGuid() {
        // Stored together with normType, which tells what kind of rule this guid refers to.
        return super.get("normGuid");
    }

    public void setNormGuid(String value) {
        super.set("normGuid", value);
    }
    /**
     * 单位
     */
    public String getUnit() {
        // Held as plain text and passed through unchanged.
        return super.get("unit");
    }

    public void setUnit(String value) {
        super.set("unit", value);
    }
}
