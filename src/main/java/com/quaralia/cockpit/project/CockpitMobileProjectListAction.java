/*
 * Runs the request-scoped page for projects of type "2": a side tree of departments and project
 * categories, a paged project grid filtered by the chosen unit, and actions that delete, enable or
 * disable projects and renumber mobile plate API codes. pageLoad resolves the module on first load
 * and restores it from view data on postbacks, and it sets the project type on dataBean before the
 * grid fetch reads it. For non-admin users the tree's fetch writes ouguid, and fetchData uses
 * ouguid and dataBean as its query filter. The batch actions read their selected keys from the
 * same grid model that getDataGridData caches.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobileprojectlistaction")
@Scope("request")
public class CockpitMobileProjectListAction extends CockpitBaseAction
{
    /**
     * Each service is built with new rather than injected. With request scope, each request gets a
     * fresh action and fresh service objects.
     */
    private CockpitProjectService service = new CockpitProjectService();

    private CockpitColumnService columnService = new CockpitColumnService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitNormSetService cockpitNormSetService = new CockpitNormSetService();

    private CockpitMobilePlateService mobileplateservice = new CockpitMobilePlateService();

    private CockpitProjectCateService cateservice = new CockpitProjectCateService();

    /**
     * Query filter shared by the grid. pageLoad fixes its project type, and fetchData writes the
     * cockpit guid and any sort keys onto it before each list and count call.
     */
    private CockpitProject dataBean = new CockpitProject();

    /**
     * Built lazily and then reused, so the batch actions read the selected keys of the same model
     * the grid filled.
     */
    private DataGridModel<CockpitProject> model;

    private String moduleName;

    /**
     * Defaults to an empty string, so operation logs get "" when no module matched the visited
     * URL. moduleName stays null in that case.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    private boolean isAdmin = true;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the lookup matches the bare module URL, e.g.
            // "/x/list.html?a=1" becomes "/x/list.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Kept in view data so postbacks restore these values without another module lookup.
            // Null is stored when no module was found.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // The configuration value goes to the client unchanged; the page decides whether to show
        // the sync button.
        String isShowModelSyncButton = new FrameConfigService9()
                .getFrameConfigValue("isShowModelSyncButton");
        addCallbackParam("isShowModelSyncButton", isShowModelSyncButton);

        isAdmin = userSession.isAdmin();

        // Set on every load, postbacks included, so every grid query is limited to project type
        // "2".
        dataBean.setProjectType("2");
        addCallbackParam("ouguid", userSession.getOuGuid());
    }

    /**
     * Id of the selected tree node, bound from the client through the setter. The tree fetch also
     * assigns it for non-admin users. "f9root" stands for the synthetic all-departments root.
     */
    String ouguid = "";

    /**
     * Maps a null value to "" for callers; the grid itself reads the field directly.
     */
    public String getOuguid() {
        if (ouguid == null) {
            return "";
        }
        return ouguid;
    }

    public void setOuguid(String ouguid) {
        this.ouguid = ouguid;
    }

    /**
     * Creates the model once per request. fetchData runs for each page request and fills the row
     * count used by the pager.
     */
    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {

                @Override
                public List<CockpitProject> fetchData(int first,
                        int pageSize,
                        String sortField,
                        String sortOrder) {
                    // Looked up again on each fetch and written onto dataBean even when null, so a
                    // guid from a previous unit does not carry over.
                    String cockpitguid = columnService.getCockpitGuid(ouguid,
                            "2");
                    dataBean.setCockpitguid(cockpitguid);
                    // A concrete unit, meaning neither blank nor "f9root", with no cockpit and no
                    // category filter yields an empty page with row count 0 and skips the query.
                    // For example, ouguid "X" with no cockpit returns []. With "f9root" or a
                    // category set, the query still runs.
                    if (StringUtil.isNotBlank(ouguid)
                            && !"f9root".equals(ouguid) && cockpitguid == null
                            && StringUtil.isBlank(dataBean.getProjectCateGuid())) {
                        List<CockpitProject> list = new ArrayList<>();
                        this.setRowCount(0);
                        return list;
                    }

                    // Sorting is applied only when both field and order are given. Otherwise
                    // dataBean keeps whatever sort keys it already holds.
                    if (StringUtil.isNotBlank(sortField)
                            && StringUtil.isNotBlank(sortOrder)) {
                        dataBean.set("sortField", sortField);
                        dataBean.set("sortOrder", sortOrder);
                    }
                    List<CockpitProject> list = service.listAll(first,
                            pageSize,
                            dataBean,
                            ouguid);
                    for (CockpitProject project : list) {
                        // Adds display-only text fields per row. The source type is mapped through
                        // the enum, and a status of "1" becomes "启用" (enabled) while any other
                        // value, null included, becomes "停用" (disabled).
                        project.set("sourcetypetext",
                                CockpitConstant.ProjectSourceTypeEnum
                                        .getValueByKey(project
                                                .getSourceType()));
                        project.set("statustext",
                                "1".equals(project.getStatus()) ? "启用" : "停用");
                        String setname = "";
                        if (StringUtil.isNotBlank(project.getNormsetGuid())) {
                            // normsetGuid is a comma-separated list of norm set guids. Each one is
                            // looked up, unknown guids are skipped, and the names are joined with
                            // commas. For example, "a,b" where b is missing gives "NameA". The
                            // trailing comma is cut only when at least one name was found.
                            String[] relate = project.getNormsetGuid()
                                    .split(",");
                            for (String r : relate) {

                                CockpitNormSet set = cockpitNormSetService
                                        .getCockpitNormSet(r);
                                if (set != null) {
                                    setname += set.getNormSetname() + ",";
                                }
                            }
                            if (StringUtil.isNotBlank(setname)) {
                                setname = setname.substring(0,
                                        setname.length() - 1);
                            }
                            project.put("normsetname", setname);

                        }
                    }
                    // Counted with the same dataBean and ouguid as the list, so the pager total
                    // matches the filter.
                    int count = service.countAll(dataBean, ouguid);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除选中项
     * 
     */

    public void deleteSelect() {
        // Only projects with status "0" (disabled) are deleted. A log entry is still written for
        // every selected key, including ones that were skipped or not found.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProject project = service.getCockpitProject(sel);
            if (project != null && "0".equals(project.getStatus())) {
                service.deleteByGuid(sel);
            }
            insertOperateLog("删除", subsystem_type,
                    "删除了专题，专题标识:" + sel, "cockpit_project", null,
                    moduleName, moduleUrl);
        }
        // The same message is returned whether or not anything was deleted.
        addCallbackParam("msg", "成功删除了其中停用的专题！");
    }

    private TreeModel treeModel;

    /**
     * Cached per request; the framework calls fetch for the root and again for each expanded node.
     */
    @Override
    public TreeModel getTreeModel() {

        if (treeModel != null) {
            return treeModel;
        }
        treeModel = new TreeModel()
        {
            @Override
            public List<TreeNode> fetch(TreeNode treeNode) {
                // A null result from getData is treated as the initial root load. Any other result
                // carries the guid of the node being expanded.
                TreeData treeData = TreeFunction9.getData(treeNode);
                List<TreeNode> listNode = new ArrayList<>();
                if (treeData == null) {
                    // Admins get a synthetic expanded "f9root" node, and its children are appended
                    // by calling fetch again with that node.
                    if (userSession.isAdmin()) {
                        TreeNode parentnode = new TreeNode();
                        parentnode.setPid("-1");
                        parentnode.setId("f9root");
                        parentnode.setText("所有部门");
                        parentnode.setLeaf(false);
                        parentnode.setExpanded(true);
                        parentnode.setCkr(false);
                        parentnode.getColumns().put("isOU", "true");
                        listNode.add(parentnode);
                        // 组装树节点
                        listNode.addAll(fetch(parentnode));
                    }
                    else {
                        // Non-admins are rooted at their base unit, or at their own unit when the
                        // base unit is blank. ouguid is set to that unit so the grid filters by
                        // it.
                        String baseouguid = StringUtil
                                .isNotBlank(userSession.getBaseOUGuid())
                                        ? userSession.getBaseOUGuid()
                                        : userSession.getOuGuid();
                        FrameOu ou = frameOuService9.getOuByOuGuid(baseouguid);
                        TreeNode node = new TreeNode();
                        node.setText(ou.getOuname());
                        node.setId(baseouguid);
                        node.setPid("-1");
                        node.setExpanded(true);
                        node.setTextCls("isou");
                        node.getColumns().put("isOU", "true");
                        listNode.add(node);
                        listNode.addAll(fetch(node));
                        ouguid = baseouguid;
                    }
                    return listNode;
                }

                // The expanded node's guid may be a unit guid or a category guid. The else branch
                // below tells them apart by whether any units come back.
                String objectGuid = treeData.getObjectGuid();
                List<FrameOu> oulist = frameOuService9
                        .listOUByGuid(objectGuid, 4);
                List<CockpitProjectCate> cateList = new ArrayList<>();
                Map<String, FrameOu> ouMap = new HashMap<String, FrameOu>();
                // 组装树
                if (StringUtil.isBlank(objectGuid)) {
                    for (FrameOu ou : oulist) {
                        if (!StringUtil.isNotBlank(ou.getParentOuguid())
                                && ou.getOuguid().equals(ou.getBaseOuguid())) {
                            Cockpit cockpit = columnService
                                    .getCockpit(ou.getOuguid(), "2");
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid)
                                    ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            if (cockpit != null) {
                                node.setText(
                                        ou.getOuname() + "【"
                                                + cockpit.getCockpitName()
                                                + "】");
                                List<CockpitProjectCate> cateList1 = cateservice
                                        .getListByPcateguid("",
                                                cockpit.getRowguid());
                                // A unit is a leaf when listing it with mode 1 returns exactly one
                                // unit and its cockpit has no root categories. Nodes without a
                                // cockpit keep the TreeNode default.
                                node.setLeaf(frameOuService9
                                        .listOUByGuid(ou.getOuguid(), 1)
                                        .size() == 1
                                        && cateList1.size() == 0);
                            }
                            else {
                                node.setText(ou.getOuname() + "【未初始化】");
                            }
                            node.setTextCls("isou");
                            node.setCkr(false);
                            node.getColumns().put("isOU", "true");
                            listNode.add(node);
                        }
                    }
                }
                else {
                    // Units came back, so objectGuid is a unit. The root categories of its cockpit
                    // are collected here and appended after the unit nodes. ouMap indexes the
                    // units by guid for the parent checks.
                    if (oulist != null && oulist.size() > 0) {
                        String cockpitguid = columnService
                                .getCockpitGuid(objectGuid, "2");
                        cateList = cateservice.getListByPcateguid("",
                                cockpitguid);
                        for (FrameOu ou : oulist) {
                            ouMap.put(ou.getOuguid(), ou);
                        }

                        for (FrameOu ou : oulist) {

                            // A unit is shown when its parent is in the list, the parent's base
                            // unit is the expanded unit, and the unit is its own base unit. Given
                            // that last clause, the final condition passes only for admins.
                            if (!StringUtil.isBlank(ou.getParentOuguid())
                                    && ouMap.get(ou.getParentOuguid()) != null
                                    && objectGuid.equals(ouMap
                                            .get(ou.getParentOuguid())
                                            .getBaseOuguid())
                                    && ou.getOuguid()
                                            .equals(ou.getBaseOuguid())
                                    && (userSession.isAdmin() || !ou.getOuguid()
                                            .equals(ou.getBaseOuguid()))) {
                                Cockpit cockpit = columnService
                                        .getCockpit(ou.getOuguid(), "2");
                                TreeNode node = new TreeNode();
                                node.setPid(StringUtil.isBlank(objectGuid)
                                        ? "f9root" : objectGuid);
                                node.setId(ou.getOuguid());
                                node.setText(cockpit == null
                                        ? ou.getOuname() + "【未初始化】" : ou.getOuname()
                                                + "【" + cockpit.getCockpitName()
                                                + "】");
                                List<CockpitProjectCate> cateList1 = cockpit == null
                                        ? new ArrayList<CockpitProjectCate>()
                                        : cateservice.getListByPcateguid("",
                                                cockpit.getRowguid());
                                node.setLeaf(frameOuService9
                                        .listOUByGuid(ou.getOuguid(), 1)
                                        .size() == 1
                                        && cateList1.size() == 0);
                                node.setTextCls("isou");
                                node.setCkr(false);
                                node.getColumns().put("isOU", "true");
                                listNode.add(node);
                            }
                        }
                    }
                    else {
                        // No units came back, so objectGuid is treated as a category and its
                        // direct subcategories are listed.
                        cateList = cateservice.getListByPcateguid(objectGuid,
                                "");
                    }
                }

                // 分类
                for (CockpitProjectCate cate : cateList) {
                    TreeNode node = new TreeNode();
                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root"
                            : objectGuid);
                    node.setId(cate.getRowguid());
                    node.setText(cate.getProjectCateName());
                    List<CockpitProjectCate> cateList1 = cateservice
                            .getListByPcateguid(cate.getRowguid(), "");
                    node.setLeaf(cateList1.size() == 0);
                    node.getColumns().put("isOU", "false");
                    node.setCkr(true);
                    node.setTextCls("iscate");
                    node.setIconCls("modicon-75");
                    listNode.add(node);
                }

                return listNode;
            }
        };
        return treeModel;
    }

    /**
     * Returns a flat list linked by pid. The first entry is the "default" node, labelled "未绑定"
     * (unbound). Then, for each column of the unit's type-"2" cockpit, its category nodes come
     * first and the column node after them. A column with categories is marked non-leaf.
     */
    public List<TreeNode> getProjectTreeByOuguid(String ouguid) {
        List<TreeNode> list = new ArrayList<>();
        // 无栏目
        TreeNode noColumnNode = new TreeNode();
        noColumnNode.setId("default");
        noColumnNode.setText("未绑定");
        noColumnNode.setPid(ouguid);
        noColumnNode.setLeaf(true);
        // type "column" or "cate" tells the client which kind of node was picked. Only this node
        // also carries the unit guid.
        noColumnNode.getColumns().put("type", "column");
        noColumnNode.getColumns().put("ouguid", ouguid);
        list.add(noColumnNode);

        // When the unit has no type-"2" cockpit, only the "default" node is returned.
        Cockpit cockpit = columnService.getCockpit(ouguid, "2");
        if (cockpit != null) {
            String cockpitguid = cockpit.getRowguid();
            List<CockpitColumn> columnList = columnService
                    .getColumnByCockpitguid(cockpitguid);
            for (CockpitColumn column : columnList) {
                TreeNode columnNode = new TreeNode();
                columnNode.setId(column.getRowguid());
                columnNode.setText(column.getColumnName());
                columnNode.setPid(ouguid);
                columnNode.setLeaf(true);
                columnNode.getColumns().put("type", "column");
                List<CockpitProjectCate> cateList = service
                        .getCateByColumnGuid(column.getRowguid());
                if (cateList != null && cateList.size() > 0) {
                    columnNode.setLeaf(false);
                    for (CockpitProjectCate cate : cateList) {
                        TreeNode cateNode = new TreeNode();
                        cateNode.setId(cate.getRowguid());
                        cateNode.setText(cate.getProjectCateName());
                        cateNode.setPid(column.getRowguid());
                        cateNode.setLeaf(true);
                        cateNode.getColumns().put("type", "cate");
                        list.add(cateNode);
                    }
                }
                list.add(columnNode);
            }
        }
        return list;
    }

    /**
     * 删除当前行
     * 
     * @param rowguid
     */

    public void delete(String rowguid) {
        // Deletes by guid whatever the project's status, unlike deleteSelect, and always reports
        // success.
        service.deleteByGuid(rowguid);
        insertOperateLog("删除", subsystem_type,
                "删除了专题，专题标识:" + rowguid, "cockpit_project", null,
                moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    /**
     * 批量启用
     */

    public void startChange() {
        // Selected keys with no matching project are skipped without a log entry. Each found
        // project is set to status "1", updated and logged.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProject pro = service.getCockpitProject(sel);
            if (pro == null) {
                continue;
            }
            pro.setStatus("1");
            service.update(pro);
            insertOperateLog("删除", subsystem_type,
                    "更新了专题，专题标识:" + sel, "cockpit_project", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "启用成功！");
    }

    /**
     * 批量停用
     */

    public void stopChange() {
        // Mirrors startChange: each found project is set to status "0", updated and logged, and
        // missing keys are skipped.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProject pro = service.getCockpitProject(sel);
            if (pro == null) {
                continue;
            }
            pro.setStatus("0");
            service.update(pro);
            insertOperateLog("删除", subsystem_type,
                    "更新了专题，专题标识:" + sel, "cockpit_project", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "停用成功！");
    }

    /**
     * 启用
     */

    public void start(String rowguid) {
        // The success message is sent even when no project matches rowguid.
        CockpitProject item = service.getCockpitProject(rowguid);
        if (item != null) {
            item.setStatus("1");
            service.update(item);
        }
        addCallbackParam("msg", "启用成功");
    }

    /**
     * 停用
     */

    public void pause(String rowguid) {
        CockpitProject item = service.getCockpitProject(rowguid);
        if (item != null) {
            item.setStatus("0");
            service.update(item);
        }
        addCallbackParam("msg", "停用成功");
    }

    /**
     * 更改api编码
     * 
     */

    public void updateApiCode() {
        // Renumbers every mobile plate in creation-time order, continuing from the last stored
        // code. If getLastApiCode is blank, the first plate gets "zb001", and each later plate
        // gets getNextApiCode of the previous plate's code.
        List<CockpitMobilePlate> plateList = mobileplateservice
                .getAllOrderByCreateTime();
        String msg = "";
        String lastApiCode = mobileplateservice.getLastApiCode();
        for (CockpitMobilePlate plate : plateList) {
            if (StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zb001";
            }
            else {
                // On failure the code is left unchanged, so that plate is saved with the same code
                // as the previous one. The message of the last failure is kept and sent to the
                // client.
                try {
                    lastApiCode = getNextApiCode(lastApiCode);
                }
                catch (Exception e) {
                    msg = e.getMessage();
                    e.printStackTrace();
                }
            }
            plate.setApiCode(lastApiCode);
            mobileplateservice.update(plate);
        }
        if (StringUtil.isNotBlank(msg)) {
            addCallbackParam("msg", msg);
        }
        else {
            addCallbackParam("msg", "生成成功");
        }
    }

    /**
     * 列表查询条件实体
     */

    public CockpitProject getDataBean() {
        // Guards against a null set through setDataBean, so form binding and the grid always have
        // a filter object.
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }
}
