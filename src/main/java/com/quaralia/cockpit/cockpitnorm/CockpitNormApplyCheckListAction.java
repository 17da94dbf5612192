package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.impl.MessagesCenterService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.api.impl.WFManageAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowProcessVersionInstanceService9;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowParameter9;
import com.quaralia.workflow.service.common.runtime.WorkflowParameterActivity9;
import com.quaralia.workflow.service.common.runtime.WorkflowTransactor9;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 规范审核信息列表list页面对应的后台
 * 
 */
@RestController("cockpitnormapplychecklistaction")
@Scope("request")
public class CockpitNormApplyCheckListAction extends CockpitBaseAction
{

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitNormApplyService service = new CockpitNormApplyService();
    private FrameOuService9 ouservice = new FrameOuService9();
    /**
     * 获取数据模型
     */
    private DataGridModel<CockpitNormApply> model;
    /**
     * 数据实体对象
     */
    private CockpitNormApply dataBean;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 子系统名称
     */
    private String subsystem_type = "";
    /**
     * 回显标签模块url路径
     */
    private String moduleUrl = "";

    @Override
    public void pageLoad() {

        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "移动驾驶舱-指标管理-指标管理-指标分类申请审核";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标管理-指标分类申请审核";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");

        }

    }

    /**
     * 数据列表，绑定的是表格控件
     */
    public DataGridModel<CockpitNormApply> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormApply>()
            {
                @Override
                public List<CockpitNormApply> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNormApply> list = service.getNormApplyByToouguid(userSession.getOuGuid(), dataBean);
                    list = list.subList(Math.min(first, list.size()), Math.min(first + pageSize, list.size()));
                    for (CockpitNormApply setapply : list) {
                        FrameOu ou = ouservice.getOuByOuField("ouguid", setapply.getApplyOuguid());
                        if (ou != null) {
                            setapply.put("applyouname",ou.getOuname());
                        }
                        if ("1".equals(setapply.getStatus())) {
                            setapply.set("status", "审核通过");
                        }
                        else if ("0".equals(setapply.getStatus())) {
                            setapply.set("status", "待审核");
                        }
                        else if ("9".equals(setapply.getStatus())) {
                            setapply.set("status", "审核不通过");
                        }
                    }
                    int count = service.countNormApplyByToouguid(userSession.getOuGuid(), dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public void deleteSet(String rowguid) {
        CockpitNormApply apply = service.getCockpitNormApply(rowguid);
        if (apply == null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        if (pvi == null) {
            addCallbackParam("msg", "未找到流程，请检查");
        }
        try {
            MessagesCenterService9 messagesCenterService9 = new MessagesCenterService9();
            WFManageAPI wfManageAPI = new WFManageAPI();
            WorkflowProcessVersionInstanceService9 workflowProcessVersionInstanceService9 = new WorkflowProcessVersionInstanceService9(wfManageAPI);
            List<WorkflowWorkItem> workflowWorkItems = workflowProcessVersionInstanceService9.deletePVIInner(pvi);
            if (CollectionUtils.isNotEmpty(workflowWorkItems)) {
                for (WorkflowWorkItem workflowWorkItem : workflowWorkItems) {
                    if (StringUtil.isBlank(workflowWorkItem.getOperationType())) {
                        messagesCenterService9.deleteMessageForEver(workflowWorkItem.getWaitHandleGuid(),
                                workflowWorkItem.getOperatorForDisplayGuid());
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        List<CockpitNormApply> list = service.getCockpitNormApplyListByPviguid(apply.getPviguid());
        if (list != null && !list.isEmpty()) {
            for (CockpitNormApply napply : list) {
                service.deleteByGuid(napply.getRowguid());
            }
        }
        addCallbackParam("msg", "删除成功");
    }

    public void turnback(String applyguid) {
        CockpitNormApply apply = service.getCockpitNormApply(applyguid);
        if(apply==null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().getWorkItembyPviGuid(pvi,
                userSession.getUserGuid());
        if (wfwiList == null || wfwiList.isEmpty()) {
            addCallbackParam("msg", "未找到待办，请检查");
            return;
        }
        WorkflowWorkItem workitem = wfwiList.get(0);
        List<WorkflowParameterActivity9> lstWa = new ArrayList<>();
        WorkflowParameterActivity9 wpa = new WorkflowParameterActivity9();
        String nextActivityGuid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_ACTIVITYGUID_TJ");
        wpa.setNextActivityGuid(nextActivityGuid);
        List<WorkflowTransactor9> transactorlst = new ArrayList<>();
            String userGuids = apply.getApplyUserguid();
            WorkflowTransactor9 workflowTransactor9 = new WorkflowTransactor9();
            workflowTransactor9.setTransactor(userGuids);
            transactorlst.add(workflowTransactor9);
        wpa.setTransactorlst(transactorlst);
        lstWa.add(wpa);
        WFEngineImpl wFEngineImpl = new WFEngineImpl();
        WorkflowParameter9 param = new WorkflowParameter9();
        param.setWorkItemGuid(workitem.getWorkItemGuid());
        param.setOperateType(30);
        param.setOperationGuid(workitem.getOperationGuid());
        param.setWorkFlowParameterActivity(lstWa);
        param.setSendGuid(userSession.getUserGuid());
        param.setOpinion("审核不通过");
        param.setProcessVersionInstanceGuid(apply.getPviguid());
        //将此流程下的申请信息改为审核不通过状态
        List<CockpitNormApply> applylist = service.getCockpitNormApplyListByPviguid(apply.getPviguid());
        if (applylist.size() > 0) {
            for (CockpitNormApply apply1 : applylist) {
                apply1.setStatus("9");
                service.update(apply1);
            }
        }
        wFEngineImpl.oP_Back(param.ConvertToJson());
        addCallbackParam("msg", "拒绝成功");

    }

    public void approve(String applyguid) {
        CockpitNormApply apply = service.getCockpitNormApply(applyguid);
        if(apply==null) {
            addCallbackParam("msg", "未找到申请信息，请检查");
            return;
        }
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(apply.getPviguid());
        List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().getWorkItembyPviGuid(pvi,
                userSession.getUserGuid());
        if (wfwiList == null || wfwiList.isEmpty()) {
            addCallbackParam("msg", "未找到待办，请检查");
            return;
        }
        WorkflowWorkItem workitem = wfwiList.get(0);
        WFEngineImpl wFEngineImpl = new WFEngineImpl();
        WorkflowParameter9 param = new WorkflowParameter9();
        param.setWorkItemGuid(workitem.getWorkItemGuid());
        param.setOperateType(10);
        param.setOperationGuid(workitem.getOperationGuid());
        param.setSendGuid(userSession.getUserGuid());
        param.setOpinion("审核通过");
        param.setProcessVersionInstanceGuid(apply.getPviguid());
        //将此流程下的申请信息改为审核通过状态
        List<CockpitNormApply> applylist = service.getCockpitNormApplyListByPviguid(apply.getPviguid());
        for (CockpitNormApply check : applylist) {
            if (StringUtil.isNotBlank(check.getNormguid()) && cockpitNormService.getNormByGuid(check.getNormguid()) == null) {
                addCallbackParam("msg", "未找到指标信息，请检查");
                return;
            }
        }
        if (applylist.size() > 0) {
            for (CockpitNormApply apply1 : applylist) {
                apply1.setStatus("1");
                if(StringUtil.isNotBlank(apply1.getNormguid())){

                    CockpitNorm norm=cockpitNormService.getNormByGuid(apply1.getNormguid());
                    norm.setPreviousguid(norm.getRowguid());
                    norm.setRowguid(UUID.randomUUID().toString());
                    norm.setBelongouguid(apply1.getApplyOuguid());
                    norm.setNormSource("引用");
                    norm.setNormdomain(apply1.getNormnum());
                    cockpitNormService.insert(norm);
                }
                service.update(apply1);
            }
        }
        wFEngineImpl.oP_Pass(param.ConvertToJson());
        addCallbackParam("msg", "提交成功");

    }

    public List<FrameUser> getUserGuids(String ouguid, String rolename, int level) {
        List<FrameUser> list = new ArrayList<>();
        String roleGuid = new FrameRoleService9().getRoleGuidByRoleName(rolename);
        if (StringUtil.isNotBlank(roleGuid)) {
            list = new FrameUserService9().listUserByOuGuid(ouguid, roleGuid, null, null, false, false, false, 1);
        }
        return list;
    }

    public CockpitNormApply getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormApply();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormApply dataBean) {
        this.dataBean = dataBean;
    }
}
