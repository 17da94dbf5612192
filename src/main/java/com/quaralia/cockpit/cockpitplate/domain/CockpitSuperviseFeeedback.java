/*
 * Holds one row of cockpit_supervise_feeedback, a feedback entry tied to a supervision record by
 * superviseguid, recording who gave it, the user type, when, and the content. Accessors go through
 * the BaseEntity store by key. The user-type getter replaces a missing value with 0, while its
 * setter stores whatever it receives, null included.
 */
package com.quaralia.cockpit.cockpitplate.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * 驾驶舱模块-督办反馈实体对象
 */

@Entity(table = "cockpit_supervise_feeedback", id = "rowguid")
public class CockpitSuperviseFeeedback extends BaseEntity implements Cloneable
{
	private static final long serialVersionUID = 1L;

	public String getRowguid() {
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/** 督办guid **/
	public String getSuperviseguid() {
		return (String) super.get("superviseguid");
	}

	public void setSuperviseguid(String superviseguid) {
		super.set("superviseguid", superviseguid);
	}
	/** 反馈人 **/
	public String getFeeedbackuserguid() {
		return (String) super.get("feeedbackuserguid");
	}

	public void setFeeedbackuserguid(String feeedbackuserguid) {
		super.set("feeedbackuserguid", feeedbackuserguid);
	}
	/** 反馈人类型 **/
	public Integer getFeeedbackusertype() {
		// A null from getInt is returned as 0, so callers never unbox a null. The cost is that an
		// unset type and a stored 0 read the same.
		Integer feeedbackusertype = super.getInt("feeedbackusertype");
		return feeedbackusertype == null ? 0 : feeedbackusertype;
	}

	public void setFeeedbackusertype(Integer feeedbackusertype) {
		super.set("feeedbackusertype", feeedbackusertype);
	}
	/** 反馈时间 **/
	public Date getFeeedbacktime() {
		// The time comes from getDate with no default filled in, unlike the integer field above.
		return super.getDate("feeedbacktime");
	}

	public void setFeeedbacktime(Date feeedbacktime) {
		super.set("feeedbacktime", feeedbacktime);
	}
	/** 反馈内容 **/
	public String getContent() {
		return (String) super.get("content");
	}

	public void setContent(String content) {
		super.set("content", content);
	}
}
