/*
 * Lets a user pick people from an organisation tree and subscribes each picked user to one
 * indicator, identified by the normGuid request parameter. On first load, pageLoad resolves the
 * module name, URL and path and stores them in view data; on postbacks it reads them back so save
 * can log with them. getUserTreeData lazily builds a tree of OUs and users. Its onLazyNodeSelect
 * keeps the tree's selected-item list in step with checks on root, OU or user nodes, and on first
 * load the list is seeded with the existing subscribers. save walks that list, skips users already
 * subscribed, inserts one subscription row per remaining user and writes one operation log entry
 * for each insert.
 */
package com.quaralia.cockpit.cockpitnormsubscribe;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitsubscribe.domain.CockpitNormSubscribe;
import com.quaralia.cockpit.cockpitsubscribe.service.CockpitNormSubscribeService;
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
 * 指标添加订阅Action
 */
@RestController("cockpitnormsubscribeaddaction")
@Scope("request")
public class CockpitNormSubscribeAddAction extends BaseController
{
    /**
     * Services are created directly with new, and each instance lives only for this request-scoped
     * controller.
     */
    private CockpitNormSubscribeService normSubscribeService = new CockpitNormSubscribeService();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    
    /**
     * Created only by getUserTreeData. Its selected-node list is the working set that
     * onLazyNodeSelect edits and save reads, so save needs getUserTreeData to have run first.
     */
    private TreeModel userTree;
    
    private String normGuid = "";
    
    /**
     * Together with moduleName and moduleUrl, this is context passed to insertOperateLog and
     * carried across postbacks through view data.
     */
    private String subsystem_type = "";
    
    private String moduleName = "";
    
    private String moduleUrl = "";
    
    public void pageLoad() {
        // Read on every request, postbacks included, so save and the first-load preselection both
        // see the indicator guid.
        normGuid = getRequestParameter("normGuid");
        if (!isPostback()) {
            // Drops the query string before the module lookup, for example "/page/add?normGuid=x"
            // becomes "/page/add".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // 操作路径
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback for a URL with no registered module: a fixed name serves as both module
                // name and path, and the stripped visit URL serves as the module URL.
                moduleName = "数字驾驶舱-指标管理-指标订阅管理";
                moduleUrl = url;
                subsystem_type = "数字驾驶舱-指标管理-指标订阅管理";
            }
            // Stored in view data because the controller is request-scoped; the postback branch
            // restores these values instead of looking up the module again.
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
    }
    
    public void save() {
        List<SelectItem> userList = userTree.getSelectNode();
        // One timestamp is shared by every row inserted in this save.
        Date now = new Date();
        for (SelectItem selectItem : userList) {
            String userGuid = selectItem.getValue().toString();
            // Skips users who already subscribe to this indicator. Because the tree is preselected
            // with current subscribers, saving without changes inserts nothing.
            if (!normSubscribeService.isSubscribeNorm(normGuid, userGuid)) {
                CockpitNormSubscribe normSubscribe = new CockpitNormSubscribe();
                normSubscribe.setRowGuid(UUID.randomUUID().toString());
                normSubscribe.setNormGuid(normGuid);
                normSubscribe.setSubscriber(userGuid);
                // The subscription records the OU that the user belongs to, looked up per user at
                // save time.
                normSubscribe.setSubscribeOu(frameOuService9.getOuByUserGuid(userGuid).getOuguid());
                normSubscribe.setSubscribeTime(now);
                normSubscribeService.getDao().insert(normSubscribe);
                // Logged only for rows actually inserted; skipped users leave no log entry.
                insertOperateLog("增加", subsystem_type, "新增指标订阅，指标guid:" + normGuid
                        + ",用户guid:" + userGuid, "cockpit_norm_subscribe", null, moduleName, moduleUrl);
            }
        }
        // Sent after the loop whether or not any row was inserted, including when nothing was
        // selected.
        addCallbackParam("msg", "订阅成功");
    }
    
