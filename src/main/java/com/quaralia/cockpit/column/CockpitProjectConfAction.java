/*
 * Backs the page that lists the projects bound to one column, shows a cockpit → column → category
 * tree, and unbinds selected projects. On first load, pageLoad resolves module details from the
 * visited URL and keeps them in view data. Postbacks restore them from there, so the log entries
 * written by deleteSelect carry the module name, URL and subsystem string. pageLoad also loads the
 * column from the columnguid parameter, and both the grid and the tree depend on that column. The
 * grid filters through dataBean, whose column guid defaults to the current column.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitprojectconfaction")
@Scope("request")
public class CockpitProjectConfAction extends BaseController
{
    private CockpitColumn column = new CockpitColumn();
    private CockpitColumnService columnService = new CockpitColumnService();
    private CockpitProjectService projectService = new CockpitProjectService();
    private CockpitProject dataBean = new CockpitProject();
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private DataGridModel<CockpitProject> model;
    private TreeModel treeModel;

    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup matches the path alone. For example,
            // "a/b.html?x=1" becomes "a/b.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                this.moduleName = module.getModuleName();
                this.moduleUrl = module.getModuleUrl();
                this.subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Stored in view data because the request-scoped instance is rebuilt on every request.
            // If no module was found, moduleName stays null and the other two stay empty strings.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        String columnguid = getRequestParameter("columnguid");
        column = columnService.getCockpitColumnByRowGuid(columnguid);
        // Echoes the column guid back to the page.
        addCallbackParam("columnguid", columnguid);
    }

    public DataGridModel<CockpitProject> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitProject>()
            {
                @Override
                public List<CockpitProject> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Only a blank filter takes the current column's guid, so a column guid set by
                    // the client wins. The value stays in dataBean, so the count below uses the
                    // same filter.
                    if (StringUtil.isBlank(dataBean.getColumnGuid())) {
                        dataBean.setColumnGuid(column.getRowguid());
                    }
                    List<CockpitProject> list = projectService.listAll(first, pageSize, dataBean);
                    for (CockpitProject project : list) {
                        // Each project gets a category name. When the category lookup returns
                        // null, a placeholder meaning "no category bound" is used instead.
                        CockpitProjectCate cate = projectService.getCate(project.getProjectCateGuid());
                        if (cate == null) {
                            project.put("catename", "未绑定分类");
                        }
                        else {
                            project.put("catename", cate.getProjectCateName());
                        }
                        project.put("sourcetypetext",
                                CockpitConstant.ProjectSourceTypeEnum.getValueByKey(project.getSourceType()));
                        project.put("statustext", "1".equals(project.getStatus()) ? "启用" : "停用");
                    }
                    // The count uses the same dataBean filter as listAll, with an empty second
                    // argument.
                    int count = projectService.countAll(dataBean, "");
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public TreeModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<>();
                    // Only the root request, with a null node, builds nodes, and any expand
                    // request returns an empty list. The whole tree is therefore delivered at
                    // once, with nodes pre-expanded.
                    if (treeNode == null) {
                        // The cockpit is found by the column's creating unit and the request's
                        // "type" parameter, not by the column's own cockpit guid. If none is
                        // found, the tree is empty and has no column node either.
                        String ouguid = column.getCreateOu();
                        Cockpit cockpit = new CockpitService().getCockpit(ouguid,
                                getRequestParameter("type"));
                        // 加载驾驶舱
                        if (cockpit != null) {
                            TreeNode root = new TreeNode();
                            root.setId(cockpit.getRowguid());
                            // The pid "-1" marks the top node. The column node's parent is the
                            // cockpit guid, and each category's parent is the column guid. The
                            // "type" column tells the client which level a node is.
                            root.setPid("-1");
                            root.setText(cockpit.getCockpitName());
                            root.setExpanded(true);
                            root.setLeaf(false);
                            root.getColumns().put("type", "cockpit");
                            list.add(root);
                            // 加载栏目
                            root = new TreeNode();
                            root.setId(column.getRowguid());
                            root.setPid(cockpit.getRowguid());
                            root.setText(column.getColumnName());
                            root.setExpanded(true);
                            List<CockpitProjectCate> cateList = projectService
                                    .getCateByColumnGuid(column.getRowguid());
                            // The column node is a leaf only when it has no categories.
                            root.setLeaf(cateList.size() == 0);
                            root.getColumns().put("type", "column");
                            list.add(root);
                            for (CockpitProjectCate cate : cateList) {
                                TreeNode node = new TreeNode();
                                node.setId(cate.getRowguid());
                                node.setPid(column.getRowguid());
                                node.setText(cate.getProjectCateName());
                                node.setLeaf(true);
                                node.getColumns().put("type", "cate");
                                list.add(node);
                            }
                        }
                    }
                    return list;
                }
            };
        }
        return treeModel;
    }

    /**
     * 解绑选中
     */
    public void deleteSelect() {
        List<String> select = getDataGridData().getSelectKeys();
        for (String projectguid : select) {
            CockpitProject project = projectService.getCockpitProject(projectguid);
            if (project == null) {
                continue;
            }
            // Unbinding clears the column and category guids but leaves the cockpit guid in place.
            // One operation log entry is written per updated project, and none for skipped keys.
            project.setColumnGuid(null);
            project.setProjectCateGuid(null);
            projectService.update(project);
            insertOperateLog("修改", subsystem_type, "修改:" + project.getRowguid(), "cockpit_project",
                    null, moduleName, moduleUrl);
        }
        // Success is reported regardless of how many projects were actually unbound.
        addCallbackParam("msg", "解绑成功");
    }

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
