package com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

/**
 * Stand-in for the framework's quick link entity: a row of frame_quicklink.
 */
@Entity(table = "frame_quicklink", id = "linkguid")
public class FrameQuickLink extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getLinkGuid() {
        return super.get("linkguid");
    }

    public String getLinkName() {
        return super.get("linkname");
    }

    public String getLinkUrl() {
        return super.get("linkurl");
    }

    public String getIconAddress() {
        return super.get("iconaddress");
    }

    public String getIsBlank() {
        return super.get("isblank");
    }
}
