package com.quaralia.basic.faces.tree;

import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.TreeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's lazily loaded organisation tree: the first load gives the root
 * "f9root" (named by setRootName) with the top OUs, each later fetch the children of one node.
 */
public class LazyTreeModal9 extends TreeModel
{
    private static final long serialVersionUID = 1L;

    private final EpointTreeHandler9 handler;

    private String rootName = "";

    private String treeType;

    public LazyTreeModal9(EpointTreeHandler9 handler) {
        this.handler = handler;
    }

    @Override
    public List<TreeNode> fetch(TreeNode node) {
        TreeData data = TreeFunction9.getData(node);
        if (data != null) {
            return handler.children(data.getObjectGuid(), node.getId());
        }
        List<TreeNode> nodes = new ArrayList<>();
        TreeNode root = new TreeNode();
        root.setId("f9root");
        root.setPid("-1");
        root.setText(rootName);
        root.setExpanded(true);
        root.getColumns().put("type", "root");
        nodes.add(root);
        nodes.addAll(handler.children("", root.getId()));
        return nodes;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    /** How the page shows the tree (e.g. "checkmulti"); kept only, the page knows it. */
    public void setTreeType(String treeType) {
        this.treeType = treeType;
    }
}
