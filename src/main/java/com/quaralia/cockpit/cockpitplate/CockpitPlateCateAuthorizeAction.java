/*
 * Backs the page that decides who may see a plate category: either public to all, or limited to
 * users picked in a lazy-loading tree of organisation units and users. pageLoad resolves the
 * logging module info and sends the category's current public flag to the page. getUserTreeData
 * builds the tree and, on first load, preselects the users stored on the category, while
 * onLazyNodeSelect keeps the tree's selection list in step with check events. save joins that
 * selection and writes it back. The bean is request scoped, so module info survives postbacks only
 * through view data, and save reads the selection from the tree model that getUserTreeData creates
 * in the same request.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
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

@RestController("cockpitplatecateauthorizeaction")
@Scope("request")
public class CockpitPlateCateAuthorizeAction extends RightSetModel9 {

    private CockpitPlateCateService cockpitPlateCateService = new CockpitPlateCateService();
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 版块分类id
     */
    private String plateCateRowguid = "";
    /**
     * 日志记录的模块名称
     */
    private String moduleName;
    /**
     * 日志记录的模块完整路径
     */
    private String subsystem_type = "";
    /**
     * 记录当前模块的Url
     */
    private String moduleUrl = "";

    /**
     *用户选择树
     */
    private TreeModel userTree;

    public void pageLoad() {
        // The category id comes from the guid request parameter on every request, including
        // postbacks, because request scope gives each request a fresh instance.
        plateCateRowguid = getRequestParameter("guid");
        if (!isPostback()) {

            // Drops the query string so the module lookup matches the bare page address, e.g.
            // "x/auth.html?guid=1" becomes "x/auth.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // No module is registered for this address, so fixed names are logged and the bare
                // URL is used as the module URL.
                moduleName = "指标工厂-移动端管理-版块管理-版块分类-版块分类授权";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块分类-版块分类授权";
            }
            // Stored in view data so that postbacks, which skip the lookup, can restore the same
            // values in the else branch.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Runs on every load; when no category matches the id, the isPublic callback is not sent.
        CockpitPlateCate cpc = cockpitPlateCateService.getDataBeanByRowguid(plateCateRowguid);
        if (cpc != null) {
            this.addCallbackParam("isPublic", cpc.getIsPublic());
        }
    }

    /**
     * 保存版块分类授权（公开或授权用户）
     */
    public void save(String isPublic) {
        // Joins the selected user ids with ";" in selection order, e.g. u1, u2 and u3 give
        // "u1;u2;u3", and an empty selection gives an empty string. userTree is only created by
        // getUserTreeData, so that getter must have run in this request.
        StringBuilder userGuids = new StringBuilder();
        List<SelectItem> userList = userTree.getSelectNode();
        for (int i = 0; i < userList.size(); i++) {
            if (i > 0) {
                userGuids.append(";");
            }
            userGuids.append(userList.get(i).getValue().toString());
        }
        // A blank id and an unknown category both fall through to the missing-category message at
        // the end.
        if (StringUtil.isNotBlank(plateCateRowguid)) {
            CockpitPlateCate cpc = cockpitPlateCateService.getDataBeanByRowguid(plateCateRowguid);
            if (cpc != null) {
                // Only the exact string "true" means public; in that case only the flag changes
                // and the stored user list is left as it was.
                if ("true".equals(isPublic)) {
                    cpc.setIsPublic(isPublic);
                    cockpitPlateCateService.update(cpc);
                    this.insertOperateLog("修改", subsystem_type, "修改了版块分类授权，版块分类名称:" + cpc.getCateName(),
                            "cockpit_plate_cate", null, moduleName, moduleUrl);
                    this.addCallbackParam("msg", "设置公开成功，该版块分类完全公开，其他权限不予设置");
                    return;
                }
                else {
                    // Any other value, including null, is written as the flag, and the stored user
                    // list is replaced with the current selection.
                    cpc.setIsPublic(isPublic);
                    cpc.setUserGuids(userGuids.toString());
                    cockpitPlateCateService.update(cpc);
                    this.insertOperateLog("修改", subsystem_type, "修改了版块分类授权，版块分类名称:" + cpc.getCateName(),
                            "cockpit_plate_cate", null, moduleName, moduleUrl);
                    this.addCallbackParam("msg", "版块分类授权用户成功");
                    return;
                }
            }
        }
        this.addCallbackParam("msg", "该版块分类缺失");
    }

    /**
     * Builds the tree model once per instance and, on a first (non-postback) load, replaces its
     * selection with the users stored on the category.
     */
    public TreeModel getUserTreeData() {
        if (userTree == null) {
            userTree = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // Null tree data means the tree is asking for its first level, so a root with
                    // id "f9root" is built and its children are fetched by calling fetch again
                    // with that node.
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
                        nodelist.addAll(this.fetch(node));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // Users directly in this unit and the units under it are read separately;
                        // units are added first, so they list above users.
                        List<FrameUser> userList = frameUserService9.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            // The unit list for objectGuid includes the unit itself, which is
                            // skipped so it is not shown as its own child.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode ouNode = new TreeNode();
                            // A blank objectGuid, as for the root, attaches the child units to
                            // "f9root".
                            ouNode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            ouNode.setId(ou.getOuguid());
                            ouNode.setText(ou.getOuname());
                            int usercount = frameUserService9.getUserCountByOuGuid(ou.getOuguid(), null, null, null,
                                    false, true, false, 1);
                            // A unit is a leaf only when its own unit list holds just itself and
                            // it has no users, e.g. a list of size 1 and a user count of 0.
                            ouNode.setLeaf((frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1)
                                    && (usercount == 0));
                            ouNode.getColumns().put("nodetype", "ou");
                            nodelist.add(ouNode);
                        }
                        for (FrameUser user : userList) {
                            TreeNode userNode = new TreeNode();
                            userNode.setId(user.getUserGuid());
                            userNode.setText(user.getDisplayName());
                            // User nodes hang under the unit guid read from each user record.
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
                    // Works on the tree's live selection list, so removals and additions here
                    // change what save later joins.
                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    Object nodetype = treeNode.getColumns().get("nodetype");
                    // Checking the root selects every user of every unit, and unchecking it clears
                    // the whole selection.
                    if ("root".equals(nodetype)) {
                        selectedItems.clear();
                        if (treeNode.isChecked()) {
                            List<FrameOu> oulist = frameOuService9.listAllOu();
                            for (FrameOu ou : oulist) {
                                List<FrameUser> userList = frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null,
                                        null, false, false, false, 1);
                                for (FrameUser user : userList) {
                                    selectedItems.add(new SelectItem(user.getUserGuid(), user.getDisplayName()));
                                }
                            }
                        }
                    }
                    else if ("ou".equals(nodetype)) {
                        // 部门下的所有用户
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        // Collects the users of every unit returned for the checked unit, so one
                        // click affects a whole branch.
                        List<FrameUser> userList = new ArrayList<FrameUser>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false,
                                    true, false, 1));
                        }
                        // 去重
                        for (FrameUser user : userList) {
                            // Removes each of the branch's users once before any re-adding, so
                            // checking never doubles an entry and unchecking drops them. Example:
                            // with selection [A, B] and branch users [B, C], checked gives [A, B,
                            // C] and unchecked gives [A].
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
                        // A user node toggles one entry: its old entry is removed, then added back
                        // with the looked-up user name if the node is checked.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                selectedItems.remove(j);
                                break;
                            }
                        }
                        if (treeNode.isChecked()) {
                            selectedItems.add(
                                    new SelectItem(treeNode.getId(), frameUserService9.getUserNameByUserGuid(treeNode.getId())));
                        }
                        return selectedItems;
                    }
                    else {
                        // Nodes without a known nodetype leave the selection unchanged.
                        return selectedItems;
                    }
                    return selectedItems;
                }
            };

        }
        // Restores the stored selection only on first load; on postbacks the stored list is not
        // reapplied.
        if (!isPostback() && StringUtil.isNotBlank(plateCateRowguid)) {
            CockpitPlateCate cpc = cockpitPlateCateService.getDataBeanByRowguid(plateCateRowguid);
            String userGuids = cpc == null ? null : cpc.getUserGuids();
            if (StringUtil.isNotBlank(userGuids)) {
                // Splits the ";"-joined ids written by save back into items, each labelled with
                // the user's name.
                String[] guidsStr = userGuids.split(";");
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
