/*
 * Stores one user's score for a data item together with the item's name. The id key is rowGuid
 * with a capital G, as @Entity declares, and each value sits under one string key in BaseEntity.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * 数据项得分实体CockpitNormScore
 *
 */
@Entity(table = "cockpit_norm_score", id = "rowGuid")
public class CockpitNormScore extends BaseEntity implements java.lang.Cloneable
{
	private static final long serialVersionUID = 1L;

	public CockpitNormScore() {
		
	}

	/**
	 * 主键
	 */
	public String getRowguid() {
		// Uses the key rowGuid to match the id in @Entity, unlike the lowercase rowguid used in
		// the other entities here.
		return (String)super.get("rowGuid");
	}
	
	public void setRowguid(String rowGuid) {
		super.set("rowGuid", rowGuid);
	}
	/**
	 * 数据项guid
	 */
	public String getNormGuid() {
		return (String)super.get("normGuid");
	}
	
	public void setNormGuid(String normGuid) {
		super.set("normGuid", normGuid);
	}
	/**
	 * 数据项名称
	 */
	public String getNormName() {
		return (String)super.get("normName");
	}
	
	public void setNormName(String normName) {
		super.set("normName", normName);
	}
	/**
	 * 数据项得分
	 */
	public double getScore() {
		// Casts and unboxes to double, so score must hold a Double before this is read; a missing
		// value throws.
		return (Double)super.get("score");
	}
	
	public void setScore(double score) {
		// The double is autoboxed to Double, the type the getter casts to.
		super.set("score", score);
	}
	/**
	 * 得分用户Guid
	 */
	public String getUserGuid() {
		return (String)super.get("userGuid");
	}
	
	public void setUserGuid(String userGuid) {
		super.set("userGuid", userGuid);
	}

}
