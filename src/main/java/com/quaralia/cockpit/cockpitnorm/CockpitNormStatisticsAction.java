/*
 * Backs a statistics page made of a lazily loaded tree of cockpit content and a grid of access
 * counts for the node picked in it. The tree walks columns, their plates, each plate's categories
 * and finally the cards in each category. Every node is tagged with a nodeType that decides how
 * its children are loaded. The selected node's type and guid and a time range arrive through the
 * setters. The grid turns them into one row per child item, holding a name, guid, label and a
 * count from the norm log service. The three labels written into statType are the same strings the
 * detail page's grid matches on.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateColumnService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登录访问指标 页面Action
 * 
 */
@RestController("cockpitnormstatistics")
@Scope("request")
public class CockpitNormStatisticsAction extends BaseController
{
    /**
     * Services are created directly on the instance, so with request scope each request gets its
     * own set.
     */
    private CockpitPlateColumnService cockpitPlateColumnService = new CockpitPlateColumnService();
    private CockpitPlateService cockpitPlateService = new CockpitPlateService();
    private CockpitPlateCateService cockpitPlateCateService = new CockpitPlateCateService();
    private CockpitCardService cockpitCardService = new CockpitCardService();
    private CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
    private CockpitNormLogService cockpitNormLogService = new CockpitNormLogService();
    /**
     * 选中的指标nodeType
     */
    private String dataNodeType = "";
    /**
     * 选中的指标nodeguid
     */
    private String dataNodeGuid = "";
    /**
     * 开始时间
     */
    private String startTime = "";
    /**
     * 结束时间
     */
    private String endTime = "";
    /**
     * 指标统计数据
     */
    private DataGridModel<Record> model;

    /**
     * A blank node type falls back to allColumn, so the first load shows one row per column,
     * matching the tree's root.
     */
    @Override
    public void pageLoad() {
        if (StringUtil.isBlank(dataNodeType)) {
            dataNodeType = "allColumn";
        }
    }

