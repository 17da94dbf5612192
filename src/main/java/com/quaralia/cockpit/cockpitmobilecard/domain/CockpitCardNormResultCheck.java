/*
 * Describes one row of cockpit_card_norm_result_check, keyed by rowguid. The row records, for one
 * card, when a check was created and applied, an apply-status code, a horizontal-area summary and
 * a process guid. Accessors read and write named keys in the store inherited from BaseEntity, and
 * the two date keys go through getDate.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 卡片数据统计检测表（cockpit_card_norm_result_check）实体
 */
@Entity(table = "cockpit_card_norm_result_check", id = "rowguid")
public class CockpitCardNormResultCheck extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * guid
     */
    public String getRowGuid() {
        // Unlike the other getters here, this one reads through getStr, not get.
        return super.getStr("rowGuid");
    }

    public void setRowGuid(String value) {
        super.set("rowGuid", value);
    }
    /**
     * cockpitcardguid
     */
    public String getCardGuid() {
        // Stored under the lowercase key "cardguid".
        return super.get("cardguid");
    }

    public void setCardGuid(String value) {
        super.set("cardguid", value);
    }
    /**
     * 创建时间
     */
    public Date getCreateDate() {
        return super.getDate("createDate");
    }

    public void setCreateDate(Date value) {
        super.set("createDate", value);
    }
    /**
     * 应用时间
     */
    public Date getApplyDate() {
        return super.getDate("applyDate");
    }

    public void setApplyDate(Date value) {
        super.set("applyDate", value);
    }
    /**
     * 1：政务2：移动3：指挥
     */
    public String getApplyStatus() {
        return super.get("applyStatus");
    }

    public void setApplyStatus(String value) {
        super.set("applyStatus", value);
    }
    /**
     * 卡片横向区域归集
     */
    public String getCardareasummary() {
        // The same key name is used on CockpitMobileCard.
        return super.get("cardareasummary");
    }

    public void setCardareasummary(String value) {
        super.set("cardareasummary", value);
    }
    
    /**
     * 流程
     */
    public String getPviGuid() {
        return super.get("pviGuid");
    }

    public void setPviGuid(String value) {
        super.set("pviGuid", value);
    }
}
