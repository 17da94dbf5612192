/*
 * Drives the workflow page where a mobile cockpit card's norm-result check record is filled in,
 * saved and pushed through a process instance. pageLoad resolves the module labels (kept in view
 * data across postbacks), the process instance, the check record and its card. The grid, save and
 * submit handlers reuse these within the same request. submit hands the record to the workflow
 * only after save has stamped it with the process instance guid. The annotated status methods
 * later find the record by that same guid to set its apply status or to list leader users.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.controller.execute.WorkflowBaseController;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;
import com.quaralia.workflow.service.core.api.IWFDefineAPI9;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 大屏卡片-输出结果-大屏卡片申报工作流页面
 */
@RestController("cockpitmobilecardresultapplyworkflowaction")
@Scope("request")
public class CockpitMobileCardResultApplyWorkFlowAction extends WorkflowBaseController
{

    private CockpitNormService normService = new CockpitNormService();

    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    private CockpitCardTemplateJSService cardTemplateJSService = new CockpitCardTemplateJSService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitCardNormService cardNormService = new CockpitCardNormService();

    /**
     * Grid model, built on the first getDataGridData call and reused afterwards by this
     * controller.
     */
    private DataGridModel<CockpitCardNorm> model;

    @Autowired
    private IWFInstanceAPI9 instanceapi;

    @Autowired
    private IWFInitPageAPI9 initapi;

    @Autowired
    private IWFDefineAPI9 defineapi;

    @Autowired
    IWFEngineAPI9 engineapi;

    /**
     * Loaded in pageLoad from the request's process instance guid; submit uses it, and so does the
     * operation lookup in getPageUrlOfOperate.
     */
    private ProcessVersionInstance pvi = null;

    private CockpitCardNormResultCheck dataBean = null;
    private CockpitNorm cockpitNorm = null;

    private CockpitMobileCard card = null;

    /**
     * 业务表名，在业务子列表中要区分是哪张表
     */
    private String SQLTableName = "cockpit_norm_result_check";

    /**
     * 工作项标识
     */
    private String workitemGuid;
    /**
     * 实例标识
     */
    private String processVersionInstanceGuid;

