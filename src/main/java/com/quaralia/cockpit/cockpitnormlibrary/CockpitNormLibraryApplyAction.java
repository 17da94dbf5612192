/*
 * Request-scoped controller for applying to reference either a single norm (type "1") or a norm
 * set (type "0"). pageLoad reads the guid, type and applyguid request parameters. It builds
 * dataBean with display fields such as OU name, user name, phone and formatted creation time, and
 * loads an existing application with its reason. save and applySubmit depend on the fields
 * pageLoad fills. applySubmit either starts a new workflow instance and inserts an application
 * row, or, for a loaded application, passes the current user's work item to the configured review
 * activity. In both cases the handlers are the users holding the OuAdminGroup role in the target
 * OU. getNormDomainTreeModel lazily builds the norm-domain category tree.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormApply;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowParameter9;
import com.quaralia.workflow.service.common.runtime.WorkflowParameterActivity9;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;
import com.quaralia.workflow.service.common.runtime.WorkflowTransactor9;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormlibraryapplyaction")
@Scope("request")
public class CockpitNormLibraryApplyAction extends CockpitBaseAction
{
    private FrameUserService9 frameUserService9=new FrameUserService9();
    private FrameOuService9 ouservice=new FrameOuService9();
    private CockpitNormSetService service=new CockpitNormSetService();
    private CockpitNormService normservice=new CockpitNormService();
    private CockpitNormApplyService applyservice=new CockpitNormApplyService();
    @Autowired
    private IWFInstanceAPI9 instanceapi;
    /**
     * Display record for the page. For type "1" it is a new CockpitNormSet filled from the norm,
     * so the page reads the same keys in both cases.
     */
    private CockpitNormSet dataBean=null;
    private String rowguid;
    private String reason;
    private String type;
    private String applyguid;
    /**
     * Non-null only when applyguid was given and the record was found; save and the resubmission
     * branch of applySubmit require it.
     */
    CockpitNormApply normapply=null;
    /**
     * Set from the client through setNormNum and copied onto a newly created application.
     */
    private String normNum;
    
    @Override
    public void pageLoad() {
        rowguid = getRequestParameter("guid");
        type = getRequestParameter("type");
        applyguid = getRequestParameter("applyguid");
        // Any type other than "0" or "1" leaves dataBean null.
        if("0".equals(type)) {
            dataBean =service.getCockpitNormSet(rowguid);
            if(dataBean==null) {
                dataBean = new CockpitNormSet();
            }else {
                if(StringUtil.isNotBlank(dataBean.getBelongOuGuid())) {
                    FrameOu ou= ouservice.getOuByOuField("ouguid", dataBean.getBelongOuGuid());
                    if(ou!=null) {
                        // Extra display keys, not entity columns: belongouname, username and phone
                        // are added only when the referenced OU or user exists.
                        dataBean.put("belongouname", ou.getOuname());
                    }
                }
                if(StringUtil.isNotBlank(dataBean.getCreateUserGuid())) {
                    FrameUser user=frameUserService9.getUserByUserField("userguid", dataBean.getCreateUserGuid());
                    if(user!=null) {
                        dataBean.put("username", user.getDisplayName());
                        dataBean.put("phone", user.getTelephoneOffice());
                    }
                }
                if(StringUtil.isNotBlank(dataBean.getCreateTime())) {
                    // Overwrites createtime with its "yyyy-MM-dd HH:mm:ss" string form for
                    // display.
                    dataBean.set("createtime", EpointDateUtil.convertDate2String(dataBean.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
                }
            }
        }else if("1".equals(type)) {
            CockpitNorm norm = normservice.getNormByGuid(rowguid);
            if(norm==null) {
                dataBean = new CockpitNormSet();
            }else {
                dataBean = new CockpitNormSet();
                // For a norm, the liable OU and liable person take the places of a set's owning OU
                // and creator under the same keys.
                if(StringUtil.isNotBlank(norm.getLiableou())) {
                    FrameOu ou= ouservice.getOuByOuField("ouguid", norm.getLiableou());
                    if(ou!=null) {
                        dataBean.put("belongouname", ou.getOuname());
                    }
                }
                if(StringUtil.isNotBlank(norm.getLiableperson())) {
                    FrameUser user=frameUserService9.getUserByUserField("userguid", norm.getLiableperson());
                    if(user!=null) {
                        dataBean.put("username", user.getDisplayName());
                        dataBean.put("phone", user.getTelephoneOffice());
                    }
                }
                if(StringUtil.isNotBlank(norm.getCreateTime())) {
                    dataBean.set("createtime", EpointDateUtil.convertDate2String(norm.getCreateTime(),"yyyy-MM-dd HH:mm:ss"));
                }
                dataBean.set("normname", norm.getNormname());
                // Stores the label that NormTypeEnum maps to the norm's type key, not the raw key.
                dataBean.set("normtype", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
            }
        }
        if(StringUtil.isNotBlank(applyguid)) {
            normapply =  applyservice.getCockpitNormApply(applyguid);
            // A blank stored reason leaves reason untouched.
            if(normapply!=null&&StringUtil.isNotBlank(normapply.getReason())) {
                reason=normapply.getReason();
            }
        }
    }
    
    /**
     * Updates only the reason of an already loaded application. Without one, nothing is stored
     * and a failure message is sent.
     */
    public void save() {
        // Only the reason field of the loaded application changes; every other field is written
        // back as loaded.
        if(normapply!=null){
            normapply.setReason(reason);
            applyservice.update(normapply);
            addCallbackParam("msg", "保存成功！");
        }else{
            addCallbackParam("msg", "保存失败！");
        }
    }
    
    /**
     * A blank applyguid creates and submits a new application. Otherwise the loaded application is
     * resubmitted. With applyguid set but no application loaded, nothing happens and no message is
     * returned.
     */
    public void applySubmit() {
        if(StringUtil.isBlank(applyguid)){//提交申请发起的草稿
            FrameOu nextou=new FrameOu();
            WorkflowParameter9 param = new WorkflowParameter9();
            // Operate type 9 with the current user as sender, against the process guid read from
            // config key COCKPIT_APPLY_PROCESSGUID.
            param.setOperateType(9);
            param.setSendGuid(userSession.getUserGuid());
            String processguid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_PROCESSGUID");
            param.setProcessGuid(processguid);
            param.setIsSendToMessageCenter(true);
            param.setOpinion("申请引用");
            CockpitNormApply apply=new CockpitNormApply();
            apply.setRowguid(UUID.randomUUID().toString());
            apply.setApplyUserguid(userSession.getUserGuid());
            apply.setApplyOuguid(userSession.getOuGuid());
            // Status "0" is set here and again on resubmission.
            apply.setStatus("0");
            apply.setReason(reason);
            apply.setOperateDate(new Date());
            apply.setNormnum(normNum);
            
            FrameUser user=frameUserService9.getUserByUserField("userguid", userSession.getUserGuid());
            if(user!=null) {
                apply.setApplyUsername(user.getDisplayName());
            }
            // The target OU is the liable OU of the norm for type "1", or the owning OU of the set
            // for type "0". Any other type leaves nextou an empty FrameOu.
            if("1".equals(type)) {
                apply.setNormguid(rowguid);
                CockpitNorm norm = normservice.getNormByGuid(rowguid);
                // nextou becomes null when the norm is missing or its liable OU is not found; the
                // check below then returns before any workflow call or insert.
                nextou=norm==null?null:frameOuService9.getOuByOuField("ouguid", norm.getLiableou());
            }else if("0".equals(type)) {
                apply.setSetguid(rowguid);
                CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(rowguid);
                nextou=set==null?null:frameOuService9.getOuByOuField("ouguid", set.getBelongOuGuid());
            }
            if(nextou==null) {
                addCallbackParam("msg", "未获取到下一步处理人！");
                return;
            }
            apply.setToOuguid(nextou.getOuguid());
            // Handlers are the users of the target OU who hold the role named OuAdminGroup.
            List<FrameUser> frameUserList = getUserGuids(nextou.getOuguid(), "OuAdminGroup", 1);
            
            //下一步处理人
            JSONObject obj = new JSONObject();
            JSONArray nextsteplist = new JSONArray();
            JSONArray handlerarray = new JSONArray();
            JSONObject nextsteplistitem = new JSONObject();
            // The process is started and the application row is inserted only when at least one
            // handler is found.
            if (frameUserList == null || frameUserList.isEmpty()) {
                addCallbackParam("msg", "未获取到下一步处理人！");
            }else {
                // The first operate call starts the process. Its first work item is treated as the
                // applicant's, and its instance guid is stored on the application before the
                // insert, so the row is linked to the workflow instance.
                WorkflowResult9 result = new WFEngineImpl().operate(param.ConvertToJson());
                WorkflowWorkItem wi = result.getWorkItemList().get(0);
                apply.setPviguid(wi.getProcessVersionInstanceGuid());
                applyservice.insert(apply);
                // Each handler enters the single next step with both user guid and OU guid.
                for (FrameUser user1 : frameUserList) {
                    JSONObject handler = new JSONObject();
                    handler.element("handlerguid", user1.getUserGuid());// 处理人guid
                    handler.element("ouguid", user1.getOuGuid());// 处理人ouguid
                    handlerarray.add(handler);
                }
                nextsteplistitem.element("handlerlist", handlerarray);
                nextsteplist.add(nextsteplistitem);
                obj.put("nextsteplist", nextsteplist);
                obj.put("userguid", userSession.getUserGuid());
                // The second operate call sends the applicant's work item on, using the operation
                // guid from config key COCKPIT_APPLY_OPERATIONGUID.
                String operationguid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_OPERATIONGUID");
                obj.put("operationguid", operationguid);// 下一个的操作guid
                obj.put("workitemguid", wi.getWorkItemGuid());
                obj.put("opinion", "用户发起申请引用");
                obj.put("pviguid", wi.getProcessVersionInstanceGuid());
                new WFEngineImpl().operate(obj.toString());
                addCallbackParam("msg", "申请成功！");
            }
        }else if(normapply!=null) {
            FrameOu nextou=new FrameOu();
            // Looks up the process instance through the guid stored on the loaded application.
            ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(normapply.getPviguid());
            // Resubmission takes the first work item the current user holds in this process
            // instance.
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().getWorkItembyPviGuid(pvi, userSession.getUserGuid());
            if (wfwiList == null || wfwiList.isEmpty()) {
                addCallbackParam("msg", "未找到待办，请检查");
                return;
            }
            WorkflowWorkItem workitem = wfwiList.get(0);
            List<WorkflowParameterActivity9> lstWa = new ArrayList<WorkflowParameterActivity9>();
            WorkflowParameterActivity9 wpa = new WorkflowParameterActivity9();
            // The next activity for resubmission comes from config key
            // COCKPIT_APPLY_ACTIVITYGUID_SH, not from the work item.
            String nextActivityGuid = new FrameConfigService9().getFrameConfigValue("COCKPIT_APPLY_ACTIVITYGUID_SH");
            wpa.setNextActivityGuid(nextActivityGuid);

            List<WorkflowTransactor9> transactorlst = new ArrayList<WorkflowTransactor9>();

            if (("1").equals(type)) {
                normapply.setNormguid(rowguid);
                CockpitNorm norm = normservice.getNormByGuid(rowguid);
                nextou=norm==null?null:frameOuService9.getOuByOuField("ouguid", norm.getLiableou()); 
            }else if(("0").equals(type)) {
                normapply.setSetguid(rowguid);
                CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(rowguid);
                nextou=set==null?null:frameOuService9.getOuByOuField("ouguid", set.getBelongOuGuid());
            }
            if(nextou==null) {
                addCallbackParam("msg", "未获取到下一步处理人！");
                return;
            }
            List<FrameUser> frameUserList = getUserGuids(nextou.getOuguid(), "OuAdminGroup", 1);
            if (frameUserList == null || frameUserList.isEmpty()) {
                addCallbackParam("msg", "未获取到下一步处理人！");
            }else {
                // Every handler becomes a transactor on that one next activity.
                for (FrameUser frameUser : frameUserList) {
                    WorkflowTransactor9 workflowTransactor9 = new WorkflowTransactor9();
                    workflowTransactor9.setTransactor(frameUser.getUserGuid());
                    transactorlst.add(workflowTransactor9);
                }
                wpa.setTransactorlst(transactorlst);
                lstWa.add(wpa);
                WFEngineImpl wFEngineImpl = new WFEngineImpl();
                WorkflowParameter9 param = new WorkflowParameter9();
                param.setWorkItemGuid(workitem.getWorkItemGuid());
                // Operate type 10, passed through oP_Pass with the held work item's own operation
                // guid and the application's process instance.
                param.setOperateType(10);
                param.setOperationGuid(workitem.getOperationGuid());
                param.setWorkFlowParameterActivity(lstWa);
                param.setSendGuid(userSession.getUserGuid());
                param.setOpinion("用户发起申请引用");
                param.setProcessVersionInstanceGuid(normapply.getPviguid());//设置流程实例guid
                wFEngineImpl.oP_Pass(param.ConvertToJson());
                // Every application row sharing this process instance is reset to status "0" and
                // given the new reason, not only the loaded one.
                List<CockpitNormApply> applylist =applyservice.getCockpitNormApplyListByPviguid(normapply.getPviguid());
                if(applylist.size()>0) {
                    for (CockpitNormApply apply : applylist) {
                        apply.setStatus("0");
                        apply.setReason(reason);
                        applyservice.update(apply);
                    }
                }
                addCallbackParam("msg", "提交成功");
            }
        }
    }
    
    /**
     * Resolves the role guid by name and returns an empty list when the role is not found.
     * Otherwise it lists users of the OU who hold that role.
     */
    public List<FrameUser> getUserGuids(String ouguid, String rolename,int level) {
        List<FrameUser> list = new ArrayList<>();
        FrameRoleService9 roleService9=new FrameRoleService9();
        String roleGuid=roleService9.getRoleGuidByRoleName(rolename);
        if(StringUtil.isNotBlank(roleGuid)) {
        	list = new FrameUserService9().listUserByOuGuid(ouguid, roleGuid,null,null, false, false, false,1);
        }
        
    	return list;
    }
    
    /**
     * 
     * 菜单数据
     */
    @Override
    public TreeModel getNormDomainTreeModel() {
        // Built on first call and reused by later calls on the same action instance.
        if (normDomainTreeModel == null)  {
            normDomainTreeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> listNode = new ArrayList<>();
                    // A null node means the root request. The result holds the first-level domains
                    // of the user's base OU, each with parent id "f9root", followed by the root
                    // node itself. The root stays a leaf only when no domains are returned.
                    if (treeNode == null) {
                        TreeNode root = new TreeNode();
                        root.setText("指标分类");
                        root.setId("f9root");
                        root.setPid("-1");
                        root.getColumns().put("type", "ou");
                        root.setLeaf(true);
                        root.setExpanded(true);
                        List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(userSession.getBaseOUGuid());
                        if(listRoot!=null && listRoot.size()>0) {
                            root.setLeaf(false);
                            for (int i = 0; i < listRoot.size(); i++) {
                                TreeNode node = new TreeNode();
                                node.setId(listRoot.get(i).getNormdomainNum());
                                node.setText( listRoot.get(i).getNormdomainName());
                                node.setPid("f9root");
                                // Node ids are domain numbers, and each node's leaf flag is asked
                                // of the service per domain.
                                node.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum(),userSession.getBaseOUGuid()));
                                node.getColumns().put("type", "cate");
                                listNode.add(node);
                            }
                        }
                        listNode.add(root);
                    }
                    else {
                        // Expanding a node reads its object guid as the parent domain number and
                        // passes along the tree's search condition to filter the children.
                        TreeData treeData = TreeFunction9.getData(treeNode);
                        String pid = treeData.getObjectGuid();
                        List<CockpitNormDomain> listRoot2 = cockpitNormDomainService9.getSecondMenu(pid,treeNode.getSearchCondition());
                        for (int j = 0; j < listRoot2.size(); j++) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(listRoot2.get(j).getNormdomainNum());
                            node2.setText( listRoot2.get(j).getNormdomainName());
                            node2.setPid(pid);
                            node2.getColumns().put("type", "cate");
                            // Leaf state for child nodes is checked against the user's OU guid.
                            node2.setLeaf(cockpitNormDomainService9.getLeafState( listRoot2.get(j).getNormdomainNum(),userSession.getOuGuid()));
                            listNode.add(node2);
                        }
                    }
                    return listNode;
                }
            };
        }
        return normDomainTreeModel;
    }
    
    public CockpitNormSet getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitNormSet dataBean) {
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
