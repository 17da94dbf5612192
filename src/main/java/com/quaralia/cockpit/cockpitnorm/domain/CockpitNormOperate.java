/*
 * Records one user's interaction with a data item: subscribe, collect, like and pin flags, a board
 * card id, and the item's position in that user's subscription list. Each accessor stores its
 * value under one string key in BaseEntity. The four flags are strings. OrderNum is the only
 * numeric value and is read through getInt.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农看板操作记录实体CockpitNormOperate
 *
 */
@Entity(table = "cockpit_norm_operate", id = "rowguid")
public class CockpitNormOperate extends BaseEntity implements java.lang.Cloneable 
{
	private static final long serialVersionUID = 1L;

	public CockpitNormOperate() {
		
	}

	/**
	 * guid
	 */
	public String getRowguid() {
		return (String)super.get("rowguid");
	}
	
	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/**
	 * 操作时间
	 */
	public Date getOperateDate() {
		return super.getDate("OperateDate");
	}
	
	public void setOperateDate(Date OperateDate) {
		super.set("OperateDate", OperateDate);
	}
	/**
	 * 用户guid
	 */
	public String getUserGuid() {
		return (String)super.get("UserGuid");
	}
	
	public void setUserGuid(String UserGuid) {
		super.set("UserGuid", UserGuid);
	}
	/**
	 * 用户名称
	 */
	public String getUserName() {
		return (String)super.get("UserName");
	}
	
	public void setUserName(String UserName) {
		super.set("UserName", UserName);
	}
	/**
	 * 数据项guid
	 */
	public String getNormGuid() {
		return (String)super.get("NormGuid");
	}
	
	public void setNormGuid(String NormGuid) {
		super.set("NormGuid", NormGuid);
	}

	/**
	 * 0未关注1已关注
	 */
	public String getIsSubscribe() {
		// The subscribe, collect, like and top flags are separate keys; setting one leaves the
		// others unchanged.
		return (String)super.get("IsSubscribe");
	}
	
	public void setIsSubscribe(String IsSubscribe) {
		super.set("IsSubscribe", IsSubscribe);
	}
	/**
	 * 0未收藏，1已收藏
	 */
	public String getIsCollect() {
		return (String)super.get("IsCollect");
	}
	
	public void setIsCollect(String IsCollect) {
		super.set("IsCollect", IsCollect);
	}
	/**
	 * 0未点赞1已点赞
	 */
	public String getIsLike() {
		return (String)super.get("IsLike");
	}
	
	public void setIsLike(String IsLike) {
		super.set("IsLike", IsLike);
	}
	/**
	 * 进度看板guid
	 */
	public String getCardguid() {
		return (String)super.get("cardguid");
	}
	
	public void setCardguid(String cardguid) {
		super.set("cardguid", cardguid);
	}

	/**
	 * 0未置顶1已置顶
	 */
	public String getIsTop() {
		// The key 'isTop' starts with a lowercase letter, while the other flag keys here start
		// with a capital; the getter and the setter use exactly the same spelling.
		return (String)super.get("isTop");
	}

	public void setIsTop(String isTop) {
		super.set("isTop", isTop);
	}

	/**
	 * 该用户订阅列表中的排序号
	 */
	public Integer getOrderNum() {
		// Reads through getInt, so BaseEntity does the number conversion.
		return super.getInt("OrderNum");
	}

	public void setOrderNum(Integer OrderNum) {
		// The boxed Integer goes to set exactly as passed, null included.
		super.set("OrderNum", OrderNum);
	}
}
