package com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.api;

import com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.entity.FramePersonalMenu;

import java.util.List;

/**
 * Stand-in for the framework's personal menu API (a Spring bean).
 */
public interface IPersonalMenuService
{
    /** Menu type of an entry that is a module */
    Integer PERSONALMENU_TYPE_MODULE = 1;

    /** Menu type of an entry that is a quick link */
    Integer PERSONALMENU_TYPE_QUICKLINK = 2;

    void addFramePersonalMenu(FramePersonalMenu menu);

    /** Removes every entry of the user's menu. */
    void deleteFramePersonalMenu(String userGuid);

    List<FramePersonalMenu> getFramePersonalMenuByUserGuid(String userGuid);
}
