package com.quaralia.workflow.service.common.entity.config;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's operation of an activity: one row of workflow_activity_operation.
 */
@Entity(table = "workflow_activity_operation", id = "operationguid")
public class WorkflowActivityOperation extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getOperationName() {
        return getStr("operationname");
    }

    public String getOperationType() {
        return getStr("operationtype");
    }
}
