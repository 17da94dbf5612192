package com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's system menu entry: a row of frame_sysmenu, a module or quick link
 * (menutype) on everybody's default menu.
 */
@Entity(table = "frame_sysmenu", id = "rowguid")
public class FrameSysMenu extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getRelatedGuid() {
        return super.get("relatedguid");
    }

    public Integer getMenuType() {
        return super.getInt("menutype");
    }
}
