/*
 * Describes one row of cockpit_card_norm_relation_field, keyed by rowGuid. The row holds one
 * key/value pair, grouped by a field type, that belongs to a statistic-rule relation through
 * relationGuid. Accessors read and write String values in the store inherited from BaseEntity
 * under camel-case keys.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 统计规则关联字段表实体
 */
@Entity(table = "cockpit_card_norm_relation_field", id = "rowGuid")
public class CockpitCardNormRelationField extends BaseEntity implements Cloneable {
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
     * 统计规则关联ID
     */
    public String getRelationGuid() {
        return super.get("relationGuid");
    }

    public void setRelationGuid(String value) {
        // Several field rows can share one relationGuid, one for each key/value pair.
        super.set("relationGuid", value);
    }
    /**
     * 字段类型
     */
    public String getFieldType() {
        return super.get("fieldType");
    }

    public void setFieldType(String value) {
        super.set("fieldType", value);
    }
    /**
     * 字段键
     */
    public String getFieldKey() {
        return super.get("fieldKey");
    }

    public void setFieldKey(String value) {
        super.set("fieldKey", value);
    }
    /**
     * 字段值
     */
    public String getFieldValue() {
        return super.get("fieldValue");
    }

    public void setFieldValue(String value) {
        super.set("fieldValue", value);
    }
}
