/*
 * Backs the review list page for projects in a workflow. pageLoad captures the projectType filter,
 * and the grid combines it with the bound projectname and the user's base OU for server-side
 * paging, adding status and applicant labels. deleteResult detaches a project from its workflow
 * and placement, and getPage finds the current user's work item handle URL for a process instance
 * so the page can open it.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题管理审核页面对应的后台
 */
@RestController("cockpitprojectexamineaction")
@Scope("request")
public class CockpitProjectExamineAction extends CockpitBaseAction
{

    private FrameUserService9 userservice = new FrameUserService9();

    private CockpitProjectService service = new CockpitProjectService();

    private FrameRoleService9 roleservice = new FrameRoleService9();

    /**
     * Bound from the page and used as a name filter in the grid queries.
     */
    private String projectname;

    /**
     * Only stored and returned through its accessors; no query here reads it.
     */
    private String normname = "";

    private DataGridModel<CockpitProject> model;

    private String projectType = "";

    @Override
    public void pageLoad() {
        projectType = this.getRequestParameter("projectType");
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {

                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Paging is done by the service through first and pageSize. The total comes
                    // from a separate count query with the same filters.
                    List<CockpitProject> list = service.getInWorkFlowProject(first, pageSize, projectType, projectname,
                            userSession.getBaseOUGuid());
                    int count = service.getInWorkFlowProjectCunt(projectType, projectname, userSession.getBaseOUGuid());
                    FrameUser user = null;
                    for (CockpitProject project : list) {
                        // Status "0" means pending publish, "1" approved, "2" pending review and
                        // "3" rejected. Any other value gets no statusText.
                        if ("0".equals(project.getStatus())) {
                            project.put("statusText", "待发布");
                        }
                        else if ("1".equals(project.getStatus())) {
                            project.put("statusText", "审核通过");
                        }
                        else if ("2".equals(project.getStatus())) {
                            project.put("statusText", "待审核");
                        }
                        else if ("3".equals(project.getStatus())) {
                            project.put("statusText", "审核不通过");
                        }
                        // The applicant is read from the row's "applyuserguid" attribute, and the
                        // name is added only when that user exists.
                        user = userservice.getUserByUserField("userguid", project.getStr("applyuserguid"));
                        if (user != null) {
                            project.put("applyuser", user.getDisplayName());
                        }
                    }
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    /**
     * Does not remove the row. It resets status to "0", clears the cockpit guid, category guid and
     * process instance guid, and then updates. If no project is found, nothing is sent back.
     */
    public void deleteResult(String rowguid) {
        CockpitProject project = service.getCockpitProject(rowguid);
        if (project != null) {
            project.setStatus("0");
            project.setCockpitguid("");
            project.setProjectCateGuid("");
            project.setPviguid("");
            service.update(project);
            addCallbackParam("msg", "删除成功");
        }
    }

    /**
     * The process instance's work items are filtered to those whose transactor is the current
     * user. The handle URL of the last one in the returned list becomes the "page" callback.
     * Otherwise a message reports either that the user is not a handler or that the process does
     * not exist.
     */
    public void getPage(String pviGuid) {
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(pviGuid);

        if (pvi != null) {
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().selectByProcessVersionInstanceGuid(pvi,
                    " and TRANSACTOR='" + userSession.getUserGuid() + "'");
            if (wfwiList != null && wfwiList.size() > 0) {
                addCallbackParam("page", wfwiList.get(wfwiList.size() - 1).getHandleUrl());
            }
            else {
                addCallbackParam("msg", "当前用户不是该卡片结果更新审核流程的处理人，无法审核该流程");
            }
        }
        else {
            addCallbackParam("msg", "对应流程不存在");
        }
    }

    public String getNormname() {
        return normname;
    }

    public void setNormname(String normname) {
        this.normname = normname;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }
}
