/*
 * Maps one row of cockpit_norm_log, with rowguid as its id, holding an operation date, a user
 * guid, an operation type string, plate and norm guids with their names, and a card guid. Values
 * are kept in BaseEntity's keyed map, most under capitalised keys such as OperateDate and
 * NormGuid, while rowguid and cardguid are lower case. Each setter writes the key that its getter
 * reads.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 指标操作日志实体对象
 *
 */
@Entity(table = "cockpit_norm_log", id = "rowguid")
public class CockpitNormLog extends BaseEntity implements Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}

	/**
	 * 操作时间
	 */
	public Date getOperateDate() {
		// Read with getDate, while every other getter here casts to String.
		return getDate("OperateDate");
	}

	public void setOperateDate(Date OperateDate) {
		super.set("OperateDate", OperateDate);
	}

	/**
	 * 主题GUID
	 */
	public String getPlateGuid() {
		return (String) super.get("PlateGuid");
	}

	public void setPlateGuid(String PlateGuid) {
		super.set("PlateGuid", PlateGuid);
	}

	/**
	 * 主题名称
	 */
	public String getPlateName() {
		return (String) super.get("PlateName");
	}

	public void setPlateName(String PlateName) {
		super.set("PlateName", PlateName);
	}

	/**
	 * 指标GUID
	 */
	public String getNormGuid() {
		return (String) super.get("NormGuid");
	}

	public void setNormGuid(String NormGuid) {
		super.set("NormGuid", NormGuid);
	}

	/**
	 * 指标名称
	 */
	public String getNormName() {
		return (String) super.get("NormName");
	}

	public void setNormName(String NormName) {
		super.set("NormName", NormName);
	}

	/**
	 * 操作人GUID
	 */
	public String getUserGuid() {
		return (String) super.get("UserGuid");
	}

	public void setUserGuid(String UserGuid) {
		super.set("UserGuid", UserGuid);
	}

	/**
	 * 操作类型
	 */
	public String getOperateType() {
		// OperateType is a String here, unlike the Integer operateType in
		// CockpitNormHistoryVersion.
		return (String) super.get("OperateType");
	}

	public void setOperateType(String OperateType) {
		super.set("OperateType", OperateType);
	}

	/**
	 * 卡片GUID
	 */
	public String getCardGuid() {
		// Java name CardGuid maps to the lower-case key cardguid, unlike the capitalised NormGuid
		// and PlateGuid keys.
		return (String) super.get("cardguid");
	}

	public void setCardGuid(String cardguid) {
		super.set("cardguid", cardguid);
	}
}
