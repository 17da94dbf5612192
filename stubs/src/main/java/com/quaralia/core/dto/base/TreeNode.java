package com.quaralia.core.dto.base;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's tree node: id, parent id, text, display flags and free columns
 * that travel with the node to the page and back. A node the page sends for a search carries
 * the search text.
 */
public class TreeNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    private String pid;

    private String text;

    private boolean leaf;

    private boolean checked;

    private boolean ckr = true;

    private boolean expanded;

    private String iconCls;

    private String img;

    private String textCls;

    private String searchCondition;

    private Map<String, Object> columns = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getIsLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Whether the node shows a check box. */
    public boolean isCkr() {
        return ckr;
    }

    public void setCkr(boolean ckr) {
        this.ckr = ckr;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTextCls() {
        return textCls;
    }

    public void setTextCls(String textCls) {
        this.textCls = textCls;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public Map<String, Object> getColumns() {
        return columns;
    }
}
