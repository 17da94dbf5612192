package com.quaralia.workflow.service.common.entity.execute;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's work item: one row of workflow_workitem, a step of a process
 * instance for one handler. Operation guid and type stay blank until the item is handled.
 */
@Entity(table = "workflow_workitem", id = "workitemguid")
public class WorkflowWorkItem extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getWorkItemGuid() {
        return getStr("workitemguid");
    }

    public String getProcessVersionInstanceGuid() {
        return getStr("processversioninstanceguid");
    }

    public String getHandleUrl() {
        return getStr("handleurl");
    }

    public String getOperationGuid() {
        return getStr("operationguid");
    }

    public String getOperationType() {
        return getStr("operationtype");
    }

    /** the handler */
    public String getOperatorForDisplayGuid() {
        return getStr("transactor");
    }

    /** the handler's waiting-handle message */
    public String getWaitHandleGuid() {
        return getStr("waithandleguid");
    }
}
