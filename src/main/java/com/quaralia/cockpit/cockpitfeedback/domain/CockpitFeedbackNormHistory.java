/*
 * Maps one row of cockpit_feedback_norm_history, keyed by rowguid, as an entry linked to a
 * feedback record through feedbackGuid. It holds who wrote the entry, its text and when it was
 * added. Values live in BaseEntity's attribute store under camel-case keys, and each matching
 * getter reads its key back.
 */
package com.quaralia.cockpit.cockpitfeedback.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Binds the class to table cockpit_feedback_norm_history with rowguid as its key column.
 */
@Entity(table = "cockpit_feedback_norm_history",id = "rowguid")
public class CockpitFeedbackNormHistory extends BaseEntity implements Cloneable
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
     * 反馈id
     */
    public void setFeedbackGuid(String feedbackGuid) {
        // Links this entry to its feedback record; several entries can carry the same value.
        super.set("feedbackGuid", feedbackGuid);
    }

    public String getFeedbackGuid() {
        return (String) super.get("feedbackGuid");
    }
    
    /**
     * 反馈人
     */
    public void setFeedbackPerson(String feedbackPerson) {
        super.set("feedbackPerson", feedbackPerson);
    }

    public String getFeedbackPerson() {
        return (String) super.get("feedbackPerson");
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
     * 反馈添加时间
     */
    public void setFeedBackTime(Date feedBackTime) {
        super.set("feedBackTime", feedBackTime);
    }

    public Date getFeedBackTime() {
        // Read through getDate rather than a String cast.
        return super.getDate("feedBackTime");
    }
}
