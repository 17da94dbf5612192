/*
 * Maps one row of cockpit_feedback_norm, keyed by rowguid, onto BaseEntity's attribute store.
 * Besides the title, description, submitter and time, it records a chain of identifiers for where
 * the feedback came from: cockpit, column, project category, project, plate, card category, card
 * and norm. Each setter writes a camel-case key, and the matching getter reads that exact key,
 * casting to String or using getDate for submitTime.
 */
package com.quaralia.cockpit.cockpitfeedback.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Binds the class to table cockpit_feedback_norm with rowguid as its key column.
 */
@Entity(table = "cockpit_feedback_norm",id = "rowguid")
public class CockpitFeedbackNorm extends BaseEntity implements Cloneable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * 记录唯一标识
     */
    public void setRowGuid(String rowGuid) {
        // This key is lower-case "rowguid" to match the id in the annotation, while the other keys
        // here keep camel case.
        super.set("rowguid", rowGuid);
    }

    public String getRowGuid() {
        return (String) super.get("rowguid");
    }

    /**
     * 反馈标题
     */
    public void setFeedbackTitle(String feedbackTitle) {
        super.set("feedbackTitle", feedbackTitle);
    }

    public String getFeedbackTitle() {
        return (String) super.get("feedbackTitle");
    }
    
    /**
     * 反馈描述
     */
    public void setFeedbackDescribe(String feedbackDescribe) {
        super.set("feedbackDescribe", feedbackDescribe);
    }

    public String getFeedbackDescribe() {
        return (String) super.get("feedbackDescribe");
    }

    /**
     * 反馈提交人姓名
     */
    public void setSubmitter(String submitter) {
        super.set("submitter", submitter);
    }

    public String getSubmitter() {
        return (String) super.get("submitter");
    }

    /**
     * 反馈提交人ouguid
     */
    public void setSubmitOu(String submitOu) {
        // Holds an ou identifier rather than a display name, unlike submitter.
        super.set("submitOu", submitOu);
    }

    public String getSubmitOu() {
        return (String) super.get("submitOu");
    }

    /**
     * 反馈提交时间
     */
    public void setSubmitTime(Date submitTime) {
        super.set("submitTime", submitTime);
    }

    public Date getSubmitTime() {
        // Read through getDate rather than a String cast.
        return super.getDate("submitTime");
    }

    /**
     * 反馈状态  0未回复 1已回复
     */
    public void setStatus(String status) {
        // Stored as the string "0" or "1", not as a number.
        super.set("status", status);
    }

    public String getStatus() {
        return (String) super.get("status");
    }

    /**
     * 反馈指标来自于哪个驾驶舱
     */
    public void setCockpitGuid(String cockpitGuid) {
        // These location identifiers are set and read separately; this class does not check that
        // they belong to one chain.
        super.set("cockpitGuid", cockpitGuid);
    }

    public String getCockpitGuid() {
        return (String) super.get("cockpitGuid");
    }

    /**
     * 反馈指标来自于哪个栏目
     */
    public void setColumnGuid(String columnGuid) {
        super.set("columnGuid", columnGuid);
    }

    public String getColumnGuid() {
        return (String) super.get("columnGuid");
    }

    /**
     * 反馈指标来自于哪个大类
     */
    public void setProjectCateGuid(String projectCateGuid) {
        super.set("projectCateGuid", projectCateGuid);
    }

    public String getProjectCateGuid() {
        return (String) super.get("projectCateGuid");
    }

    /**
     * 反馈指标来自于哪个项目
     */
    public void setProjectGuid(String projectGuid) {
        super.set("projectGuid", projectGuid);
    }

    public String getProjectGuid() {
        return (String) super.get("projectGuid");
    }

    /**
     * 反馈指标来自于哪个版块
     */
    public void setPlateGuid(String plateGuid) {
        super.set("plateGuid", plateGuid);
    }

    public String getPlateGuid() {
        return (String) super.get("plateGuid");
    }

    /**
     * 反馈指标来自于哪个分类
     */
    public void setCardCateGuid(String cardCateGuid) {
        super.set("cardCateGuid", cardCateGuid);
    }

    public String getCardCateGuid() {
        return (String) super.get("cardCateGuid");
    }

    /**
     * 反馈指标来自于哪个卡片
     */
    public void setCardGuid(String cardGuid) {
        super.set("cardGuid", cardGuid);
    }

    public String getCardGuid() {
        return (String) super.get("cardGuid");
    }

    /**
     * 反馈指标主键
     */
    public void setNormGuid(String normGuid) {
        // Identifies the norm the feedback targets, while the identifiers above locate where it
        // was shown.
        super.set("normGuid", normGuid);
    }

    public String getNormGuid() {
        return (String) super.get("normGuid");
    }
}
