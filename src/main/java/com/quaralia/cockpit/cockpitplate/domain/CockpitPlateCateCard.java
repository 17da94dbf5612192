/*
 * Links a card to a category of a plate as one row of cockpit_plate_cate_card, holding the card
 * and category names alongside their guids. Each accessor is a direct read or write of the
 * BaseEntity store under the column's key, with no conversion and no defaults filled in.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 驾驶舱模块-板块类别分配卡片实体对象
 */

@Entity(table = "cockpit_plate_cate_card", id = "rowguid")
public class CockpitPlateCateCard extends BaseEntity implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/** 板块guid **/
	public String getPlateGuid() {
		return (String) super.get("PlateGuid");
	}

	public void setPlateGuid(String PlateGuid) {
		super.set("PlateGuid", PlateGuid);
	}
	/** 类别guid **/
	public String getCateGuid() {
		return (String) super.get("CateGuid");
	}

	public void setCateGuid(String CateGuid) {
		super.set("CateGuid", CateGuid);
	}
	/** 类别名称 **/
	public String getCateName() {
		return (String) super.get("CateName");
	}

	public void setCateName(String CateName) {
		super.set("CateName", CateName);
	}
	/** 卡片guid **/
	public String getCardGuid() {
		return (String) super.get("CardGuid");
	}

	public void setCardGuid(String CardGuid) {
		super.set("CardGuid", CardGuid);
	}
	/** 卡片名称 **/
	public String getCardName() {
		return (String) super.get("CardName");
	}

	public void setCardName(String CardName) {
		super.set("CardName", CardName);
	}
	/** 排序值 **/
	public Integer getOrderNum() {
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		super.set("OrderNum", OrderNum);
	}
}