    /**
     * Starts as the request parameter, but pageLoad replaces it with the row guid of the record
     * bound to the process instance when one exists; save and submit do nothing while it is blank.
     */
    private String checkGuid = "";

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Identifiers are read from the request on every load, postback or not, so each handler
        // sees the values the page sent.
        workitemGuid = this.getRequestParameter("WorkItemGuid");
        processVersionInstanceGuid = this.getRequestParameter("ProcessVersionInstanceGuid");
        checkGuid = this.getRequestParameter("checkGuid");
        if (!this.isPostback()) {
            // The query string is cut off so the lookup matches the module's registered URL; when
            // no module matches, fixed labels and the bare URL are used instead.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "移动驾驶舱-指标管理-指标结果审核";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标结果审核";
            }
            // Stored in view data so postbacks restore the labels without repeating the module
            // lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        pvi = instanceapi.getProcessVersionInstance(processVersionInstanceGuid);
        // The record bound to the process instance takes priority: its row guid overrides the
        // checkGuid parameter, so once save has bound it, a reload finds the record through the
        // instance alone. If nothing is bound yet, the guid from the request is used.
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            checkGuid = dataBean.getRowGuid();
        }
        dataBean = checkService.getCockpitCardNormResultCheckByRowGuid(checkGuid);
        if (dataBean != null) {
            this.addCallbackParam("cardareasummary", dataBean.getCardareasummary());

            card = cardService.getCockpitMobileCard(dataBean.getCardGuid());
            if (card != null) {
                this.addCallbackParam("cardModel", card.getCardModelGuid());
                // Status and process flags are rewritten in place as display labels: '1' gives 启用
                // or 是, and any other value, including null, gives 停用 or 否.
                card.setStatus("1".equals(card.getStatus()) ? "启用" : "停用");
                card.setProcess("1".equals(card.getProcess()) ? "是" : "否");
                // The template's chart name is attached under chartName only when a template
                // exists for the card's model guid.
                CockpitCardTemplateJS cardTemplateJS = cardTemplateJSService
                        .getCockpitCardTemplateJSByRowguid(card.getCardModelGuid());
                if (cardTemplateJS != null) {
                    card.put("chartName", cardTemplateJS.getChartName());
                }
            }
            else {
                // When the card is missing, the page gets a message and card stays null.
                this.addCallbackParam("msg", "卡片不存在");
            }

        }
    }

    public DataGridModel<CockpitCardNorm> getDataGridData() {
        if (model == null) {
            // 查询卡片关联的指标
            model = new DataGridModel<CockpitCardNorm>()
            {
                @Override
                public List<CockpitCardNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The filter is keyed on the card loaded by pageLoad, and the same filter
                    // feeds both the page query and countAll, so the row count matches the
                    // listing.
                    CockpitCardNorm cardNorm = new CockpitCardNorm();
                    cardNorm.setCardGuid(card.getRowguid());
                    List<CockpitCardNorm> list = cardNormService.listAll(first, pageSize, cardNorm);
                    for (CockpitCardNorm cardnorm : list) {
                        // Each link row is given the norm's name, its type label from NormTypeEnum
                        // and its source; rows whose norm is not found keep only their own fields.
                        CockpitNorm norm = normService.getNormByGuid(cardnorm.getNormGuid());
                        if (norm != null) {
                            cardnorm.put("normName", norm.getNormname());
                            cardnorm.put("normtype",
                                    CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                            cardnorm.put("source", norm.getNormSource());
                        }
                    }
                    int count = cardNormService.countAll(cardNorm);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 指标结果审核-保存
     */

    public void saveResult(String screen) {
        // A blank screen argument keeps the stored summary; the record loaded by pageLoad is
        // updated and logged either way.
        if (StringUtil.isNotBlank(screen)) {
            dataBean.setCardareasummary(screen);
        }
        checkService.update(dataBean);

        insertOperateLog("修改", subsystem_type, "发起了指标结果审核，申请标识:" + dataBean.getRowGuid(),
                "cockpit_card_norm_result_check", null, moduleName, moduleUrl);
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 提交
     */
    public void submit() {
        // The workflow submit runs only when save returns true, that is, when a checkGuid exists.
        // It passes the business table name and the current user.
        if (save()) {
            instanceapi.singlematerialSubmit(pvi, SQLTableName, checkGuid, userSession.getUserGuid(), true);
        }
    }

    /**
     * 保存
     */
    public void saveForm() {
        save();
    }

    /**
     * Stamps the apply date with the current time and binds the record to the current process
     * instance, which the guid lookups in pageLoad and the status methods depend on. Returns false
     * without writing when checkGuid is blank.
     */
    private boolean save() {
        if (StringUtil.isNotBlank(checkGuid)) {
            dataBean.setApplyDate(new Date());
            dataBean.setPviGuid(processVersionInstanceGuid);
            checkService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "发起了指标结果审核，申请标识:" + dataBean.getRowGuid(),
                    "cockpit_card_norm_result_check", null, moduleName, moduleUrl);
            return true;
        }
        return false;
    }

    /**
     * 初始化环节操作按钮,取回获取当前用户的操作栏
     */
    public String getPageUrlOfOperate(String data) {
        // The client JSON gets the current user and the end-activity flag; a batchHandleGuid
        // request parameter is forwarded as otherurlparam, e.g. batchHandleGuid=abc.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("ishandleendactivity", true);
        if (StringUtil.isNotBlank(getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }
        // operationguid is read from the client data; a blank value gives an empty operation, so
        // its name and type come back unset.
        String operationGuid = jsonobject.get("operationguid").toString();
        JSONObject returnobject = JSONObject.parseObject(initapi.init_getPageUrlOfOperate(jsonobject.toString()));
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid)
                ? defineapi.getActOperation(pvi, operationGuid)
                : new WorkflowActivityOperation();
        // When the init result marks the operation as default, it is executed at once through
        // getoperate, and that reply is returned instead of the page URL data.
        if (returnobject.containsKey("isdefoperation")) {
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            if (isdefault) {
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return this.getoperate(jsonobject.toString());
            }
        }
        // Otherwise the init result is returned with the operation's type added.
        returnobject.put("operationtype", operation.getOperationType());
        return returnobject.toString();
    }

    /**
     * 执行工作流操作
     */
    public String getoperate(String data) {
        // Adds the current user's guid and display name and passes the JSON to the engine; the
        // reply is always a JSON object with an empty message, whatever the engine returns.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("displayname", userSession.getDisplayName());
        String json = jsonobject.toString();
        WorkflowResult9 result = engineapi.operate(json);
        if (StringUtil.isNotBlank(result.getCurrentActIstance().getActivity().getActivityName())) {

        }
        JSONObject returnjsonobject = new JSONObject();
        returnjsonobject.put("message", "");
        return returnjsonobject.toString();
    }

    /**
     * 获取卡片所属部门的分管领导用户标识，以分号分隔
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "getLeaderUser", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String getLeaderUser(String processVersionInstanceGuid) {
        // Resolves the record by process instance guid, then its card, then the role named 分管领导,
        // and collects that role's users in the card's owning unit. Each guid is followed by ';',
        // so two users give "g1;g2;". A missing record, card or role, or no users, gives an empty
        // string.
        String userGuids = "";
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            CockpitMobileCard cardInfo = cardService.getCockpitMobileCard(dataBean.getCardGuid());
            String roleGuid = new FrameRoleService9().getRoleGuidByRoleName("分管领导");
            if (StringUtil.isNotBlank(roleGuid) && cardInfo != null) {
                List<FrameUser> userList = new FrameUserService9().listUserByOuGuid(cardInfo.getBelongOuGuid(),
                        roleGuid, null, null, false, false, false, 1);
                if (userList != null && userList.size() > 0) {
                    for (FrameUser user : userList) {
                        userGuids = userGuids + user.getUserGuid() + ";";
                    }
                }
            }
        }
        return userGuids;
    }

    /**
     * 申报状态改为"已上报"
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "submitApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String submitApply(String processVersionInstanceGuid) {
        // Sets apply status '1' on the record bound to the instance guid and saves it; does
        // nothing when no record is bound, and always returns an empty string.
        String userGuids = "";
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("1");
            checkService.update(dataBean);
        }
        return userGuids;
    }

    @OutJarMethod(methodName = "backApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String backApply(String processVersionInstanceGuid) {
        // Same lookup and update as submitApply, but sets apply status '3'; returns an empty
        // string.
        String userGuids = "";
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("3");
            checkService.update(dataBean);
        }
        return userGuids;
    }

    /**
     * 申报状态改为"已通过"
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "finishApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String finishApply(String processVersionInstanceGuid) {
        // Sets apply status '2' on the bound record, or does nothing if no record is bound;
        // returns an empty string.
        String userGuids = "";
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("2");
            checkService.update(dataBean);
        }
        return userGuids;
    }

    @OutJarMethod(methodName = "noPassApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String noPassApply(String processVersionInstanceGuid) {
        // Same pattern, setting apply status '4'.
        String userGuids = "";
        dataBean = checkService.getCockpitCardNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("4");
            checkService.update(dataBean);
        }
        return userGuids;
    }

    public String getWorkitemGuid() {
        return workitemGuid;
    }

    public void setWorkitemGuid(String workitemGuid) {
        this.workitemGuid = workitemGuid;
    }

    public String getProcessVersionInstanceGuid() {
        return processVersionInstanceGuid;
    }

    public void setProcessVersionInstanceGuid(String processVersionInstanceGuid) {
        this.processVersionInstanceGuid = processVersionInstanceGuid;
    }

    /**
     * Getters create an empty bean when nothing is loaded, so page binding never receives null.
     */
    public CockpitCardNormResultCheck getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardNormResultCheck();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardNormResultCheck dataBean) {
        this.dataBean = dataBean;
    }

    public CockpitNorm getCockpitNorm() {
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
        }
        return cockpitNorm;
    }

    public void setCockpitNorm(CockpitNorm cockpitNorm) {
        this.cockpitNorm = cockpitNorm;
    }

    public CockpitMobileCard getCard() {
        if (card == null) {
            card = new CockpitMobileCard();
        }
        return card;
    }

    public void setCard(CockpitMobileCard card) {
        this.card = card;
    }

}
