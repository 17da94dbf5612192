/*
 * Describes one row of cockpit_card_norm_map, keyed by rowguid. The row maps a label field in a
 * statistic rule's result set (showfield) to the real field it stands for (mapfield), grouped by
 * cardnormguid. Accessors use lowercase keys in the store inherited from BaseEntity.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 统计规则指标映射表（cockpit_card_norm_map）实体
 */
@Entity(table = "cockpit_card_norm_map", id = "rowguid")
public class CockpitCardNormMap extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * rowguid
     */
    public String getRowguid() {
        return super.get("rowguid");
    }

    public void setRowguid(String value) {
        super.set("rowguid", value);
    }
    /**
     * 统计规则guid
     */
    public String getCardNormGuid() {
        return super.get("cardnormguid");
    }

    public void setCardNormGuid(String value) {
        super.set("cardnormguid", value);
    }
    /**
     * 结果集标识字段
     */
    public String getShowfield() {
        return super.get("showfield");
    }

    public void setShowfield(String value) {
        super.set("showfield", value);
    }
    /**
     * 真实映射字段
     */
    public String getMapfield() {
        return super.get("mapfield");
    }

    public void setMapfield(String value) {
        super.set("mapfield", value);
    }
}
