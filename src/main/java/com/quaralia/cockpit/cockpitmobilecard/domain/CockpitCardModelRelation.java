/*
 * Describes one row of cockpit_card_model_relation, keyed by rowGuid, that links a card to a card
 * model and to one card data item with its data type. Each accessor reads or writes a named key in
 * the store inherited from BaseEntity, and every value is handled as a String.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 卡片关联对照表(快速配置)实体
 */
@Entity(table = "cockpit_card_model_relation", id = "rowGuid")
public class CockpitCardModelRelation extends BaseEntity implements Cloneable {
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
     * 卡片ID
     */
    public String getCardGuid() {
        return super.get("cardGuid");
    }

    public void setCardGuid(String value) {
        super.set("cardGuid", value);
    }
    /**
     * 卡片模型ID
     */
    public String getModelGuid() {
        return super.get("modelGuid");
    }

    public void setModelGuid(String value) {
        super.set("modelGuid", value);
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
     * 卡片数据类型
     */
    public String getCardDataType() {
        // The data type is kept as free text. Nothing in this class restricts which values may be
        // stored.
        return super.get("cardDataType");
    }

    public void setCardDataType(String value) {
        super.set("cardDataType", value);
    }
}
