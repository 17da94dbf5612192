/*
 * Backs the topic list page. pageLoad resolves the menu module for the visited URL once per page
 * and carries its name, URL and full URL across postbacks in view data. A lazily built grid model
 * pages topics filtered by the selected department (ouguid) and the dataBean filter. A lazily
 * built tree model lists departments and topic categories to pick that filter, and for non-admin
 * users its first fetch also sets ouguid to their base department. The enable, disable and delete
 * actions take grid selection keys or a single row guid, change records through
 * CockpitProjectService and report a message via callback params; the batch actions and single
 * delete also write operation logs using the module fields captured in pageLoad.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.Cockpit;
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

/**
 * 驾驶舱管理-专题管理-专题列表界面对应的后台
 */
@RestController("cockpitprojectlistaction")
@Scope("request")
public class CockpitProjectListAction extends BaseController
{
    /**
     * With request scope each HTTP request gets a new controller, so these directly created
     * services and all the state below live for one request only.
     */
    private CockpitProjectService service = new CockpitProjectService();
    private CockpitProjectCateService cateservice = new CockpitProjectCateService();
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private CockpitNormSetService cockpitNormSetService = new CockpitNormSetService();
    private CockpitColumnService columnService = new CockpitColumnService();
    /**
     * 专题对象
     */
    private CockpitProject dataBean = new CockpitProject();

