package com.quaralia.workflow.bizlogic.api.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.core.api.IWFDefineAPI9;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the framework's workflow management API: reads the process definitions.
 */
@Component
public class WFManageAPI implements IWFDefineAPI9
{
    /** The operation with that guid, or null. */
    @Override
    public WorkflowActivityOperation getActOperation(ProcessVersionInstance pvi, String operationGuid) {
        return CommonDao.getInstance().find(WorkflowActivityOperation.class, operationGuid);
    }
}
