/*
 * Backs the detail page of a cockpit project that runs through a workflow. pageLoad reads the work
 * item, project and process-version-instance identifiers from the request, loads the project and
 * sends display names to the page as callback parameters. getPageUrlOfOperate asks the workflow
 * init API which page an operation needs, and runs default operations at once through getoperate.
 * submit binds the current process version instance to the project. The OutJarMethod handlers find
 * the project by that instance and set its status code: 2 on apply, 1 on finish, 0 on rejection or
 * stop.
 */
package com.quaralia.cockpit.project;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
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

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitprojectpublishdetailaction")
@Scope("request")
public class CockpitProjectPublishDetailAction extends WorkflowBaseController
{
    /**
     * These services are created with new, while the workflow APIs below are injected by Spring.
     * The bean is request-scoped, so all of these fields live for one request only.
     */
    private CockpitService cockpitService = new CockpitService();
    private CockpitProjectService service = new CockpitProjectService();
    private CockpitProjectCateService cateService = new CockpitProjectCateService();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameUserService9 frameUerService9 = new FrameUserService9();
    @Autowired
    private IWFInstanceAPI9 instanceapi;
    @Autowired
    private IWFInitPageAPI9 initapi;
    @Autowired
    private IWFDefineAPI9 defineapi;
    @Autowired
    IWFEngineAPI9 engineapi;
    /**
     * Loaded in pageLoad and passed to defineapi and instanceapi by getPageUrlOfOperate and
     * submit. It stays null on an instance where pageLoad has not run.
     */
    private ProcessVersionInstance pvi = null;
    /**
     * The project the page works on. Each handler below replaces it with the record it loads, and
     * getDataBean turns a null into an empty project.
     */
    private CockpitProject dataBean = new CockpitProject();
    private String projectGuid = "";
    private String workitemGuid;
    private String processVersionInstanceGuid;

    @Override
    public void pageLoad() {
        workitemGuid = getRequestParameter("WorkItemGuid");
        projectGuid = getRequestParameter("rowguid");
        processVersionInstanceGuid = getRequestParameter("ProcessVersionInstanceGuid");
        pvi = this.instanceapi.getProcessVersionInstance(processVersionInstanceGuid);

        // The project is found first by its process version instance. When none is bound yet, for
        // example before submit has written pviguid, it falls back to the rowguid request
        // parameter.
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean == null) {
            dataBean = service.getCockpitProject(projectGuid);
        }

