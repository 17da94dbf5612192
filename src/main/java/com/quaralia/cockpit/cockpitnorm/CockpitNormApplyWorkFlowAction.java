/*
 * Drives the form and workflow steps for an indicator application that is tied to one process
 * version instance. pageLoad reads the work item, process instance and indicator identifiers from
 * the request. It also resolves the module name, URL and subsystem used for operation logging and
 * caches them in view data across postbacks. It then loads the application by process instance, or
 * builds a new one with status "0". save inserts or updates that record, and submit hands it to
 * the workflow only after a successful save. getPageUrlOfOperate and getoperate route workflow
 * button actions through the engine, and the creator-review step flips status between "1" and "0";
 * the OutJarMethod entries set the same status by process instance.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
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
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标管理模块 --指标申请--流程节点操作方法
 */
@RestController("cockpitnormapplyworkflowaction")
@Scope("request")
public class CockpitNormApplyWorkFlowAction extends WorkflowBaseController
{
    /**
     * 工作流接口api
     */
    @Autowired
    private IWFInstanceAPI9 instanceapi;

    /**
     * 工作流接口api
     */
    @Autowired
    private IWFInitPageAPI9 initapi;

    /**
     * 工作流接口api
     */
    @Autowired
    private IWFDefineAPI9 defineapi;

    /**
     * 工作流Api
     */
    @Autowired
    IWFEngineAPI9 engineapi;

    /**
     * 过程版本实例对象
     */
    private ProcessVersionInstance pvi = null;
    /**
     * 数据库表名
     */
    private String SQLTableName = "cockpit_norm_apply";
    /**
     * 数据库主键标识
     */
    private String rowguid;
    /**
     * 工作项标识
     */
    private String workitemGuid;
    /**
     * 过程实例标识
     */
    private String processVersionInstanceGuid;

    /**
     * 指标标识
     */
    private String normguid = "";

    /**
     * 数据信息
     */
    private CockpitNormApply dataBean = null;

    /**
     * Module name, URL (97) and subsystem path (95) serve only as operation-log arguments; they
     * are resolved on first load and restored from view data on postback.
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    /**
     * Looks up the application by process instance and updates it in the OutJarMethod entries.
     */
    private CockpitNormApplyService service = new CockpitNormApplyService();

    private CockpitNormService normservice = new CockpitNormService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 页面载入
     * */
    @Override
    public void pageLoad() {
        // These are read again on every request, postbacks included, because the controller is
        // request-scoped and its fields do not carry over between requests.
        workitemGuid = getRequestParameter("WorkItemGuid");
        processVersionInstanceGuid = getRequestParameter("ProcessVersionInstanceGuid");
        normguid = getRequestParameter("normguid");
        if (!isPostback()) {
            // The query string is dropped so the module lookup matches the bare address, e.g.
            // "a/b.html?x=1" becomes "a/b.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // With no module registered for the address, fixed labels are used and the bare
                // address becomes moduleUrl.
                moduleName = "指标工厂-指标管理-全量指标-申请";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-全量指标-申请";
            }
            // Kept in view data because postbacks skip the module lookup and read these back in
            // the else branch.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);

        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // pvi is needed later by submit, and by getPageUrlOfOperate to resolve the chosen
        // operation.
        pvi = instanceapi.getProcessVersionInstance(processVersionInstanceGuid);

        // normname stays empty when no normguid is passed; it is kept on the bean as an extra
        // "normname" attribute, not a typed field.
        String normname = "";
        if (StringUtil.isNotBlank(normguid)) {
            normname = normservice.getNormNameByGuid(normguid);
        }

        // One application per process instance: an existing record takes precedence over the
        // request's normguid, and the record's own normguid names the indicator.
        dataBean = service.getCockpitNormApplyByPviguid(processVersionInstanceGuid);
        if (dataBean == null) {
            dataBean = new CockpitNormApply();
            // The new record gets a random UUID key, but the rowguid field stays null, so the
            // first save inserts it.
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setNormguid(normguid);
            dataBean.set("normname", normname);
            dataBean.setApplyUsername(userSession.getDisplayName());
            // "0" is the same status the return operation sets; approval sets "1".
            dataBean.setStatus("0");
            dataBean.setPviguid(processVersionInstanceGuid);
        }
        else {
            // Setting rowguid here makes save() update instead of insert.
            rowguid = dataBean.getRowguid();
            if (StringUtil.isNotBlank(dataBean.getNormguid())) {
                normname = normservice.getNormNameByGuid(dataBean.getNormguid());
                dataBean.set("normname", normname);
            }
        }
    }

    /**
     * 提交流程执行
     */
    public void submit() {

        // 保存数据
        if (save()) {
            // 提交工作流
            instanceapi.singlematerialSubmit(pvi, SQLTableName, rowguid, userSession.getUserGuid(), true);
            // 不可删除
            instanceapi.singlematerialSubmit(pvi, SQLTableName, rowguid, userSession.getUserGuid(), true);
        }
    }

    /**
     * 保存
     */
    public void saveForm() {
        // The boolean result is dropped; the client learns the outcome only from the "msg"
        // callback parameter.
        save();
    }

