package com.quaralia.workflow.bizlogic.service.execute;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

/**
 * Stand-in for the framework's work item queries, over workflow_workitem (oldest first).
 */
public class WorkflowWorkItemService9
{
    /** The user's waiting work items of the instance. */
    public List<WorkflowWorkItem> getWorkItembyPviGuid(ProcessVersionInstance pvi, String userGuid) {
        return CommonDao.getInstance().findList("select * from workflow_workitem where processversioninstanceguid = ?"
                + " and transactor = ? and status = 10 order by createdate", WorkflowWorkItem.class,
                pvi.getStr("processversioninstanceguid"), userGuid);
    }

    /** The instance's work items that also meet the given SQL condition (" and ..."). */
    public List<WorkflowWorkItem> selectByProcessVersionInstanceGuid(ProcessVersionInstance pvi, String condition) {
        return CommonDao.getInstance().findList("select * from workflow_workitem where processversioninstanceguid = ?"
                + condition + " order by createdate", WorkflowWorkItem.class,
                pvi.getStr("processversioninstanceguid"));
    }
}
