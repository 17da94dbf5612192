package com.quaralia.workflow.bizlogic.service.execute;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.bizlogic.api.impl.WFManageAPI;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

/**
 * Stand-in for the framework's process instance maintenance.
 */
public class WorkflowProcessVersionInstanceService9
{
    public WorkflowProcessVersionInstanceService9(WFManageAPI manageApi) {
    }

    /**
     * Deletes the instance and its work items, and gives back the deleted work items (their
     * waiting-handle messages are the caller's to remove).
     */
    public List<WorkflowWorkItem> deletePVIInner(ProcessVersionInstance pvi) {
        CommonDao dao = CommonDao.getInstance();
        String guid = pvi.getStr("processversioninstanceguid");
        List<WorkflowWorkItem> items = dao.findList(
                "select * from workflow_workitem where processversioninstanceguid = ? order by createdate",
                WorkflowWorkItem.class, guid);
        dao.execute("delete from workflow_workitem where processversioninstanceguid = ?", guid);
        dao.execute("delete from workflow_pvi where processversioninstanceguid = ?", guid);
        return items;
    }
}