    /**
     * 保存业务数据方法
     */
    private boolean save() {
        // Holds the affected-row count returned by insert or update.
        int success = 0;
        // A non-blank rowguid means the record already exists (loaded in pageLoad or saved earlier
        // in this request), so it is updated; otherwise it is inserted.
        if (StringUtil.isNotBlank(rowguid)) {
            dataBean.setOperateDate(new Date());
            success = CommonDao.getInstance().update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply",
                    null, moduleName, moduleUrl);
        }
        else {
            dataBean.setOperateDate(new Date());
            // Only inserts stamp the applicant user, display name and department from the session;
            // updates keep the stored applicant.
            dataBean.setApplyUserguid(userSession.getUserGuid());
            dataBean.setApplyUsername(userSession.getDisplayName());
            dataBean.setApplyOuguid(userSession.getOuGuid());
            success = CommonDao.getInstance().insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                    moduleName, moduleUrl);
        }
        // Zero rows reports "保存失败！" and returns false, which keeps submit from calling the
        // workflow.
        if (success > 0) {
            // Recording the key after an insert makes a second save in the same request update
            // instead of inserting again.
            rowguid = dataBean.getRowguid();
            addCallbackParam("msg", "");
            return true;
        }
        else {
            addCallbackParam("msg", "保存失败！");
            return false;
        }
    }

    /**
     * 流程相关方法
     */
    public String getPageUrlOfOperate(String data) {
        // data is the page's JSON and must carry an "operationguid" key, which is read below with
        // toString.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        // userguid and ishandleendactivity are added before the request goes to the init API.
        jsonobject.put("ishandleendactivity", true);
        // A batch handle identifier from the request is forwarded as "batchHandleGuid=<value>" in
        // otherurlparam.
        if (StringUtil.isNotBlank(getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }
        String operationGuid = jsonobject.get("operationguid").toString();
        JSONObject returnobject = JSONObject.parseObject(initapi.init_getPageUrlOfOperate(jsonobject.toString()));
        // A blank operation guid gives an empty operation object instead of a lookup against the
        // process instance.
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid)
                ? defineapi.getActOperation(pvi, operationGuid) : new WorkflowActivityOperation();
        // 执行默认的流转操作
        if (returnobject.containsKey("isdefoperation")) {
            // When the init API marks the operation as default, no page is opened: the operation
            // runs at once through getoperate, and its result is returned.
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            if (isdefault) {
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return getoperate(jsonobject.toString());
            }
        }
        // 置入按钮的操作类型
        returnobject.put("operationtype", operation.getOperationType());
        // Otherwise the init API's response is returned with the button's operation type added.
        return returnobject.toString();
    }

    /**
     * 流程相关方法
     */
    public String getoperate(String data) {
        // The user guid and display name from the session are added to the request before the
        // engine runs it.
        JSONObject jsonobject = JSONObject.parseObject(data);
        // 加入userguid和displayname参数
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("displayname", userSession.getDisplayName());
        String json = jsonobject.toString();
        // 执行流转操作
        WorkflowResult9 result = engineapi.operate(json);
        // Status changes only when the current activity is "创建人审核": "通过" sets "1", "退回" sets "0",
        // and any other operation leaves it as it is.
        if (StringUtil.isNotBlank(result.getCurrentActIstance().getActivity().getActivityName())
                && "创建人审核".equals(result.getCurrentActIstance().getActivity().getActivityName())) {
            if ("通过".equals(result.getOperation().getOperationName())) {
                // Updates the dataBean that pageLoad loaded in this request.
                dataBean.setStatus("1");
                CommonDao.getInstance().update(dataBean);
                insertOperateLog("修改", subsystem_type, "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                        moduleName, moduleUrl);
            }
            else if ("退回".equals(result.getOperation().getOperationName())) {
                dataBean.setStatus("0");
                CommonDao.getInstance().update(dataBean);
                insertOperateLog("修改", subsystem_type, "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                        moduleName, moduleUrl);
            }
        }

        // The reply is always {"message":""}, whatever the engine returned.
        JSONObject returnjsonobject = new JSONObject();
        returnjsonobject.put("message", "");
        return returnjsonobject.toString();
    }

    /**
     * 通过申请
     */
    @OutJarMethod(methodName = "updateStatus", parameters = "processVersionInstanceGuid", parameterNames = "过程版本实例标识")
    public void updateStatus(String processVersionInstanceGuid) {
        // Sets status "1" on the application found by process instance, through the service rather
        // than CommonDao.
        dataBean = service.getCockpitNormApplyByPviguid(processVersionInstanceGuid);
        dataBean.setStatus("1");
        service.update(dataBean);
        insertOperateLog("修改", subsystem_type, "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                moduleName, moduleUrl);
    }

    /**
     * 退回申请
     */
    @OutJarMethod(methodName = "trunBack", parameters = "processVersionInstanceGuid", parameterNames = "过程版本实例标识")
    public void trunBack(String processVersionInstanceGuid) {
        // Sets status "0" on the application found by process instance.
        dataBean = service.getCockpitNormApplyByPviguid(processVersionInstanceGuid);
        dataBean.setStatus("0");
        service.update(dataBean);
        insertOperateLog("修改", subsystem_type, "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                moduleName, moduleUrl);
    }

    /**
     * 获取当前指标的创建人员
     */
    @OutJarMethod(methodName = "getCreateUser", parameters = "processVersionInstanceGuid", parameterNames = "过程版本实例标识")
    public String getCreateUser(String processVersionInstanceGuid) {
        // Returns an empty string when there is no application for the process instance or no
        // indicator for it.
        String userguid = "";
        dataBean = service.getCockpitNormApplyByPviguid(processVersionInstanceGuid);
        if (dataBean != null) {
            // The user returned is the indicator's creator, not the applicant.
            CockpitNorm norm = new CockpitNormService().getNormByGuid(dataBean.getNormguid());
            if (norm != null) {
                userguid = norm.getCreateUserGuid();
            }
        }
        return userguid;
    }

    // get/set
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

    public CockpitNormApply getDataBean() {
        // Creates an empty bean on demand, so this getter does not return null.
        if (dataBean == null) {
            dataBean = new CockpitNormApply();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormApply dataBean) {
        this.dataBean = dataBean;
    }
}
