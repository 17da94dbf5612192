/*
 * Backs a page grid of norm result checks, with actions that open the current user's workflow step
 * for a check and that delete a check. pageLoad resolves the menu module from the visited URL on
 * first load and keeps its name, URL and full URL in view data so postbacks restore them for the
 * operation log. The grid model filters through dataBean: non-admins see only their own OU's
 * checks, admins may narrow by ouGuid, and both may filter by normName. For non-admins, deleting
 * is limited to the norm's liable OU or its liable person.
 */
package com.quaralia.cockpit.cockpitnormresultcheck;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormresultchecklistaction")
@Scope("request")
public class CockpitNormResultCheckListAction extends CockpitBaseAction
{
    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();
    
    private CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService();
    
    private DataGridModel<CockpitNormResultCheck> model;
    
    private CockpitNormResultCheck dataBean;
    
    private String ouGuid;
    
    private String normName;
    
    private String moduleName;
    
    private String subsystem_type = "";
    
    private String moduleUrl = "";
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
   
    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // The query string is dropped so the lookup compares only the page path with the
            // module URL.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Stored in view data because postbacks skip the module lookup and read these values
            // back instead.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Sent on every load, first or postback, so the page always knows the admin state.
        addCallbackParam("isAdmin", userSession.isAdmin());
    }

    public DataGridModel<CockpitNormResultCheck> getDataGridData() {
        // Built once per action instance; the grid calls fetchData for each page it needs.
        if (model == null) {
            model = new DataGridModel<CockpitNormResultCheck>() {
                @Override
                public List<CockpitNormResultCheck> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // Non-admins get belongouguid set to their own OU, and any chosen ouGuid is
                    // ignored; admins filter by ouGuid only when one was chosen.
                    if (!userSession.isAdmin()) {
                        // The dataBean field is used directly, so getDataBean or setDataBean must
                        // have run first or this throws a NullPointerException.
                        dataBean.set("belongouguid", userSession.getOuGuid());
                    }
                    else if (StringUtil.isNotBlank(ouGuid)) {
                        dataBean.set("ouGuid", ouGuid);
                    }
                    
                    if (StringUtil.isNotBlank(normName)) {
                        dataBean.set("normName", normName);
                    }
                    
                    // The admin flag goes to both the list and the count query so both apply the
                    // same rules.
                    List<CockpitNormResultCheck> list = checkService.getCockpitNormResultCheckListByCondition(
                            userSession.isAdmin(), dataBean, first, pageSize, sortField, sortOrder);
                    int count = checkService.getCockpitNormResultCheckCountByCondition(userSession.isAdmin(),
                            dataBean);
                    for (CockpitNormResultCheck check : list) {
                        // Checks with a blank status get no applyStatusText key at all.
                        if(StringUtil.isNotBlank(check.getApplyStatus())) {
                            check.put("applyStatusText", CockpitConstant.ApplyStatusEnum.getValueByKey(check.getApplyStatus()));
                        }
                    }
                    // The total from the count query drives the grid's pager, not the size of this
                    // page.
                    setRowCount(count);
                    
                    return list;
                }
            };
        }
        return model;
    }
    
    public void getPage(String pviGuid) {
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(pviGuid);
        if (pvi != null) {
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9()
                    .selectByProcessVersionInstanceGuid(pvi, " and TRANSACTOR='" + userSession.getUserGuid() + "'");
            if (wfwiList != null && wfwiList.size() > 0) {
                addCallbackParam("page", wfwiList.get(wfwiList.size() - 1).getHandleUrl());
            }
            else {
                addCallbackParam("msg", "当前用户不是该资源申请审核流程的处理人，无法审核该资源");
            }
        }
        else {
            addCallbackParam("msg", "对应流程不存在");
        }
    }
    
    public void deleteResult(String rowguid) {
        if (!userSession.isAdmin()) {
            // Like the list, a check belongs to its norm's liable OU; the norm's liable person handles it too.
            CockpitNormResultCheck check = checkService.getCockpitNormResultCheckByRowguid(rowguid);
            // A missing check or a missing norm leaves norm null, which refuses the delete.
            CockpitNorm norm = check == null ? null : cockpitNormService.getNormByGuid(check.getNormGuid());
            // && binds tighter than ||, so the delete is refused when the norm is missing, or when
            // the user is neither in the liable OU nor the liable person.
            if (norm == null || !userSession.getOuGuid().equals(norm.getLiableou())
                    && !userSession.getUserGuid().equals(norm.getLiableperson())) {
                addCallbackParam("msg", "无权删除该记录");
                return;
            }
        }
        // The check row goes first, then its relation rows keyed by the check guid; the log entry
        // names the relation table.
        checkService.deleteResultCheckByRowguid(rowguid);
        checkRelationService.deleteResultCheckRelationByCheckguid(rowguid);
        insertOperateLog("删除", subsystem_type, "删除关联:"+rowguid, "cockpit_norm_result_check_relation", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }
    
    public void getTurnBackProcess(String guid) {
        CockpitNormResultCheck check = checkService.getCockpitNormResultCheckByRowguid(guid);
        // A missing check and a check without a pviguid both report that no process was started.
        if(check != null && StringUtil.isNotBlank(check.getPviGuid())) {
            ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(check.getPviGuid());
            if (pvi == null) {
                addCallbackParam("msg", "流程不存在，请检查数据是否有效！");
                return;
            }
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9()
                    .selectByProcessVersionInstanceGuid(pvi, " and TRANSACTOR='" + userSession.getUserGuid() + "'");
            if (wfwiList != null && wfwiList.size() > 0) {
                addCallbackParam("page", wfwiList.get(wfwiList.size() - 1).getHandleUrl());
            }
            else {
                addCallbackParam("msg", "部门用户不是该资源审核流程的处理人，无法审核该资源");
            }
        }
        else {
            addCallbackParam("msg", "未发起流程");
        }
    }

    public CockpitNormResultCheck getDataBean() {
        // Created on first access so the grid filter always has a bean to write conditions into.
        if (dataBean == null) {
            dataBean = new CockpitNormResultCheck();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormResultCheck dataBean) {
        this.dataBean = dataBean;
    }

    public String getOuGuid() {
        return ouGuid;
    }

    public void setOuGuid(String ouGuid) {
        this.ouGuid = ouGuid;
    }

    public String getNormName() {
        return normName;
    }

    public void setNormName(String normName) {
        this.normName = normName;
    }
}
