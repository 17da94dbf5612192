/*
 * Lets an administrator make a card public or grant it to chosen users. pageLoad resolves the
 * module info, using the same first-load and view-data pattern as the add form, and sends the
 * card's current public flag. getUserTreeData builds a lazily loaded tree of departments and
 * users, and on first load preselects the users already stored on the card. The tree's
 * onLazyNodeSelect keeps that selection list in step as root, department or user nodes are
 * checked. save joins the selected guids with ';' and writes them, along with the public flag, to
 * the card.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 卡片授权服务类
 *
 */
@RestController("cockpitcardauthorizeaction")
@Scope("request")
public class CockpitCardAuthorizeAction extends RightSetModel9 {

    /**
     * 卡片管理service
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();
    /**
     * User and department services back both the tree loading and the name lookups for selected
     * users.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 卡片主键
     */
    private String cardRowguid = "";
    /**
     * Used only for the operation logs written in save.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    public void pageLoad() {
        // Read on every request, so save acts on the guid carried by the postback itself.
        cardRowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Strips the query string so the lookup matches the bare module URL.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // Fallback labels when no module is registered for the visited URL.
                moduleName = "指标工厂-移动端管理-卡片管理-卡片梳理-卡片授权";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片梳理-卡片授权";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        CockpitCard cc = cockpitCardService.getCockpitCardByRowguid(cardRowguid);
        // The current public flag is returned on every load, postbacks included, when the card exists.
        if (cc != null) {
            addCallbackParam("isPublic", cc.getIsPublic());
        }
    }

    /**
     * When isPublic is "true", the card is marked public and saved, and the method returns without
     * touching userGuids, so the stored user list is kept. Any other value stores the flag as
     * given and replaces userGuids with the current tree selection.
     */
    public void save(String isPublic) {
        // Selected values are joined with ';', e.g. u1 and u2 give "u1;u2"; an empty selection
        // gives "", which clears the granted users on save.
        StringBuilder userGuids = new StringBuilder();
        // userTree is assigned only inside getUserTreeData, so that getter must have run during
        // this request.
        List<SelectItem> userList = userTree.getSelectNode();
        for (int i = 0; i < userList.size(); i++) {
            if (i > 0) {
                userGuids.append(";");
            }
            userGuids.append(userList.get(i).getValue().toString());
        }
        // A blank guid or a missing card both fall through to the "missing card" message.
        if (StringUtil.isNotBlank(cardRowguid)) {
            CockpitCard cc = cockpitCardService.getCockpitCardByRowguid(cardRowguid);
            if (cc != null) {
                if ("true".equals(isPublic)) {
                    cc.setIsPublic(isPublic);
                    cockpitCardService.update(cc);
                    insertOperateLog("修改", subsystem_type, "修改了卡片授权信息，卡片名称:" + cc.getCardName(), "cockpit_card",
                            null, moduleName, moduleUrl);
                    addCallbackParam("msg", "设置公开成功，该卡片完全公开，其他权限不予设置");
                    return;
                } else {
                    cc.setIsPublic(isPublic);
                }
                cc.setUserGuids(userGuids.toString());
                cockpitCardService.update(cc);
                insertOperateLog("修改", subsystem_type, "修改了卡片授权信息，卡片名称:" + cc.getCardName(), "cockpit_card", null,
                        moduleName, moduleUrl);
                addCallbackParam("msg", "卡片授权用户成功");
                return;
            }
        }
        addCallbackParam("msg", "该卡片缺失");
    }

    /**
     * Built once per controller instance by getUserTreeData; its selection list is what save
     * reads.
     */
    private TreeModel userTree;

