/*
 * Records one batch of pushed scores: a record id, an attachment id, a numeric batch and a
 * creation time, each stored under one string key in BaseEntity, with both id lengths capped at 50
 * by @EntityLength.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 数据项推送评分记录实体CockpitNormScoreHistory
 *
 */
@Entity(table = "cockpit_norm_score_history", id = "rowguid")
public class CockpitNormScoreHistory extends BaseEntity implements java.lang.Cloneable 
{
	private static final long serialVersionUID = 1L;

	public CockpitNormScoreHistory() {
		
	}

	/**
	 * rowguid
	 */
	@EntityLength(length=50)
	public String getRowguid() {
		return (String)super.get("rowguid");
	}
	
	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/**
	 * attachGuid
	 */
	@EntityLength(length=50)
	public String getAttachGuid() {
		return (String)super.get("attachGuid");
	}
	
	public void setAttachGuid(String attachGuid) {
		super.set("attachGuid", attachGuid);
	}
	/**
	 * batch
	 */
	public long getBatch() {
		// Unboxes the stored value as a Long. The setter boxes its long to a Long, so a value
		// written there reads back here, but a missing batch throws on unboxing.
		return (Long)super.get("batch");
	}
	
	public void setBatch(long batch) {
		super.set("batch", batch);
	}
	/**
	 * createTime
	 */
	public Date getCreateTime() {
		// Casts directly to Date instead of using getDate, so the stored object must already be a
		// Date or null.
		return (Date)super.get("createTime");
	}
	
	public void setCreateTime(Date createTime) {
		super.set("createTime", createTime);
	}

}