    public TreeModel getUserTreeData() {
        if (userTree == null) {
            
            userTree = new TreeModel() {
                // Lazy loader: answers one node expansion, or a search, with the list of nodes to
                // show.
                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // 根据节点Node判断当前节点是否为函数树根节点 获取当前节点的数据以及加载该节点下面的节点
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<TreeNode>();
                    // 函数树装载根节点
                    if (null == treeData) {
                        // Builds the synthetic root "f9root" with parent "-1", marked expanded and
                        // tagged as root, and appends what fetch returns for it so the first
                        // response already holds the level below.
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
                    // 根据根节点装载当前节点下级
                    else {
                        // 查询用户
                        if (StringUtil.isNotBlank(node.getSearchCondition())) {
                            // A non-blank search condition gives a flat list of users matched by
                            // "name:" plus the text, each a leaf with parent "-1", whatever node
                            // the search started from.
                            List<FrameUser> listsearchUser = frameUserService9.listUserByOuGuid(null,
                                   null, null, "name:" + node.getSearchCondition(), false, true, false, 3);
                            for (int j = 0; j < listsearchUser.size(); j++) {
                                TreeNode node1 = new TreeNode();
                                node1.setId(listsearchUser.get(j).getUserGuid());
                                node1.setText(listsearchUser.get(j).getDisplayName());
                                node1.getColumns().put("nodetype", "user");
                                node1.setPid("-1");
                                node1.setLeaf(true);
                                nodelist.add(node1);
                            }
                        }
                        else {
                            // 取得当前node内的ouguid
                            String objectGuid = treeData.getObjectGuid();
                            //查询用户
                            List<FrameUser> dataUser = frameUserService9.listUserByOuGuid(objectGuid, null, null,
                                    null, false, true, false, 1);
                            // The list may include the OU being expanded, which is why the loop
                            // skips the entry whose guid equals objectGuid.
                            List<FrameOu> dataOu = frameOuService9.listOUByGuid(objectGuid, 1);
                            for (FrameOu frameOu : dataOu) {
                                if (frameOu.getOuguid().equals(objectGuid)) {
                                    continue;
                                }
                                TreeNode childnode = new TreeNode();
                                // A blank objectGuid means the children hang under the synthetic
                                // root.
                                childnode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                childnode.setId(frameOu.getOuguid());
                                childnode.setText(frameOu.getOuname());
                                int usercount = frameUserService9.getUserCountByOuGuid(frameOu.getOuguid(), null, null, null, false, true, false, 1);
                                // Leaf only when listing the child OU returns just one entry and
                                // it has no users. For example, an OU with nothing beneath it and
                                // 0 users is a leaf, while the same OU with 1 user stays
                                // expandable.
                                childnode.setLeaf(frameOuService9.listOUByGuid(frameOu.getOuguid(), 1).size() == 1 && usercount == 0);
                                childnode.getColumns().put("nodetype", "ou");
                                nodelist.add(childnode);
                            }
                            // 向当前OU下挂接用户
                            for (FrameUser user : dataUser) {
                                // Users follow the sub-OUs and are parented by their own OU guid.
                                TreeNode usernode = new TreeNode();
                                usernode.setId(user.getUserGuid());
                                usernode.setText(user.getDisplayName());
                                usernode.setPid(user.getOuGuid());
                                usernode.setLeaf(true);
                                usernode.getColumns().put("nodetype", "user");
                                nodelist.add(usernode);
                            }
                        }
                    }
                    return nodelist;
                }
                
                // Edits the tree's own selected list in place and returns it, so save later sees
                // every change.
                @Override
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    // 全选/全部取消
                    Object nodetype = treeNode.getColumns().get("nodetype");
                    if ("root".equals(nodetype)) {
                        // Root check or uncheck starts from an empty selection; a check then adds
                        // every user of every OU from listAllOu.
                        selectedItems.clear();
                        // 选中全部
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
                    // ou级别选择
                    else if ("ou".equals(nodetype)) {
                        // Gathers the users of every OU that listOUByGuid returns for the clicked
                        // OU before toggling them.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        List<FrameUser> userList = new ArrayList<FrameUser>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false, true, false, 1));
                        }
                        // 全取消
                        for (FrameUser user : userList) {
                            // Removes the first matching entry for each of those users, then
                            // re-adds all of them if checked. For example, with A already selected
                            // and OU users A and B, a check leaves exactly one A and one B.
                            for (int j = 0; j < selectedItems.size(); j++) {
                                if (user.getUserGuid().equals(selectedItems.get(j).getValue())) {
                                    selectedItems.remove(j);
                                    break;
                                }
                            }
                        }
                        // 全选
                        if (treeNode.isChecked()) {
                            for (FrameUser user : userList) {
                                selectedItems.add(new SelectItem(user.getUserGuid(), user.getDisplayName()));
                            }
                        }
                    }
                    // user级别选择
                    else if ("user".equals(nodetype)) {
                        // A single user is toggled the same way: its first entry is removed, then
                        // re-added with the name looked up if the node is checked.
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
        // Only on first load with an indicator guid: replaces the selection with the indicator's
        // current subscribers so they show as checked.
        if (!this.isPostback() && StringUtil.isNotBlank(normGuid)) {
            List<SelectItem> itemList = new ArrayList<SelectItem>();
            List<CockpitNormSubscribe> normSubscribeList = normSubscribeService.getAllSubscribeListByNormGuid(normGuid);
            for (CockpitNormSubscribe normSubscribe : normSubscribeList) {
                String subscriber = normSubscribe.getSubscriber();
                itemList.add(new SelectItem(subscriber, frameUserService9.getUserNameByUserGuid(subscriber)));
            }
            userTree.setSelectNode(itemList);
        }
        return userTree;
    }
    
}
