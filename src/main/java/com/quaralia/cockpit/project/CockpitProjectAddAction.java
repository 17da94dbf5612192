/*
 * Backs the page for adding or editing a project. pageLoad loads the project named by the
 * "projectguid" parameter or starts a new one, then fills in its creating OU and cockpit guid from
 * an OU or category context given by "type" and "guid". The module name, URL and subsystem path
 * are worked out on the first load and kept in view data across postbacks for save's operation
 * log. save inserts when the bean's rowguid is blank and updates otherwise. The norm grid and two
 * lazily built tree models (an OU tree and an OU-based norm-set tree) feed the page's pickers.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题管理新增页面对应的后台
 */
@RestController("cockpitprojectaddaction")
@Scope("request")
public class CockpitProjectAddAction extends BaseController
{
    private CockpitProjectService service = new CockpitProjectService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitColumnService columnService = new CockpitColumnService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    private CockpitNormSetService setService = new CockpitNormSetService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * Built on first call to getOuTreeModel and reused for the rest of the request.
     */
    private TreeModel ouTreeModel;

    /**
     * The project being edited. pageLoad sets it, the page binds into it through setDataBean, and
     * save and the norm grid read it.
     */
    private CockpitProject dataBean;

    /**
     * Context for insertOperateLog in save. Held in view data so that postbacks see the values
     * resolved on the first load.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    /**
     * When type is "ou", guid is an OU guid; when type is "cate", it is a project category guid.
     */
    private String guid = "";
    private String type = "";
    private String projectGuid = "";

    private DataGridModel<CockpitNorm> model;

    private TreeModel ouSetTreeModel;

