/*
 * Lets an operator choose which users have the subscribe, collect or like flag set for one
 * indicator, picked from a lazily loaded tree of departments and users. pageLoad reads normguid
 * and operatetype on each request and maps operatetype "1", "2" or "3" to the flag column kept in
 * fieldName. Both the tree's first selection and save depend on that column. getUserTreeData
 * builds the tree model once per controller instance and, on the first load, seeds its selection
 * from users whose flag is set. Checked nodes are then tracked in the tree's own selection list,
 * which save reads to clear the flag for the indicator and set it again for every selected user.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormOperate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormOperateService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 订阅 权限 action
 */
@RestController("cockpitnormoperaterightaction")
@Scope("request")
public class CockpitNormOperateRightAction extends BaseController
{
    /**
     * Services are created per instance; the controller is request-scoped, so each request gets
     * its own set.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitNormOperateService cockpitNormOperateService = new CockpitNormOperateService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private String moduleName;// 模块名称

    private String subsystem_type = "";// 子系统类别

    private String moduleUrl = "";// 模块url

    /**
     * Indicator key from the request; every query and write in this class is scoped by it.
     */
    private String normguid;

    private String operatetype;

    /**
     * Flag column chosen from operatetype; it stays null when operatetype is blank or not one of
     * the three codes.
     */
    private String fieldName;

    @Override
    public void pageLoad() {
        // Both parameters are read on every request, postback or not, so the page must send them
        // each time.
        normguid = getRequestParameter("normguid");
        operatetype = getRequestParameter("operatetype");
        // On the first load the module info is looked up and stored in view data; postbacks
        // restore it from view data, so the lookup runs once per page.
        if (!isPostback()) {
            // 获取模块名称，url
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback labels for the operation log when the URL is not registered as a
                // module.
                moduleName = "指标工厂-移动端管理-指标操作-订阅";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-指标操作-订阅";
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
        // The length check turns away multi-character values; any value other than "1", "2" or "3"
        // only sends an error message and leaves fieldName unset.
        if (!StringUtil.isBlank(operatetype) && operatetype.length() == 1) {
            if ("1".equals(operatetype)) {
                fieldName = "IsSubscribe";
            }
            else if ("2".equals(operatetype)) {
                fieldName = "IsCollect";
            }
            else if ("3".equals(operatetype)) {
                fieldName = "IsLike";
            }
            else {
                addCallbackParam("msg", "操作类型有误！");
            }

        }
        else {
            addCallbackParam("msg", "操作类型有误！");
        }
    }

    /**
     * 人员树
     */
    private TreeModel userTree;

    public TreeModel getUserTreeData() {
        if (userTree == null) {
            userTree = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // A null TreeData means the top level is being requested, so a synthetic root
                    // node is built and its children are fetched by recursion into the same list.
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<>();
                    if (treeData == null) {
                        node = new TreeNode();
                        node.setPid("-1");
                        node.setId("f9root");
                        node.setText("所有部门");
                        node.setLeaf(true);
                        nodelist.add(node);
                        node.setExpanded(true);
                        node.getColumns().put("nodetype", "root");
                        nodelist.addAll(fetch(node));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // Users placed directly in the department; the flag and level arguments
                        // are passed through to the user service unchanged.
                        List<FrameUser> userList = frameUserService9.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            // The lookup result can include the department whose guid was passed,
                            // so that entry is skipped to keep a department from showing as its
                            // own child.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode ouNode = new TreeNode();
                            // Departments fetched under a blank guid are hung under the synthetic
                            // root.
                            ouNode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            ouNode.setId(ou.getOuguid());
                            ouNode.setText(ou.getOuname());
                            int usercount = frameUserService9.getUserCountByOuGuid(ou.getOuguid(), null, null, null,
                                    false, true, false, 1);
                            // A department is a leaf only when its own lookup yields exactly one
                            // entry and it has no users; e.g. one entry with 3 users still gets an
                            // expand icon.
                            ouNode.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && usercount == 0);
                            ouNode.getColumns().put("nodetype", "ou");
                            nodelist.add(ouNode);
                        }

                        for (FrameUser user : userList) {
                            TreeNode userNode = new TreeNode();
                            userNode.setId(user.getUserGuid());
                            userNode.setText(user.getDisplayName());
                            // User nodes are parented by their own department guid.
                            userNode.setPid(user.getOuGuid());
                            userNode.setLeaf(true);
                            userNode.getColumns().put("nodetype", "user");
                            nodelist.add(userNode);
                        }
                    }
                    return nodelist;
                }

