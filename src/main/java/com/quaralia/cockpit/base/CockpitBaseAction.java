/*
 * Gives cockpit page controllers shared service objects, drop-down lists and tree models, plus
 * helpers for code-to-text mapping, input checks, code incrementing and SQL formatting. Each tree
 * model is an anonymous TreeModel whose fetch gets null on first load and a node on expansion.
 * Most first loads build a root and call fetch on it again to add its children. Node ids hold OU
 * guids, category numbers, or set and cockpit row guids, and a "type" or "isOU" column tells a
 * later expansion what kind of node it has. Cached lists and models live in instance fields, so
 * they are reused only within one action instance.
 */
package com.quaralia.cockpit.base;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.parser.ParserException;
import com.alibaba.druid.sql.parser.SQLParserUtils;
import com.alibaba.druid.sql.parser.SQLStatementParser;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateNormService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Shared base for cockpit pages. It holds the service instances, the drop-down lists and the tree
 * models used by the subclasses. Every service is created per action instance.
 */
public class CockpitBaseAction extends BaseController
{
    /**
     * Norm service. In this class it is used only by the OU set tree, to count an OU's norms
     * before the "未绑定" node is shown.
     */
    protected CockpitNormService cockpitNormService = new CockpitNormService();

    protected CockpitPlateCateService cockpitPlateCateService = new CockpitPlateCateService();

    protected CockpitPlateCateNormService cockpitPlateCateNormService = new CockpitPlateCateNormService();

    protected TableBasicInfoService9 tableBasicInfoService9 = new TableBasicInfoService9();

    protected TableStructService9 tableStructService9 = new TableStructService9();

    protected DataSourceService9 dataSourceService9 = new DataSourceService9();

    protected CodeItemsService9 codeItemsService9 = new CodeItemsService9();

    /**
     * User lookups by OU guid. They feed the user nodes of the user tree and its leaf test for OU
     * nodes.
     */
    protected FrameUserService9 userService = new FrameUserService9();

    /**
     * OU lookups. The trees call listOUByGuid with a second argument of 1, 2 or 5, and the OU tree
     * calls listAllOu once per expansion. Where the argument is 1, callers treat a one-element
     * result as an OU with no sub-units.
     */
    protected FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * Supplies first-level categories per OU, second-level categories per parent, and the leaf
     * state used by the category tree.
     */
    protected CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();

    /**
     * Supplies norm sets by owning OU, by parent set and by search term to the two set trees. It
     * also supplies per-OU set counts for their leaf flags.
     */
    protected CockpitNormSetService cockpitNormSetService = new CockpitNormSetService();

    /**
     * Supplies cockpit lists and counts per OU to the OU cockpit tree, which uses "" as the second
     * argument of both calls.
     */
    protected CockpitService cockpitService = new CockpitService();

    /**
     * In this class it is used to look up the cockpit attached to each OU while the OU tree is
     * built.
     */
    protected CockpitColumnService service = new CockpitColumnService();

    protected FrameRoleService9 frameRoleService9 = new FrameRoleService9();

    /**
     * These select-item lists stay null until their getter first fills them.
     */
    protected List<SelectItem> timewindowModel = null;

    protected List<SelectItem> groupbytypeModel = null;

    protected List<SelectItem> updatefrequencyModel = null;

    protected List<SelectItem> normdomainModel = null;

    /**
     * Each tree model is created lazily by its getter and then reused for this action instance.
     */
    protected TreeModel treeModel;

    /**
     * Cache for getNormDomainTreeModel. Its fetch reads userSession on every call, so the admin or
     * non-admin shape is chosen on each load, not when the model is created.
     */
    protected TreeModel normDomainTreeModel;

    /**
     * Cache for getOuTreeModel. Its OU nodes carry a "cockpitguid" column when a cockpit is found
     * for the OU.
     */
    protected TreeModel ouTreeModel;

    /**
     * Cache for getUserTreeModel. It mixes OU nodes and user nodes, and the "isOU" column tells
     * them apart.
     */
    protected TreeModel userTreeModel;

    /**
     * Cache for getOuSetTreeModel. This set tree variant adds the "未绑定" node and has no search
     * handling.
     */
    protected TreeModel ouSetTreeModel;

    /**
     * Cache for getSetTreeModel. This set tree variant also handles a search term from the client.
     */
    protected TreeModel setTreeModel;

    /**
     * Cache for getOuCockpitTreeModel. Its checkable nodes are cockpits, and its OU nodes only
     * group them.
     */
    protected TreeModel ouCockpitTree;
    /**
     * 
     * 页面初始化加载，是个空方法
     * 
     */
    public void pageLoad() {

    }

