/*
 * Backs the list page for mobile plates (版块): a paged grid of plates, an organisation → column →
 * category → project tree for picking a parent, and actions to delete, enable and disable plates.
 * pageLoad puts the request's guid into the shared dataBean, and every grid fetch uses that bean
 * as its filter, so it must run before the grid loads. The tree's fetch is called once per
 * expanded node; the node's "type" column chooses which service fills the next level. Changes made
 * by delete, enable and disable are written to the operate log and reported through the "msg"
 * callback parameter.
 */
package com.quaralia.cockpit.cockpitmobileplate;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 版块表list页面对应的后台
 *
 */
@RestController("cockpitmobileplatelistaction")
@Scope("request")
public class CockpitMobilePlateListAction extends CockpitBaseAction
{

    /**
     * 版块表Service
     */
    private CockpitMobilePlateService service = new CockpitMobilePlateService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private CockpitColumnService columnService = new CockpitColumnService();

    private CockpitProjectService projectService = new CockpitProjectService();

    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    private CockpitMobileCardService cardService = new CockpitMobileCardService();

    /**
     * 版块实体对象
     */
    private CockpitMobilePlate dataBean = new CockpitMobilePlate();

    /**
     * 版块表DataGridModel
     */
    private DataGridModel<CockpitMobilePlate> model;

    /**
     * Built lazily in getTreeModel; kept separate from the grid model.
     */
    private TreeModel projectTreeModel;

    /**
     * 板块列表类型
     */
    protected List<SelectItem> platetypeModel = null;

    /**
     * 专题GUID
     */
    private String projectGuid = "";

    @Override
    public void pageLoad() {
        // Any guid query parameter is copied into the filter bean, so the grid lists only that
        // project's plates.
        projectGuid = getRequestParameter("guid");
        dataBean.setProjectGuid(projectGuid);
    }

