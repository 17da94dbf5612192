/*
 * Backs the mobile cockpit card list page: a paged, filtered card grid, a lazily expanded
 * navigation tree, and delete, pause and start actions. The grid and the tree are each built once
 * per request as anonymous models, and the page framework calls their fetch methods for data. The
 * tree lists organisation units. For an expanded node it then descends by the "type" stored on
 * that node through column, project category, project, plate and card category, and card
 * categories are always leaves. The status actions set a card's status to "0" or "1", update the
 * card and write an operation log entry.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardCateService;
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
 * 移动驾驶舱卡片列表页面对应的后台
 * 
 */
@RestController("cockpitmobilecardlistaction")
@Scope("request")
public class CockpitMobileCardListAction extends CockpitBaseAction
{

    /**
     * 驾驶舱卡片
     */
    private CockpitMobileCardService service = new CockpitMobileCardService();

    /**
     * 机构service
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * 栏目信息
     */
    private CockpitColumnService columnService = new CockpitColumnService();

    /**
     * 专题信息
     */
    private CockpitProjectService projectService = new CockpitProjectService();

    /**
     * 专题分类service
     */
    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    /**
     * 移动驾驶舱的板块信息service
     */
    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    /**
     * 移动驾驶舱卡片分类service
     */
    private CockpitMobileCardCateService cardCateService = new CockpitMobileCardCateService();

    /**
     * Resolves each grid row's responsible-person guid to a display name.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    /**
     * 移动驾驶舱卡片实体
     */
    private CockpitMobileCard dataBean;

    /**
     * 卡片列表
     */
    private DataGridModel<CockpitMobileCard> model;

    /**
     * 专题分类信息 初始化树形控件
     */
    private TreeModel projectTreeModel;

    /**
     * 版式列表
     */
    protected List<SelectItem> platetypeModel = null;

    /**
     * Nothing is prepared on load; the grid and the tree build themselves when the page first asks
     * for them.
     */
    @Override
    public void pageLoad() {

    }

