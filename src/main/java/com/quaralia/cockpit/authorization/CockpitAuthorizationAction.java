/*
 * Backs a page that grants users access to a cockpit's project categories and projects, storing
 * each grant as a CockpitAuthorization row with auth type "cate" or "project" and writing an
 * operate log for the additions. pageLoad resolves the calling module once and keeps its name, url
 * and full url in view data, so postbacks and the logs can reuse them. getTreeModel delivers a
 * cockpit's whole category and project tree in one fetch, with optional name filtering.
 * getTreeModel2 supplies a multi-check user tree that initTree preselects, and save and saveUser
 * read the users checked there, so getTreeModel2 must run earlier in the same request.
 */
package com.quaralia.cockpit.authorization;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.EpointTreeHandler9;
import com.quaralia.basic.faces.tree.LazyTreeModal9;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitAuthorization;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitAuthService;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each request a fresh instance, so the cached tree models, rootTrees and the
 * checked users last for one request only.
 */
@RestController("cockpitauthorizationaction")
@Scope("request")
public class CockpitAuthorizationAction extends BaseController
{

    // 项目
    private CockpitProjectService service = new CockpitProjectService();
    private CockpitAuthService authService = new CockpitAuthService();
    private CockpitColumnService columnService = new CockpitColumnService();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private FrameUserService9 userService = new FrameUserService9();
    // 专题分类
    private CockpitProjectCateService cateservice = new CockpitProjectCateService();
    private CockpitProjectService pservice = new CockpitProjectService();

    /**
     * 是否是管理员
     */
    private boolean isAdmin = false;

