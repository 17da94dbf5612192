/*
 * Backs the add and edit page of a project category (专题分类) inside one cockpit. pageLoad loads the
 * category named by the guid parameter or prepares a new one, and puts the rowguids of its bound
 * projects into the projectguid extra field as a comma-separated list. save writes the category
 * and then rebinds projects from that list. The category tree, the tree of selectable projects and
 * the grid of bound projects are built lazily by fetch callbacks. These callbacks read the guid,
 * cockpitguid and dataBean that pageLoad sets. Module name and URL for operation logs are found on
 * first load and kept in view data across postbacks.
 */
package com.quaralia.cockpit.projectcate;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题分类信息增加页面对应的后台
 */
@RestController("cockpitprojectcateaddaction")
@Scope("request")
public class CockpitProjectCateAddAction extends BaseController
{

    private CockpitProjectCateService service = new CockpitProjectCateService();
    private CockpitProjectService pservice = new CockpitProjectService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameOuService9 ouservice = new FrameOuService9();
    /**
     * The category being edited. Besides its columns, it carries the projectguid extra field that
     * links pageLoad, save and the grid.
     */
    private CockpitProjectCate dataBean;
    private TreeModel treeModel;
    private TreeModel projectTreeModel;
    private String moduleName;
    /**
     * Operation-log context. It is filled by pageLoad from the module registered for the page URL.
     */
    private String subsystem_type = "";
    private String moduleUrl = "";
    /**
     * Request parameters read in pageLoad. guid selects the category to edit. cockpitguid and type
     * are stamped on a new category, and cockpitguid also limits both trees to one cockpit.
     */
    private String guid = "";
    private String cockpitguid = "";
    private String type = "";
    private DataGridModel<CockpitProject> model;

