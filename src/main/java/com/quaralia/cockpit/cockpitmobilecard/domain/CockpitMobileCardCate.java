/*
 * Maps a row of cockpit_mobile_card_cate, keyed by rowguid, onto a BaseEntity holding values by
 * field-name key. A card category is tied to a plate through plateGuid, which can only be set
 * here, while the category name can be both read and written.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 移动端卡片分类，归属于一个板块
 */
@Entity(table = "cockpit_mobile_card_cate", id = "rowguid")
public class CockpitMobileCardCate extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 所属板块guid
     */
    public void setPlateGuid(String plateGuid) {
        super.set("plateGuid", plateGuid);
    }

    /**
     * 分类名称
     */
    public String getCardCateName() {
        return (String) super.get("cardCateName");
    }

    public void setCardCateName(String cardCateName) {
        super.set("cardCateName", cardCateName);
    }
}
