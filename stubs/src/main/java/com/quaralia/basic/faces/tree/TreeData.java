package com.quaralia.basic.faces.tree;

/**
 * Stand-in for the framework's reading of a tree node: the guid of the object the node stands
 * for (blank for the tree's root "f9root") and its title.
 */
public class TreeData
{
    private final String objectGuid;

    private final String title;

    public TreeData(String objectGuid, String title) {
        this.objectGuid = objectGuid;
        this.title = title;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public String getTitle() {
        return title;
    }
}
