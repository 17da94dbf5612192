/*
 * Describes one row of cockpit_mobile_card, keyed by rowguid. The row holds a card's name,
 * category, API code, remark and status. It also holds its owning department and data plate, the
 * responsible person and phone, order number, card model, norm set and norm list, horizontal-area
 * summary, process and update date. Each accessor reads or writes a named key in the store
 * inherited from BaseEntity. Most values are Strings, orderNum is read through getInt, and
 * updatedate is cast straight to Date.
 */
package com.quaralia.cockpit.cockpitmobilecard.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * The table name and id key are given here, so rowguid is the key used to find and update a row.
 */
@Entity(table = "cockpit_mobile_card", id = "rowguid")
public class CockpitMobileCard extends BaseEntity implements Cloneable {
    private static final long serialVersionUID = 1L;

    public String getRowguid() {
        return super.get("rowguid");
    }

    public void setRowguid(String value) {
        super.set("rowguid", value);
    }

    public String getCardName() {
        return super.get("cardName");
    }

    public void setCardName(String value) {
        super.set("cardName", value);
    }
    /**
     * 卡片分类guid
     */
    public String getCardCateGuid() {
        return super.get("cardCateGuid");
    }

    public void setCardCateGuid(String value) {
        super.set("cardCateGuid", value);
    }
    /**
     * 接口编码
     */
    public String getApiCode() {
        return super.get("apiCode");
    }

    public void setApiCode(String value) {
        super.set("apiCode", value);
    }
    /**
     * 备注
     */
    public String getRemark() {
        return super.get("remark");
    }

    public void setRemark(String value) {
        super.set("remark", value);
    }
    /**
     * 责任部门
     */
    public String getBelongOuGuid() {
        return super.get("belongOuGuid");
    }

    public void setBelongOuGuid(String value) {
        super.set("belongOuGuid", value);
    }
    /**
     * 所属数据板块guid
     */
    public String getPlateGuid() {
        return super.get("plateGuid");
    }

    public void setPlateGuid(String value) {
        super.set("plateGuid", value);
    }
    /**
     * 负责人
     */
    public String getLiableperguid() {
        return super.get("liableperguid");
    }

    public void setLiableperguid(String value) {
        super.set("liableperguid", value);
    }
    /**
     * 电话
     */
    public String getTelephone() {
        return super.get("telephone");
    }

    public void setTelephone(String value) {
        super.set("telephone", value);
    }
    /**
     * 状态
     */
    public String getStatus() {
        return super.get("status");
    }

    public void setStatus(String value) {
        super.set("status", value);
    }
    /**
     * 排序
     */
    public Integer getOrderNum() {
        // Read through getInt and returned boxed, so callers receive an Integer.
        return super.getInt("orderNum");
    }

    public void setOrderNum(Integer value) {
        super.set("orderNum", value);
    }
    /**
     * 卡片模型guid
     */
    public String getCardModelGuid() {
        return super.get("cardModelGuid");
    }

    public void setCardModelGuid(String value) {
        super.set("cardModelGuid", value);
    }

    /**
     * 指标集guid
     */
    public String getNormSetGuid() {
        return super.get("normSetGuid");
    }

    public void setNormSetGuid(String value) {
        super.set("normSetGuid", value);
    }

    /**
     * 卡片指标
     */
    public String getNormguids() {
        // All of the card's norms are held in one String value under "normguids".
        return super.get("normguids");
    }

    public void setNormguids(String value) {
        super.set("normguids", value);
    }
    
	  /**
     * 卡片横向区域归集
     */
    public String getCardareasummary() {
        // The same key name appears on CockpitCardNormResultCheck.
        return super.get("cardareasummary");
    }

    public void setCardareasummary(String value) {
        super.set("cardareasummary", value);
    }

	/**
	 * 流程
	 */
	public String getProcess() {
		return super.get("process");
	}
	
	public void setProcess(String value) {
		super.set("process", value);
	}
	
	/**
	 * 责任人
	 */
	public String getLiableperson() {
		return super.get("liableperson");
	}
	
	public void setLiableperson(String value) {
		super.set("liableperson", value);
	}
	
	public Date getUpdateDate() {
		// Unlike the getDate calls in the other entities, this casts the raw value. A
		// java.sql.Timestamp is accepted because it is a Date, but a stored String would throw
		// ClassCastException.
		return (Date) super.get("updatedate");
	}
	
	public void setUpdateDate(Date value) {
		// The key is the all-lowercase "updatedate", which the getter above also uses.
		super.set("updatedate", value);
	}

}
