package com.quaralia.core.dto.model;

import com.quaralia.core.dto.base.TreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's tree control model. The page answers fetch(node) with the
 * children of a node (node null on the first load); the selection is the list of checked items.
 * The host binds the node the caller sent, the selection and node checks before the page's
 * method runs.
 */
public abstract class TreeModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<SelectItem> selectNode = new ArrayList<>();

    private TreeNode node;

    public abstract List<TreeNode> fetch(TreeNode node);

    /**
     * A node was checked or unchecked: the base adds it to the selection or takes it out, and
     * returns the selection.
     */
    public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
        selectNode.removeIf(item -> treeNode.getId() != null && treeNode.getId().equals(item.getValue()));
        if (treeNode.isChecked()) {
            selectNode.add(new SelectItem(treeNode.getId(), treeNode.getText()));
        }
        return selectNode;
    }

    public List<SelectItem> getSelectNode() {
        return selectNode;
    }

    public void setSelectNode(List<SelectItem> selectNode) {
        this.selectNode = selectNode == null ? new ArrayList<>() : selectNode;
    }

    /** The node whose children the caller asked for, null for the top of the tree. */
    public TreeNode getNode() {
        return node;
    }

    public void setNode(TreeNode node) {
        this.node = node;
    }
}
