/*
 * Tracks one table import as a row of dxp_model_tableimportinfo. It holds the configuration text,
 * status, import and operate dates, source and target data source ids and tables, organisation and
 * user guids, a type code, a table count, a defaultFS string and a node guid. Each accessor maps
 * one key in BaseEntity, and getters use getInt, getLong, getDate or a direct cast depending on
 * the type.
 */
package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;
import java.util.Date;

/**
 * DXP模型表导入信息实体类
 */
@Entity(table = "dxp_model_tableimportinfo", id = "rowGuid")
public class DxpModelTableImportInfo extends BaseEntity implements Serializable
{

	/**
	 * Serialization version 1L; keep it fixed so instances serialized earlier remain readable.
	 */
	private static final long serialVersionUID = 1L;

	public String getRowGuid() {
		return (String)super.get("rowGuid");
	}

	public void setRowGuid(String rowGuid) {
		super.set("rowGuid", rowGuid);
	}

	public String getFlowConfig() {
		return (String)super.get("flowConfig");
	}

	public void setFlowConfig(String flowConfig) {
		super.set("flowConfig", flowConfig);
	}

	public Integer getStatus() {
		return super.getInt("status");
	}

	public void setStatus(Integer status) {
		super.set("status", status);
	}


	public void setImportDate(Date importDate) {
		super.set("importDate", importDate);
	}

	public Date getImportDate() {
		return super.getDate("importDate");
	}

	public void setOperateDate(Date operateDate) {
		super.set("operateDate", operateDate);
	}

	public Date getOperateDate() {
		return super.getDate("operateDate");
	}

	public void setFromDsid(Long fromdsid) {
		super.set("fromdsid", fromdsid);
	}

	public Long getFromDsid() {
		return super.getLong("fromdsid");
	}

	public Long getTargetDsid() {
		return super.getLong("targetdsid");
	}

	public void setTargetDsid(Long targetdsid) {
		super.set("targetdsid", targetdsid);
	}

	/**
	 * hivedsid is read by a direct Integer cast, and this class defines no setter for it, so the
	 * value must come from data the entity already holds.
	 */
	public Integer getHiveDsid() {
		return (Integer)super.get("hivedsid");
	}


	public String getFromTable() {
		return (String)super.get("fromtable");
	}

	public void setFromTable(String fromtable) {
		super.set("fromtable", fromtable);
	}

	public String getTargetTable() {
		return (String)super.get("targettable");
	}

	public void setTargetTable(String targettable) {
		super.set("targettable", targettable);
	}

	public String getOuGuid() {
		return (String)super.get("ouGuid");
	}
	public void setOuGuid(String ouGuid) {
		super.set("ouGuid", ouGuid);
	}

	public String getBaseOuGuid() {
		return (String)super.get("baseOuGuid");
	}
	public void setBaseOuGuid(String baseOuGuid) {
		super.set("baseOuGuid", baseOuGuid);
	}

	public String getUserguid() {
		return (String)super.get("userguid");
	}
	public void setUserguid(String userguid) {
		super.set("userguid", userguid);
	}

	/**
	 * getType and getTableCount return a primitive int, so callers never receive null from them,
	 * unlike getStatus, which returns Integer.
	 */
	public int getType() {
		return super.getInt("type");
	}
	public void setType(int type) {
		super.set("type", type);
	}

	public int getTableCount() {
		return super.getInt("tablecount");
	}
	public void setTableCount(int tablecount) {
		super.set("tablecount", tablecount);
	}

	/**
	 * The mixed-case key defaultFS is spelled the same way in both accessors.
	 */
	public String getDefaultFS() {
		return (String)super.get("defaultFS");
	}
	public void setDefaultFS(String defaultFS) {
		super.set("defaultFS", defaultFS);
	}

	public String getNodeguid() {
		return (String)super.get("nodeguid");
	}
	public void setNodeguid(String nodeguid) {
		super.set("nodeguid", nodeguid);
	}

}
