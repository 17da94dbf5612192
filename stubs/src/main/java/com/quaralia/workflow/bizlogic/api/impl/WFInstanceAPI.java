package com.quaralia.workflow.bizlogic.api.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the framework's process instance API, over workflow_pvi.
 */
@Component
public class WFInstanceAPI implements IWFInstanceAPI9
{
    /** The instance, or null when there is none with that guid. */
    @Override
    public ProcessVersionInstance getProcessVersionInstance(String processVersionInstanceGuid) {
        return CommonDao.getInstance().find(ProcessVersionInstance.class, processVersionInstanceGuid);
    }

    @Override
    public void singlematerialSubmit(ProcessVersionInstance pvi, String tableName, String rowGuid, String userGuid,
            boolean submit) {
        CommonDao.getInstance().execute(
                "update workflow_pvi set materialtable = ?, materialguid = ? where processversioninstanceguid = ?",
                tableName, rowGuid, pvi.getStr("processversioninstanceguid"));
    }
}