    @Override
    public void pageLoad() {
        guid = getRequestParameter("guid");
        cockpitguid = getRequestParameter("cockpitguid");
        type = getRequestParameter("type");
        dataBean = service.find(guid);
        // When no category is found, a new one starts with order 0 and status "0", the 不启用
        // (disabled) option in getStatusList.
        if (dataBean == null) {
            dataBean = new CockpitProjectCate();
            dataBean.setOrderNum(0);
            dataBean.setStatus("0");
        }
        else {
            // For an existing category the bound projects are joined as "g1,g2," and the trailing
            // comma is cut, giving "g1,g2". With no bound projects, projectguid stays unset.
            List<CockpitProject> plist = pservice.getAuthedProjectByCateGuid(dataBean.getRowguid(), "");
            StringBuilder pguid = new StringBuilder();
            for (CockpitProject p : plist) {
                pguid.append(p.getRowguid() + ",");
            }
            if (StringUtil.isNotBlank(pguid.toString())) {
                dataBean.set("projectguid", pguid.toString().substring(0, pguid.toString().length() - 1));
            }
        }
        if (!isPostback()) {
            // The module lookup uses the URL without its query string. When no module matches,
            // fixed Chinese labels and the bare URL are used. On postback the values saved in view
            // data are reused instead of querying again.
            String url = getVisitUrl().split("\\?")[0];

            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-大屏管理-移动驾驶舱管理-新增专题分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-大屏管理-移动驾驶舱管理-新增专题分类";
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
    }

    /**
     * 保存
     */
    public void save(String screen) {
        // A blank rowguid marks a new category. The new rowguid, creator, OU, creation time,
        // cockpit and type are set only on this insert path.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setCreateUser(userSession.getUserGuid());
            dataBean.setCreateOu(userSession.getOuGuid());
            dataBean.setCreateTime(new Date(System.currentTimeMillis()));
            dataBean.setCockpitguid(cockpitguid);
            dataBean.setType(type);

            //自动生成唯一标识apicode
            String apicode = service.getLatestApicode();
            // The next code is derived from the latest stored one, and "ztfl001" is used when none
            // exists. If derivation throws, nothing is saved.
            try {
                if (StringUtil.isNotBlank(apicode)) {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                else {
                    apicode = "ztfl001";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                addCallbackParam("msg", "保存失败！");
                return;
            }
            dataBean.setApicode(apicode);

            service.insert(dataBean);
            // Both branches write the operation log against cockpit_plate_column, using the module
            // context from pageLoad.
            insertOperateLog("增加", subsystem_type,
                    "新增了专题分类，专题分类名称:" + dataBean.getProjectCateName(), "cockpit_plate_column", null, moduleName,
                    moduleUrl);

        }
        else {
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type,
                    "修改了专题分类，专题分类名称:" + dataBean.getProjectCateName(), "cockpit_plate_column", null, moduleName,
                    moduleUrl);
        }

        //清空原有分类对应的专题相关信息
        List<CockpitProject> plist = pservice.getAuthedProjectByCateGuid(dataBean.getRowguid(), "");
        // Every project currently bound to the category is first unbound, with its category and
        // bind time cleared. Only the projects listed in projectguid are then bound again, so a
        // project removed from the list ends up with no category.
        if (!plist.isEmpty() && plist.size() > 0) {
            for (CockpitProject p : plist) {
                p.setProjectCateGuid("");
                p.setBindTime(null);
                pservice.update(p);
            }
        }

        //更新已选择的专题信息
        if (StringUtil.isNotBlank(dataBean.getStr("projectguid"))) {
            // Each listed rowguid is bound to this category and its cockpit and set to status "1".
            // Identifiers that match no project are skipped, and a repeated identifier just
            // updates the same project again.
            String proguid[] = dataBean.getStr("projectguid").split(",");
            for (String p : proguid) {
                CockpitProject project = pservice.getCockpitProject(p);
                if (project != null) {
                    project.setProjectCateGuid(dataBean.getRowguid());
                    project.setCockpitguid(dataBean.getCockpitguid());
                    project.setStatus("1");
                    pservice.update(project);
                }
            }
        }

        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 获取已绑定的专题列表
     */
    public DataGridModel<CockpitProject> getDataGridData() {
        // The grid is built once per request. Each fetch lists only the projects whose rowguids
        // are in projectguid, filtered by the guid category. With no projectguid the row count is
        // 0 and the list is empty.
        if (model == null) {
            model = new DataGridModel<CockpitProject>() {

                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitProject> list = new ArrayList<>();
                    int count = 0;
                    if (StringUtil.isNotBlank(dataBean.getStr("projectguid"))) {
                        list = pservice.getAuthedProjectByCateGuid(guid, "", dataBean.getStr("projectguid"));
                        count = pservice.countAuthedProjectByCateGuid(guid, "", dataBean.getStr("projectguid"));
                        // Rows are changed for display only and are not saved here. createOu
                        // becomes the OU name, a missing bind time shows the current time, and
                        // status codes 0, 1 and 2 become 待发布, 已发布 and 待审核. Any other code is left
                        // as it is.
                        for (CockpitProject p : list) {
                            FrameOu createOu = ouservice.getOuByOuGuid(p.getCreateOu());
                            if (createOu != null) {
                                p.setCreateOu(createOu.getOuname());
                            }
                            if (p.getBindTime() == null)
                                p.setBindTime(new Date());
                            if ("0".equals(p.getStr("status"))) {
                                p.set("status", "待发布");
                            }
                            else if ("1".equals(p.getStr("status"))) {
                                p.set("status", "已发布");
                            }
                            else if ("2".equals(p.getStr("status"))) {
                                p.set("status", "待审核");
                            }
                        }
                    }
                    setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    /**
     * 左侧树
     */
    public TreeModel getTreeModel()
    {
        if (treeModel == null) {
            treeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    // A null TreeData means the root is requested. A fixed f9root node is built,
                    // and fetch is called on it directly, so the first load returns the root
                    // together with its first level.
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();

                    // 如果为树根
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setText("专题分类");
                        root.setId("f9root");
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(fetch(root));
                    }
                    else {
                        //自定义树递归方法实现
                        String objectGuid = treeData.getObjectGuid();
                        //结果集
                        List<CockpitProjectCate> setlist = new ArrayList<>();

                        // Child categories are listed under the clicked category within this
                        // cockpit. A blank objectGuid puts the children under f9root.
                        setlist = service.getListByPcateguid(objectGuid, cockpitguid);
                        for (CockpitProjectCate set : setlist) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(set.getRowguid());
                            node2.setText(set.getProjectCateName());
                            // 设置pid
                            if (StringUtil.isNotBlank(objectGuid)) {
                                node2.setPid(objectGuid);
                            }
                            else {
                                node2.setPid("f9root");
                            }
                            // 设置是否为叶子节点
                            List<CockpitProjectCate> plist = service.getListByPcateguid(set.getRowguid(), cockpitguid);
                            if (plist.size() == 0) {
                                node2.setLeaf(true);
                            }
                            else {
                                node2.setLeaf(false);
                            }
                            node2.getColumns().put("isOU", "false");
                            list.add(node2);
                        }
                    }
                    return list;
                }
            };
        }
        return treeModel;
    }

    /**
     * 左侧可添加的专题树
     */
    public TreeModel getProjectTreeModel()
    {
        if (projectTreeModel == null) {
            projectTreeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    String ouguid = "";
                    // The root is labelled with the name of the OU that created the cockpit. When
                    // cockpitguid is blank or names no cockpit, ouguid stays empty.
                    if(StringUtil.isNotBlank(cockpitguid)){
                        Cockpit c = new CockpitService().getCockpitByRowguid(cockpitguid);
                        if(c!=null){
                            ouguid = c.getCreateOu();
                        }
                    }
                    // 如果为树根
                    if (treeData == null) {
                        FrameOu frameOu = ouservice.getOuByOuGuid(ouguid);
                        TreeNode root = new TreeNode();
                        root.setText(frameOu.getOuname());
                        root.setId(userSession.getOuGuid());
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(fetch(root));
                    }
                    else {
                        //自定义树递归方法实现
                        String objectGuid = treeData.getObjectGuid();
                        //结果集
                        List<CockpitProject> setlist = new ArrayList<>();
                        // The child level lists the projects already bound to the category being
                        // edited first. These are checked and checkable. After them come the
                        // cockpit OU's unbound projects from getUnbindProjectByOuguid. All are
                        // leaves under the clicked node.
                        setlist = pservice.getUnbindProjectByOuguid(0, -1, cockpitguid, new CockpitProject(), ouguid);
                        if(dataBean!=null){
                            List<CockpitProject> bindlist = pservice.getAuthedProjectByCateGuid(guid, "");
                            if(!bindlist.isEmpty() && bindlist.size()>0){
                                for(CockpitProject bind : bindlist){
                                    TreeNode node2 = new TreeNode();
                                    node2.setId(bind.getRowguid());
                                    node2.setText(bind.getProjectName());
                                    node2.setPid(objectGuid);
                                    node2.setLeaf(true);
                                    node2.setChecked(true);
                                    node2.setCkr(true);
                                    node2.getColumns().put("isOU", "false");
                                    list.add(node2);
                                }
                            }
                        }
                        for (CockpitProject set : setlist) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(set.getRowguid());
                            node2.setText(set.getProjectName());
                            node2.setPid(objectGuid);
                            node2.setLeaf(true);
                            node2.getColumns().put("isOU", "false");
                            list.add(node2);
                        }
                    }
                    return list;
                }
            };
        }
        return projectTreeModel;
    }

    /**
     * 状态下拉列表
     */
    public List<SelectItem> getStatusList()
    {
        // Codes match the status values used for categories; pageLoad gives a new category "0".
        List<SelectItem> result = new ArrayList<SelectItem>();
        result.add(new SelectItem("0", "不启用"));
        result.add(new SelectItem("1", "启用"));
        return result;
    }

    /**
     * Returns an empty category instead of null, so bindings work before pageLoad has set one.
     */
    public CockpitProjectCate getDataBean()
    {
        if (dataBean == null) {
            dataBean = new CockpitProjectCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProjectCate dataBean)
    {
        this.dataBean = dataBean;
    }

}
