/*
 * Logs that a data item was pushed, keeping only the record id, the item id and the creation time,
 * each under one string key in BaseEntity.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 数据项推送记录实体CockpitNormPush
 *
 */
@Entity(table = "cockpit_norm_push", id = "rowguid")
public class CockpitNormPush extends BaseEntity implements java.lang.Cloneable 
{
	private static final long serialVersionUID = 1L;

	public CockpitNormPush() {
		
	}

	/**
	 * rowGuid
	 */
	@EntityLength(length=50)
	public String getRowguid() {
		// The @EntityLength above limits the id column to 50 characters.
		return (String)super.get("rowguid");
	}
	
	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/**
	 * normGuid
	 */
	public String getNormGuid() {
		return (String)super.get("normguid");
	}
	
	public void setNormGuid(String normguid) {
		super.set("normguid", normguid);
	}
	/**
	 * createTime
	 */
	public Date getCreateTime() {
		// Casts the stored value straight to Date instead of calling getDate, so the value under
		// createTime must already be a Date or null.
		return (Date)super.get("createTime");
	}
	
	public void setCreateTime(Date createTime) {
		super.set("createTime", createTime);
	}

}
