package com.quaralia.cockpit.cockpitredlight.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
  * 红牌反馈表
  */
@Entity(table = "cockpit_redlight_feedback", id = "rowguid")
public class CockpitRedLightFeedback extends BaseEntity implements Cloneable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable. Changing it breaks
     * deserialization of earlier copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 获取RowGuid
     * 
     * @return RowGuid
     */
    public String getRowguid() {
        return super.get("rowguid");
    }

    /**
     * 设置RowGuid
     * 
     * @param RowGuid
     */
    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * 获取预警GUID
     * 
     * @return 预警GUID
     */
    public String getRedlightGuid() {
        return super.get("redlightGuid");
    }

    /**
     * 设置预警GUID
     * 
     * @param 预警GUID
     */
    public void setRedlightGuid(String redlightGuid) {
        super.set("redlightGuid", redlightGuid);
    }

    /**
     * 获取反馈回复的类型 1 为反馈，2 为回复
     * 
     * @return 反馈回复的类型 1 为反馈，2 为回复
     */
    public Integer getFeedbackType() {
        // The key "feedbacktype" is all lower case, unlike the camelCase keys around it. Getter
        // and setter both use it, so change them together.
        return super.getInt("feedbacktype");
    }

    /**
     * 设置反馈回复的类型 1 为反馈，2 为回复
     * 
     * @param 反馈回复的类型 1 为反馈，2 为回复
     */
    public void setFeedbackType(Integer feedbackType) {
        super.set("feedbacktype", feedbackType);
    }

    /**
     * 获取反馈或回复者的GUID
     * 
     * @return 反馈或回复者的GUID
     */
    public String getFeedbackUserGuid() {
        return super.get("feedbackUserGuid");
    }

    /**
     * 设置反馈或回复者的GUID
     * 
     * @param 反馈或回复者的GUID
     */
    public void setFeedbackUserGuid(String feedbackUserGuid) {
        super.set("feedbackUserGuid", feedbackUserGuid);
    }

    /**
     * 获取反馈回复的人员类型：1为项目经理反馈的，2为责任人回复的
     * 
     * @return 反馈回复的人员类型：1为项目经理反馈的，2为责任人回复的
     */
    public Integer getFeedbackUserType() {
        return super.getInt("feedbackUserType");
    }

    /**
     * 设置反馈回复的人员类型：1为项目经理反馈的，2为责任人回复的
     * 
     * @param 反馈回复的人员类型：1为项目经理反馈的，2为责任人回复的
     */
    public void setFeedbackUserType(Integer feedbackUserType) {
        super.set("feedbackUserType", feedbackUserType);
    }

    /**
     * 获取反馈或回复时间
     * 
     * @return 反馈或回复时间
     */
    public Date getFeedbackTime() {
        // Feedback time is stored as a Date, so replies order by instant.
        return super.getDate("feedbackTime");
    }

    /**
     * 设置反馈或回复时间
     * 
     * @param 反馈或回复时间
     */
    public void setFeedbackTime(Date feedbackTime) {
        super.set("feedbackTime", feedbackTime);
    }

    /**
     * 获取内容
     * 
     * @return 内容
     */
    public String getContent() {
        return super.get("content");
    }

    /**
     * 设置内容
     * 
     * @param 内容
     */
    public void setContent(String content) {
        super.set("content", content);
    }

    /**
     * 获取是否已读
     * 
     * @return 是否已读
     */
    public String getIsRead() {
        // isread is a lower-case key holding a String, not a Boolean. Compare it as text and keep
        // the setter's key identical.
        return super.get("isread");
    }

    /**
     * 设置是否已读
     * 
     * @param 是否已读
     */
    public void setIsRead(String isread) {
        super.set("isread", isread);
    }
}
