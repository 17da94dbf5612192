/*
 * Edits the list of users denied access to one indicator, which is named by the request parameter
 * "normguid". pageLoad works out the module name, URL and path used in operation log entries. On
 * first load it stores them in view data; on postbacks it reads them back from there.
 * getUserTreeData serves a lazily loaded tree of OUs and users and keeps the tree's selection list
 * in step as nodes are checked. On first load it preselects the users already stored for the
 * indicator. save replaces the stored entries with the current selection, so getUserTreeData must
 * already have built the tree model.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNoright;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormNorightService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实时指标-黑名单 保存页面Action
 * 
 */
@RestController("cockpitnormrightaction")
@Scope("request")
public class CockpitNormRightAction extends BaseController
{

    /**
     * Read again from the request on every pageLoad, postbacks included; save relies on it.
     */
    private String                   normguid;
    private TreeModel                userTree;

    private FrameUserService9          frameUserService9        = new FrameUserService9();
    private FrameOuService9            frameOuService9          = new FrameOuService9();
    private CockpitNormNorightService  cockpitNormNorightService = new CockpitNormNorightService();
    private FrameModuleService9        frameModuleService       = new FrameModuleService9();

    /**
     * Logging context passed to every insertOperateLog call in save.
     */
    private String                 moduleName;
    private String                 subsystem_type       = "";
    private String                 moduleUrl            = "";

    public void pageLoad() {
        this.normguid = getRequestParameter("normguid");
        if (!this.isPostback()) {
            // The query string is cut off so the module lookup matches on the path only. If no
            // module matches, a fixed label and the bare path are used instead.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-移动端管理-指标操作-添加黑名单";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-指标操作-添加黑名单";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postbacks the values come from view data instead of a new module lookup.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 用户树
     *
     * @return
     */
    public TreeModel getUserTreeData() {
        if (userTree == null) {
            userTree = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // With no tree data for the node, a synthetic root with id "f9root" is
                    // returned first. The list then continues with whatever fetch returns when
                    // called again with that root.
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<TreeNode>();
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
                        // Only the OUs and users directly under the expanded OU are loaded (level
                        // argument 1).
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameUser> userList = frameUserService9.listUserByOuGuid(objectGuid, null, null, null, false, true, false, 1);
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            // The OU list for a guid includes that OU itself, so it is skipped
                            // here to keep a node from listing itself as a child.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode ouNode = new TreeNode();
                            // A blank object guid means the children belong to the synthetic root,
                            // so their parent id is "f9root".
                            ouNode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            ouNode.setId(ou.getOuguid());
                            ouNode.setText(ou.getOuname());
                            int usercount = frameUserService9.getUserCountByOuGuid(ou.getOuguid(), null, null, null, false, true, false, 1);
                            // An OU counts as a leaf only when its own list holds just itself
                            // (size 1) and it has no users.
                            ouNode.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && usercount == 0);
                            ouNode.getColumns().put("nodetype", "ou");

                            nodelist.add(ouNode);
                        }
                        for (FrameUser user : userList) {
                            TreeNode userNode = new TreeNode();
                            userNode.setId(user.getUserGuid());
                            userNode.setText(user.getDisplayName());
                            // A user node's parent is the user's own OU, not necessarily the node
                            // being expanded.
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
                    // The tree's selection list is changed in place and the same list is returned.
                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    Object nodetype = treeNode.getColumns().get("nodetype");

                    // Checking or unchecking the root always clears the selection first. If it was
                    // checked, every user of every OU is added.
                    if ("root".equals(nodetype)) {
                        selectedItems.clear();
                        if (treeNode.isChecked()) {
                            List<FrameOu> oulist = frameOuService9.listAllOu();
                            for (FrameOu ou : oulist) {
                                List<FrameUser> userList = frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false, false, false, 1);
                                for (FrameUser user : userList) {
                                    selectedItems.add(new SelectItem(user.getUserGuid(), user.getDisplayName()));
                                }
                            }
                        }
                    }
                    else if ("ou".equals(nodetype)) {
                        // For an OU node, all users of the OUs returned for it with level argument
                        // 4 are collected. The first matching selection entry of each user is
                        // removed, and all of them are added back if the node is checked. Toggling
                        // an OU therefore does not add duplicates.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        List<FrameUser> userList = new ArrayList<>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false, true, false, 1));
                        }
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
                        // Removes at most one entry for this user, then adds it back, with the
                        // name looked up again, if the node is checked.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                selectedItems.remove(j);
                                break;
                            }
                        }
                        if (treeNode.isChecked()) {
                            selectedItems.add(new SelectItem(treeNode.getId(), frameUserService9.getUserNameByUserGuid(treeNode.getId())));
                        }
                        return selectedItems;
                    }
                    return selectedItems;
                }

            };

        }

        // Only on first load is the selection replaced by the user guids already stored for the
        // indicator. Postbacks keep the selection the model already holds.
        if (!isPostback()) {
            List<String> list = cockpitNormNorightService.listHasNoRightByNormguid(normguid);
            List<SelectItem> sItem = new ArrayList<>();
            for (String userguid : list) {
                sItem.add(new SelectItem(userguid, frameUserService9.getUserNameByUserGuid(userguid)));
            }
            userTree.setSelectNode(sItem);
        }

        return userTree;
    }

    public void save() {
        // All stored entries for the indicator are deleted before anything is inserted. An empty
        // selection therefore leaves the indicator with no entries.
        cockpitNormNorightService.deleteRightByNormguid(normguid);
        insertOperateLog("删除", subsystem_type, "批量删除了黑名单", "cockpit_norm_noright", null, moduleName, moduleUrl);
        List<SelectItem> selectNode = userTree.getSelectNode();
        for (SelectItem item : selectNode) {
            CockpitNormNoright cockpitNormNoright = new CockpitNormNoright();
            cockpitNormNoright.setRowguid(UUID.randomUUID().toString());
            cockpitNormNoright.setNormGuid(normguid);
            // The selection item's value is saved as the user guid. One "add" log entry is written
            // per inserted user.
            cockpitNormNoright.setUserGuid(item.getValue().toString());
            cockpitNormNorightService.insert(cockpitNormNoright);
            insertOperateLog("增加", subsystem_type, "批量新增了黑名单", "cockpit_norm_noright", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "保存成功！");
    }

}