    public DataGridModel<CockpitMobilePlate> getDataGridData() {
        if (model == null) {
            // Created once and reused, so the delete and enable actions read selected keys from
            // the same model the page filled.
            model = new DataGridModel<CockpitMobilePlate>() {

                @Override
                public List<CockpitMobilePlate> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Sort settings are stored only when both field and order are given; otherwise
                    // the ones already on dataBean stay in effect.
                    if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
                        dataBean.set("sortField", sortField);
                        dataBean.set("sortOrder", sortOrder);
                    }
                    List<CockpitMobilePlate> list = service.listAll(first, pageSize, dataBean);
                    // The count uses the same dataBean as the page query, so the grid's row total
                    // matches the filter on the rows.
                    int count = service.countAll(dataBean);
                    for (CockpitMobilePlate plate : list) {
                        // Only status "0" shows as 停用; any other value, including null, shows as
                        // 启用.
                        plate.put("statusText", "0".equals(plate.getStatus()) ? "停用" : "启用");
                    }
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    @Override
    public TreeModel getTreeModel() {
        if (projectTreeModel == null) {
            // Lazily created tree whose fetch returns the children of the node being expanded, or
            // the root plus its first level when the node is null.
            projectTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    // A null node means the first load: a fixed "f9root" node typed "ou" is built,
                    // then fetch is called on it so the first level comes back together with the
                    // root.
                    if (treeNode == null) {// 根节点
                        TreeNode parentnode = new TreeNode();
                        parentnode.setPid("-1");
                        parentnode.setId("f9root");
                        parentnode.setText("所有专题");
                        parentnode.setLeaf(false);
                        parentnode.setExpanded(true);
                        parentnode.setCkr(false);
                        parentnode.getColumns().put("type", "ou");
                        listNode.add(parentnode);
                        listNode.addAll(fetch(parentnode));
                    }
                    else {
                        // The guid that TreeFunction9 reads from the node is the key for every
                        // child lookup below; the "type" column then decides which kind of
                        // children to load.
                        String objectGuid = treeData.getObjectGuid();
                        String type = treeNode.getColumns().get("type").toString();
                        // 下级组织
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);

                        for (FrameOu ou : oulist) {

                            // The OU list for a guid can include the queried OU itself, so it is
                            // skipped here to avoid listing a node under itself.
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();

                            // A blank parent guid means the children belong to the synthetic root,
                            // so they are attached to "f9root".
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            int setCount = cockpitNormSetService.getNormSetByOuGuid(ou.getOuguid()).size();
                            // Leaf only when the OU's own lookup returns exactly one entry and it
                            // has no norm sets. For example, 3 entries, or 1 entry with 2 norm
                            // sets, keeps it expandable.
                            node.setLeaf(
                                    !(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() != 1 || setCount != 0));
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            listNode.add(node);
                        }
                        // Column, category and project children are looked up only for a real
                        // guid, never for the blank root.
                        if (StringUtil.isNotBlank(objectGuid)) {
                            List<CockpitColumn> columnlist = new ArrayList<CockpitColumn>();
                            List<CockpitProjectCate> projectCatelist = new ArrayList<CockpitProjectCate>();
                            List<CockpitProject> projectlist = new ArrayList<CockpitProject>();
                            // Only one list is filled per type: "ou" loads columns (second
                            // argument "2"), "column" loads project categories, and "projectCate"
                            // loads projects. Any other type, such as "", leaves all three empty.
                            if ("ou".equals(type)) {
                                columnlist = columnService.getCockpitColumn(objectGuid, "2");
                            }
                            else if ("column".equals(type)) {
                                projectCatelist = cateService.getListByColumnguid(objectGuid);
                            }
                            else if ("projectCate".equals(type)) {
                                projectlist = projectService.getProjectByProjectcateguid(objectGuid);
                            }

                            // The first non-empty list decides the child kind, so one call returns
                            // at most one kind of non-OU child.
                            if (columnlist.size() > 0) {
                                for (CockpitColumn column : columnlist) {
                                    TreeNode columnode = new TreeNode();
                                    columnode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    columnode.setId(column.getRowguid());
                                    columnode.setText(column.getColumnName());
                                    columnode.setLeaf(false);
                                    columnode.setCkr(true);
                                    columnode.setIconCls("icon-doc");
                                    columnode.getColumns().put("type", "column");
                                    listNode.add(columnode);
                                }

                            }
                            else if (projectCatelist.size() > 0) {
                                for (CockpitProjectCate projectCate : projectCatelist) {
                                    TreeNode projectCatenode = new TreeNode();
                                    projectCatenode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    projectCatenode.setId(projectCate.getRowguid());
                                    projectCatenode.setText(projectCate.getProjectCateName());
                                    projectCatenode.setLeaf(false);
                                    projectCatenode.setCkr(true);
                                    projectCatenode.setIconCls("icon-doc");
                                    projectCatenode.getColumns().put("type", "projectCate");
                                    listNode.add(projectCatenode);
                                }
                            }
                            else if (projectlist.size() > 0) {
                                for (CockpitProject project : projectlist) {
                                    TreeNode projectnode = new TreeNode();
                                    projectnode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    projectnode.setId(project.getRowguid());
                                    projectnode.setText(project.getProjectName());
                                    // Projects are leaves and carry an empty type, so if they were
                                    // expanded no lookup would match.
                                    projectnode.setLeaf(true);
                                    projectnode.setCkr(true);
                                    projectnode.setIconCls("icon-doc");
                                    projectnode.getColumns().put("type", "");
                                    listNode.add(projectnode);
                                }
                            }

                            else {
                                TreeNode defaultnode = new TreeNode();
                                defaultnode.setPid(objectGuid);
                                defaultnode.setId("default");
                                defaultnode.setText("未绑定");
                                defaultnode.setLeaf(true);
                                defaultnode.setCkr(true);
                                defaultnode.setIconCls("icon-doc");
                                defaultnode.getColumns().put("type", "");
                                listNode.add(defaultnode);
                            }
                        }

                    }

                    return listNode;

                }
            };
        }
        return projectTreeModel;
    }

    /**
     * 批量删除
     *
     */
    public void deleteSelect() {
        // Selected keys come from the grid model, so this uses the same model instance the page
        // filled.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // A plate is removed only if it has no running cards and its stored status is "0"
            // (disabled); others are skipped without notice.
            if (cardService.getRunningCardByPlate(sel) == 0) {
                CockpitMobilePlate plate = service.getCockpitMobilePlate(sel);
                if (plate != null && "0".equals(plate.getStatus())) {
                    service.deleteByGuid(sel);
                    insertOperateLog("删除", "", "删除了版块，版块标识:" + sel, "cockpit_mobile_plate", null, "", "");
                }
            }
        }
        // The same message is sent however many plates were actually deleted, including none.
        addCallbackParam("msg", "已将停用中且无启用卡片的板块删除！");
    }

    /**
     * 删除版块表
     *
     */
    public void delete(String id) {
        // Unlike the batch delete, this checks only for running cards and does not require the
        // plate to be disabled.
        if (cardService.getRunningCardByPlate(id) > 0) {
            addCallbackParam("msg", "该板块下存在启用中得卡片，无法删除！");
            return;
        }
        service.deleteByGuid(id);
        insertOperateLog("删除", "", "删除了板块，板块标识:" + id, "cockpit_mobile_plate", null, "", "");
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * Disables the plate by setting status "0". An unknown id does nothing and sends no message.
     */
    public void pause(String id) {
        CockpitMobilePlate plate = service.getCockpitMobilePlate(id);
        if (plate != null) {
            plate.setStatus("0");
            service.update(plate);
            insertOperateLog("修改", "",
                    "修改了板块，板块名称:" + plate.getPlateName(), "cockpit_mobile_plate",
                    null, "", "");
            addCallbackParam("msg", "停用成功！");
        }
    }

    /**
     * Enables the plate by setting status "1". As in pause, a missing plate gives no callback
     * message.
     */
    public void start(String id) {
        CockpitMobilePlate plate = service.getCockpitMobilePlate(id);
        if (plate != null) {
            plate.setStatus("1");
            service.update(plate);
            insertOperateLog("修改", "",
                    "修改了板块，板块名称:" + plate.getPlateName(), "cockpit_mobile_plate", null,
                    "", "");
            addCallbackParam("msg", "启用成功！");
        }
    }

    /**
     * 批量启用
     */
    public void changeStatus() {
        // Bulk enable: each selected plate that exists gets status "1" and its own log entry, and
        // missing ones are skipped.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitMobilePlate pro = service.getCockpitMobilePlate(sel);
            if (pro == null) {
                continue;
            }

            pro.setStatus("1");
            service.update(pro);
            insertOperateLog("修改", "",
                    "修改了板块，板块名称:" + pro.getPlateName(), "cockpit_mobile_plate", null, "", "");
        }
        // Sent even when nothing was selected or no plate was found.
        addCallbackParam("msg", "启用成功！");
    }

    /**
     * 获取版块表实体对象
     *
     * @return
     */
    public CockpitMobilePlate getDataBean() {
        // Rebuilt if setDataBean was given null, so the grid's filter calls never get a null bean.
        if (dataBean == null) {
            dataBean = new CockpitMobilePlate();
        }
        return dataBean;
    }

    /**
     * 版块表实体对象
     *
     * @param dataBean
     */
    public void setDataBean(CockpitMobilePlate dataBean) {
        this.dataBean = dataBean;
    }

}
