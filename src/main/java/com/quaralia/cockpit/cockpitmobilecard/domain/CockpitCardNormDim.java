/*
 * Describes one row of cockpit_card_norm_dim, keyed by rowguid. The row ties a result-set label of
 * a statistic rule (cardnormguid) on a card to a colour value and a sort position. Accessors go
 * through the store inherited from BaseEntity.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 统计规则rgb值表（cockpit_card_norm_dim）实体
 */
@Entity(table = "cockpit_card_norm_dim", id = "rowguid")
public class CockpitCardNormDim extends BaseEntity implements Cloneable {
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
     * 卡片guid
     */
    public String getCardGuid() {
        // The key is the all-lowercase "cardguid", unlike the camel-case getter name. Code reading
        // the raw map must use that spelling.
        return super.get("cardguid");
    }

    public void setCardGuid(String value) {
        super.set("cardguid", value);
    }
    /**
     * 统计规则guid
     */
    public String getCardnormguid() {
        return super.get("cardnormguid");
    }

    public void setCardnormguid(String value) {
        super.set("cardnormguid", value);
    }
    /**
     * 排序
     */
    public Integer getOrderNum() {
        // Read through getInt and returned as an Integer, not a primitive int.
        return super.getInt("ordernum");
    }

    public void setOrderNum(Integer value) {
        super.set("ordernum", value);
    }
    /**
     * 结果集标识字段
     */
    public String getLabel() {
        return super.get("label");
    }

    public void setLabel(String value) {
        super.set("label", value);
    }
	/**
	 * 颜色
	 */
	public String getDim() {
		return super.get("dim");
	}

	public void setDim(String value) {
		super.set("dim", value);
	}

}
