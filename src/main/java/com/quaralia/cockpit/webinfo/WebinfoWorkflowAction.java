/*
 * Serves the review workflow for info detail records, one instance per request. pageLoad reads the
 * work item and process instance ids from the request, looks up the process instance, and loads
 * the record by guid, falling back to the record linked to the process instance. It also swaps the
 * numeric status code for a display label. submit links the record to the process instance. The
 * exposed start, reject and finish methods then set the stored status code for the record found
 * through that link. getPageUrlOfOperate and getoperate pass JSON requests to the workflow APIs
 * after adding the session user, and getPageUrlOfOperate needs the pvi that pageLoad sets.
 */
package com.quaralia.cockpit.webinfo;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.workflow.controller.execute.WorkflowBaseController;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.core.api.IWFDefineAPI9;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 信息审核流程Action
 * 
 */
@RestController("webinfoworkflowaction")
@Scope("request")
public class WebinfoWorkflowAction extends WorkflowBaseController
{

    @Autowired
    private IWFInstanceAPI9 instanceapi;
    @Autowired
    private IWFInitPageAPI9 initapi;

    @Autowired
    private IWFDefineAPI9 defineapi;

    @Autowired
    IWFEngineAPI9 engineapi;
    /**
     * Set in pageLoad and read by getPageUrlOfOperate to resolve the clicked operation. It stays
     * null if pageLoad has not run in this request.
     */
    private ProcessVersionInstance pvi = null;

    /**
     * 主键
     */
    private String rowguid;
    /**
     * 待办标识
     */
    private String workitemGuid;
    /**
     * 流程版本实例标识
     */
    private String processVersionInstanceGuid;
    /**
     * 表单实体对象
     */
    private CockpitInfoDetail dataBean;
    /**
     * 信息标识
     */
    private String guid;
    /**
     * 信息管理Service
     */
    private CockpitInfoDetailService service = new CockpitInfoDetailService();
    /**
     * 用户管理service
     */
    private FrameUserService9 userService = new FrameUserService9();
    /**
     * 分类管理Service
     */
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();
    /**
     * 附件组件model
     */

    private FileUploadModel9 attachModel;

    /**
     * 页面初始化方法(页面加载事件)
     * 
     */
    @Override
    public void pageLoad() {
        // 页面初始化代码
        workitemGuid = this.getRequestParameter("WorkItemGuid");
        processVersionInstanceGuid = this.getRequestParameter("ProcessVersionInstanceGuid");

        pvi = instanceapi.getProcessVersionInstance(processVersionInstanceGuid);

        guid = this.getRequestParameter("guid");

        // The guid lookup comes first; when it finds nothing, the record already linked to this
        // process instance is used instead.
        dataBean = service.getWebinfoInfomation(guid);
        if (dataBean == null) {
            dataBean = service.getInfoByPviguid(processVersionInstanceGuid);
        }
        // An empty bean gives the form something to bind to, and it skips the callback params and
        // status labelling below.
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        else {
            // These callback params are sent before the status field is relabelled, so the page
            // receives the raw record values.
            this.addCallbackParam("infotype", dataBean.getInfotype());
            this.addCallbackParam("content", dataBean.getContent());
            dataBean.put("createusername", userService.getUserNameByUserGuid(dataBean.getCreateUserguid()));
            // Maps stored codes to labels: blank or "0" becomes draft, "1" published, "2" stopped,
            // and "3" under review. Any other code is left unchanged. After this the bean holds a
            // label rather than a code, so it must not be saved back as it is.
            if (StringUtil.isBlank(dataBean.getStatus()) || "0".equals(dataBean.getStatus())) {
                dataBean.setStatus("草稿");
            }
            else if ("1".equals(dataBean.getStatus())) {
                dataBean.setStatus("发布");
            }
            else if ("2".equals(dataBean.getStatus())) {
                dataBean.setStatus("停止发布");
            }
            else if ("3".equals(dataBean.getStatus())) {
                dataBean.setStatus("审核中");
            }
            // The category name is added as an extra display field only when the category is
            // found.
            CockpitInfoCategory cate = cateservice.getWebinfoCategory(dataBean.getCategoryGuid());
            if (cate != null) {
                dataBean.set("categoryname", cate.getCategoryName());
            }

        }
    }

    /**
     * 保存方法
     * 
     */
    public void submit() {
        // Reloads the record instead of using the displayed bean, so the status label set in
        // pageLoad is never stored. Only pviguid changes, and nothing happens when no record
        // matches guid.
        dataBean = service.getWebinfoInfomation(guid);
        if (dataBean != null) {
            dataBean.setPviguid(processVersionInstanceGuid);
            service.update(dataBean);
        }
    }