    /**
     * Rebuilt on every call, in enum declaration order.
     */
    public List<SelectItem> getNormtypeList() {
        // A fresh list on each call means a caller's changes to it are not seen by the next call.
        List<SelectItem> result = new ArrayList<>();

        for (CockpitConstant.NormTypeEnum type : CockpitConstant.NormTypeEnum.values()) {
            // The enum key becomes the submitted value, and the enum value becomes the label shown
            // to the user.
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    public List<SelectItem> getConfigtype() {
        List<SelectItem> result = new ArrayList<>();
        // Each setting is read once per call, before the loop, not once per enum constant. A new
        // config service object is created for each of the three reads.
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        String dxpRestUrl = new FrameConfigService9().getFrameConfigValue("dxpRestUrl");
        String nodeGuid = new FrameConfigService9().getFrameConfigValue("dxpNodeGuid");
        for (CockpitConstant.ConfigTypeEnum type : CockpitConstant.ConfigTypeEnum.values()) {
            // Type "4" is offered only when both dxpRestUrl and dxpNodeGuid are configured. Type
            // "5" is offered only when labelAddress is configured. The list is rebuilt on every
            // call, not cached.
            if ("4".equals(type.getKey()) && (StringUtil.isBlank(dxpRestUrl) || StringUtil.isBlank(nodeGuid))) {
                continue;
            }
            if ("5".equals(type.getKey()) && StringUtil.isBlank(labelAddress)) {
                continue;
            }
            // Surviving types keep enum declaration order. Skipped types leave no gap in the list.
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * Rebuilt on every call, in enum declaration order.
     */
    public List<SelectItem> getStatisticsCycleList() {
        // Same pattern as getNormtypeList, but over the statistics cycle enum. A new list is built
        // each time.
        List<SelectItem> result = new ArrayList<>();

        for (CockpitConstant.StatisticsEnum type : CockpitConstant.StatisticsEnum.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * Built on the first call and then reused for the life of this action instance.
     */
    public List<SelectItem> getTimewindowModel() {
        // Later calls return the same list object. Any change a caller makes to it is therefore
        // seen by every later caller on this instance.
        if (timewindowModel == null) {
            timewindowModel = new ArrayList<>();
            for (CockpitConstant.TimeWindowEnum type : CockpitConstant.TimeWindowEnum.values()) {
                timewindowModel.add(new SelectItem(type.getKey(), type.getValue()));
            }
        }
        return timewindowModel;
    }

    /**
     * Built on the first call and then reused for the life of this action instance.
     */
    public List<SelectItem> getGroupbytypeModel() {
        // Same caching as the time window list: the list is filled once from the group type enum
        // and then returned as is.
        if (groupbytypeModel == null) {
            groupbytypeModel = new ArrayList<>();
            for (CockpitConstant.GroupTypeEnum type : CockpitConstant.GroupTypeEnum.values()) {
                groupbytypeModel.add(new SelectItem(type.getKey(), type.getValue()));
            }
        }
        return groupbytypeModel;
    }

    public TreeModel getTreeModel() {
        // The model is created once, but its fetch runs again on every load and queries the code
        // items each time.
        if (treeModel == null) {
            treeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // Only the first load (null node) returns anything. Every category is a leaf,
                    // so no expansion request should follow, and one would get an empty list.
                    if (treeNode == null) {
                        TreeNode root = new TreeNode();
                        // "f9root" is the id each category node names as its pid, and that is what
                        // ties the categories to this root.
                        root.setId("f9root");
                        root.setText("指标分类");
                        // An empty pid marks this root as top-level. The other trees in this class
                        // use "-1" for the same purpose.
                        root.setPid("");
                        // The root is expanded so the categories show on first load without a
                        // further request.
                        root.setExpanded(true);
                        list.add(root);
                        // The code list is looked up by the same name that is used as the root
                        // label.
                        List<CodeItems> items = codeItemsService9.listCodeItemsByCodeName("指标分类");
                        // A null or empty code list leaves the root alone in the result. The tree
                        // then shows an empty category root.
                        if (items != null && !items.isEmpty()) {
                            for (CodeItems item : items) {
                                TreeNode node = new TreeNode();
                                node.setPid("f9root");
                                // The code item's value becomes the node id, so selecting a node
                                // yields the item value, not its text.
                                node.setId(item.getItemValue());
                                node.setText(item.getItemText());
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

    public TreeModel getNormDomainTreeModel() {
        if (normDomainTreeModel == null) {
            normDomainTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    // A null node is the first load. Any other node is an expansion and goes to
                    // the else branch further down.
                    if (treeNode == null) {
                        // Admins get a root "所有部门" with OU nodes under it. Everyone else gets a
                        // single "指标分类" root with their own OU's categories.
                        if (userSession.isAdmin()) {
                            //所有部门
                            TreeNode parentnode = new TreeNode();
                            // Pid "-1" marks the admin root as top-level. Its id "f9root" is the
                            // pid of every top-level OU node built in the loop below.
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            // The "ou" type is what would send this root into the OU branch when
                            // it is fetched again after the loop.
                            parentnode.getColumns().put("type", "ou");
                            listNode.add(parentnode);
                            // A blank guid is passed with mode 5 for the top-level OUs. The loop
                            // then keeps only the OUs whose guid equals their base OU guid.
                            List<FrameOu> oulist = frameOuService9.listOUByGuid("", 5);
                            for (FrameOu ou : oulist) {
                                // Only OUs that are their own base OU become nodes. A node starts
                                // as a leaf and is opened if it has such a sub-OU or any
                                // first-level category.
                                if (ou.getOuguid().equals(ou.getBaseOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(ou.getOuname());
                                    node.setId(ou.getOuguid());
                                    node.setPid("f9root");
                                    node.setLeaf(true);
                                    node.getColumns().put("type", "ou");
                                    // Sub-OUs are fetched here only to set the leaf flag. The
                                    // sub-OUs themselves are listed when this node is expanded.
                                    List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                                    for (FrameOu frameOu : suboulist) {
                                        if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                            node.setLeaf(false);
                                            break;
                                        }
                                    }
                                    // First-level categories are fetched here only to decide the
                                    // leaf flag. The categories are listed when the OU node is
                                    // expanded.
                                    List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(ou
                                            .getOuguid());
                                    //查询是否有指标分类，如果有设置为子节点
                                    if (listRoot != null && listRoot.size() > 0) {
                                        node.setLeaf(false);
                                    }
                                    listNode.add(node);
                                }
                            }
                            // This appends whatever the admin branch below returns for the root.
                            // That is nothing when the root's object guid comes back blank.
                            listNode.addAll(this.fetch(parentnode));
                        }
                        else {
                            // Non-admins see categories of their base OU, falling back to their
                            // own OU when no base OU is set. The root is added after its children,
                            // and it stays a leaf when the OU has no categories.
                            String ouguid = userSession.getBaseOUGuid();
                            if (StringUtil.isBlank(ouguid)) {
                                ouguid = userSession.getOuGuid();
                            }
                            TreeNode root = new TreeNode();
                            root.setText("指标分类");
                            root.setId("f9root");
                            root.setPid("-1");
                            root.getColumns().put("type", "ou");
                            root.setLeaf(true);
                            root.setExpanded(true);
                            // 根据OU获取根目录下的分类
                            List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(ouguid);
                            if (listRoot != null && listRoot.size() > 0) {
                                root.setLeaf(false);
                                for (int i = 0; i < listRoot.size(); i++) {
                                    TreeNode node = new TreeNode();
                                    // The category number becomes the node id and the category
                                    // name its text. The node's pid ties it to the non-admin root.
                                    node.setId(listRoot.get(i).getNormdomainNum());
                                    node.setText(listRoot.get(i).getNormdomainName());
                                    node.setPid("f9root");
                                    // Leaf state is asked per category, with its number and the OU
                                    // guid chosen above, so base OU or own OU.
                                    node.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum(),
                                            ouguid));
                                    // The "cate" type is set here, but the non-admin expansion
                                    // branch below does not read the type column.
                                    node.getColumns().put("type", "cate");
                                    listNode.add(node);
                                }
                            }
                            listNode.add(root);
                        }
                    }
                    else {

                        // The node being expanded is turned into TreeData. Its object guid is the
                        // key that every query below uses.
                        TreeData treeData = TreeFunction9.getData(treeNode);
                        String pid = treeData.getObjectGuid();
                        if (userSession.isAdmin()) {
                            // For admins, a node whose object guid is blank expands to nothing.
                            // The top-level OUs for admins are therefore built in the treeNode ==
                            // null branch.
                            if (StringUtil.isNotBlank(pid)) {
                                // The "type" column set when the node was built decides what
                                // expansion means. An "ou" node lists that OU's first-level
                                // categories and then its child OUs. A "cate" node lists
                                // second-level categories.
                                if ("ou".equals(treeNode.getColumns().get("type"))) {
                                    // 当前选中项的ou的指标分类目录
                                    List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(pid);
                                    if (listRoot != null && listRoot.size() > 0) {
                                        for (int i = 0; i < listRoot.size(); i++) {
                                            TreeNode pnode = new TreeNode();
                                            pnode.setId(listRoot.get(i).getNormdomainNum());
                                            pnode.setText(listRoot.get(i).getNormdomainName());
                                            // Child categories name the expanded OU's guid as
                                            // their pid. The "ouguid" column below repeats that
                                            // guid for deeper levels.
                                            pnode.setPid(pid);
                                            pnode.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(i)
                                                    .getNormdomainNum(), pid));
                                            pnode.getColumns().put("type", "cate");
                                            // The owning OU guid is stored on each category node,
                                            // so a later expansion of it can hand that OU to
                                            // getLeafState.
                                            pnode.getColumns().put("ouguid", pid);
                                            listNode.add(pnode);
                                        }
                                    }
                                    // Child OUs are listed after the categories, so in the result
                                    // an OU's categories come before its sub-OUs.
                                    List<FrameOu> oulist = frameOuService9.listOUByGuid(pid, 5);
                                    // The else branch reassigns oulist, but the enhanced for loop
                                    // already holds the first list's iterator, so it keeps walking
                                    // the original OUs.
                                    for (FrameOu ou : oulist) {
                                        if (ou.getOuguid().equals(ou.getBaseOuguid())) {
                                            TreeNode node = new TreeNode();
                                            node.setText(ou.getOuname());
                                            node.setId(ou.getOuguid());
                                            node.setPid(StringUtil.isBlank(pid) ? "f9root" : pid);
                                            node.setLeaf(true);
                                            node.getColumns().put("type", "ou");
                                            List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                                            for (FrameOu frameOu : suboulist) {
                                                if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                                    node.setLeaf(false);
                                                    break;
                                                }
                                            }
                                            // The variable listRoot is reused for each child OU.
                                            // Here it only decides the leaf flag.
                                            listRoot = cockpitNormDomainService9.getFirstMenu(ou.getOuguid());
                                            //查询是否有指标分类，如果有设置为子节点
                                            if (listRoot != null && listRoot.size() > 0) {
                                                node.setLeaf(false);
                                            }
                                            listNode.add(node);
                                        }
                                        else {
                                            // 当前ou是否存在部门（是否存在业务处）
                                            oulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);

                                            // An OU that is not its own base OU gets no node of
                                            // its own. Its child OUs that are their own base OU
                                            // are listed in its place, with the skipped OU's guid
                                            // as their pid.
                                            for (FrameOu ou1 : oulist) {
                                                // These nodes follow the same leaf rules as the
                                                // other OU nodes. A sub-OU that is its own base OU,
                                                // or any first-level category, opens the node.
                                                if (ou1.getOuguid().equals(ou1.getBaseOuguid())) {
                                                    TreeNode fnode = new TreeNode();
                                                    fnode.setText(ou1.getOuname());
                                                    fnode.setId(ou1.getOuguid());
                                                    fnode.setPid(ou.getOuguid());
                                                    fnode.setLeaf(true);
                                                    fnode.getColumns().put("type", "ou");
                                                    List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou1
                                                            .getOuguid(), 5);
                                                    for (FrameOu frameOu : suboulist) {
                                                        if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                                            fnode.setLeaf(false);
                                                            break;
                                                        }
                                                    }
                                                    listRoot = cockpitNormDomainService9.getFirstMenu(ou1.getOuguid());
                                                    // 当前ou的指标分类目录
                                                    //查询是否有指标分类，如果有设置为子节点
                                                    if (listRoot != null && listRoot.size() > 0) {
                                                        fnode.setLeaf(false);
                                                    }
                                                    listNode.add(fnode);
                                                }

                                            }
                                        }

                                    }
                                }
                                else {
                                    // 查询二级目录
                                    List<CockpitNormDomain> listRoot2 = cockpitNormDomainService9.getSecondMenu(pid,
                                            treeNode.getSearchCondition());

                                    // The expanded node's search condition goes to the
                                    // second-level query, which decides what matches.
                                    for (int j = 0; j < listRoot2.size(); j++) {
                                        TreeNode node2 = new TreeNode();
                                        node2.setId(listRoot2.get(j).getNormdomainNum());
                                        node2.setText(listRoot2.get(j).getNormdomainName());
                                        node2.setPid(pid);
                                        node2.getColumns().put("type", "cate");
                                        // The "ouguid" column is copied from parent to child, so
                                        // categories at every depth keep the OU they belong to.
                                        node2.getColumns().put("ouguid", treeNode.getColumns().get("ouguid"));
                                        node2.setLeaf(cockpitNormDomainService9
                                                .getLeafState(listRoot2.get(j).getNormdomainNum(),
                                                        (String) treeNode.getColumns().get("ouguid")));
                                        listNode.add(node2);
                                    }
                                }
                            }
                        }
                        else {
                            // 查询二级目录
                            List<CockpitNormDomain> listRoot2 = cockpitNormDomainService9.getSecondMenu(pid,
                                    treeNode.getSearchCondition());

                            // For non-admins, every expansion goes to getSecondMenu with the
                            // expanded node's guid. That includes a node built as the root.
                            for (int j = 0; j < listRoot2.size(); j++) {
                                TreeNode node2 = new TreeNode();
                                node2.setId(listRoot2.get(j).getNormdomainNum());
                                node2.setText(listRoot2.get(j).getNormdomainName());
                                node2.setPid(pid);
                                node2.getColumns().put("type", "cate");
                                // Nodes built here carry no "ouguid" column. Their leaf state is
                                // checked against the session's own OU guid.
                                node2.setLeaf(cockpitNormDomainService9.getLeafState(listRoot2.get(j)
                                        .getNormdomainNum(), userSession.getOuGuid()));
                                listNode.add(node2);
                            }
                        }

                    }
                    return listNode;
                }
            };
        }
        return normDomainTreeModel;
    }

    public TreeModel getOuTreeModel() {
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    // The first load is recognised by treeData being null, not by testing treeNode
                    // directly.
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        rootNode.setId("f9root");
                        rootNode.setPid("-1");
                        rootNode.setCkr(false);
                        // The root is added before its children, so it comes first in the returned
                        // list.
                        list.add(rootNode);
                        rootNode.setExpanded(true);
                        // The recursive call goes to the else branch with the root's data, and its
                        // children are appended right after the root.
                        list.addAll(fetch(rootNode));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // All OUs are loaded once and filtered in memory. Children are the OUs
                        // whose parent equals objectGuid, or the parentless OUs when objectGuid is
                        // blank.
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        // A null or empty OU list gives no child nodes, so only what is already in
                        // the list is returned.
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                if ((StringUtils.isBlank(objectGuid) && StringUtils.isBlank(fo.getParentOuguid()))
                                        || StringUtils.equals(objectGuid, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    // Children of a blank guid hang under "f9root". All others
                                    // name the expanded guid as their pid.
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    node.setLeaf(true);
                                    // A node stays a leaf unless some OU names it as parent. This
                                    // scans the full list once per child.
                                    for (FrameOu frameOu : frameOus) {
                                        if (StringUtils.equals(fo.getOuguid(), frameOu.getParentOuguid())) {
                                            node.setLeaf(false);
                                            break;
                                        }
                                    }
                                    // The "cockpitguid" column is set only when a cockpit exists
                                    // for this OU. Nodes without one carry no such column.
                                    Cockpit cockpit = service.getCockpit(fo.getOuguid(), "1");
                                    // One cockpit lookup is made per listed OU, with "1" as the
                                    // second argument. A null result leaves the node as it is.
                                    if(cockpit != null){
                                        // The cockpit's row guid is stored, so a page can reach
                                        // the cockpit from the selected OU node without a further
                                        // lookup.
                                        node.getColumns().put("cockpitguid",cockpit.getRowguid());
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

    public TreeModel getUserTreeModel() {
        if (userTreeModel == null) {

            userTreeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setText("所有用戶");
                        root.setId("f9root");
                        root.setPid("-1");
                        // "isOU" is "true" on the root and on OU nodes and "false" on user nodes.
                        // This is how a handler can tell the two apart.
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(fetch(root));
                    }
                    else {

                        String objectGuid = treeData.getObjectGuid();
                        // The mode 2 OU list and the user list are each fetched once per call, for
                        // the expanded guid.
                        List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null, false,
                                true, false, 1);
                        for (int i = 0; i < listRootOu.size(); i++) {
                            // With objectGuid "", an OU with a null parent passes the first test.
                            // Otherwise the OU's parent guid must equal objectGuid.
                            if ((listRootOu.get(i).getParentOuguid() == null && "".equals(objectGuid))
                                    || listRootOu.get(i).getParentOuguid().equals(objectGuid)) {
                                TreeNode node = new TreeNode();
                                node.setId(listRootOu.get(i).getOuguid());
                                node.setText(listRootOu.get(i).getOuname());
                                node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                node.getColumns().put("isOU", "true");
                                // The list for an OU includes the OU itself (the set trees skip it
                                // by guid), so a size of 1 means no sub-units. The node is a leaf
                                // only when there are also no users.
                                node.setLeaf(frameOuService9.listOUByGuid(listRootOu.get(i).getOuguid(), 1).size() == 1
                                        && userService
                                                .listUserByOuGuid(listRootOu.get(i).getOuguid(), null, null, null,
                                                        false, true, false, 1)
                                                .size() == 0);
                                // OU nodes are made non-checkable. User nodes built below do not
                                // set this flag.
                                node.setCkr(false);
                                list.add(node);
                                // Every child OU is marked expanded and fetched recursively right
                                // away, so the whole OU and user hierarchy below the requested
                                // node is built in one call.
                                node.setExpanded(true);
                                // Each child fetch returns its own sub-OUs and then its users, so
                                // the list is depth-first. Example: root OUs A and B, user u1 in
                                // A, user u0 at the expanded level give A, u1, B, then B's
                                // subtree, then u0.
                                list.addAll(fetch(node));
                            }

                        }
                        // Users are added after all OU subtrees, and each user's pid is its own OU
                        // guid, not objectGuid.
                        for (int j = 0; j < listRootUser.size(); j++) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(listRootUser.get(j).getUserGuid());
                            node2.setText(listRootUser.get(j).getDisplayName());
                            node2.setPid(listRootUser.get(j).getOuGuid());
                            // User nodes are always leaves, since users have no children in this
                            // tree.
                            node2.setLeaf(true);
                            node2.getColumns().put("isOU", "false");
                            list.add(node2);
                        }
                    }
                    return list;
                }
            };
        }
        return userTreeModel;
    }

