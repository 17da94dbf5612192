/*
 * Base controller for the info pages that builds a tree mixing organisations and info categories,
 * created once and cached per controller. The model's first fetch gets a node with no tree data
 * and makes one root for the user: an all-departments node for admins, the user's base
 * organisation for everyone else. It then fetches that root's children in the same call. Later
 * fetches read the expanded node's object guid and list child organisations from the organisation
 * service, then categories under that node. Each node carries an isOU column set to "true" or
 * "false". The organisation and category services are shared with subclasses.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebinfoBaseAction extends BaseController
{
    /**
     * 机构相关接口
     */
    protected FrameOuService9 frameOuService9 = new FrameOuService9();
    /**
     * 信息栏目相关接口
     */
    protected CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();

    @Override
    public void pageLoad() {

    }

    /**
     * 机构信息栏目树
     */
    private TreeModel treeModel;

    /**
     * Returns the cached model when present; otherwise builds an anonymous TreeModel whose fetch
     * reads userSession and the two inherited services each time it runs.
     */
    public TreeModel getOuCateTreeModel() {

        if (treeModel != null) {
            return treeModel;
        }

        treeModel = new TreeModel() {
            @SuppressWarnings("unchecked")
            @Override
            public List<TreeNode> fetch(TreeNode treeNode) {
                // Null tree data marks the initial load, when no node has been expanded yet.
                TreeData treeData = TreeFunction9.getData(treeNode);
                List<TreeNode> listNode = new ArrayList<TreeNode>();

                if (treeData == null) {
                    if (userSession.isAdmin()) {
                        // 如果是管理员
                        TreeNode parentnode = new TreeNode();
                        parentnode.setPid("-1");
                        // Top-level organisations built in the blank-guid branch below use f9root
                        // as their pid, which matches this node's id.
                        parentnode.setId("f9root");
                        parentnode.setText("所有部门");
                        parentnode.setLeaf(false);
                        parentnode.setExpanded(true);
                        parentnode.setCkr(false);
                        parentnode.getColumns().put("isOU", "true");
                        listNode.add(parentnode);
                        // Children are appended right after the root in the same flat list, so the
                        // first call returns the root and its first level together.
                        listNode.addAll(fetch(parentnode));
                    }
                    else {
                        String baseouguid = userSession.getBaseOUGuid();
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
                    }
                    return listNode;
                }
                else {
                    // listOUByGuid with 4 runs before the blank check, so the blank branch also
                    // builds its nodes from this list.
                    String objectGuid = treeData.getObjectGuid();
                    List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 4);
                    List<CockpitInfoCategory> cateList = new ArrayList<CockpitInfoCategory>();
                    Map<String, FrameOu> ouMap = new HashMap<>();

                    // Blank guid: only organisations without a parent become nodes, all under
                    // f9root. No categories are loaded here because cateList stays empty.
                    if (StringUtil.isBlank(objectGuid)) {
                        TreeNode node;
                        for (FrameOu ou : oulist) {
                            if (StringUtil.isNotBlank(ou.getParentOuguid())) {
                                continue;
                            }
                            node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            List<CockpitInfoCategory> cateList1 = cateservice.getCateListByParentguid("",
                                    ou.getOuguid());
                            // A node is a leaf only when listOUByGuid with 1 returns exactly one
                            // entry and there are no categories for an empty parent guid and this
                            // organisation. For example, one entry and zero categories gives a
                            // leaf, while two entries or a single category makes the node
                            // expandable.
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                    && cateList1.size() == 0);
                            node.setTextCls("isou");
                            node.setCkr(false);
                            node.getColumns().put("isOU", "true");
                            listNode.add(node);
                        }
                    }
                    else if (oulist != null && oulist.size() > 0) {
                        cateList = cateservice.getCateListByParentguid("", objectGuid);
                        for (FrameOu ou : oulist) {
                            ouMap.put(ou.getOuguid(), ou);
                        }
                        for (FrameOu ou : oulist) {
                            // An organisation is kept only when its parent is in the list, that
                            // parent's base ou equals objectGuid, and it is its own base ou.
                            if (StringUtil.isBlank(ou.getParentOuguid())
                                    || !(ouMap.get(ou.getParentOuguid()) != null
                                            && objectGuid.equals(ouMap.get(ou.getParentOuguid()).getBaseOuguid())
                                            && ou.getOuguid().equals(ou.getBaseOuguid()))) {
                                continue;
                            }

                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            List<CockpitInfoCategory> cateList1 = cateservice.getCateListByParentguid("",
                                    ou.getOuguid());
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                    && cateList1.size() == 0);
                            node.setTextCls("isou");
                            node.setCkr(false);
                            node.getColumns().put("isOU", "true");
                            listNode.add(node);
                        }
                    }
                    else {
                        // Non-blank guid with no organisations found: the guid is passed as a
                        // parent guid, and its child categories are loaded.
                        cateList = cateservice.getCateListByParentguid(objectGuid, "");
                    }

                    // Category nodes follow any organisation nodes. Unlike the organisation nodes
                    // built in this branch they are checkable (ckr true), and each is a leaf only
                    // when it has no child categories.
                    for (CockpitInfoCategory cate : cateList) {
                        TreeNode node = new TreeNode();
                        node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                        node.setId(cate.getRowguid());
                        node.setText(cate.getCategoryName());
                        List<CockpitInfoCategory> cateList1 = cateservice.getCateListByParentguid(cate.getRowguid(),
                                "");
                        node.setLeaf(cateList1.size() == 0);
                        node.getColumns().put("isOU", "false");
                        node.setCkr(true);
                        node.setTextCls("iscate");
                        node.setIconCls("modicon-75");
                        listNode.add(node);
                    }
                }
                return listNode;
            }
        };

        return treeModel;
    }
}