    /**
     * 
     * 提交审核
     */
    @OutJarMethod(methodName = "start",
            parameters = { "processVersionInstanceGuid" },
            parameterNames = { "过程版本实例标识" })
    public void start(String processVersionInstanceGuid) {
        // The record must already carry this process instance id, which submit stores. The lookup
        // result is used directly.
        this.dataBean = service.getInfoByPviguid(processVersionInstanceGuid);
        // "3" is the code that pageLoad shows as under review.
        dataBean.setStatus("3");
        service.update(dataBean);
    }

    /**
     * 
     * 审核不通过
     */
    @OutJarMethod(methodName = "reject",
            parameters = { "processVersionInstanceGuid" },
            parameterNames = { "过程版本实例标识" })
    public void reject(String processVersionInstanceGuid) {
        this.dataBean = service.getInfoByPviguid(processVersionInstanceGuid);
        // "0" returns the record to the code that pageLoad shows as draft.
        this.dataBean.setStatus("0");
        service.update(this.dataBean);
    }

    /**
     * 
     * 审核通过
     */
    @OutJarMethod(methodName = "finish",
            parameters = { "processVersionInstanceGuid" },
            parameterNames = { "过程版本实例标识" })
    public void finish(String processVersionInstanceGuid) {
        this.dataBean = service.getInfoByPviguid(processVersionInstanceGuid);
        // "1" is the code that pageLoad shows as published.
        this.dataBean.setStatus("1");
        service.update(this.dataBean);
    }

    /**
     * 获取表单地址
     * 
     * @param data
     *            传入的json字符串
     * @return
     */
    public String getPageUrlOfOperate(String data) {
        // The request gains the session user and ishandleendactivity=true before it goes to the
        // init API.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("ishandleendactivity", true);
        // A batchHandleGuid on the current request is forwarded as an extra URL parameter, for
        // example "batchHandleGuid=abc".
        if (StringUtil.isNotBlank(this.getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + this.getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }
        // The incoming JSON must contain an operationguid key, because its value is converted to a
        // string without a check.
        String operationGuid = jsonobject.get("operationguid").toString(); // 获取按钮标识
        JSONObject returnobject = JSONObject
                .parseObject(initapi.init_getPageUrlOfOperate(jsonobject.toString()));
        // A blank operation guid yields an empty operation object, so the operation name and type
        // come from its defaults.
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid)
                ? defineapi.getActOperation(pvi, operationGuid)
                : new WorkflowActivityOperation();
        // When the init API reports a default operation, it is executed at once through getoperate
        // with the request data built above, and the engine result is returned instead of a page address.
        if (returnobject.containsKey("isdefoperation")) {
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            if (isdefault) { // 如果为默认操作、直接执行操作
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return getoperate(jsonobject.toString());
            }
        }
        // For an operation that is not default, the init result is returned with the operation
        // type added so the page can decide how to proceed.
        returnobject.put("operationtype", operation.getOperationType());
        return returnobject.toString();
    }

    /**
     * 根据传入的json 进行流程控制操作
     * 
     * @param data
     *            传入的json字符串
     * @return
     */
    public String getoperate(String data) {

        // The session user id and display name are added to the caller's JSON before the engine
        // call.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("displayname", userSession.getDisplayName());
        String json = jsonobject.toString();

        // The engine's return value is not read, and the reply is always a JSON object with an
        // empty message.
        engineapi.operate(json);
        JSONObject returnjsonobject = new JSONObject();
        returnjsonobject.put("message", "");
        return returnjsonobject.toString();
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

    public FileUploadModel9 getAttachModel() {
        // Built once per request with the attachment key guid + "3". If guid is null, the key
        // becomes "null3".
        if (attachModel == null) {
            attachModel = new FileUploadModel9(
                    new DefaultFileUploadHandlerImpl9(guid + "3", "attach", null,
                            null,
                            userSession.getUserGuid(),
                            userSession.getDisplayName()));
                            
        }
        // Read-only is set on every call, including when the model is reused.
        attachModel.setReadOnly("true");
        return attachModel;
    }

    public CockpitInfoDetail getDataBean() {
        // Never returns null, so a page binding is safe before pageLoad has found a record.
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        return dataBean;
    }

    public void setDataBean(CockpitInfoDetail dataBean) {
        this.dataBean = dataBean;
    }

}
