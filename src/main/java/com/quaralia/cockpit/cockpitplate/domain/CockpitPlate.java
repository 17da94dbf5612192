/*
 * Holds one row of the cockpit_plate table, keyed by rowguid, as a typed view over the BaseEntity
 * field store. Each getter reads a column by its string key and casts it, and each setter writes
 * the value under the same key. Only setStatus changes its input before storing it; the other
 * setters store what they receive unchanged. A plate points to its column through ColumnGuid.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 驾驶舱模块-板块实体对象
 */

@Entity(table = "cockpit_plate", id = "rowguid")
public class CockpitPlate extends BaseEntity implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/** 所属栏目guid **/
	public String getColumnGuid() {
		return (String) super.get("ColumnGuid");
	}

	public void setColumnGuid(String ColumnGuid) {
		super.set("ColumnGuid", ColumnGuid);
	}
	/** 板块名称 **/
	public String getPlateName() {
		return (String) super.get("PlateName");
	}

	public void setPlateName(String PlateName) {
		super.set("PlateName", PlateName);
	}
	/** 板块类型 **/
	public String getPlateType() {
		return (String) super.get("PlateType");
	}

	public void setPlateType(String PlateType) {
		super.set("PlateType", PlateType);
	}
	/** 板块icon **/
	public String getPlateIcon() {
		return (String) super.get("PlateIcon");
	}

	public void setPlateIcon(String PlateIcon) {
		super.set("PlateIcon", PlateIcon);
	}
	/** 排序值 **/
	public Integer getOrderNum() {
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		super.set("OrderNum", OrderNum);
	}
	/** 板块更多对应的页面地址 **/
	public String getPlateUrl() {
		return (String) super.get("PlateUrl");
	}

	public void setPlateUrl(String PlateUrl) {
		super.set("PlateUrl", PlateUrl);
	}
	/** 备注 **/
	public String getRemark() {
		return (String) super.get("Remark");
	}

	public void setRemark(String Remark) {
		super.set("Remark", Remark);
	}
	/** 授权角色关联 **/
	public String getRoleGuids() {
		return (String) super.get("RoleGuids");
	}

	public void setRoleGuids(String RoleGuids) {
		super.set("RoleGuids", RoleGuids);
	}
	/** 是否公有 **/
	public String getIsPublic() {
		return (String) super.get("isPublic");
	}

	public void setIsPublic(String isPublic) {
		super.set("isPublic", isPublic);
	}
	/** 状态 **/
	public String getStatus() {
		return (String) super.get("Status");
	}

	/**
	 * Reduces the input to a two-value flag: only the exact strings "true" and "1" become "1".
	 * Anything else, including null, "TRUE" or "yes", is stored as "0", so a status set through
	 * this method always reads back as "1" or "0".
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
