/*
 * Backs the page that sets who may use one API record, which is picked by the "guid" request
 * parameter. pageLoad finds the module name, URL and full path used for operation logs and keeps
 * them in view data across postbacks, then sends the record's public flag to the client. authorize
 * stops users who fail checkRight before the inherited rights setup runs. getUserTreeData builds a
 * lazily loaded tree of organisations and users, and its selected-node list holds the chosen
 * users. On first load that list is filled from the record's semicolon-joined user string, and
 * save joins it back into that string and stores it together with the public flag.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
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
 * 指标APi授权action类
 */
@RestController("cockpitapiinfoauthorizeaction")
@Scope("request")
public class CockpitApiInfoAuthorizeAction extends RightSetModel9
{
    /**
     * Each service is created with new when the action is built, and request scope builds the
     * action again for every request, so no service instance is shared between requests.
     */
    private CockpitApiInfoService cockpitApiInfoService = new CockpitApiInfoService();
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    public CockpitApiInfoAuthorizeAction() {

    }

    /**
     * Id of the API record being authorized. It stays empty until pageLoad or authorize reads the
     * "guid" parameter, and save works on whatever value it holds by then.
     */
    private String rowguid = "";
    private String moduleName;
    /**
     * Full module path from getFullUrl, or the fixed label. It is passed as the second argument of
     * insertOperateLog.
     */
    private String subsystem_type = "";
    private String moduleUrl = "";

    /**
     * Module lookup runs only on the first load. Postbacks restore the same three values from view
     * data, so the log labels stay the same for the whole page life.
     */
    public void pageLoad() {
        rowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // 将当前url作为日志的操作日志类型保存在页面变量中
            String url = getVisitUrl().split("\\?")[0];
            // The lookup key is the visited URL with everything after the first "?" removed. For
            // example, "/x/authorize?guid=1" becomes "/x/authorize".
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback when the URL is not registered as a module: fixed labels are used and
                // the raw URL path is kept.
                moduleName = "指标工厂-指标管理-API管理-授权";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-API管理-授权";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On a postback, the values are read back from view data instead of being looked up
            // again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // This runs on every load, postback or not, so the client always receives the record's
        // current isPublic value.
        CockpitApiInfo apiinfo = cockpitApiInfoService.getCockpitApiInfo(rowguid);
        addCallbackParam("isPublic", apiinfo.getIsPublic());
    }

    /**
     * 初始权限
     * 
     * @param cmd
     */
    @Override
    public String authorize(String cmd) {

        // The guid comes from getParameter here, not getRequestParameter. Only a non-blank guid is
        // checked, so a blank guid goes straight to the superclass.
        rowguid = getParameter("guid");
        if (StringUtil.isNotBlank(rowguid)
                && !cockpitApiInfoService.checkRight(rowguid, userSession.isAdmin(), userSession.getUserGuid())) {
            // Returns the refusal message in place of the inherited result, so the inherited setup
            // never runs for this user.
            return "此账号无修改权限";
        }
        return super.authorize(cmd);
    }

    /**
     * 保存用户授权数据
     * 
     * @param isPublic
     */
    public void save(String isPublic) {
        // 拼接所有选中用户
        StringBuilder userGuids = new StringBuilder();
        // Reads the tree's selection, so userTree must already exist from getUserTreeData. Values
        // are joined with ";", for example a, b, c gives "a;b;c", and an empty selection gives "".
        List<SelectItem> userList = userTree.getSelectNode();
        for (int i = 0; i < userList.size(); i++) {
            if (i > 0) {
                userGuids.append(";");
            }
            userGuids.append(userList.get(i).getValue().toString());
        }
        // A blank rowguid or a missing record skips both branches and ends with the "service
        // missing" message.
        if (StringUtil.isNotBlank(rowguid)) {
            CockpitApiInfo apiinfo = cockpitApiInfoService.getCockpitApiInfo(rowguid);
            if (apiinfo != null) {

                //公开情况下
                if ("true".equals(isPublic)) {
                    apiinfo.setIsPublic(isPublic);
                    cockpitApiInfoService.update(apiinfo);
                    insertOperateLog("修改", subsystem_type, "修改了API为公开状态", "cockpit_apiinfo", null, moduleName, moduleUrl);
                    addCallbackParam("msg", "设置公开成功，该接口服务完全公开，其他权限不予设置");
                    return;
                }
                else {
                    // Any other isPublic value, including null, stores that value and replaces the
                    // user list with the joined selection, even when that selection is empty.
                    apiinfo.setIsPublic(isPublic);
                    apiinfo.setAuthUserGuids(userGuids.toString());
                    cockpitApiInfoService.update(apiinfo);
                    // The log text includes the full joined guid string.
                    insertOperateLog("修改", subsystem_type, "修改了API授权，授权用户:" + userGuids, "cockpit_apiinfo", null,
                            moduleName, moduleUrl);
                    addCallbackParam("msg", "服务授权用户成功");
                    return;
                }
            }
        }

        addCallbackParam("msg", "该服务缺失");
    }

    /**
     * 用户授权树
     */
    private TreeModel userTree;

