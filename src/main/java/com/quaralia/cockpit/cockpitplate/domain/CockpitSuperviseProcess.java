/*
 * Holds one row of cockpit_supervise_process, a handling step on a supervision record linked by
 * superviseguid. It covers the handler and their unit, the handling type and time, a deadline
 * change from olddeadline to newdeadline with its reason and delay result, and a coordination
 * note. All values pass through the BaseEntity store by string key. Each Integer getter turns null
 * into 0, while the Date getters and all setters apply no defaults.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 驾驶舱模块-督办处理情况实体对象
 */

@Entity(table = "cockpit_supervise_process", id = "rowguid")
public class CockpitSuperviseProcess extends BaseEntity implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/** 督办id **/
	public String getSuperviseguid() {
		return (String) super.get("superviseguid");
	}

	public void setSuperviseguid(String superviseguid) {
		super.set("superviseguid", superviseguid);
	}
	/** 处理类型 **/
	public Integer getHandletype() {
		// Null becomes 0, so code comparing the type as an int does not throw on unboxing. Through
		// this getter, an unset type cannot be told apart from type 0.
		Integer handletype = super.getInt("handletype");
		return handletype == null ? 0 : handletype;
	}

	public void setHandletype(Integer handletype) {
		super.set("handletype", handletype);
	}
	/** 处理时间 **/
	public Date getHandletime() {
		return super.getDate("handletime");
	}

	public void setHandletime(Date handletime) {
		super.set("handletime", handletime);
	}
	/** 处理人类型 **/
	public Integer getHandleusertype() {
		// Same null-to-0 default as handletype.
		Integer handleusertype = super.getInt("handleusertype");
		return handleusertype == null ? 0 : handleusertype;
	}

	public void setHandleusertype(Integer handleusertype) {
		super.set("handleusertype", handleusertype);
	}
	/** 处理人 **/
	public String getHandleuserguid() {
		return (String) super.get("handleuserguid");
	}

	public void setHandleuserguid(String handleuserguid) {
		super.set("handleuserguid", handleuserguid);
	}
	/** 处理人单位guid **/
	public String getHandleouguid() {
		return (String) super.get("handleouguid");
	}

	public void setHandleouguid(String handleouguid) {
		super.set("handleouguid", handleouguid);
	}
	/** 原办理期限 **/
	public Date getOlddeadline() {
		return super.getDate("olddeadline");
	}

	public void setOlddeadline(Date olddeadline) {
		super.set("olddeadline", olddeadline);
	}
	/** 新办理期限 **/
	public Date getNewdeadline() {
		return super.getDate("newdeadline");
	}

	public void setNewdeadline(Date newdeadline) {
		super.set("newdeadline", newdeadline);
	}
	/** 申请延期理由 **/
	public String getDelayreason() {
		return (String) super.get("delayreason");
	}

	public void setDelayreason(String delayreason) {
		super.set("delayreason", delayreason);
	}
	/** 延期结果 **/
	public Integer getDelayresult() {
		// Defaults to 0 when unset, so a step with no delay decision yet reads the same as one
		// with result 0. Callers who need to tell these apart cannot rely on this getter.
		Integer delayresult = super.getInt("delayresult");
		return delayresult == null ? 0 : delayresult;
	}

	public void setDelayresult(Integer delayresult) {
		super.set("delayresult", delayresult);
	}
	/** 协办情况 **/
	public String getCoordinateresult() {
		return (String) super.get("coordinateresult");
	}

	public void setCoordinateresult(String coordinateresult) {
		super.set("coordinateresult", coordinateresult);
	}
	/** 内容 **/
	public String getContent() {
		return (String) super.get("content");
	}

	public void setContent(String content) {
		super.set("content", content);
	}
}