    /**
     * The model is built once per bean and cached. Its fetchData reads the current field values on
     * each call, so filters set before a fetch take effect.
     */
    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> result = new ArrayList<>();
                    // Only the first ten characters are kept and the end of that day is appended.
                    // An end time carrying a time of day, or one already padded by an earlier
                    // fetch, therefore ends up as that day at 23:59:59. Shorter or blank values
                    // pass through unchanged.
                    if (StringUtil.isNotBlank(endTime) && endTime.length() >= 10) {
                        endTime = endTime.substring(0, 10) + " 23:59:59";
                    }
                    // The grid lists the children of the selected node: every column for the root,
                    // the plates of a column, or the cards of a category. A node type of plate or
                    // card matches none of these branches and gives an empty grid.
                    if ("allColumn".equals(dataNodeType)) {
                        List<CockpitPlateColumn> columnList = cockpitPlateColumnService.getAllList();
                        for (CockpitPlateColumn column : columnList) {
                            Record record = new Record();
                            record.put("statName", column.getColumnName());
                            record.put("statGuid", column.getRowguid());
                            record.put("statType", "访问数字看板");
                            int count = cockpitNormLogService.getColumnCount(startTime, endTime);
                            record.put("statCount", count);
                            result.add(record);
                        }
                    }
                    else if ("column".equals(dataNodeType)) {
                        // Here dataNodeGuid is treated as a column rowguid, which is the same id
                        // the tree gives its column nodes.
                        List<CockpitPlate> plateList = cockpitPlateService.getPlatesByColumnguid(dataNodeGuid);
                        for (CockpitPlate plate : plateList) {
                            Record record = new Record();
                            record.put("statName", plate.getPlateName());
                            record.put("statGuid", plate.getRowguid());
                            record.put("statType", "访问专题");
                            int count = cockpitNormLogService.getPlateCount(plate.getRowguid(), startTime, endTime);
                            record.put("statCount", count);
                            result.add(record);
                        }
                    }
                    else if ("plateCate".equals(dataNodeType)) {
                        // Cards are reached in two steps: first the category's card guids, then
                        // the card records for that guid list.
                        List<String> cardGuidList = cockpitPlateCateCardService.getCardguidsByCateguid(dataNodeGuid);
                        List<CockpitCard> cardList = cockpitCardService.getCardListByGuidList(cardGuidList);
                        for (CockpitCard card : cardList) {
                            Record record = new Record();
                            record.put("statName", card.getCardName());
                            record.put("statType", "订阅卡片");
                            record.put("statGuid", card.getRowguid());
                            int count = cockpitNormLogService.getCardDescribeCount(card.getRowguid(), startTime, endTime);
                            record.put("statCount", count);
                            result.add(record);
                        }
                    }
                    return result;
                }
            };
        }
        return model;
    }

    /**
     * 指标统计树
     */
    private TreeModel treeModel = null;

    /**
     * The tree model is cached on the bean like the grid model. fetch is called with null for the
     * first load and with a node when that node is expanded.
     */
    public TreeModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode curNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // On the first load, the root is built and tagged allColumn, then returned
                    // together with its children in one list. Because the root is expanded, the
                    // columns show without a further fetch.
                    if (curNode == null) {
                        TreeNode root = new TreeNode();
                        root.setText("所有主题");
                        root.setId("f9root");
                        root.setPid("-1");
                        root.getColumns().put("nodeType", "allColumn");
                        root.setExpanded(true);
                        list.add(root);
                        list.addAll(fetch(root));
                    }
                    else {
                        // Every node built here sets nodeType, and it is read back to choose how
                        // that node's children are loaded. Ids are rowguids, except the root's
                        // fixed id.
                        String nodeType = curNode.getColumns().get("nodeType").toString();
                        String nodeId = curNode.getId();
                        // The levels run allColumn, column, plate, plateCate, card. Each branch
                        // loads the next level using the current node's id as the parent guid and
                        // sets that id as the children's pid.
                        if ("allColumn".equals(nodeType)) {
                            List<CockpitPlateColumn> columnList = cockpitPlateColumnService.getAllList();
                            for (CockpitPlateColumn column : columnList) {
                                TreeNode node = new TreeNode();
                                node.setId(column.getRowguid());
                                node.setText(column.getColumnName());
                                node.setPid(curNode.getId());
                                node.getColumns().put("nodeType", "column");
                                list.add(node);
                            }
                        }
                        else if ("column".equals(nodeType)) {
                            List<CockpitPlate> plateList = cockpitPlateService.getPlatesByColumnguid(nodeId);
                            for (CockpitPlate plate : plateList) {
                                TreeNode node = new TreeNode();
                                node.setId(plate.getRowguid());
                                node.setText(plate.getPlateName());
                                node.setPid(curNode.getId());
                                node.getColumns().put("nodeType", "plate");
                                list.add(node);
                            }
                        }
                        else if ("plate".equals(nodeType)) {
                            List<CockpitPlateCate> plateCateList = cockpitPlateCateService.getListByPlateguid(nodeId);
                            for (CockpitPlateCate plateCate : plateCateList) {
                                TreeNode node = new TreeNode();
                                node.setId(plateCate.getRowguid());
                                node.setText(plateCate.getCateName());
                                node.setPid(curNode.getId());
                                node.getColumns().put("nodeType", "plateCate");
                                list.add(node);
                            }
                        }
                        else if ("plateCate".equals(nodeType)) {
                            List<String> cardGuidList = cockpitPlateCateCardService.getCardguidsByCateguid(nodeId);
                            List<CockpitCard> cardList = cockpitCardService.getCardListByGuidList(cardGuidList);
                            for (CockpitCard card : cardList) {
                                TreeNode node = new TreeNode();
                                node.setId(card.getRowguid());
                                node.setText(card.getCardName());
                                node.setPid(curNode.getId());
                                node.getColumns().put("nodeType", "card");
                                // Cards are marked as leaves, so they are not expanded. A card
                                // node would match no branch and get an empty list anyway.
                                node.setLeaf(true);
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

    public String getDataNodeType() {
        return dataNodeType;
    }

    public void setDataNodeType(String dataNodeType) {
        this.dataNodeType = dataNodeType;
    }

    public String getDataNodeGuid() {
        return dataNodeGuid;
    }

    public void setDataNodeGuid(String dataNodeGuid) {
        this.dataNodeGuid = dataNodeGuid;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Only the raw value is stored here; fetchData trims and pads it when the grid loads.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
