/*
 * Maps one row of mobile_cockpit_feedbackinfo, keyed by rowguid, onto the attribute store
 * inherited from BaseEntity. Each setter writes a value under a fixed key, and its getter reads
 * the same key back. Getters cast strings and use getDate for the two timestamps, so the class
 * keeps no instance fields of its own.
 */
package com.quaralia.cockpit.cockpitfeedback.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Binds the class to table mobile_cockpit_feedbackinfo with rowguid as its key column.
 */
@Entity(table = "mobile_cockpit_feedbackinfo", id = "rowguid")
public class CockpitFeedback extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 记录唯一标识
     */
    public void setRowGuid(String rowGuid) {
        super.set("rowguid", rowGuid);
    }

    public String getRowGuid() {
        return (String) super.get("rowguid");
    }

    /**
     * 反馈类型，0子功能反馈，1数据纠错
     */
    public void setType(String type) {
        super.set("type", type);
    }

    public String getType() {
        // The getter casts to String, so a non-String value stored under this key throws
        // ClassCastException.
        return (String) super.get("type");
    }

    /**
     * 反馈用户
     */
    public void setUserId(String userId) {
        // This key is camel case "userId", while later keys such as "deal_userid" use underscores;
        // setter and getter use the same spelling.
        super.set("userId", userId);
    }

    public String getUserId() {
        return (String) super.get("userId");
    }

    /**
     * 提交反馈的时间
     */
    public void setSubmit_time(Date submit_time) {
        super.set("submit_time", submit_time);
    }

    public Date getSubmit_time() {
        // submit_time, like deal_time, is read through getDate rather than a cast.
        return super.getDate("submit_time");
    }

    /**
     * 反馈信息（反馈内容）
     */
    public void setFeedBackInfo(String feedBackInfo) {
        super.set("feedBackInfo", feedBackInfo);
    }

    public String getFeedBackInfo() {
        return (String) super.get("feedBackInfo");
    }

    /**
     * 反馈人电话
     */
    public void setTel(String tel) {
        super.set("tel", tel);
    }

    public String getTel() {
        return (String) super.get("tel");
    }

    /**
     * 反馈状态，0待处理，1已处理 ，2不予处理
     */
    public void setStaus(String staus) {
        // The method is spelled setStaus, but it writes the "status" key, the one getStatus reads.
        super.set("status", staus);
    }

    public String getStatus() {
        return (String) super.get("status");
    }

    /**
     * 采纳或不采纳时间
     */
    public void setDeal_time(Date deal_time) {
        super.set("deal_time", deal_time);
    }

    public Date getDeal_time() {
        return super.getDate("deal_time");
    }

    /**
     * 处理人
     */
    public void setDeal_UserId(String deal_userid) {
        super.set("deal_userid", deal_userid);
    }

    public String getDeal_UserId() {
        return (String) super.get("deal_userid");
    }

    /**
     * 处理意见
     */
    public void setDeal_Opinion(String deal_opinion) {
        super.set("deal_opinion", deal_opinion);
    }

    public String getDeal_Opinion() {
        return (String) super.get("deal_opinion");
    }
    
    /**
     * 提交人是否查看处理意见  0否1是
     */
    public void setIsreadopinion(String isreadopinion) {
        // The flag is stored as the string "0" or "1", not as a number.
        super.set("isreadopinion", isreadopinion);
    }

    public String getIsreadopinion() {
        return (String) super.get("isreadopinion");
    }
    
    /**
     * 图部件主键
     */
    public void setCardguid(String cardguid) {
        super.set("cardguid", cardguid);
    }
    public String getCardguid() {
        return (String) super.get("cardguid");
    }

}