    /**
     * Built on the first getDataGridData call; deleteSelect, startChange and stopChange go through
     * the same getter to read the grid's selected keys.
     */
    private DataGridModel<CockpitProject> model;
    private String moduleName;
    /**
     * Holds the module's full URL from getFullUrl and is passed as the subsystem argument of every
     * operation log; stays empty when no module matches.
     */
    private String subsystem_type = "";
    // 菜单位置
    private String moduleUrl = "";
    private boolean isAdmin = false;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    @Override
    public void pageLoad() {
        // The module lookup runs only on first load; postbacks restore the three values from view
        // data instead of querying again.
        if (!isPostback()) {
            // The query string is dropped before the lookup, e.g. "page/list?a=1" becomes
            // "page/list".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // When no module matches, moduleName stays null and the two URLs stay empty, and those
            // values are still stored in view data.
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        isAdmin = this.userSession.isAdmin();
        // Runs on every request, so each grid query receives a bean whose project type is "1".
        dataBean.setProjectType("1");
        // Sends the user's own department guid to the client on every request.
        addCallbackParam("ouguid", userSession.getOuGuid());
    }


    /**
     * Guid of the selected tree node, bound from the page through the setter or set by the tree
     * fetch for non-admin users; the getter turns null into "" while fetchData reads the field
     * directly.
     */
    String ouguid = "";

    public String getOuguid() {
        if (ouguid == null) {
            return "";
        }
        return ouguid;
    }

    public void setOuguid(String ouguid) {
        this.ouguid = ouguid;
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {

            model = new DataGridModel<CockpitProject>() {
                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    String cockpitguid = columnService.getCockpitGuid(ouguid, "1");
                    dataBean.setCockpitguid(cockpitguid);
                    // A concrete department (not blank, not the admin root "f9root") with no
                    // cockpit and no category filter yields rowCount 0 and an empty list without
                    // querying, e.g. ouguid "D1" with no cockpit and blank category; blank or
                    // "f9root" always reaches listAll.
                    if (StringUtil.isNotBlank(ouguid) && !"f9root".equals(ouguid)) {
                        if (cockpitguid == null && StringUtil.isBlank(dataBean.getProjectCateGuid())) {
                            List<CockpitProject> list = new ArrayList<CockpitProject>();
                            this.setRowCount(0);
                            return list;
                        }
                    }
                    // Sorting is copied onto the bean only when both field and order are given;
                    // nothing here removes earlier values.
                    if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
                        dataBean.set("sortField", sortField);
                        dataBean.set("sortOrder", sortOrder);
                    }
                    List<CockpitProject> list = service.listAll(first, pageSize, dataBean, ouguid);
                    for (CockpitProject cockpitProject : list) {
                        cockpitProject.set("sourcetypetext",
                                CockpitConstant.ProjectSourceTypeEnum.getValueByKey(cockpitProject.getSourceType()));
                        // Any status other than "1", including null, shows as 停用.
                        cockpitProject.set("statustext", "1".equals(cockpitProject.getStatus()) ? "启用" : "停用");
                        String setname = "";
                        // normsetGuid is a comma-separated list; each guid that resolves adds its
                        // name plus a comma, and the trailing comma is trimmed, e.g. "a,b" with
                        // both found gives "NameA,NameB". If none resolve the key is set to "",
                        // and rows with a blank list get no normsetname key at all.
                        if (StringUtil.isNotBlank(cockpitProject.getNormsetGuid())) {
                            String[] relate = cockpitProject.getNormsetGuid().split(",");
                            for (String r : relate) {
                                CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(r);
                                if (set != null) {
                                    setname += set.getNormSetname() + ",";
                                }
                            }
                            if (StringUtil.isNotBlank(setname)) {
                                setname = setname.substring(0, setname.length() - 1);
                            }
                            cockpitProject.put("normsetname", setname);
                        }
                    }
                    // The total comes from a separate count query on the same bean and ouguid, so
                    // the pager's row count is independent of the page size.
                    int count = service.countAll(dataBean, ouguid);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除选中的专题
     */
    public void deleteSelect() {
        // Only disabled topics (status "0") are deleted and logged; enabled or unknown guids are
        // skipped without error.
        List<String> select = getDataGridData().getSelectKeys();
        int count = 0;
        for (String sel : select) {
            CockpitProject project = service.getCockpitProject(sel);
            if (project != null && "0".equals(project.getStatus())) {
                service.deleteByGuid(sel);
                count++;
                insertOperateLog("删除", subsystem_type, "删除了专题，专题标识:" + sel, "cockpit_project", null, moduleName, moduleUrl);
            }
        }
        // The message follows the deleted count: none deleted (also when nothing is selected)
        // gives the enabled-topic message, some gives the partial message, e.g. 1 of 3, and all
        // gives success.
        if (count == 0) {
            addCallbackParam("msg", "无法删除已启用的专题！");
        }
        else if (count < select.size()) {
            addCallbackParam("msg", "成功删除已停用的专题，已启用的专题无法删除，请停用后删除！");
        }
        else {
            addCallbackParam("msg", "删除成功！");
        }

    }

    /**
     * 启用选中的专题
     */
    public void startChange() {
        // Every selected topic that still exists is set to "1" whatever its current status;
        // missing guids are skipped and the success message is always sent.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProject pro = service.getCockpitProject(sel);
            if (pro == null) {
                continue;
            }
            pro.setStatus("1");
            service.update(pro);
            insertOperateLog("删除", subsystem_type, "更新了专题，专题标识:" + sel, "cockpit_project", null, moduleName, moduleUrl);

        }
        addCallbackParam("msg", "启用成功！");
    }

    /**
     * 停用选中的专题
     */
    public void stopChange() {
        // Mirror of startChange with status "0": each existing selected topic is disabled and
        // logged, missing ones are skipped.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProject pro = service.getCockpitProject(sel);
            if (pro == null) {
                continue;
            }
            pro.setStatus("0");
            service.update(pro);
            insertOperateLog("删除", subsystem_type, "更新了专题，专题标识:" + sel, "cockpit_project", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "停用成功！");
    }


    private TreeModel treeModel;

    /**
     * Built once per controller; fetch answers both the first load and each node expansion from
     * the same code.
     */
    public TreeModel getTreeModel() {
        if (treeModel != null) {
            return treeModel;
        }
        treeModel = new TreeModel() {

            @Override
            public List<TreeNode> fetch(TreeNode treeNode) {
                TreeData treeData = TreeFunction9.getData(treeNode);
                List<TreeNode> listNode = new ArrayList<TreeNode>();
                // Without tree data the root is built: admins get a synthetic "f9root" node for
                // all departments, other users their base department, or their own department when
                // no base is set.
                if (treeData == null) {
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
                        // The root's children are fetched right away by calling fetch on the new
                        // node, so the root arrives expanded.
                        listNode.addAll(fetch(parentnode));
                    }
                    else {
                        String baseouguid = StringUtil.isNotBlank(userSession.getBaseOUGuid())
                                ? userSession.getBaseOUGuid() : userSession.getOuGuid();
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
                        // Non-admin users are pinned to their base department, so the grid filters
                        // by it without a click.
                        ouguid = baseouguid;
                    }
                    return listNode;
                }
                String objectGuid = treeData.getObjectGuid();
                List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 4);
                List<CockpitProjectCate> cateList = new ArrayList<CockpitProjectCate>();
                // 建立部门的map
                Map<String, FrameOu> ouMap = new HashMap<>();
                // With a blank node guid, only top-level base departments (no parent and own guid
                // equal to their base guid) become nodes under "f9root".
                if (StringUtil.isBlank(objectGuid)) {
                    for (FrameOu ou : oulist) {
                        // 根节点
                        if (StringUtil.isNotBlank(ou.getParentOuguid())
                                || !ou.getOuguid().equals(ou.getBaseOuguid())) {
                            continue;
                        }
                        Cockpit cockpit = columnService.getCockpit(ou.getOuguid(), "1");
                        TreeNode node = new TreeNode();
                        node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                        node.setId(ou.getOuguid());
                        // The label shows the cockpit name in brackets or 【未初始化】; leaf is set only
                        // when a cockpit exists, listOUByGuid with 1 returns exactly one entry and
                        // the cockpit has no top-level categories.
                        if (cockpit != null) {
                            node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                            List<CockpitProjectCate> cateList1 = cateservice.getListByPcateguid("", cockpit.getRowguid());
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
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
                else {
                    // 根据部门获取对应的驾驶舱及其下的专题类别
                    if (oulist != null && oulist.size() > 0) {
                        String cockpitguid = columnService.getCockpitGuid(objectGuid, "1");
                        cateList = cateservice.getListByPcateguid("", cockpitguid);
                        // 获取map
                        for (FrameOu ou : oulist) {
                            ouMap.put(ou.getOuguid(), ou);
                        }
                        for (FrameOu ou : oulist) {
                            // 只显示父部门在集合中且属于当前节点、自身为基本组织的部门
                            if (StringUtil.isBlank(ou.getParentOuguid()) || ouMap.get(ou.getParentOuguid()) == null
                                    || !objectGuid.equals(ouMap.get(ou.getParentOuguid()).getBaseOuguid())
                                    || !ou.getOuguid().equals(ou.getBaseOuguid())) {
                                continue;
                            }
                            if (userSession.isAdmin() || !ou.getOuguid().equals(ou.getBaseOuguid())) {
                                Cockpit cockpit = columnService.getCockpit(ou.getOuguid(), "1");
                                TreeNode node = new TreeNode();
                                node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                node.setId(ou.getOuguid());
                                node.setText(cockpit == null ? ou.getOuname() + "【未初始化】"
                                        : ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                                // Without a cockpit the category list is empty, so leaf depends
                                // only on the department count.
                                List<CockpitProjectCate> cateList1 = cockpit == null ? new ArrayList<CockpitProjectCate>()
                                        : cateservice.getListByPcateguid("", cockpit.getRowguid());
                                node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                        && cateList1.size() == 0);
                                node.setTextCls("isou");
                                node.setCkr(false);
                                node.getColumns().put("isOU", "true");
                                listNode.add(node);
                            }
                        }
                    }
                    else {
                        // When the guid returns no departments, the node is treated as a category
                        // and its child categories are loaded by parent guid.
                        cateList = cateservice.getListByPcateguid(objectGuid, "");
                    }
                }
                // Category nodes follow department nodes; unlike departments they are checkable,
                // use isOU "false", and are leaves only when they have no child categories.
                for (CockpitProjectCate cate : cateList) {
                    TreeNode node = new TreeNode();
                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                    node.setId(cate.getRowguid());
                    node.setText(cate.getProjectCateName());
                    List<CockpitProjectCate> cateList1 = cateservice.getListByPcateguid(cate.getRowguid(), "");
                    if (cateList1.size() == 0) {
                        node.setLeaf(true);
                    }
                    else {
                        node.setLeaf(false);
                    }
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
     * 删除
     * 
     * @param rowguid 专题标识
     */
    public void delete(String rowguid) {
        // Deletes without the status check that deleteSelect applies, then logs and reports
        // success.
        service.deleteByGuid(rowguid);
        insertOperateLog("删除", subsystem_type, "删除了专题，专题标识:" + rowguid, "cockpit_project", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    /**
     * 启用
     * 
     * @param rowguid 专题标识
     */
    public void start(String rowguid) {
        // Reports success even when the guid is not found, and writes no operation log.
        CockpitProject item = service.getCockpitProject(rowguid);
        if (item != null) {
            item.setStatus("1");
            service.update(item);
        }
        addCallbackParam("msg", "启用成功");
    }

    /**
     * 停用
     * 
     * @param rowguid 专题标识
     */
    public void pause(String rowguid) {
        // Same as start with status "0": success is reported whether or not the topic exists, and
        // no log is written.
        CockpitProject item = service.getCockpitProject(rowguid);
        if (item != null) {
            item.setStatus("0");
            service.update(item);
        }
        addCallbackParam("msg", "停用成功");
    }

    /**
     * Recreates the filter bean if the setter stored null, so fetchData and the page always see an
     * object.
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
