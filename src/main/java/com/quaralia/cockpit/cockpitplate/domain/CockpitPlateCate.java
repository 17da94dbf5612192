/*
 * Holds one row of cockpit_plate_cate, a category under a plate joined by PlateGuid, with
 * accessors that read and write the BaseEntity field store by string key. CateCode, UserGuids and
 * isPublic are plain strings stored unchanged; Status is the one field reduced to "1" or "0" on
 * write.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 驾驶舱模块-板块类别实体对象
 */

@Entity(table = "cockpit_plate_cate", id = "rowguid")
public class CockpitPlateCate extends BaseEntity implements Cloneable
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
	/** 类别名称 **/
	public String getCateName() {
		return (String) super.get("CateName");
	}

	public void setCateName(String CateName) {
		super.set("CateName", CateName);
	}
	/** 排序值 **/
	public Integer getOrderNum() {
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		super.set("OrderNum", OrderNum);
	}
	/** 状态-启用、禁用 **/
	public String getStatus() {
		return (String) super.get("Status");
	}

	/**
	 * Same rule as in the other entities: "1" only for "true" or "1". For example,
	 * setStatus("false") and setStatus(null) both store "0".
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
	/** 类别编码 **/
	public String getCateCode() {
		return (String) super.get("CateCode");
	}

	public void setCateCode(String CateCode) {
		super.set("CateCode", CateCode);
	}
	/** 授权用户 **/
	public String getUserGuids() {
		return (String) super.get("UserGuids");
	}

	public void setUserGuids(String UserGuids) {
		super.set("UserGuids", UserGuids);
	}
	/** 是否公有 **/
	public String getIsPublic() {
		// Uses the lowercase key isPublic, the same spelling as in CockpitPlate.
		return (String) super.get("isPublic");
	}

	public void setIsPublic(String isPublic) {
		super.set("isPublic", isPublic);
	}
}
