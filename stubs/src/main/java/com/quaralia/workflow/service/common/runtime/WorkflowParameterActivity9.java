package com.quaralia.workflow.service.common.runtime;

import java.util.List;

/**
 * Stand-in for the framework's choice of a next activity and its handlers.
 */
public class WorkflowParameterActivity9
{
    String nextActivityGuid;

    List<WorkflowTransactor9> transactorlst;

    public void setNextActivityGuid(String nextActivityGuid) {
        this.nextActivityGuid = nextActivityGuid;
    }

    public void setTransactorlst(List<WorkflowTransactor9> transactorlst) {
        this.transactorlst = transactorlst;
    }
}
