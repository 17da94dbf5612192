/*
 * Holds one row of cockpit_plate_column, the level that plates point to through their ColumnGuid.
 * Accessors store and fetch values by string key in the BaseEntity store. Only Status is altered
 * on write.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 驾驶舱模块-栏目实体对象
 */

@Entity(table = "cockpit_plate_column", id = "rowguid")
public class CockpitPlateColumn extends BaseEntity implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/** 栏目名称 **/
	public String getColumnName() {
		return (String) super.get("ColumnName");
	}

	public void setColumnName(String ColumnName) {
		super.set("ColumnName", ColumnName);
	}
	/** 栏目图标 **/
	public String getColumnIcon() {
		return (String) super.get("ColumnIcon");
	}

	public void setColumnIcon(String ColumnIcon) {
		super.set("ColumnIcon", ColumnIcon);
	}
	/** 栏目地址 **/
	public String getColumnUrl() {
		return (String) super.get("ColumnUrl");
	}

	public void setColumnUrl(String ColumnUrl) {
		super.set("ColumnUrl", ColumnUrl);
	}
	/** 排序值 **/
	public Integer getOrderNum() {
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		super.set("OrderNum", OrderNum);
	}
	/** 说明 **/
	public String getRemark() {
		return (String) super.get("Remark");
	}

	public void setRemark(String Remark) {
		super.set("Remark", Remark);
	}
	/** 状态 1-启用，0-禁用 **/
	public String getStatus() {
		return (String) super.get("Status");
	}

	/**
	 * Enforces the "1"/"0" states named in the field comment: "true" or "1" become "1", and any
	 * other input, null included, becomes "0". Disabling a column therefore needs no particular
	 * spelling.
	 */
	public void setStatus(String Status) {
		if ("true".equals(Status) || "1".equals(Status)) {
			Status = "1";
		}
		else {
			Status = "0";
		}
		super.set("Status", Status);
	}
}