    @Override
    public void pageLoad() {
        guid = this.getRequestParameter("guid");
        type = this.getRequestParameter("type");
        projectGuid = this.getRequestParameter("projectguid");
        this.addCallbackParam("createusername", userSession.getDisplayName());
        this.addCallbackParam("isadmin", userSession.isAdmin());
        // A non-blank projectguid means an existing project is being edited. If it cannot be
        // found, an empty bean takes its place so the setters below never meet null.
        if (StringUtil.isNotBlank(projectGuid)) {
            dataBean = service.getCockpitProject(projectGuid);
            if (dataBean == null) {
                dataBean = new CockpitProject();
            }
            this.addCallbackParam("bigscreenurl", dataBean.getScreen());
            FrameOu ou = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
            if (ou != null) {
                this.addCallbackParam("createouname", ou.getOuname());
            }
        }
        else {
            // For a new project the UUID goes only into view data, not onto the bean. The bean's
            // rowguid therefore stays blank, which is how save tells an insert from an update.
            // save copies the UUID in only at insert time.
            String rowguid = UUID.randomUUID().toString();
            this.addViewData("rowguid", rowguid);
            dataBean = new CockpitProject();
            dataBean.setOrderNum(0);
            dataBean.setIsPublic("2");
        }

        // Runs for existing projects too, so an "ou" context overrides the loaded creating OU.
        // Example: type=ou&guid=X sets createOu to X and cockpitguid to
        // columnService.getCockpitGuid(X, "1").
        if ("ou".equals(type)) {
            dataBean.setCreateOu(guid);
            FrameOu ou = frameOuService9.getOuByOuGuid(guid);
            if (ou != null) {
                this.addCallbackParam("createouname", ou.getOuname());
            }
            dataBean.setCockpitguid(columnService.getCockpitGuid(guid, "1"));
        }
        // Stores the category guid both on the bean and in view data. Only when the category
        // exists do its creating OU and the matching cockpit guid get copied over.
        if ("cate".equals(type)) {
            dataBean.setProjectCateGuid(guid);
            this.addViewData("projectcate", guid);
            CockpitProjectCate cate = cateService.find(guid);
            if (cate != null) {
                dataBean.setCreateOu(cate.getCreateOu());
                FrameOu ou = frameOuService9.getOuByOuGuid(cate.getCreateOu());
                if (ou != null) {
                    this.addCallbackParam("createouname", ou.getOuname());
                }
                dataBean.setCockpitguid(columnService.getCockpitGuid(cate.getCreateOu(), "1"));
            }
        }

        // The module is looked up by the visit URL without its query string. For example,
        // ".../add?guid=1" becomes ".../add". If no module matches, a fixed label is used and the
        // bare URL stands in for the module URL.
        if (!this.isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-移动端管理-版块管理-专题管理-新增专题";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-专题管理-新增专题";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postbacks the values are read back from view data rather than resolved again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * Chooses insert or update by whether the bean has a rowguid. Both paths run the same two
     * duplicate-name checks. The column check comes first, and the OU check runs only when the
     * column check does not fire; each check applies only when its guid is set. On insert the
     * checks get an empty third argument, and on update they get the project's own rowguid. Any
     * duplicate returns early with a message and nothing is written.
     */
    public void save(String screen) {
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            if (StringUtil.isNotBlank(dataBean.getColumnGuid())
                    && service.isExistName(dataBean.getColumnGuid(), dataBean.getProjectName(), "")) {
                this.addCallbackParam("msg", "同一主题下专题名称不能重复！");
                return;
            }
            else if (StringUtil.isNotBlank(dataBean.getCreateOu())
                    && service.isExistNameOuguid(dataBean.getCreateOu(), dataBean.getProjectName(), "")) {
                this.addCallbackParam("msg", "同一部门下专题名称不能重复！");
                return;
            }
            // Fields set only on insert: creator, time, the rowguid kept in view data by pageLoad,
            // project type "1", status "0" and source type. An update leaves them as they are.
            dataBean.setCreateUser(userSession.getUserGuid());
            dataBean.setCreateTime(new Date(System.currentTimeMillis()));
            dataBean.setRowguid(this.getViewData("rowguid"));
            dataBean.setScreen(screen);
            dataBean.setProjectType("1");
            dataBean.setStatus("0");
            dataBean.setSourceType(CockpitConstant.ProjectSourceTypeEnum.ZJ.getKey());

            // The API code follows the latest one through CockpitUtil.getNextApiCode, and starts
            // at "zt001" when there is none yet. An exception while deriving it aborts the save
            // with a failure message before anything is inserted.
            String apicode = service.getLatestApicode();
            try {
                if (StringUtil.isNotBlank(apicode)) {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                else {
                    apicode = "zt001";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                this.addCallbackParam("msg", "保存失败！");
                return;
            }
            dataBean.setApicode(apicode);
            // The belong OU is the base OU of the creating OU. It is left unset if the creating OU
            // cannot be found.
            FrameOu belongOu = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
            if (belongOu != null) {
                dataBean.setBelongOu(belongOu.getBaseOuguid());
            }

            service.insert(dataBean);
            this.insertOperateLog("增加", subsystem_type, "新增了专题，专题名称:" + dataBean.getProjectName(),
                    "cockpit_plate_column", null, moduleName, moduleUrl);
        }
        else {
            // Apart from the fields bound from the page, an update changes only the screen value.
            if (StringUtil.isNotBlank(dataBean.getColumnGuid()) && service.isExistName(dataBean.getColumnGuid(),
                    dataBean.getProjectName(), dataBean.getRowguid())) {
                this.addCallbackParam("msg", "同一主题下专题名称不能重复！");
                return;
            }
            else if (StringUtil.isNotBlank(dataBean.getCreateOu())
                    && service.isExistNameOuguid(dataBean.getCreateOu(), dataBean.getProjectName(),
                            dataBean.getRowguid())) {
                this.addCallbackParam("msg", "同一部门下专题名称不能重复！");
                return;
            }
            dataBean.setScreen(screen);
            service.update(dataBean);
            this.insertOperateLog("修改", subsystem_type, "修改了专题，专题名称:" + dataBean.getProjectName(),
                    "cockpit_plate_column", null, moduleName, moduleUrl);
        }
        // Reached only when no duplicate check or API code failure returned early.
        this.addCallbackParam("msg", "保存成功！");
    }

    /**
     * Each page request reloads every norm for the project's normGuid, decorates them and then
     * pages in memory. Example: with 25 norms, first=20 and pageSize=10 return subList(20, 25).
     * With first=30 the Math.min bounds give subList(25, 25), an empty page, instead of an index
     * error.
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>()
            {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNorm> list = cockpitNormService
                            .listNormByGuid(CockpitProjectAddAction.this.dataBean.getNormGuid());
                    for (CockpitNorm norm : list) {
                        // Every row is labelled with the same fixed source text. Status "1" maps
                        // to the enabled label and anything else to the disabled one. The type
                        // label is added only when a type is present.
                        norm.put("source", "自建");
                        norm.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText",
                                    CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                        }
                    }
                    int count = list.size();
                    this.setRowCount(count);
                    return list.subList(Math.min(first, count), Math.min(first + pageSize, count));
                }
            };
        }
        return model;
    }

    /**
     * The OU is resolved from request parameters on every fetch, not from dataBean. "ou" uses guid
     * directly, "cate" uses the category's creating OU, and otherwise the creating OU of the
     * project named by projectguid is used. Only the root request (treeData null) builds nodes,
     * and it emits the whole tree at once, so later expansions return an empty list.
     */
    public TreeModel getOuSetTreeModel() {
        if (ouSetTreeModel == null) {
            ouSetTreeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String ouguid = "";
                    String treetype = CockpitProjectAddAction.this.getRequestParameter("type");
                    String treeid = CockpitProjectAddAction.this.getRequestParameter("guid");
                    if ("ou".equals(treetype)) {
                        ouguid = treeid;
                    }
                    else if ("cate".equals(treetype)) {
                        CockpitProjectCate cate = cateService.find(treeid);
                        if (cate != null) {
                            ouguid = cate.getCreateOu();
                        }
                    }
                    if (StringUtil.isBlank(ouguid)
                            && StringUtil.isNotBlank(CockpitProjectAddAction.this.getRequestParameter("projectguid"))) {
                        String projectguid = CockpitProjectAddAction.this.getRequestParameter("projectguid");
                        CockpitProject project = service.getCockpitProject(projectguid);
                        if (project != null) {
                            ouguid = project.getCreateOu();
                        }
                    }
                    // An OU with a base OU is swapped for that base OU. The OUs returned by
                    // listOUByGuid(ouguid, 4) then have their guids joined with "','". For
                    // example, A, B and C become "A','B','C", which is passed to
                    // getNormSetTreeListByOuGuids.
                    if (treeData == null && StringUtil.isNotBlank(ouguid)) {
                        FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                        if (frameOu != null && StringUtil.isNotBlank(frameOu.getBaseOuguid())) {
                            ouguid = frameOu.getBaseOuguid();
                            frameOu = frameOuService9.getOuByOuGuid(frameOu.getBaseOuguid());
                        }
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(ouguid, 4);
                        String ouguids = "";
                        for (FrameOu ou : oulist) {
                            if (StringUtil.isBlank(ouguids)) {
                                ouguids += ou.getOuguid();
                            }
                            else {
                                ouguids += "','" + ou.getOuguid();
                            }
                        }
                        // If the OU cannot be found, a single placeholder root carrying a message
                        // is returned and no norm sets are listed.
                        if (frameOu == null) {
                            TreeNode root = new TreeNode();
                            root.setText("该专题所属部门不存在，请联系管理员");
                            root.setId(ouguid);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.add(root);
                            return list;
                        }

                        // The root's id is the resolved (possibly base) OU guid, and the top-level
                        // norm sets use it as their parent id.
                        TreeNode root = new TreeNode();
                        root.setText(frameOu.getOuname());
                        root.setId(ouguid);
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.add(root);

                        //添加指标集(基于组织模式)
                        List<CockpitNormSet> setlist = setService.getNormSetTreeListByOuGuids(ouguids);
                        // Each top-level set is marked leaf when it has no child sets. Non-leaf
                        // sets are expanded in full through getNormSet, so the list holds the
                        // subtree flattened, linked by parent ids.
                        for (CockpitNormSet set : setlist) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(set.getRowguid());
                            node2.setText(set.getNormSetname());
                            node2.setPid(ouguid);
                            List<CockpitNormSet> plist = setService.getNormSetTreeList("", set.getRowguid());
                            boolean leaf = plist.size() == 0;
                            node2.setLeaf(leaf);
                            node2.getColumns().put("isOU", "false");
                            list.add(node2);
                            if (!leaf) {
                                getNormSet(set.getRowguid(), list);
                            }
                        }
                    }
                    return list;
                }
            };
        }
        return ouSetTreeModel;
    }

