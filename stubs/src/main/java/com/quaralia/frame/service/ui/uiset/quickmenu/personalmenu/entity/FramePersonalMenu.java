package com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's personal menu entry: a row of frame_personalmenu, a module or quick
 * link (menutype) a user put on their menu.
 */
@Entity(table = "frame_personalmenu", id = "rowguid")
public class FramePersonalMenu extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getRowGuid() {
        return super.get("rowguid");
    }

    public void setUserGuid(String userGuid) {
        super.set("userguid", userGuid);
    }

    public String getRelatedGuid() {
        return super.get("relatedguid");
    }

    public void setRelatedGuid(String relatedGuid) {
        super.set("relatedguid", relatedGuid);
    }

    public Integer getMenuType() {
        return super.getInt("menutype");
    }

    public void setMenuType(Integer menuType) {
        super.set("menutype", menuType);
    }

    public void setOrderNumber(int orderNumber) {
        super.set("ordernumber", orderNumber);
    }
}
