package com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.api;

import com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.entity.FrameSysMenu;

import java.util.List;

/**
 * Stand-in for the framework's system menu API (a Spring bean).
 */
public interface ISysMenuService
{
    /** Menu type of an entry that is a module */
    Integer SYSMENU_TYPE_MODULE = 1;

    /** Menu type of an entry that is a quick link */
    Integer SYSMENU_TYPE_QUICKLINK = 2;

    /** The entries in their order, from first; a pageSize below 1 gives all. */
    List<FrameSysMenu> getFrameSysMenuAll(int first, int pageSize);
}
