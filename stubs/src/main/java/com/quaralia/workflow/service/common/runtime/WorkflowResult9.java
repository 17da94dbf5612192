package com.quaralia.workflow.service.common.runtime;

import com.quaralia.workflow.service.common.entity.config.WorkflowActivity;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

/**
 * Stand-in for the framework's result of an engine operation: the activity the operation ran at,
 * the operation (empty for a start) and the work items it made.
 */
public class WorkflowResult9
{
    private final ActivityInstance currentActIstance;

    private final WorkflowActivityOperation operation;

    private final List<WorkflowWorkItem> workItemList;

    public WorkflowResult9(WorkflowActivity activity, WorkflowActivityOperation operation,
            List<WorkflowWorkItem> workItemList) {
        this.currentActIstance = new ActivityInstance(activity);
        this.operation = operation;
        this.workItemList = workItemList;
    }

    public ActivityInstance getCurrentActIstance() {
        return currentActIstance;
    }

    public WorkflowActivityOperation getOperation() {
        return operation;
    }

    public List<WorkflowWorkItem> getWorkItemList() {
        return workItemList;
    }

    /**
     * The activity of a process instance that an operation ran at.
     */
    public static class ActivityInstance
    {
        private final WorkflowActivity activity;

        ActivityInstance(WorkflowActivity activity) {
            this.activity = activity;
        }

        public WorkflowActivity getActivity() {
            return activity;
        }
    }
}
