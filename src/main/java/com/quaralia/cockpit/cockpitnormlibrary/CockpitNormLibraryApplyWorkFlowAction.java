/*
 * Backs the workflow page for applications to reference indicators (norms) or norm sets, which are
 * stored in table cockpit_norm_apply. pageLoad reads the work item and process-instance guids from
 * the request and loads the process version instance into pvi. getPageUrlOfOperate and submit rely
 * on pvi, so pageLoad must run first. batchapply starts one workflow per target department and
 * stamps the user's pending applications with the new instance. getoperate then runs each workflow
 * operation and, by activity and operation name, moves those applications to status 0, 1 or 9,
 * copying the referenced norm on approval.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;
import com.quaralia.workflow.controller.execute.WorkflowBaseController;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowParameter9;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;
import com.quaralia.workflow.service.core.api.IWFDefineAPI9;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 工作流操作页面对应的后台
 * 
 */
@RestController("cockpitnormlibraryapplyworkflowaction")
@Scope("request")
public class CockpitNormLibraryApplyWorkFlowAction extends WorkflowBaseController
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
     * Process version instance, reloaded on every request in pageLoad and null until then.
     */
    private ProcessVersionInstance pvi = null;
    /**
     * Table name passed to the workflow submit as the business table.
     */
    private String SQLTableName = "cockpit_norm_apply";
    private String rowguid;
    private String workitemGuid;
    private String processVersionInstanceGuid;
    private CockpitNormApply dataBean = null;
    //模块名称
    private String moduleName;
    private String subsystem_type = "";
    //模块url
    private String moduleUrl = "";
    /**
     * reason and normNum arrive through their setters, and batchapply writes them onto every
     * application it stamps.
     */
    private String reason;
    private CockpitNormApplyService service = new CockpitNormApplyService();
    private CockpitNormService normservice = new CockpitNormService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private CockpitNormApplyService applyservice = new CockpitNormApplyService();
    private FrameOuService9 ouservice = new FrameOuService9();
    private CockpitNormSetService setservice = new CockpitNormSetService();
    private String normNum;
    private DataGridModel<Record> model;

    /**
     * The module name, URL and full path are worked out only on first load and kept in view data,
     * so postbacks restore them without another lookup. They feed every insertOperateLog call in
     * this class.
     */
    @Override
    public void pageLoad() {
        workitemGuid = getRequestParameter("WorkItemGuid");
        processVersionInstanceGuid = getRequestParameter("ProcessVersionInstanceGuid");
        if (!isPostback()) {
            // Strips the query string so the module lookup matches on path only, e.g.
            // "/a/apply?x=1" becomes "/a/apply".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback labels used when no module is registered for this URL; the raw path
                // then serves as the module URL.
                moduleName = "指标工厂-指标管理-全量指标-申请";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-全量指标-申请";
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

        // Loaded on postbacks too, because the request-scoped bean does not keep pvi between
        // requests.
        pvi = instanceapi.getProcessVersionInstance(processVersionInstanceGuid);

    }

    /**
     * 提交按钮
     * 
     */
    public void submit() {
        // Submits the application row identified by rowguid in cockpit_norm_apply to the workflow
        // for the current user.
        if (save()) {
            instanceapi.singlematerialSubmit(pvi, SQLTableName, rowguid, userSession.getUserGuid(), true);
        }
    }

    /**
     * 保存按钮
     */
    public void saveForm() {
        save();
    }

    private boolean save() {
        // TODO 保存按钮
        return true;
    }

    /**
     * 获取选择的操作对应的页面地址
     * 
     * @param data
     * @return
     */
    @Override
    public String getPageUrlOfOperate(String data) {
        // Adds the current user and the end-activity flag to the client's JSON. When the
        // batchHandleGuid request parameter is present, it also adds "batchHandleGuid=<value>" as
        // extra URL parameters, then asks the page API for the operation's page.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("ishandleendactivity", true);
        if (StringUtil.isNotBlank(getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }
        String operationGuid = jsonobject.get("operationguid").toString();
        JSONObject returnobject = JSONObject
                .parseObject((initapi.init_getPageUrlOfOperate(jsonobject.toString())));
        // A blank operation guid gives an empty operation, so the name and type sent on are
        // whatever a new WorkflowActivityOperation holds.
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid) ? defineapi.getActOperation(pvi, operationGuid) : new WorkflowActivityOperation();
        // When the page API marks the operation as the default one, no page is opened: the
        // operation runs at once through getoperate and its result is returned instead.
        if (returnobject.containsKey("isdefoperation")) {
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            if (isdefault) {
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return getoperate(jsonobject.toString());
            }
        }
        // Otherwise the page API's reply is returned with the operation's type attached.
        returnobject.put("operationtype", operation.getOperationType());
        return returnobject.toString();
    }

    /**
     * Runs one workflow operation as the current user, then updates every application linked to
     * this process instance according to the activity it was done in. The returned JSON always
     * carries an empty message.
     */
    public String getoperate(String data) {
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("displayname", userSession.getDisplayName());
        String json = jsonobject.toString();
        WorkflowResult9 result = engineapi.operate(json);
        // Read after the engine call, for the whole instance (start 0, page size -1) rather than
        // one grid page.
        List<Record> list = applyservice.getCockpitNormApplyListByPviguid(processVersionInstanceGuid, 0, -1);
        // Activity and operation names drive the status: 提交审核 + 送下一步 gives "0", 管理员审核 + 送下一步 gives
        // "1", and 管理员审核 + 退回 gives "9". Other combinations change nothing.
        if (StringUtil.isNotBlank(result.getCurrentActIstance().getActivity().getActivityName())) {
        	//提交审核、送下一步
            if ("提交审核".equals(result.getCurrentActIstance().getActivity().getActivityName())
                    && "送下一步".equals(result.getOperation().getOperationName())) {
                for (Record r : list) {
                    r.set("status","0");
                    // Records loaded by the service are bound to their table and key here so
                    // CommonDao can write them back by rowguid.
                    r.setSql_TableName("cockpit_norm_apply");
                    r.setPrimaryKeys("rowguid");
                    CommonDao.getInstance().update(r);
                    insertOperateLog("修改",subsystem_type,"修改了指标申请，申请标识:"+r.getStr("rowguid"),"cockpit_norm_apply",null,moduleName,moduleUrl);
                }
            }
            //管理员审核、送下一步
            if ("管理员审核".equals(result.getCurrentActIstance().getActivity().getActivityName())) {
                if ("送下一步".equals(result.getOperation().getOperationName())) {
                    //审核通过
                    for (Record r : list) {
                        r.set("status","1");
                        // Only applications that reference a norm produce a copy; set applications
                        // are just marked approved.
                        if(StringUtil.isNotBlank(r.getStr("normguid"))) {
	                        CockpitNorm norm = normservice.getNormByGuid(r.getStr("normguid"));
	                        // Approval copies the norm rather than changing it. The copy gets a
	                        // fresh UUID, keeps the source's guid in previousguid, belongs to the
	                        // applying department, is marked 引用 and takes the application's
	                        // normnum as its domain.
	                        norm.setPreviousguid(norm.getRowguid());
	                        norm.setRowguid(UUID.randomUUID().toString());
	                        norm.setBelongouguid(r.getStr("applyouguid"));
	                        norm.setBaseOuguid(r.getStr("applyouguid"));
	                        norm.setNormSource("引用");
	                        norm.setNormdomain(r.getStr("normnum"));
	                        // 生成apicode
	                        String lastApiCode = normservice.getLastApiCode();
	                        if (StringUtil.isBlank(lastApiCode)) {
	                            lastApiCode = "zb001";
	                            norm.setApicode(lastApiCode);
	                        }
	                        else {
	                            try {
	                                norm.setApicode(getNextApiCode(lastApiCode));
	                            }
	                            catch (Exception e) {
	                                norm.setApicode(null);
	                                e.printStackTrace();
	                            }
	                        }
	                        normservice.insert(norm);
                        }
                        r.setSql_TableName("cockpit_norm_apply");
                        r.setPrimaryKeys("rowguid");
                        CommonDao.getInstance().update(r);
                        insertOperateLog("修改",subsystem_type,"修改了指标申请，申请标识:"+r.getStr("rowguid"),"cockpit_norm_apply",null,moduleName,moduleUrl);
                    }
                }
                if ("退回".equals(result.getOperation().getOperationName())) {
                  //审核驳回
                    for (Record r : list) {
                        r.set("status","9");
                        r.setSql_TableName("cockpit_norm_apply");
                        r.setPrimaryKeys("rowguid");
                        CommonDao.getInstance().update(r);
                        insertOperateLog("修改",subsystem_type,"修改了指标申请，申请标识:"+r.getStr("rowguid"),"cockpit_norm_apply",null,moduleName,moduleUrl);
                    }
                }
            }
        }
        JSONObject returnjsonobject = new JSONObject();
        returnjsonobject.put("message", "");
        return returnjsonobject.toString();
    }

    /**
     * Created once per request bean. fetchData pages the applications of this process instance and
     * fills in name, guid and owning department name for display.
     */
    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>()
            {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = applyservice
                            .getCockpitNormApplyListByPviguid(processVersionInstanceGuid, first, pageSize);
                    for (Record r : list) {
                    	if(StringUtil.isNotBlank(r.getStr("normguid"))) {
	                    	CockpitNorm norm = normservice.getNormByGuid(r.getStr("normguid"));
	                    	r.set("name", norm.getNormname());
	                    	r.set("normguid", norm.getRowguid());
	                        // For norm applications the department shown is the norm's liable
	                        // department, looked up by ouguid; rows whose department is not found
	                        // get no belongouname.
	                        FrameOu ou = ouservice.getOuByOuField("ouguid", norm.getStr("liableou"));
	                        if(ou != null) {
	                        	r.set("belongouname", ou.getOuname());
	                        }
                    	}
                    	// For set applications the same fields come from the set and its
                    	// belongouguid, so a row carrying both guids ends up showing the set.
                    	if(StringUtil.isNotBlank(r.getStr("setguid"))) {
                    		CockpitNormSet set = setservice.getCockpitNormSet(r.getStr("setguid"));
                    		r.set("name", set.getNormSetname());
                    		r.set("setguid", set.getRowguid());
                    		FrameOu ou = ouservice.getOuByOuField("ouguid", set.getStr("belongouguid"));
                    		if(ou != null) {
	                        	r.set("belongouname", ou.getOuname());
	                        }
                    	}
                    }
                    // The total comes from a separate count query so paging spans all rows of the
                    // instance.
                    int count = applyservice.countCockpitNormApplyListByPviguid(processVersionInstanceGuid);
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    /**
     * Deletes each selected application key and writes one operation-log entry per deletion, then
     * reports success.
     */
    public void deleteSelect() {
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            service.deleteByGuid(sel);
            insertOperateLog("删除",subsystem_type,"删除了指标库申请,标识:"+sel,"cockpit_norm_apply",null,moduleName,moduleUrl);
        }
        addCallbackParam("msg", "成功删除！");
    }
    
  //提交申请
    public void batchapply() {
    	// Each department returned for the user's own department gets its own process, started
    	// with operate type 9 and the process from config COCKPIT_APPLY_PROCESSGUID. That
    	// department's applications are stamped with the new instance. The first work item is then
    	// sent to the department's OuAdminGroup members with the operation from
    	// COCKPIT_APPLY_OPERATIONGUID.
    	List<String> ouguid = applyservice.getToOuguid(userSession.getOuGuid());
    	if(ouguid != null && !ouguid.isEmpty()) {
			for (String s : ouguid) {
	    		WorkflowParameter9 param = new WorkflowParameter9();
				param.setOperateType(9);
				param.setSendGuid(userSession.getUserGuid());
				String processguid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_PROCESSGUID");
				param.setProcessGuid(processguid);
				param.setIsSendToMessageCenter(true);
				param.setOpinion("申请引用");
				List<FrameUser> frameUserList = this.getUserGuids(s, "OuAdminGroup", 1);
	            // With no handler found, the method returns before starting this department's
	            // process, but departments handled earlier in the loop keep their started
	            // processes.
	            if (frameUserList.size() == 0) {
	                addCallbackParam("msg", "未获取到下一步处理人！");
	                return;
	            }
				WorkflowResult9 result1 = new WFEngineImpl().operate(param.ConvertToJson());
				// Only the first work item of the started process is used, both for its instance
				// guid and for the send step.
				WorkflowWorkItem wi = result1.getWorkItemList().get(0);
	    		JSONObject obj = new JSONObject();
	        	JSONArray nextsteplist = new JSONArray();
	            JSONArray handlerarray = new JSONArray();
	            net.sf.json.JSONObject nextsteplistitem = new net.sf.json.JSONObject();
	        	List<CockpitNormApply> applylist = applyservice.getApplyGroupByOu(userSession.getOuGuid(),s);
	        	// Applications are picked by the pair (user's department, target department), set
	        	// to status "0" and given the form's reason and normnum.
	        	for (CockpitNormApply apply : applylist) {
	        		apply.setPviguid(wi.getProcessVersionInstanceGuid());
                	apply.setStatus("0");
                	apply.setReason(reason);
	        		apply.setNormnum(normNum);
                	applyservice.update(apply);
				}
	        	// All handlers go into a single next-step entry, so the send offers the work item
	        	// to every admin of the target department at once.
	        	for (FrameUser user1 : frameUserList) {
                    net.sf.json.JSONObject handler = new net.sf.json.JSONObject();
                    handler.element("handlerguid", user1.getUserGuid());
                    handler.element("ouguid", user1.getOuGuid());
                    handlerarray.add(handler);
                }
                nextsteplistitem.element("handlerlist", handlerarray);
                nextsteplist.add(nextsteplistitem);
                obj.put("nextsteplist", nextsteplist);
                obj.put("userguid", userSession.getUserGuid());
                String operationguid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_OPERATIONGUID");
        		obj.put("operationguid", operationguid);
        		obj.put("workitemguid", wi.getWorkItemGuid());
	            obj.put("opinion", "用户发起申请引用");
	            obj.put("pviguid", wi.getProcessVersionInstanceGuid());
	            // Second engine call: sends the newly created work item on with the built
	            // next-step list.
	            new WFEngineImpl().operate(obj.toString());
	            addCallbackParam("msg", "申请成功！");
			}
    	}
    }
    
    //获取审核人
    public List<FrameUser> getUserGuids(String ouguid, String rolename,int level) {
        // Returns an empty list when the role name is unknown; otherwise it returns the users of
        // that department who hold the role.
        List<FrameUser> list = new ArrayList<>();
        // 下一步处理人：部门中具有该角色的用户
        String roleGuid = new FrameRoleService9().getRoleGuidByRoleName(rolename);
        if(StringUtil.isNotBlank(roleGuid)) {
        	list = new FrameUserService9().listUserByOuGuid(ouguid, roleGuid, null, null, false, false,
                    false,1);
        }
        return list;
    }
    
  //获取下一步处理人
    @OutJarMethod(methodName = "getHandleUser", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String getHandleUser(String processVersionInstanceGuid) {
    	// Called by the workflow to pick handlers. The department is the norm's liable department,
    	// or the set's owning department when the application's norm is not found.
    	String userguid = "";
    	dataBean = service.getCockpitNormApplyByPviguid(processVersionInstanceGuid);
    	CockpitNorm norm = normservice.getNormByGuid(dataBean.getNormguid());
    	FrameOu nextou = ouservice.getOuByOuField("ouguid", norm != null ? norm.getLiableou()
    	        : setservice.getCockpitNormSet(dataBean.getSetguid()).getBelongOuGuid());
    	List<FrameUser> frameUserList = this.getUserGuids(nextou.getOuguid(), "OuAdminGroup", 1);
    	if(frameUserList != null && !frameUserList.isEmpty()) {
    		for (FrameUser user : frameUserList) {
    			// Each guid is followed by ";", e.g. two admins give "g1;g2;" and no admins give
    			// "".
    			userguid = userguid + user.getUserGuid() + ";";
    		}
    	}
        return userguid;
    }
    
    /**
     * Advances the last three characters of a code longer than three characters, e.g. "zb001"
     * becomes "zb002" and "zb999" becomes "zb00A". Shorter or blank codes throw.
     */
    public String getNextApiCode(String apiCode) throws Exception {
        if (StringUtil.isNotBlank(apiCode) && apiCode.length() > 3) {
            int len = apiCode.length();
            String lastThreeCode = apiCode.substring(len - 3, len);
            apiCode = apiCode.replace(lastThreeCode, getNextLastThreeApiCode(lastThreeCode));
            return apiCode;
        }
        else {
            throw new Exception("传入的apiCode不符合规范");
        }
    }

  //获取序号的下一个值
    private String getNextLastThreeApiCode(String apiCode)
            throws Exception {
        // Any capital letter in the tail switches to the letter sequence; a tail of pure digits
        // counts up in decimal, zero-padded to three.
        String regex = ".*[A-Z]+.*";
        Matcher m = Pattern.compile(regex).matcher(apiCode);
        if (m.matches()) {
            if ("ZZZ".equals(apiCode)) {
                throw new Exception("apiCode已超过上限");
            }
            apiCode = getNextLastThreeApiCodeContainsChar(apiCode);
        }
        else {
            // "999" rolls over into the letter range at "00A"; "ZZZ" is the last code and throws.
            if ("999".equals(apiCode)) {
                apiCode = "00A";
            }
            else {
                // e.g. "041" becomes 42 and then "042"; a tail with lowercase letters or other
                // non-digits makes parseInt throw.
                apiCode = String.format("%03d", Integer.parseInt(apiCode) + 1);
            }
        }
        return apiCode;
    }

    /**
     * 获取apiCode后三位中包含大写字母的下一位，注意最后一位进位
     * 
     * @param apiCode
     * @return
     */
    public String getNextLastThreeApiCodeContainsChar(String apiCode) {
        // Steps from the rightmost character like a counter: '0' jumps straight to 'A', and 'Z'
        // wraps to '0' and carries left. So "00A" becomes "00B", "00Z" becomes "0A0" and "0AZ"
        // becomes "0B0".
        char[] tempChar = apiCode.toCharArray();
        for (int i = tempChar.length - 1; i >= 0; i--) {
            if (tempChar[i] == '0') {
                tempChar[i] = 'A';
                break;
            }
            else if (tempChar[i] < 'Z') {
                tempChar[i]++;
                break;
            }
            else {
                tempChar[i] = '0';
            }
        }
        return String.valueOf(tempChar);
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
     * Lazily creates an empty application so page bindings never see null; getHandleUser replaces
     * it with the loaded one.
     */
    public CockpitNormApply getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormApply();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormApply dataBean) {
        this.dataBean = dataBean;
    }


	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getNormNum() {
		return normNum;
	}

	public void setNormNum(String normNum) {
		this.normNum = normNum;
	}

}