    /**
     * 功能模块名称
     */
    private String moduleName;
    /**
     * Full url of the module from getFullUrl, empty until pageLoad finds a module; passed as the
     * subsystem argument of every operate log.
     */
    private String subsystem_type = "";
    /**
     * 功能模块的url
     */
    private String moduleUrl = "";
    /**
     * 模块service
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * Built on the first call to getTreeModel and reused for the rest of the request.
     */
    private TreeModel treeModel;

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Only the part before the first '?' is used for the module lookup, e.g.
            // "a/b.html?x=1" becomes "a/b.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // With no matching module the fields keep their defaults (moduleName null, the others
            // empty), and those are what goes into view data.
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks restore the values saved on first load instead of looking the module up
            // again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // When a userguid is given, the caller receives that user's project grants and display
        // name as callback params.
        String userguid = getRequestParameter("userguid");
        if (StringUtil.isNotBlank(userguid)) {
            String projectguids = authService.getProjectsByUserGuid(userguid, "project");
            addCallbackParam("projectguids", projectguids);
            String username = userService.getUserNameByUserGuid(userguid);
            addCallbackParam("username", username);
        }
        String contentType = getRequestParameter("contenttype");
        String contentId = getRequestParameter("contentid");
        if (StringUtil.isNotBlank(contentType) && StringUtil.isNotBlank(contentId)) {
        }
    }

    /**
     * 获取树模型
     * 
     * @return
     */
    @SuppressWarnings("serial")
    public TreeModel getTreeModel() {
        // fetch returns every node at once, linked by pid, rather than one level per expansion.
        if (treeModel == null) {
            treeModel = new TreeModel()
            {
                /**
                 * 懒加载树只是重写了fetch方法，fetch方法的功能就是根据父节点去获取子节点数据，返回List数据
                 */
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // 父节点为空时加载整棵树，有搜索条件时按条件加载整棵树
                    if (treeNode == null) {
                        String cockpitguid = getRequestParameter("cockpitguid");
                        Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
                        list.addAll(getProjectTreeByCockpitguid(cockpitguid, null));
                        // 整棵树一次加载，需要手动添加树根节点
                        TreeNode node = new TreeNode();
                        node.setId(cockpitguid);
                        node.setText(cockpit.getCockpitName());
                        node.getColumns().put("type", "cockpit");
                        node.setIconCls("modicon-75");
                        // Pid "-1" makes the cockpit node the top; getProjectTreeByCockpitguid
                        // rewrites top-level categories' parent to the cockpitguid so they hang
                        // below it.
                        node.setPid("-1");
                        node.setTextCls("cockpit");
                        node.setLeaf(false);
                        node.setExpanded(true);
                        list.add(node);
                    }
                    else {
                        // Expanding a node without a search returns an empty list, because the
                        // first fetch already delivered every node; a search rebuilds the whole
                        // filtered tree the same way.
                        if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                            String cockpitguid = getRequestParameter("cockpitguid");
                            Cockpit cockpit = columnService.getCockpitByRowguid(cockpitguid);
                            list.addAll(getProjectTreeByCockpitguid(cockpitguid, treeNode.getSearchCondition()));
                            // 整棵树一次加载，需要手动添加树根节点
                            TreeNode node = new TreeNode();
                            node.setId(cockpitguid);
                            node.setText(cockpit.getCockpitName());
                            node.getColumns().put("type", "cockpit");
                            node.setIconCls("modicon-75");
                            node.setPid("-1");
                            node.setTextCls("cockpit");
                            node.setLeaf(false);
                            node.setExpanded(true);
                            list.add(node);
                        }
                    }

                    return list;
                }
            };
        }
        return treeModel;
    }

    private List<CockpitProjectCate> rootTrees = new ArrayList<>();

    /**
     * Returns a flat list of category and project nodes for one cockpit. A blank searchCondition
     * keeps everything; otherwise matching nodes are kept, then parent categories are added back
     * and unused parents pruned.
     */
    public List<TreeNode> getProjectTreeByCockpitguid(String cockpitguid, String searchCondition) {
        CockpitProjectCate dataBean = new CockpitProjectCate();
        dataBean.setCockpitguid(cockpitguid);
        List<TreeNode> returnlist = new ArrayList<TreeNode>();
        List<String> returnGuid = new ArrayList<String>();
        List<CockpitProjectCate> list = cateservice.listAll(0, -1, dataBean);
        for (CockpitProjectCate tree : list) {
            // Categories with a blank parent are the top level; each seeds a depth-first walk
            // through deal.
            if (StringUtil.isBlank(tree.getPcateguid())) {
                // Only these top-level rows get isleaf "true", and their parent is rewritten to
                // the cockpitguid so their node's pid points at the cockpit root node.
                tree.setPcateguid(cockpitguid);
                tree.set("isleaf", "true");
                rootTrees.add(tree);
                deal(tree, list);
            }
        }
        List<TreeNode> catenodes = new ArrayList<TreeNode>();
        for (CockpitProjectCate r : rootTrees) {
            TreeNode fnode = new TreeNode();
            catenodes.add(fnode);
            fnode.setId(r.getRowguid());
            fnode.setPid(r.getPcateguid());
            fnode.setText(r.getProjectCateName());
            fnode.getColumns().put("type", "cate");
            fnode.setIconCls("modicon-138");
            fnode.setTextCls("cate");
            // Records r's parent guid when that parent is itself a category, once per child, so a
            // category with two child categories appears twice in returnGuid; top-level categories
            // add nothing because their parent is the cockpitguid.
            for (CockpitProjectCate projectCate : rootTrees) {
                if (r.getPcateguid().equals(projectCate.getRowguid())) {
                    returnGuid.add(projectCate.getRowguid());
                }
            }
            // Set when the category name or one of its project names contains the search text;
            // together with leaf status it decides whether the category is kept in a search.
            boolean flage = false;
            if (StringUtil.isNotBlank(searchCondition)) {
                // 分类名称包含搜索条件
                if (r.getProjectCateName().contains(searchCondition)) {
                    flage = true;
                }
            }
            fnode.setLeaf(false);
            // Top-level categories are leaves here, and any category with projects becomes a leaf
            // below; in a search a leaf category is always kept.
            if (StringUtil.isNotBlank(r.getStr("isleaf")) && "true".equals(r.getStr("isleaf"))) {
                fnode.setLeaf(true);
            }
            // Only projects returned for this category are shown. With a search, only those whose
            // name contains the text are added, and each match also keeps the category.
            List<CockpitProject> plist = pservice.getAuthedProjectByCateGuid(r.getRowguid(), "");
            if (!plist.isEmpty() && plist.size() > 0) {
                fnode.setLeaf(true);
                for (CockpitProject p : plist) {
                    TreeNode pnode = new TreeNode();
                    pnode.setId(p.getRowguid());
                    pnode.setPid(p.getProjectCateGuid());
                    pnode.setText(p.getProjectName());
                    pnode.getColumns().put("type", "project");
                    pnode.setIconCls("modicon-22");
                    pnode.setTextCls("project");
                    pnode.setLeaf(true);
                    if (StringUtil.isNotBlank(searchCondition)) {
                        if (StringUtil.isNotBlank(p.getProjectName())
                                && p.getProjectName().contains(searchCondition)) {
                            flage = true;
                            returnlist.add(pnode);
                        }
                    }
                    else {
                        returnlist.add(pnode);
                    }
                }
            }
            // Example: searching "road" keeps category "Traffic" if it is a leaf or its name or a
            // project name contains "road"; otherwise the passes below may still add it back.
            if (StringUtil.isNotBlank(searchCondition)) {
                if (flage || fnode.getIsLeaf()) {
                    returnlist.add(fnode);
                }
            }
            else {
                returnlist.add(fnode);
            }
        }
        if (StringUtil.isNotBlank(searchCondition)) {
            // A category left out above is added back when a kept node names it as parent. Walking
            // backwards reaches every category after all of its descendants.
            for (int i = catenodes.size() - 1; i >= 0; i--) {
                TreeNode cnode = catenodes.get(i);
                if (returnlist.contains(cnode)) {
                    continue;
                }
                boolean needed = false;
                for (TreeNode node : returnlist) {
                    if (cnode.getId().equals(node.getPid())) {
                        needed = true;
                        break;
                    }
                }
                // A category added here can in turn make its own parent needed, and that parent
                // comes earlier in catenodes, so the backward walk still reaches it.
                if (needed) {
                    returnlist.add(cnode);
                }
            }
            // During a search, a parent category is dropped when no node in returnlist names it as
            // parent. The check runs once all categories have been gathered.
            for (String guid : returnGuid) {
                boolean flg = true;
                for (TreeNode node : returnlist) {
                    if (guid.equals(node.getPid())) {
                        flg = false;
                        break;
                    }
                }
                if (flg) {
                    // Removes every node whose id is this guid, that is, the parent category's own
                    // node.
                    Iterator<TreeNode> it = returnlist.iterator();
                    while (it.hasNext()) {
                        if (guid.equals(it.next().getId())) {
                            it.remove();
                        }
                    }
                }
            }
        }
        return returnlist;
    }

    /**
     * Appends every category whose parent is node, each followed at once by its own descendants,
     * so rootTrees ends up in pre-order. A category whose parent guid matches no reached category
     * is never added and so gets no node.
     */
    public void deal(CockpitProjectCate node, List<CockpitProjectCate> listcate) {
        for (CockpitProjectCate t : listcate) {
            if (StringUtil.isNotBlank(t.getPcateguid()) && t.getPcateguid().equals(node.getRowguid())) {
                rootTrees.add(t);
                deal(t, listcate);
            }
        }
    }

    /**
     * 左边树区域
     */
    private LazyTreeModal9 userTreeModel = null;

    /**
     * 获取左侧部门树
     * 
     * @return
     */

    public LazyTreeModal9 getTreeModel2() {
        if (userTreeModel == null) {
            // Built once per request; the id and type request params decide which users start out
            // checked.
            userTreeModel = new LazyTreeModal9(new EpointTreeHandler9(3));
            userTreeModel.setRootName("所有部门");
            // "checkmulti" lets several users be checked; save and saveUser read them back through
            // getSelectNode.
            userTreeModel.setTreeType("checkmulti");
            String id = getRequestParameter("id");
            String type = getRequestParameter("type");
            this.initTree(id, type);
        }

        return userTreeModel;
    }

    /**
     * Adds grants for the checked users on each comma-separated category guid and project guid.
     * Existing grants are never removed here, and an error callback is returned when both lists
     * are blank.
     */
    public void save(String categuids, String pguids) {
        if (StringUtil.isBlank(categuids) && StringUtil.isBlank(pguids)) {
            this.addCallbackParam("error", "请至少选择一个专题或专题分类");
            return;
        }
        // A blank list becomes an empty array, so only the other list is processed; e.g. categuids
        // "a,b" with two checked users gives up to four "cate" rows.
        String[] categuidArray = StringUtil.isBlank(categuids) ? new String[0] : categuids.split(",");
        List<SelectItem> userList = userTreeModel.getSelectNode();
        // One timestamp shared by every row written in this call.
        Date now = new Date();
        for (int i = 0; i < categuidArray.length; i++) {
            for (SelectItem user : userList) {
                // Pairs that isAuthed reports as already granted are skipped, so repeating a save
                // adds no new rows for them.
                if (authService.isAuthed(user.getValue().toString(), categuidArray[i])) {
                    continue;
                }
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                auth.setAuthGuid(categuidArray[i]);
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("cate");
                // The creator is the user of the current session, not the user being granted.
                auth.setCreateUser(userSession.getUserGuid());
                authService.auth(auth);

                // One log entry per inserted row, tagged with the module data from pageLoad.
                this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null,
                        moduleName, moduleUrl);
            }
        }
        String[] guidArray = StringUtil.isBlank(pguids) ? new String[0] : pguids.split(",");
        for (int i = 0; i < guidArray.length; i++) {
            for (SelectItem user : userList) {
                if (authService.isAuthed(user.getValue().toString(), guidArray[i])) {
                    continue;
                }
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                auth.setAuthGuid(guidArray[i]);
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("project");
                auth.setCreateUser(userSession.getUserGuid());
                authService.auth(auth);

                this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null,
                        moduleName, moduleUrl);
            }
        }

    }

    /**
     * 选人页面保存
     * 
     * @param categuids
     * @param pguids
     */
    public void saveContent(String categuids, String pguids) {
        // Replaces one user's grants. The user comes from the userguid request param rather than
        // the user tree, and a blank one ends the call with no callback.
        String userguid = this.getRequestParameter("userguid");
        if (StringUtil.isBlank(userguid)) {
            return;
        }
        // 删除之前的授权，重新授权
        authService.deleteProjectAuthByUserguid(userguid, this.getRequestParameter("cockpitguid"));
        String[] categuidArray = StringUtil.isBlank(categuids) ? new String[0] : categuids.split(",");
        Date now = new Date();
        for (int i = 0; i < categuidArray.length; i++) {
            CockpitAuthorization auth = new CockpitAuthorization();
            auth.setRowguid(UUID.randomUUID().toString());
            auth.setAuthGuid(categuidArray[i]);
            auth.setUserguid(userguid);
            auth.setAuthTime(now);
            auth.setAuthType("cate");
            auth.setCreateUser(userSession.getUserGuid());
            authService.auth(auth);

            this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null,
                    moduleName, moduleUrl);
        }
        // Project guids follow the same pattern as categories, with auth type "project".
        String[] guidArray = StringUtil.isBlank(pguids) ? new String[0] : pguids.split(",");
        for (int i = 0; i < guidArray.length; i++) {
            CockpitAuthorization auth = new CockpitAuthorization();
            auth.setRowguid(UUID.randomUUID().toString());
            auth.setAuthGuid(guidArray[i]);
            auth.setUserguid(userguid);
            auth.setAuthTime(now);
            auth.setAuthType("project");
            auth.setCreateUser(userSession.getUserGuid());
            authService.auth(auth);

            this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null,
                    moduleName, moduleUrl);
        }

    }

    /**
     * 初始化参与部门树区域
     * 
     * @param id
     * @param type
     */
    public void initTree(String id, String type) {
        // A blank id or type leaves userTreeModel with no preselected users.
        if (StringUtil.isBlank(id) || StringUtil.isBlank(type)) {
            return;
        }

        CockpitProject dataBean = getDataBean(id, type);

        // Projects matched by the filter; the users granted on them become the preselection.
        List<CockpitProject> projectList = service.listAll(0, 0, dataBean);
        List<CockpitAuthorization> authList = authService.getUserguidsByProjects(0, -1, projectList);
        // Only the "cate" type sets projectCateGuid, and then the users granted on the category
        // itself replace those found through its projects.
        if (StringUtil.isNotBlank(dataBean.getProjectCateGuid())) {
            authList = authService.getUserguidsByCateguid(0, -1, dataBean.getProjectCateGuid());
        }
        List<SelectItem> list = new ArrayList<SelectItem>();
        for (CockpitAuthorization auth : authList) {
            // Value is the user guid and text the user name; the save methods read getValue back
            // as the user guid.
            list.add(new SelectItem(auth.getUserguid(), userService.getUserNameByUserGuid(auth.getUserguid())));
        }
        userTreeModel.setSelectNode(list);
    }

    /**
     * 返回配置查询条件
     * 
     */
    private CockpitProject getDataBean(String id, String type) {
        // Maps type to the one filter field it sets; an unrecognized type returns a bean with no
        // field set.
        CockpitProject dataBean = new CockpitProject();
        if ("cockpit".equals(type)) {// 驾驶舱
            dataBean.setCockpitguid(id);
        }
        else if ("column".equals(type)) {// 栏目

            dataBean.setColumnGuid(id);

        }
        else if ("cate".equals(type)) {// 专题分类

            dataBean.setProjectCateGuid(id);
        }
        else if ("project".equals(type)) {// 专题

            dataBean.setRowguid(id);
        }
        return dataBean;

    }

    /**
     * Makes the checked users the only holders of the grants for the node named by the id and type
     * params. A blank id or an unknown type returns with nothing changed; an empty selection
     * removes the matched grants.
     */
    public void saveUser() {
        String id = this.getRequestParameter("id");
        String type = this.getRequestParameter("type");
        if (StringUtil.isBlank(id) || !Arrays.asList("cockpit", "column", "cate", "project").contains(type)) {
            return;
        }
        List<SelectItem> userList = userTreeModel.getSelectNode();
        Date now = new Date();
        CockpitProject dataBean = getDataBean(id, type);
        // For a category, the checked users take the place of the category's earlier rows: each
        // gets one category row, and a user no longer checked loses it.
        if ("cate".equals(type)) {
            authService.deleteProjectAuthByAuthguid(id);
            for (SelectItem user : userList) {
                if (authService.isAuthed(user.getValue().toString(), id)) {
                    continue;
                }
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                auth.setAuthGuid(id);
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("cate");
                auth.setCreateUser(userSession.getUserGuid());
                authService.auth(auth);
            }
            // Every project of the category then gets a fresh "project" row for each checked user,
            // after its old project rows are deleted.
            CockpitProject p = new CockpitProject();
            p.setProjectCateGuid(id);
            List<CockpitProject> projectList = service.listAll(0, 0, p);
            // 删除专题分类下专题权限
            authService.deleteProjectAuthByProjectList(projectList);
            for (CockpitProject project : projectList) {
                for (SelectItem user : userList) {
                    CockpitAuthorization auth = new CockpitAuthorization();
                    auth.setRowguid(UUID.randomUUID().toString());
                    // 这里为专题guid
                    auth.setAuthGuid(project.getRowguid());
                    auth.setUserguid(user.getValue().toString());
                    auth.setAuthTime(now);
                    auth.setAuthType("project");
                    auth.setCreateUser(userSession.getUserGuid());
                    authService.auth(auth);

                    this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization",
                            null, moduleName, moduleUrl);
                }
            }
        }

        // Runs for every type, including "cate", where dataBean carries the category guid and so
        // matches the projects handled just above. For "cockpit" and "column" no category row is
        // touched.
        List<CockpitProject> projectList = service.listAll(0, 0, dataBean);
        // 删除查询到的专题权限
        authService.deleteProjectAuthByProjectList(projectList);
        for (CockpitProject project : projectList) {
            for (SelectItem user : userList) {
                CockpitAuthorization auth = new CockpitAuthorization();
                auth.setRowguid(UUID.randomUUID().toString());
                // 这里为专题guid
                auth.setAuthGuid(project.getRowguid());
                auth.setUserguid(user.getValue().toString());
                auth.setAuthTime(now);
                auth.setAuthType("project");
                auth.setCreateUser(userSession.getUserGuid());
                authService.auth(auth);

                this.insertOperateLog("增加", subsystem_type, "新增授权:" + auth.getRowguid(), "CockpitAuthorization", null,
                        moduleName, moduleUrl);
            }
        }

    }

}
