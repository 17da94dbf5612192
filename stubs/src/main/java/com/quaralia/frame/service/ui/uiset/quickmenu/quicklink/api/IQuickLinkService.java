package com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.api;

import com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.entity.FrameQuickLink;

/**
 * Stand-in for the framework's quick link API (a Spring bean).
 */
public interface IQuickLinkService
{
    FrameQuickLink getDetail(String linkGuid);
}