    public TreeModel getUserTreeData() {
        if (userTree == null) {
            userTree = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // A null result is treated as the initial request for the top of the tree.
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        // Builds a synthetic root with id "f9root" and parent "-1", marks it
                        // expanded, and loads its children in the same call by recursing with this
                        // node.
                        node = new TreeNode();
                        node.setPid("-1");
                        node.setId("f9root");
                        node.setText("所有部门");
                        node.setLeaf(true);
                        nodelist.add(node);
                        node.setExpanded(true);
                        node.getColumns().put("nodetype", "root");
                        nodelist.addAll(fetch(node));
                    } else {
                        // For a department node, its direct users and its child departments are
                        // listed at depth 1.
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameUser> userList = frameUserService9.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            // Skips an entry whose guid matches the requested department, so that
                            // department is not listed as its own child.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode ouNode = new TreeNode();
                            // Children of a blank guid are hung under the synthetic "f9root" node.
                            ouNode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            ouNode.setId(ou.getOuguid());
                            ouNode.setText(ou.getOuname());
                            int usercount = frameUserService9.getUserCountByOuGuid(ou.getOuguid(), null, null, null,
                                    false, true, false, 1);
                            // A department is a leaf only when its depth-1 listing has exactly one
                            // entry and it has no users. For example, a department whose listing
                            // holds just itself and which has 0 users shows no expander.
                            ouNode.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                    && usercount == 0 ? true : false);
                            ouNode.getColumns().put("nodetype", "ou");
                            nodelist.add(ouNode);
                        }
                        // Users come after departments and are parented to their own department
                        // guid.
                        for (FrameUser user : userList) {
                            TreeNode userNode = new TreeNode();
                            userNode.setId(user.getUserGuid());
                            userNode.setText(user.getDisplayName());
                            userNode.setPid(user.getOuGuid());
                            userNode.setLeaf(true);
                            userNode.getColumns().put("nodetype", "user");
                            nodelist.add(userNode);
                        }
                    }
                    return nodelist;
                }

                /**
                 * @param treeNode
                 *            节点数据
                 * @return List<SelectItem>
                 */
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
                    // Edits the tree's selection list in place and returns that same list.
                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    Object nodetype = treeNode.getColumns().get("nodetype");
                    // Checking the root selects every user of every department; unchecking it
                    // clears the selection, since the clear always runs first.
                    if ("root".equals(nodetype)) {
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
                    } else if ("ou".equals(nodetype)) {
                        // Collects the users of this department and of the departments under it at
                        // depth 4. Each one is removed from the selection first, and all are added
                        // back when checked, so re-checking does not duplicate them.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        List<FrameUser> userList = new ArrayList<FrameUser>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false,
                                    true, false, 1));
                        }
                        for (FrameUser user : userList) {
                            // Removes only the first matching entry for each user.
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
                    } else if ("user".equals(nodetype)) {
                        // A single user is removed first and then added back with a looked-up name
                        // when checked, so a user never appears twice.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                selectedItems.remove(j);
                                break;
                            }
                        }
                        if (treeNode.isChecked()) {
                            selectedItems.add(
                                    new SelectItem(treeNode.getId(), frameUserService9.getUserNameByUserGuid(
                                            treeNode.getId())));
                        }
                        return selectedItems;
                    }
                    return selectedItems;
                }
            };
        }
        // Preselection runs only on first load: the card's stored list "u1;u2" becomes two items
        // whose names are looked up by guid. On postbacks it is skipped.
        if (!isPostback() && StringUtil.isNotBlank(cardRowguid)) {
            CockpitCard cc = cockpitCardService.getCockpitCardByRowguid(cardRowguid);
            String userGuids = cc == null ? null : cc.getUserGuids();
            if (StringUtil.isNotBlank(userGuids)) {
                String guidsStr[] = userGuids.split(";");
                List<SelectItem> sItem = new ArrayList<SelectItem>();
                for (String userguid : guidsStr) {
                    sItem.add(new SelectItem(userguid, frameUserService9.getUserNameByUserGuid(userguid)));
                }
                userTree.setSelectNode(sItem);
            }
        }
        return userTree;
    }
}