    public TreeModel getSetTreeModel() {
        if (setTreeModel == null) {

            setTreeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        // The admin and non-admin roots differ in id, text and the checkable flag.
                        // Both are fetched again at once to list their children.
                        if (userSession.isAdmin()) {
                            //所有部门
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            // The "ou" type marks the admin root like the OU nodes below, and set
                            // nodes get "set".
                            parentnode.getColumns().put("type", "ou");
                            listNode.add(parentnode);
                            listNode.addAll(this.fetch(parentnode));
                        }
                        else {
                            // Non-admins are rooted at their own OU, using its real guid as the
                            // node id instead of "f9root".
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId(userSession.getOuGuid());
                            parentnode.setText(userSession.getOuName());
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.getColumns().put("type", "ou");
                            listNode.add(parentnode);
                            // The non-admin root is added without a setCkr call, unlike the admin
                            // root, and is then expanded through the same fetch.
                            listNode.addAll(this.fetch(parentnode));
                        }
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // A non-admin searching from a node without an object guid is scoped to
                        // their own OU.
                        if ((StringUtil.isNotBlank(treeNode.getSearchCondition())) && StringUtil.isBlank(objectGuid)
                                && !userSession.isAdmin()) {
                            objectGuid = userSession.getOuGuid();
                        }
                        // Mode 1 list. The loop below skips the entry whose guid equals
                        // objectGuid.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        List<CockpitNormSet> cockpitNormSetList = new ArrayList<>();
                        // A search term takes priority over plain expansion. It uses objectGuid
                        // after the non-admin replacement above.
                        if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                            // Null is passed as the second argument here, and the term as the
                            // third.
                            cockpitNormSetList = cockpitNormSetService.getNormSetTreeListBySearch(objectGuid, null,
                                    treeNode.getSearchCondition());
                        }
                        else if (StringUtil.isNotBlank(objectGuid)) {
                            // First the norm sets owned by this OU are tried. If there are none,
                            // the guid is treated as a parent set and its child sets are loaded.
                            // The same expansion therefore serves both OU and set nodes.
                            cockpitNormSetList = cockpitNormSetService.getNormSetTreeList(objectGuid, "");
                            if (cockpitNormSetList.size() == 0) {
                                cockpitNormSetList = cockpitNormSetService.getNormSetTreeList("", objectGuid);
                            }
                        }
                        // The OU list includes the requested OU itself, so it is skipped to avoid
                        // listing a node under itself.
                        for (FrameOu ou : oulist) {
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            // Children of a blank guid hang under "f9root". Otherwise they hang
                            // under the expanded guid.
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            // While searching, OUs whose name does not contain the term are
                            // dropped. Every match is a leaf, so search results cannot be expanded
                            // further.
                            if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                                // String.contains is case-sensitive and matches anywhere in the
                                // name. So "Fin" finds "Finance Dept" but not "finance".
                                if (ou.getOuname().contains(treeNode.getSearchCondition())) {
                                    node.setExpanded(true);
                                    node.setLeaf(true);//搜索树的时候，leaf都设为true
                                }
                                else {
                                    continue;
                                }
                            }
                            else {
                                // Each OU node costs one set count query and one sub-unit query.
                                // Expanding an OU with many sub-units therefore makes two queries
                                // per sub-unit.
                                int setCount = cockpitNormSetService.getNormSetByOuGuid(ou.getOuguid()).size();
                                //存在下级单位或指标集则为false
                                node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && setCount == 0);
                            }
                            listNode.add(node);
                        }
                        // Set nodes follow all OU nodes in the returned list and hang under the
                        // same pid.
                        for (CockpitNormSet cockpitNormSet : cockpitNormSetList) {
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(cockpitNormSet.getRowguid());
                            node.setText(cockpitNormSet.getNormSetname());
                            if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                                node.setLeaf(true);//搜索树的时候，leaf都设为true
                            }
                            else {
                                // A set opens only when it has child sets. The norms inside a set
                                // do not affect its leaf flag.
                                List<CockpitNormSet> setlist = cockpitNormSetService.getNormSetTreeList("",
                                        cockpitNormSet.getRowguid());
                                //存在下一级指标集则为false
                                node.setLeaf(setlist.size() == 0);
                            }
                            // Set nodes are checkable and get a document icon. OU nodes stay
                            // non-checkable with the default icon.
                            node.setCkr(true);
                            node.setIconCls("icon-doc");
                            node.getColumns().put("type", "set");
                            listNode.add(node);
                        }
                    }
                    return listNode;
                }
            };
        }
        return setTreeModel;
    }

    public TreeModel getOuSetTreeModel() {
        if (ouSetTreeModel == null) {

            ouSetTreeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        if (userSession.isAdmin()) {
                            //所有部门
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            listNode.add(parentnode);
                            listNode.addAll(this.fetch(parentnode));
                        }
                        else {
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId(userSession.getOuGuid());
                            parentnode.setText(userSession.getOuName());
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            // Unlike the set tree, this non-admin root is not fetched again. Its
                            // own sets are listed straight under it, and its sub-OUs are not
                            // loaded on first load.
                            listNode.add(parentnode);

                            // Non-admins always see the "未绑定" node under their OU. On expansion
                            // (below) it appears only when the OU has at least one norm.
                            TreeNode defaultnode = new TreeNode();
                            defaultnode.setPid(userSession.getOuGuid());
                            // The id is the fixed string "default", so the owning OU is recorded
                            // only in the node's pid.
                            defaultnode.setId("default");
                            defaultnode.setText("未绑定");
                            defaultnode.setLeaf(true);
                            defaultnode.setCkr(true);
                            defaultnode.setIconCls("icon-doc");
                            defaultnode.getColumns().put("type", "set");
                            listNode.add(defaultnode);
                            List<CockpitNormSet> listRoot = cockpitNormSetService
                                    .getNormSetTreeList(userSession.getOuGuid(), "");
                            // Only sets owned by the user's OU are listed here. Each one opens
                            // only when it has child sets.
                            for (int i = 0; i < listRoot.size(); i++) {
                                TreeNode node = new TreeNode();
                                node.setId(listRoot.get(i).getRowguid());
                                node.setText(listRoot.get(i).getNormSetname());
                                node.setPid(userSession.getOuGuid());
                                List<CockpitNormSet> setlist = cockpitNormSetService.getNormSetTreeList("",
                                        listRoot.get(i).getRowguid());
                                //存在下一级指标集则为false
                                node.setLeaf(setlist.size() == 0);
                                node.setCkr(true);
                                node.setIconCls("icon-doc");
                                node.getColumns().put("type", "set");
                                listNode.add(node);
                            }
                        }
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // Expansion follows the set tree's rules, without search handling, plus
                        // the "未绑定" node check below.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        List<CockpitNormSet> cockpitNormSetList = new ArrayList<>();
                        if (StringUtil.isNotBlank(objectGuid)) {
                            // Same fallback as the set tree: sets owned by the OU first, and
                            // otherwise the child sets of a set with that guid.
                            cockpitNormSetList = cockpitNormSetService.getNormSetTreeList(objectGuid, "");
                            if (cockpitNormSetList.size() == 0) {
                                cockpitNormSetList = cockpitNormSetService.getNormSetTreeList("", objectGuid);
                            }
                        }
                        for (FrameOu ou : oulist) {
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            // One set count query per OU node decides, together with the sub-unit
                            // list, whether the OU is a leaf.
                            int setCount = cockpitNormSetService.getNormSetByOuGuid(ou.getOuguid()).size();
                            //存在下级单位或指标集则为false
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && setCount == 0);
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            listNode.add(node);
                        }
                        //若显示内单未绑定指标集下的指标，显示未绑定节点，否则不显示
                        if (StringUtil.isNotBlank(objectGuid)) {
                            // The filter carries only the expanded guid as liableou. Its count
                            // decides whether the "未绑定" node is added.
                            CockpitNorm cockpitNorm = new CockpitNorm();
                            cockpitNorm.setLiableou(objectGuid);
                            int normCount = cockpitNormService.countAllNorm(cockpitNorm);
                            if (normCount > 0) {
                                TreeNode defaultnode = new TreeNode();
                                defaultnode.setPid(objectGuid);
                                // As on first load, the id is the fixed string "default", and the
                                // owning OU appears only as pid.
                                defaultnode.setId("default");
                                defaultnode.setText("未绑定");
                                defaultnode.setLeaf(true);
                                defaultnode.setCkr(true);
                                defaultnode.setIconCls("icon-doc");
                                defaultnode.getColumns().put("type", "set");
                                listNode.add(defaultnode);
                            }
                        }
                        // Set nodes come after the OU nodes and after the "未绑定" node, when one is
                        // added.
                        for (CockpitNormSet cockpitNormSet : cockpitNormSetList) {
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(cockpitNormSet.getRowguid());
                            node.setText(cockpitNormSet.getNormSetname());
                            List<CockpitNormSet> setlist = cockpitNormSetService.getNormSetTreeList("",
                                    cockpitNormSet.getRowguid());
                            //存在下一级指标集则为false
                            node.setLeaf(setlist.size() == 0);
                            node.setCkr(true);
                            node.setIconCls("icon-doc");
                            node.getColumns().put("type", "set");
                            listNode.add(node);
                        }
                    }
                    return listNode;
                }
            };
        }
        return ouSetTreeModel;
    }

    public TreeModel getOuCockpitTreeModel() {
        if (ouCockpitTree == null) {

            ouCockpitTree = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        if (userSession.isAdmin()) {
                            //所有部门
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            listNode.add(parentnode);
                            // The admin root is fetched again at once. It reaches the else branch,
                            // which lists OUs and, for a non-blank guid, cockpits.
                            listNode.addAll(this.fetch(parentnode));
                        }
                        else {
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId(userSession.getOuGuid());
                            parentnode.setText(userSession.getOuName());
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            listNode.add(parentnode);
                            // Non-admins get their own OU as root, with its cockpits loaded
                            // directly under it.
                            List<Cockpit> listRoot = cockpitService.getCockpitList(userSession.getOuGuid(), "");
                            // Each cockpit of the user's OU becomes a checkable leaf under the
                            // root that carries that OU's guid.
                            for (int i = 0; i < listRoot.size(); i++) {
                                TreeNode node = new TreeNode();
                                node.setId(listRoot.get(i).getRowguid());
                                node.setText(listRoot.get(i).getCockpitName());
                                node.setPid(userSession.getOuGuid());
                                node.setLeaf(true);
                                node.setCkr(true);
                                node.setIconCls("icon-doc");
                                node.getColumns().put("type", "cockpit");
                                listNode.add(node);
                            }
                        }
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // Mode 1 list. The loop skips the entry equal to the expanded guid.
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        List<Cockpit> cockpitList = new ArrayList<>();
                        if (StringUtil.isNotBlank(objectGuid)) {
                            // Cockpits are looked up only for a non-blank guid. When the guid is
                            // blank, only OU nodes are listed.
                            cockpitList = cockpitService.getCockpitList(objectGuid, "");
                        }
                        for (FrameOu ou : oulist) {
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            // An OU node is a leaf only when it has no sub-unit (a list size of 1
                            // is the OU itself) and no cockpit.
                            int setCount = cockpitService.getCockpitCount(ou.getOuguid(),"");
                            //存在下级单位或驾驶舱则为false
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1 && setCount == 0);
                            // OU nodes carry type "ou" and cockpit nodes carry "cockpit", so a
                            // handler can tell them apart without checking the icon.
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            listNode.add(node);
                        }
                        // Cockpits are always checkable leaves. OU nodes are never checkable.
                        for (Cockpit cockpit : cockpitList) {
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(cockpit.getRowguid());
                            node.setText(cockpit.getCockpitName());
                            node.setLeaf(true);
                            node.setCkr(true);
                            node.setIconCls("icon-doc");
                            node.getColumns().put("type", "cockpit");
                            listNode.add(node);
                        }
                    }
                    return listNode;
                }
            };
        }
        return ouCockpitTree;
    }

    /**
     * 获取操作类型名称
     * 
     * @param operateType
     * @return
     */
    protected String getOperateName(String operateType) {
        // A blank or unknown operate type gives "--". Matching is on exact strings, so "01" is not
        // "1".
        String operateName = "--";
        if (StringUtil.isNotBlank(operateType)) {
            // Cases are matched by value, so their order in the switch, with "99" before "6", has
            // no effect.
            switch (operateType) {
                case "1":
                    operateName = "浏览";
                    break;
                case "2":
                    operateName = "点赞";
                    break;
                case "3":
                    operateName = "收藏";
                    break;
                case "4":
                    operateName = "评论";
                    break;
                case "5":
                    operateName = "订阅";
                    break;
                case "99":
                    operateName = "其它";
                    break;
                case "6":
                    operateName = "取消订阅";
                    break;
                case "98":
                    operateName = "访问数字看板";
                    break;
                default:
                    break;
            }
        }
        // Returns the default "--" when no case matched, so callers never get null or an empty
        // string.
        return operateName;
    }

    /**
     * 
     * @Description : 校验分组方式
     * @param groupby
     * @return
     */
    public boolean validateGroupby(String groupby) {
        // Only the exact strings "1" to "5" pass. Null, blank, padded or zero-prefixed values are
        // rejected.
        return "1".equals(groupby) || "2".equals(groupby) || "3".equals(groupby) || "4".equals(groupby)
                || "5".equals(groupby);
    }

    /**
     * 
     * 校验时间窗口
     * 
     * @param timewindow
     * @return
     */
    public boolean validateTimewindow(String timewindow) {
        // Only the exact strings "1" to "4" pass. Null and any other value are rejected.
        return "1".equals(timewindow) || "2".equals(timewindow) || "3".equals(timewindow) || "4".equals(timewindow);
    }

    /**
     * The map itself must not be null, since map.get would then throw NullPointerException.
     */
    public String getString(Map<String, Object> map, String key) {
        // A missing key and a key mapped to null both give "". Any other value is rendered with
        // toString.
        Object obj = map.get(key);
        // Example: a key mapped to the Integer 5 gives "5", and a key mapped to null gives "".
        return obj == null ? "" : obj.toString();
    }
    
    /**
     * 获取预警类型文本
     * @param warningtype
     * @return
     */
    public String getWarningTypeTextByValue(String warningtype){
        // A blank value gives "", while any other unknown non-blank value gives "其他".
        String warningTypeText = "";
        // Only "1", "2" and "3" have their own text. Values such as "0" or "4" fall into the
        // default case.
        if(StringUtil.isNotBlank(warningtype)) {
            switch (warningtype) {
                case "1":
                    warningTypeText = "对标预警";
                    break;
                case "2":
                    warningTypeText = "纵向预警";
                    break;
                case "3":
                    warningTypeText = "横向预警";
                    break;
                default:
                    // The default case runs only for non-blank values, so "" never turns into
                    // "其他".
                    warningTypeText = "其他";
                    break;
            }    
        }
        return warningTypeText;
    }
    
    /**
     * 获取任务状态文本
     * @param jobStatus
     * @return
     */
    public String getJobStatusTextByValue(String jobStatus) {
        // A blank value and any unknown value both give "".
        String jobStatusText = "";
        // Blank values skip the switch, and the empty default below gives the same result for
        // unknown values.
        if(StringUtil.isNotBlank(jobStatus)) {
            switch(jobStatus) {
                case "1":
                    jobStatusText = "执行成功";
                    break;
                case "2":
                    jobStatusText = "执行失败";
                    break;
                default:
                    // An unknown non-blank status such as "3" gives the same "" as a blank one.
                    jobStatusText = "";
            }
        }
        return jobStatusText;
    }
    
    /**
     * 获取指标编码ApiCode的下一个编码，对编码最后三位递增
     * @param apiCode
     * @return 指标编码
     * @throws Exception
     */
    public String getNextApiCode(String apiCode) throws Exception {
        // The code must be longer than three characters; a code of exactly three characters
        // throws. Only the last three characters change, so "NORM001" gives "NORM002" and
        // "NORM999" gives "NORMAAA".
        if(StringUtil.isNotBlank(apiCode) && apiCode.length() > 3){
            // The guard above makes len at least 4, so the prefix below keeps at least one
            // character.
            int len = apiCode.length();
            // The last three characters are taken whole and may be digits, letters or a mix.
            String lastThreeCode = apiCode.substring(len - 3, len);
            // The prefix is kept unchanged. Example: "AB123" gives "AB" plus "124", that is
            // "AB124".
            apiCode = apiCode.substring(0, len - 3) + getNextLastThreeApiCode(lastThreeCode);
        }else{
            // Null, blank and codes of three characters or fewer all end here, so a null code
            // throws this Exception rather than NullPointerException.
            throw new Exception("传入的apiCode不符合规范");
        }
        return apiCode;
    }
    
    /**
     * 获取apiCode最后三位的下一个编码
     * @param apiCode：AAA-ZZZ（包含字母）或000-999（不包含字母）
     * @return
     * @throws Exception 
     */
    private String getNextLastThreeApiCode(String apiCode) throws Exception {
        // 编码是否包含字母
        String regex = ".*[A-Z]+.*";
        // matches() must cover the whole string, and the leading and trailing .* let one
        // upper-case letter anywhere qualify. Example: "0A9" goes to the letter incrementer.
        Matcher m = Pattern.compile(regex).matcher(apiCode);
        if (m.matches()) {
            apiCode = this.getNextLastThreeApiCodeContainsChar(apiCode);
        }
        else if ("999".equals(apiCode)) {
           // The numeric range rolls from "999" to "AAA", so codes keep three places after 999.
           apiCode = "AAA";
        }
        else {
            // Only digits reach this line. Any other character that is not an upper-case letter
            // makes Integer.parseInt throw NumberFormatException. %03d keeps three places, so
            // "007" gives "008" and "099" gives "100".
            apiCode = String.format("%03d", Integer.parseInt(apiCode) + 1);
        }
        // The result always has three characters on every path that returns, which keeps the
        // caller's prefix length intact.
        return apiCode;
    }
    
    /**
     * 获取包含字母的apiCode的下一个编码：从末位开始递增，到Z则置为A并向前一位进位
     * @param apiCode
     * @return
     */
    public String getNextLastThreeApiCodeContainsChar(String apiCode) {
        // Odometer-style increment from the last character. A position below 'Z' is bumped and the
        // loop stops. A 'Z' becomes 'A' and carries one place left, so "AAZ" gives "ABA". An all-Z
        // input comes back as all 'A'.
        char[] tempChar = apiCode.toCharArray();
        // The loop runs from the last position to the first and changes at most one character to
        // something other than 'A'.
        for (int i = tempChar.length - 1; i >= 0; i--) {
            // Example "AZZ": position 2 is 'Z' and becomes 'A', position 1 is 'Z' and becomes 'A',
            // position 0 is 'A' and becomes 'B', giving "BAA".
            if (tempChar[i] < 'Z') {
                tempChar[i]++;
                break;
            }
            tempChar[i] = 'A';
        }
        // The array keeps the input's length, so the returned code is as long as the one given.
        return String.valueOf(tempChar);
    }
    /**
     * sql美化
     * @param sql
     * @param dstype
     * @return
     */
    public String sqlFormat(String sql,String dstype) {
        // Both start as null and are set inside the try. A ParserException is rethrown, so the
        // return is reached only after a successful parse.
        List<SQLStatement> statementList=null;
        SQLStatementParser parser=null;
        try {
            // The Java literal "\\\\" is two backslash characters, so each pair of backslashes is
            // removed from the SQL before parsing. A single backslash stays. A null sql throws
            // NullPointerException, which the ParserException catch does not handle.
            parser =
                    SQLParserUtils.createSQLStatementParser(sql.replace("\\\\", ""), dstype);
            // All statements in the text are parsed into one list for the formatter. dstype, the
            // same database type string, is used both for parsing and for output.
            statementList = parser.parseStatementList();
        }catch (ParserException e) {
            // The parse error is logged with its stack trace and rethrown unchanged, so the caller
            // still receives the ParserException.
            log.error(e.getMessage(),e);
            throw e;
        }
        // Statements are formatted together, so a script with several statements comes back as one
        // formatted string.
        return SQLUtils.toSQLString(statementList, dstype);
    }

    
}
