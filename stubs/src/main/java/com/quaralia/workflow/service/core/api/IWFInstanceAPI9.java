package com.quaralia.workflow.service.core.api;

import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;

/**
 * Stand-in for the framework's process instance interface (a Spring bean).
 */
public interface IWFInstanceAPI9
{
    ProcessVersionInstance getProcessVersionInstance(String processVersionInstanceGuid);

    /**
     * Records the business row (table and key) that the instance handles.
     */
    void singlematerialSubmit(ProcessVersionInstance pvi, String tableName, String rowGuid, String userGuid,
            boolean submit);
}
