package com.quaralia.workflow.service.core.api;

import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;

/**
 * Stand-in for the framework's process definition interface (a Spring bean).
 */
public interface IWFDefineAPI9
{
    WorkflowActivityOperation getActOperation(ProcessVersionInstance pvi, String operationGuid);
}