    /**
     * The TreeModel is built once per action instance. The selection seeding below runs on every
     * non-postback call, not only when the model is first built.
     */
    public TreeModel getUserTreeData() {
        if (userTree == null) {
            userTree = new TreeModel() {

                // A node that carries no tree data, as on the first request, produces a synthetic
                // root "f9root". fetch then calls itself with that root and appends the level
                // below it. For any other node it returns the node's child organisations first and
                // then the users who belong directly to that organisation.
                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    // 获得节点下的树状数据
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        node = new TreeNode();
                        node.setPid("-1");// 根节点
                        node.setId("f9root");
                        node.setText("所有部门");
                        node.setLeaf(true);
                        nodelist.add(node);
                        node.setExpanded(true);
                        // The "nodetype" column (root, ou or user) is what onLazyNodeSelect
                        // switches on.
                        node.getColumns().put("nodetype", "root");// 列，标识节点类型
                        // 根节点直接加载下级
                        nodelist.addAll(fetch(node));
                    }
                    else {
                        // 获得机构下的用户，不递归，是直属用户
                        String objectGuid = treeData.getObjectGuid();
                        // Only the users directly under objectGuid are fetched here, not users of
                        // deeper organisations.
                        List<FrameUser> userList = frameUserService9.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);
                        // 根据操作的组织机构找下级机构
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            // 排除多级返回本身
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode ou_node = new TreeNode();
                            // A blank objectGuid means the level under the synthetic root, so
                            // children get "f9root" as their parent.
                            ou_node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            ou_node.setId(ou.getOuguid());
                            ou_node.setText(ou.getOuname());
                            int usercount = frameUserService9.getUserCountByOuGuid(ou.getOuguid(), null, null, null,
                                    false, true, false, 1);
                            // An organisation is a leaf when its own listOUByGuid call returns a
                            // single entry, which the loop above treats as the organisation
                            // itself, and it has no users. This costs two extra queries for each
                            // child organisation.
                            ou_node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && usercount == 0 ? true
                                    : false);
                            ou_node.getColumns().put("nodetype", "ou");
                            nodelist.add(ou_node);
                        }
                        for (FrameUser user : userList) {
                            TreeNode user_node = new TreeNode();
                            user_node.setId(user.getUserGuid());
                            user_node.setText(user.getDisplayName());
                            // A user's parent id is taken from the user's own organisation guid,
                            // not from the node being expanded.
                            user_node.setPid(user.getOuGuid());
                            user_node.setLeaf(true);
                            user_node.getColumns().put("nodetype", "user");
                            nodelist.add(user_node);
                        }
                    }
                    return nodelist;
                }

                // Edits the tree's selected list in place and returns that same list.
                @Override
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {

                    List<SelectItem> selectedItems = userTree.getSelectNode();
                    Object nodetype = treeNode.getColumns().get("nodetype");
                    // 选择组织机构
                    // 如果选中单位 并且下级人员是未选中状态
                    // 全有全无效应，选中单位则获取所有下级人员入结果集，若人员中之前有人员被选，先删掉，再添加机构下的所有用户。
                    // 未选中单位，则不会添加下级权限集合
                    if ("root".equals(nodetype)) {
                        // Checking or unchecking the root first clears the whole selection. When
                        // the root is checked, the selection is rebuilt from the users of every
                        // organisation returned by listAllOu.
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
                        // Collects users from the organisations returned with mode 4, not just the
                        // direct users loaded with mode 1 in fetch.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 4);
                        List<FrameUser> userList = new ArrayList<>();
                        for (FrameOu ou : oulist) {
                            userList.addAll(frameUserService9.listUserByOuGuid(ou.getOuguid(), null, null, null, false,
                                    true, false, 1));
                        }
                        for (FrameUser user : userList) {
                            // For each collected user, only the first matching selected entry is
                            // removed. Re-adding afterwards therefore cannot create duplicates for
                            // an entry that appeared once. Example: with selection [u1, u2] and an
                            // organisation holding u2 and u3, checking gives [u1, u2, u3] and
                            // unchecking gives [u1].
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
                        // Same remove-then-add step for a single user, so checking a user who is
                        // already selected leaves one entry.
                        for (int j = 0; j < selectedItems.size(); j++) {
                            if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                selectedItems.remove(j);
                                break;
                            }
                        }
                        if (treeNode.isChecked()) {
                            // The display text is looked up again by guid, not taken from the node
                            // text.
                            selectedItems.add(new SelectItem(treeNode.getId(), frameUserService9
                                    .getUserNameByUserGuid(treeNode.getId())));
                        }
                        return selectedItems;
                    }
                    return selectedItems;
                }
            };
        }
        // Only the first load seeds the selection from the stored string, for example "a;b" gives
        // two items with their looked-up names. Postbacks keep the selection the tree already
        // holds.
        if (!isPostback()) {
            if (StringUtil.isNotBlank(rowguid)) {
                CockpitApiInfo apiinfo = cockpitApiInfoService.getCockpitApiInfo(rowguid);
                String userGuids = apiinfo.getAuthUserGuids();
                if (StringUtil.isNotBlank(userGuids)) {
                    String[] guidsStr = userGuids.split(";");
                    List<SelectItem> sItem = new ArrayList<SelectItem>();
                    for (String userguid : guidsStr) {
                        sItem.add(new SelectItem(userguid, frameUserService9.getUserNameByUserGuid(userguid)));
                    }
                    userTree.setSelectNode(sItem);
                }
            }
        }
        return userTree;
    }
}