                @Override
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
                    // This is the tree's own selection list, changed in place and returned.
                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    Object nodetype = treeNode.getColumns().get("nodetype");
                    if ("root".equals(nodetype)) {
                        // 根节点
                        selectedItems.clear();
                        if (treeNode.isChecked()) {
                            List<FrameOu> oulist = frameOuService9.listAllOu();
                            for (FrameOu ou : oulist) {
                                List<FrameUser> userList = frameUserService9.listUserByOuGuid(ou.getOuguid(), null,
                                        null, null, false, false, false, 1);
                                for (FrameUser user : userList) {
                                    selectedItems.add(new SelectItem(user.getUserGuid(), user.getDisplayName()));
                                }
                            }
                        }
                    }
                    else if ("ou".equals(nodetype)) {
                        // Every department returned for the level-4 lookup contributes its users.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        List<FrameUser> userList = new ArrayList<>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false,
                                    true, false, 1));
                        }
                        // Each of the department's users is removed first, at most one entry each,
                        // so checking again adds no duplicates and unchecking removes them; they
                        // are re-added only when the node is checked.
                        for (FrameUser user : userList) {
                            for (int j = 0; j < selectedItems.size(); j++) {
                                if (user.getUserGuid().equals(selectedItems.get(j).getValue())) {
                                    selectedItems.remove(j);
                                    break;
                                }
                            }
                        }
                        if (treeNode.isChecked()) {
                            for (FrameUser user : userList) {
                                selectedItems.add(new SelectItem(user.getUserGuid(), user.getDisplayName()));
                            }
                        }
                    }
                    else if ("user".equals(nodetype)) {
                        // Same remove-then-add for a single user, keeping at most one entry per
                        // user guid across toggles.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                selectedItems.remove(j);
                                break;
                            }
                        }
                        if (treeNode.isChecked()) {
                            selectedItems.add(new SelectItem(treeNode.getId(),
                                    frameUserService9.getUserNameByUserGuid(treeNode.getId())));
                        }
                    }
                    return selectedItems;
                }
            };
        }
        // On the first load the selection is seeded from stored users whose flag column is set;
        // this is skipped when fieldName is null.
        if (!isPostback() && StringUtil.isNotBlank(fieldName)) {
            List<CockpitNormOperate> list = cockpitNormOperateService.listUser(fieldName, normguid);
            List<SelectItem> sItem = new ArrayList<>();
            for (CockpitNormOperate user : list) {
                sItem.add(new SelectItem(user.getUserGuid(), user.getUserName()));
            }
            userTree.setSelectNode(sItem);
        }
        return userTree;
    }

    /**
     * 保存
     */
    public void save() {
        // Resets the flag to "0" for all of the indicator's users first, so users no longer
        // selected end with the flag cleared while their rows remain.
        cockpitNormOperateService.operate(fieldName, "0", normguid);
        // Guids of users who already have a row for this indicator; this decides between insert
        // and update.
        List<String> userguidList = cockpitNormOperateService.listUserGuid(normguid);
        List<CockpitNormOperate> addList = new ArrayList<>();
        List<String> updateList = new ArrayList<>();
        Date nowDate = new Date();
        List<SelectItem> selectNode = userTree.getSelectNode();
        for (SelectItem item : selectNode) {
            String userguid = item.getValue().toString();
            // A new user gets a fresh row with all three flags "0" except fieldName, which is set
            // to "1"; e.g. operatetype "2" gives IsCollect "1" and IsSubscribe and IsLike "0".
            if (!userguidList.contains(userguid)) {
                CockpitNormOperate cockpitNormOperate = new CockpitNormOperate();
                cockpitNormOperate.setRowguid(UUID.randomUUID().toString());
                cockpitNormOperate.setOperateDate(nowDate);
                cockpitNormOperate.setUserGuid(userguid);
                cockpitNormOperate.setUserName(item.getText());
                cockpitNormOperate.setNormGuid(normguid);
                cockpitNormOperate.put("IsSubscribe", "0");
                cockpitNormOperate.put("IsCollect", "0");
                cockpitNormOperate.put("IsLike", "0");
                cockpitNormOperate.put(fieldName, "1");
                addList.add(cockpitNormOperate);
            }
            else {
                updateList.add(userguid);
            }
        }
        cockpitNormOperateService.addPatch(addList);
        // The log uses the module labels resolved or restored in pageLoad.
        insertOperateLog("增加", subsystem_type, "批量新增了指标操作", "cockpit_norm_operate", null, moduleName, moduleUrl);
        // Selected users who already had a row get fieldName set back to "1" after the reset at
        // the start of save.
        cockpitNormOperateService.updatePatch(updateList, fieldName, "1", normguid);
        addCallbackParam("msg", "保存成功！");
    }
}