    /**
     * 获取所有卡片信息
     * 
     * @return
     */
    public DataGridModel<CockpitMobileCard> getDataGridData() {
        // The model is created once per request and reused, so the selected keys read in
        // deleteSelect come from this same instance.
        if (model == null) {
            model = new DataGridModel<CockpitMobileCard>() {
                @Override
                public List<CockpitMobileCard> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // dataBean is the filter for both the page query and the count, so the row
                    // count matches the filtered rows.
                    List<CockpitMobileCard> list = service.listAll(first, pageSize, dataBean, sortField,
                            sortOrder);
                    int count = service.listAllCount(dataBean);
                    for (CockpitMobileCard card : list) {
                        // Only status "0" shows as disabled; any other value, including null,
                        // shows as enabled.
                        card.put("statusText", "0".equals(card.getStatus()) ? "停用" : "启用");
                        card.put("liableper",
                                frameUserService9.getName(card.getLiableperguid(), null));
                    }
                    // Setting the total lets the grid compute its page numbers apart from the size
                    // of the page returned.
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 专题分类信息 初始化树形控件
     * 
     */
    @Override
    public TreeModel getTreeModel() {

        // Built lazily once; fetch is called with a null node for the initial load and with a node
        // each time one is expanded.
        if (projectTreeModel == null) {
            projectTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<>();
                    // On initial load a synthetic root "所有专题" is created with id "f9root" and type
                    // "ou". Its children are fetched at once by calling fetch on it, so the first
                    // response holds the root plus the first level.
                    if (treeNode == null) {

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
                        String objectGuid = treeData.getObjectGuid();
                        // The type stored on the node decides which kind of children is loaded
                        // below it; every node built here sets a type.
                        String type = treeNode.getColumns().get("type").toString();
                        // The listing can include the unit whose guid was passed, and the loop
                        // skips it so a unit is not shown as its own child.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        for (FrameOu ou : oulist) {
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            int setCount = cockpitNormSetService.getNormSetByOuGuid(ou.getOuguid())
                                    .size();
                            // A unit is a leaf only when listing it returns exactly one entry and
                            // the inherited norm-set service finds no norm sets for it; otherwise
                            // it stays expandable.
                            node.setLeaf(
                                    frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && setCount == 0);
                            // Organisation unit children are always typed "ou", whatever the type
                            // of the expanded node, so expanding them starts the chain again at
                            // columns.
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            listNode.add(node);
                        }
                        // 节点guid不为空时按节点类型取下级信息
                        if (StringUtil.isNotBlank(objectGuid)) {
                            List<CockpitColumn> columnlist = new ArrayList<>();
                            List<CockpitProjectCate> projectCatelist = new ArrayList<>();
                            List<CockpitProject> projectlist = new ArrayList<>();
                            List<CockpitMobilePlate> plateList = new ArrayList<>();
                            List<CockpitMobileCardCate> cardCateList = new ArrayList<>();
                            // Exactly one list is loaded, chosen by type: ou gives columns, column
                            // gives project categories, projectCate gives projects, project gives
                            // plates, plate gives card categories. Any other type leaves every
                            // list empty.
                            if ("ou".equals(type)) {
                                // 获取指定组织下的栏目信息
                                columnlist = columnService.getCockpitColumn(objectGuid, "2");
                            }
                            else if ("column".equals(type)) {
                                // 获取指定栏目下的专题分类信息
                                projectCatelist = cateService.getListByColumnguid(objectGuid);
                            }
                            else if ("projectCate".equals(type)) {
                                // 获取专题分类下的专题信息
                                projectlist = projectService.getProjectByProjectcateguid(objectGuid);
                            }
                            else if ("project".equals(type)) {
                                // 获取指定专题guid下的板块信息
                                plateList = plateService.getPlateListByProjectGuid(objectGuid);
                            }
                            else if ("plate".equals(type)) {
                                // 获取指定板块guid下的卡片分类信息
                                cardCateList = cardCateService.getCardCateListByPalteGuid(objectGuid);
                            }

                            // At most one list can be non-empty, so this chain simply picks the
                            // one that was loaded. Inside this block objectGuid is never blank, so
                            // the "f9root" fallback in each parent id is not taken.
                            if (columnlist.size() > 0) {
                                for (CockpitColumn column : columnlist) {
                                    TreeNode columnode = new TreeNode();
                                    columnode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    columnode.setId(column.getRowguid());
                                    columnode.setText(column.getColumnName());
                                    columnode.setLeaf(false);
                                    // Nodes below organisation units get ckr set to true and a
                                    // document icon, unlike the organisation unit nodes above.
                                    columnode.setCkr(true);
                                    columnode.setIconCls("icon-doc");
                                    columnode.getColumns().put("type", "column");
                                    listNode.add(columnode);
                                }
                            }
                            else if (projectCatelist.size() > 0) {
                                for (CockpitProjectCate projectCate : projectCatelist) {
                                    TreeNode projectCatenode = new TreeNode();
                                    projectCatenode.setPid(
                                            StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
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
                                    projectnode.setLeaf(false);
                                    projectnode.setCkr(true);
                                    projectnode.setIconCls("icon-doc");
                                    projectnode.getColumns().put("type", "project");
                                    listNode.add(projectnode);
                                }
                            }
                            else if (plateList.size() > 0) {
                                for (CockpitMobilePlate plate : plateList) {
                                    TreeNode platenode = new TreeNode();
                                    platenode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    platenode.setId(plate.getRowGuid());
                                    platenode.setText(plate.getPlateName());
                                    platenode.setLeaf(false);
                                    platenode.setCkr(true);
                                    platenode.setIconCls("icon-doc");
                                    platenode.getColumns().put("type", "plate");
                                    listNode.add(platenode);
                                }
                            }
                            else if (cardCateList.size() > 0) {
                                for (CockpitMobileCardCate cardCate : cardCateList) {
                                    TreeNode cardCatenode = new TreeNode();
                                    cardCatenode.setPid(
                                            StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    cardCatenode.setId(cardCate.getRowguid());
                                    cardCatenode.setText(cardCate.getCardCateName());
                                    // Card categories end the chain and are built as leaves.
                                    cardCatenode.setLeaf(true);
                                    cardCatenode.setCkr(true);
                                    cardCatenode.setIconCls("icon-doc");
                                    cardCatenode.getColumns().put("type", "cardCate");
                                    listNode.add(cardCatenode);
                                }
                            }
                            else {
                                // When no child of the expected kind exists, a single leaf "未绑定"
                                // with id "default" and an empty type is added instead. For an
                                // "ou" node without columns it appears after any sub-unit nodes.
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
                    // Returns every node built in this call, including the root on initial load.
                    return listNode;
                }
            };
        }
        return projectTreeModel;
    }

    /**
     * 删除选中卡片信息
     */
    public void deleteSelect() {
        // Uses the keys selected in the grid model and deletes and logs each card in turn; an
        // empty selection deletes nothing but still reports success.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            service.deleteByGuid(sel);
            // These log entries pass a blank subsystem, module name and url, and record the card
            // guid rather than the card name.
            insertOperateLog("删除", "", "删除了卡片，卡片标识:" + sel, "cockpit_mobile_card", null, "", "");
        }
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * 删除卡片信息
     */
    public void delete(String id) {
        // Deletes by guid without first loading the card, and reports success in every case.
        service.deleteByGuid(id);
        insertOperateLog("删除", "", "删除了卡片，卡片标识:" + id, "cockpit_mobile_card", null, "", "");
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * 停用卡片
     */
    public void pause(String id) {
        // When no card matches the id, nothing is updated or logged and no message goes back to
        // the page.
        CockpitMobileCard card = service.getCockpitMobileCard(id);
        if (card != null) {
            // "0" is the disabled status, matching the grid's status text.
            card.setStatus("0");
            service.update(card);
            insertOperateLog("修改", "", "修改了卡片，卡片名称:" + card.getCardName(), "cockpit_mobile_card", null, "", "");
            addCallbackParam("msg", "停用成功！");
        }
    }

    /**
     * 启用卡片
     */
    public void start(String id) {
        CockpitMobileCard card = service.getCockpitMobileCard(id);
        if (card != null) {
            // "1" marks the card enabled; as in pause, an unknown id is ignored without a message.
            card.setStatus("1");
            service.update(card);
            insertOperateLog("修改", "", "修改了卡片，卡片名称:" + card.getCardName(), "cockpit_mobile_card", null, "", "");
            addCallbackParam("msg", "启用成功！");
        }
    }

    /**
     * Lazily creates an empty entity so the grid's filter query always receives a non-null bean.
     */
    public CockpitMobileCard getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitMobileCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitMobileCard dataBean) {
        this.dataBean = dataBean;
    }

}
