package com.quaralia.workflow.service.core.api;

import com.quaralia.workflow.service.common.runtime.WorkflowResult9;

/**
 * Stand-in for the framework's engine interface (a Spring bean): runs an operation given as JSON.
 */
public interface IWFEngineAPI9
{
    WorkflowResult9 operate(String json);
}
