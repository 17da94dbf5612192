package com.quaralia.basic.faces.tree;

import com.quaralia.core.dto.base.TreeNode;

/**
 * Stand-in for the framework's tree helpers.
 */
public class TreeFunction9
{
    /** The root id pages give the top node of a tree */
    private static final String ROOT_ID = "f9root";

    /**
     * What a node stands for: null for no node (the first load of a tree), a blank object guid
     * for the root "f9root", else the node's id.
     */
    public static TreeData getData(TreeNode node) {
        if (node == null) {
            return null;
        }
        String id = node.getId();
        return new TreeData(id == null || ROOT_ID.equals(id) ? "" : id, node.getText());
    }
}