        if (dataBean != null) {
            // Only projectType "1" carries a screen definition. The screen field is parsed as a
            // JSON array, and the dpurl of its first element is sent back.
            if ("1".equals(dataBean.getProjectType())) {
                addCallbackParam("type", dataBean.getProjectType()); // 大屏类型
                String screen = dataBean.getScreen();
                System.out.println(screen);
                JSONArray jsonArray = JSONArray.fromObject(screen);
                System.out.println(jsonArray);
                System.out.println(jsonArray.isEmpty() ? null : jsonArray.get(0));

                // Guards against a blank value, an empty array and a blank first element before
                // that element is reparsed with fastjson. For example, screen [{"dpurl":"u"}]
                // sends dpurl u, while [] sends no dpurl.
                if (StringUtil.isNotBlank(jsonArray) && !jsonArray.isEmpty() && StringUtil.isNotBlank(jsonArray.get(0))) {
                    JSONObject jsonObject = JSONObject.parseObject(jsonArray.get(0).toString());
                    if (StringUtil.isNotBlank(jsonArray)) {
                        addCallbackParam("dpurl", jsonObject.get("dpurl")); // 大屏url地址
                    }
                }
            }
            // The identifiers stored on the project are turned into display names. A lookup that
            // returns null leaves its callback parameter unset.
            FrameOu ou = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
            if (ou != null) {
                addCallbackParam("createouname", ou.getOuname());
            }
            FrameUser user = frameUerService9.getUserByUserField("userguid", dataBean.getCreateUser());
            if (user != null) {
                addCallbackParam("createusername", user.getDisplayName());
            }
            Cockpit c = cockpitService.getCockpitByRowguid(dataBean.getCockpitguid());
            if (c != null) {
                addCallbackParam("cockpitname", c.getCockpitName());
            }
            CockpitProjectCate cate = cateService.find(dataBean.getProjectCateGuid());
            if (cate != null) {
                addCallbackParam("projectcatename", cate.getProjectCateName());
            }
        }
    }

    /**
     * Takes the page's operation JSON and adds the current user and ishandleendactivity=true. A
     * batchHandleGuid request parameter is forwarded as otherurlparam in the form
     * batchHandleGuid=<value>.
     */
    public String getPageUrlOfOperate(String data) {
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("ishandleendactivity", true);

        if (StringUtil.isNotBlank(getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }

        //获取操作的时候，判断是否有引擎必须执行页面
        String operationGuid = jsonobject.get("operationguid").toString();
        JSONObject returnobject = JSONObject.parseObject(initapi.init_getPageUrlOfOperate(jsonobject.toString()));
        // A blank operationguid uses an empty WorkflowActivityOperation instead of a lookup, so
        // the name and type taken from it below are whatever an empty operation holds.
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid)
                ? defineapi.getActOperation(pvi, operationGuid) : new WorkflowActivityOperation();

        // When the init API flags the operation as default, no page is opened. The operation is
        // executed through getoperate with its name and the flag added, and getoperate's JSON is
        // returned. Otherwise the init API's answer is returned with the operation type attached.
        if (returnobject.containsKey("isdefoperation")) {
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            if (isdefault) {
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return getoperate(jsonobject.toString());
            }
        }
        returnobject.put("operationtype", operation.getOperationType());
        return returnobject.toString();
    }

    /**
     * Adds the current user's identifier and display name to the operation JSON and runs it
     * through the engine. The engine's result is not passed on: when operate returns, the caller
     * gets a JSON object with an empty message.
     */
    public String getoperate(String data) {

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
     * 提交时将流程实例标识写入专题并提交单条材料
     */
    public void submit() {
        // Reloads the project by the projectGuid from pageLoad and stores the current process
        // version instance in pviguid. pageLoad and the OutJarMethod handlers use pviguid to find
        // the project later. The material is submitted under the table name cockpit_project with
        // the project's rowguid.
        if (StringUtil.isNotBlank(projectGuid)) {
            dataBean = service.getCockpitProject(projectGuid);
            if (dataBean != null) {
                dataBean.setPviguid(processVersionInstanceGuid);
                service.update(dataBean);
                instanceapi.singlematerialSubmit(pvi, "cockpit_project", projectGuid, userSession.getUserGuid(), true);
            }
        }
    }

    /**
     * 申请专题时调用
     * 
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "submitApply", parameters = {"processVersionInstanceGuid"}, parameterNames = {"过程版本实例标识"})
    public void submitApply(String processVersionInstanceGuid) {
        // Nothing is changed when no project has this pviguid. Status "2" is the code the category
        // page shows as 待审核 (pending review).
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setStatus("2");
            dataBean.setApplyTime(new Date());
            dataBean.setApplyUserGuid(userSession.getUserGuid());
            service.update(dataBean);
        }
    }

    /**
     * 登记办结时调用
     * 
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "finishApply", parameters = {"processVersionInstanceGuid"}, parameterNames = {"过程版本实例标识"})
    public void finishApply(String processVersionInstanceGuid) {
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            // Status "1" is shown as 已发布 (published) on the category page. The bind time records
            // when the registration finished.
            dataBean.setStatus("1");
            dataBean.setBindTime(new Date());
            service.update(dataBean);
        }
    }

    /**
     * 审核不通过时调用
     * 
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "noPassApply", parameters = {"processVersionInstanceGuid"}, parameterNames = {"过程版本实例标识"})
    public void noPassApply(String processVersionInstanceGuid) {
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            // Status "0" is shown as 待发布 (awaiting publication). Unlike stopApply, the cockpit and
            // category bindings are kept.
            dataBean.setStatus("0");
            service.update(dataBean);
        }
    }

    /**
     * 停用专题
     * 
     * @param processVersionInstanceGuid
     */
    @OutJarMethod(methodName = "stopApply", parameters = {"processVersionInstanceGuid"}, parameterNames = {"过程版本实例标识"})
    public void stopApply(String processVersionInstanceGuid) {
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setStatus("0");
            // Besides setting status "0", the cockpit and category identifiers are blanked, so the
            // project is detached from both.
            dataBean.setCockpitguid("");
            dataBean.setProjectCateGuid("");
            service.update(dataBean);
        }
    }

    /**
     * 获取该驾驶舱的管理员账号
     * 
     * @param processVersionInstanceGuid
     * @return 以分号分隔的用户标识
     */
    @OutJarMethod(methodName = "getUser", parameters = {"processVersionInstanceGuid"}, parameterNames = {"过程版本实例标识"})
    public String getUser(String processVersionInstanceGuid) {
        // Finds the role by its fixed name and lists the users of that role in the OU that created
        // the project's cockpit. Each identifier is followed by a semicolon: users a and b give
        // "a;b;". The result is an empty string when the project, the role or the cockpit is not
        // found, or when no user matches.
        String userGuids = "";
        CockpitColumnService columnService = new CockpitColumnService();
        dataBean = service.getCockpitProjectByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            String roleGuid = (new FrameRoleService9()).getRoleGuidByRoleName("驾驶舱管理员");
            Cockpit cockpit = columnService.getCockpitByRowguid(dataBean.getCockpitguid());
            if (StringUtil.isNotBlank(roleGuid) && cockpit != null) {
                List<FrameUser> userList = (new FrameUserService9()).listUserByOuGuid(cockpit.getCreateOu(),
                        roleGuid, null, null, false, false, false, 3);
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
     * Never returns null, so page bindings can read fields before a project has been loaded.
     */
    public CockpitProject getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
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

}
