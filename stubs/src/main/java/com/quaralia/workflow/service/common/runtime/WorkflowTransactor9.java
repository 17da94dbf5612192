package com.quaralia.workflow.service.common.runtime;

/**
 * Stand-in for the framework's handler of a next activity.
 */
public class WorkflowTransactor9
{
    String transactor;

    public void setTransactor(String transactor) {
        this.transactor = transactor;
    }
}
