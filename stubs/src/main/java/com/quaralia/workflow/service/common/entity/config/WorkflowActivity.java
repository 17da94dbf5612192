package com.quaralia.workflow.service.common.entity.config;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's activity of a process definition: one row of workflow_activity.
 */
@Entity(table = "workflow_activity", id = "activityguid")
public class WorkflowActivity extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getActivityName() {
        return getStr("activityname");
    }
}