    /**
     * Appends the children of normSetGuid depth-first in pre-order, each with its parent id. It
     * recurses into any child that has children of its own, so descendants follow their parent in
     * the list. Recursion stops at sets with no children.
     */
    private void getNormSet(String normSetGuid, List<TreeNode> list) {
        List<CockpitNormSet> setlist = setService.getNormSetTreeList("", normSetGuid);
        for (CockpitNormSet set : setlist) {
            TreeNode node2 = new TreeNode();
            node2.setId(set.getRowguid());
            node2.setText(set.getNormSetname());
            node2.setPid(normSetGuid);
            List<CockpitNormSet> plist = setService.getNormSetTreeList("", set.getRowguid());
            boolean leaf = plist.size() == 0;
            node2.setLeaf(leaf);
            node2.getColumns().put("isOU", "false");
            list.add(node2);
            if (!leaf) {
                getNormSet(set.getRowguid(), list);
            }
        }
    }

    /**
     * On the root request a synthetic "all departments" node with id "f9root" is created, and
     * fetch is called again with it so the first level arrives in the same response. Later calls
     * expand one OU at a time.
     */
    public TreeModel getOuTreeModel() {
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    // 树根结点
                    if (treeData == null) {
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        rootNode.setId("f9root");
                        rootNode.setPid("-1");
                        rootNode.setCkr(false);
                        list.add(rootNode);
                        rootNode.setExpanded(true);
                        list.addAll(fetch(rootNode));
                    } // 树部门结点
                    else {

                        // Every OU is loaded and filtered on each expansion. The children are OUs
                        // whose parent equals objectGuid, or, when objectGuid is blank, OUs with a
                        // blank parent; those top-level nodes hang under "f9root". A node is a
                        // leaf unless some OU names it as parent. Example: A has no parent and B's
                        // parent is A. A blank objectGuid yields A as a non-leaf, and objectGuid A
                        // yields B as a leaf.
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        // 筛选当前部门的下级部门
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                if ((StringUtils.isBlank(objectGuid) && StringUtils.isBlank(fo.getParentOuguid()))
                                        || StringUtils.equals(objectGuid, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    node.setLeaf(true);
                                    for (FrameOu frameOu : frameOus) {
                                        if (StringUtils.equals(fo.getOuguid(), frameOu.getParentOuguid())) {
                                            node.setLeaf(false);
                                            break;
                                        }
                                    }
                                    list.add(node);
                                }
                            }
                        }

                    }
                    return list;
                }
            };
        }
        return ouTreeModel;
    }

    /**
     * Creates an empty bean on demand so page binding never gets null.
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
}
