/*
 * Records which indicator is assigned to a category of a plate, as one row of
 * cockpit_plate_cate_norm. It parallels the card assignment entity, with NormGuid and NormName in
 * place of the card fields. Accessors read and write the BaseEntity store by key without any
 * conversion.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 驾驶舱模块-板块类别指标分配实体对象
 */

@Entity(table = "cockpit_plate_cate_norm", id = "rowguid")
public class CockpitPlateCateNorm extends BaseEntity implements Cloneable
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
	/** 指标guid **/
	public String getNormGuid() {
		return (String) super.get("NormGuid");
	}

	public void setNormGuid(String NormGuid) {
		super.set("NormGuid", NormGuid);
	}
	/** 指标名称 **/
	public String getNormName() {
		return (String) super.get("NormName");
	}

	public void setNormName(String NormName) {
		super.set("NormName", NormName);
	}
	/** 排序值 **/
	public Integer getOrderNum() {
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		super.set("OrderNum", OrderNum);
	}
}
