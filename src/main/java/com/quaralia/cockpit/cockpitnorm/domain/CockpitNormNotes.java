/*
 * Holds one message posted against a data item. Each getter and setter pair reads and writes one
 * named value through BaseEntity's get and set, so a value is read back only by the getter that
 * uses the same key as its setter. Besides the sender and receiver users and units, the two times,
 * the status and the attachment, the record carries a run of location ids: cockpit, column,
 * project category, project, plate, card category and card. The cancel and read flags are kept as
 * strings, not booleans.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * cockpit_农看板消息数据实体CockpitNormNotes
 *
 */
@Entity(table = "cockpit_norm_notes", id = "rowguid")
public class CockpitNormNotes extends BaseEntity implements java.lang.Cloneable 
{
	/**
	 * Fixed serial version, so Java serialization treats instances as the same class for as long
	 * as this number stays unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No-argument constructor that sets nothing; every value stays unset until a setter or a load
	 * fills it.
	 */
	public CockpitNormNotes() {
		
	}

	/**
	 * 主键guid
	 */
	public String getRowguid() {
		return (String)super.get("rowguid");
	}
	
	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}
	/**
	 * 消息名称
	 */
	public String getNormName() {
		// The key here is 'NormName' with capitals, and the setter below writes the same spelling;
		// keep the two matched if either one changes.
		return (String)super.get("NormName");
	}
	
	public void setNormName(String NormName) {
		super.set("NormName", NormName);
	}
	/**
	 * 数据项guid
	 */
	public String getNormGuid() {
		return (String)super.get("normguid");
	}
	
	public void setNormGuid(String normguid) {
		super.set("normguid", normguid);
	}
	/**
	 * 消息内容
	 */
	public String getNotes() {
		return (String)super.get("notes");
	}
	
	public void setNotes(String notes) {
		super.set("notes", notes);
	}
	/**
	 * 创建人guid
	 */
	public String getCreateUserguid() {
		return (String)super.get("createuserguid");
	}
	
	public void setCreateUserguid(String createuserguid) {
		super.set("createuserguid", createuserguid);
	}

	/**
	 * 接收人guid
	 */
	public String getReceiveUserguid() {
		return (String)super.get("receiveuserguid");
	}
	
	public void setReceiveUserguid(String receiveuserguid) {
		super.set("receiveuserguid", receiveuserguid);
	}
	/**
	 * 接收人机构guid
	 */
	public String getReceiveOuguid() {
		return (String)super.get("receiveouguid");
	}
	
	public void setReceiveOuguid(String receiveouguid) {
		super.set("receiveouguid", receiveouguid);
	}
	/**
	 * 创建人机构guid
	 */
	public String getCreatOuguid() {
		// The method name says 'Creat' but the key is 'createouguid'; search by the key when
		// tracing where this value is used.
		return (String)super.get("createouguid");
	}
	
	public void setCreatOuguid(String createouguid) {
		super.set("createouguid", createouguid);
	}
	/**
	 * 创建时间
	 */
	public Date getOperateDate() {
		// Uses getDate rather than a cast, so BaseEntity handles converting the stored value to a
		// Date.
		return super.getDate("operatedate");
	}
	
	public void setOperateDate(Date operatedate) {
		super.set("operatedate", operatedate);
	}
	/**
	 * 接收时间
	 */
	public Date getReceiveDate() {
		return super.getDate("receivedate");
	}
	
	public void setReceiveDate(Date receivedate) {
		super.set("receivedate", receivedate);
	}
	/**
	 * 状态(草稿，提交接收，提交不接收)
	 */
	public String getStatus() {
		// A free string; nothing here limits it to the three states named above.
		return (String)super.get("status");
	}
	
	public void setStatus(String status) {
		super.set("status", status);
	}
	/**
	 * 0正常发送，1作废
	 */
	public String getIsCancel() {
		// Kept as text, so compare against "0" or "1" as strings, not as numbers.
		return (String)super.get("iscancel");
	}
	
	public void setIsCancel(String iscancel) {
		super.set("iscancel", iscancel);
	}
	/**
	 * 附件guid
	 */
	public String getAttachGuid() {
		return (String)super.get("attachguid");
	}
	
	public void setAttachGuid(String attachguid) {
		super.set("attachguid", attachguid);
	}

	/**
	 * The location ids from here down use camel-case keys such as cockpitGuid, unlike the
	 * lowercase keys above.
	 */
	public void setCockpitGuid(String cockpitGuid) {
		super.set("cockpitGuid", cockpitGuid);
	}
	
	public String getCockpitGuid() {
		return (String)super.get("cockpitGuid");
	}

	public void setColumnGuid(String columnGuid) {
		super.set("columnGuid", columnGuid);
	}
	
	public String getColumnGuid() {
		return (String)super.get("columnGuid");
	}

	public void setProjectCateGuid(String projectCateGuid) {
		super.set("projectCateGuid", projectCateGuid);
	}
	
	public String getProjectCateGuid() {
		return (String)super.get("projectCateGuid");
	}

	public void setProjectGuid(String projectGuid) {
		super.set("projectGuid", projectGuid);
	}
	
	public String getProjectGuid() {
		return (String)super.get("projectGuid");
	}

	public void setPlateGuid(String plateGuid) {
		super.set("plateGuid", plateGuid);
	}
	
	public String getPlateGuid() {
		return (String)super.get("plateGuid");
	}

	public void setCardCateGuid(String cardCateGuid) {
		super.set("cardCateGuid", cardCateGuid);
	}
	
	public String getCardCateGuid() {
		return (String)super.get("cardCateGuid");
	}

	public void setCardGuid(String cardGuid) {
		super.set("cardGuid", cardGuid);
	}
	
	public String getCardGuid() {
		return (String)super.get("cardGuid");
	}

	/**
	 * 0未读，1已读
	 */
	public String getIsRead() {
		// Nothing here sets a default, so a note whose read flag was never written has no value
		// under this key.
		return (String)super.get("isread");
	}
	
	public void setIsRead(String isread) {
		super.set("isread", isread);
	}


}
