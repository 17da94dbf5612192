package com.quaralia.frame.service.ui.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.ui.api.IFrameUiService;
import com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.api.IPersonalMenuService;
import com.quaralia.frame.service.ui.uiset.quickmenu.personalmenu.entity.FramePersonalMenu;
import com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.api.IQuickLinkService;
import com.quaralia.frame.service.ui.uiset.quickmenu.quicklink.entity.FrameQuickLink;
import com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.api.ISysMenuService;
import com.quaralia.frame.service.ui.uiset.quickmenu.sysmenu.entity.FrameSysMenu;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's UI API beans (personal menu, quick links, system menu) over
 * frame_personalmenu, frame_quicklink and frame_sysmenu.
 */
@Service
public class FrameUiServiceImpl implements IFrameUiService, IPersonalMenuService, IQuickLinkService, ISysMenuService
{
    @Override
    public void addFramePersonalMenu(FramePersonalMenu menu) {
        if (menu.getRowGuid() == null) {
            menu.set("rowguid", UUID.randomUUID().toString());
        }
        CommonDao.getInstance().insert(menu);
    }

    @Override
    public void deleteFramePersonalMenu(String userGuid) {
        CommonDao.getInstance().execute("delete from frame_personalmenu where userguid = ?", userGuid);
    }

    @Override
    public List<FramePersonalMenu> getFramePersonalMenuByUserGuid(String userGuid) {
        return CommonDao.getInstance().findList("select * from frame_personalmenu where userguid = ? order by ordernumber",
                FramePersonalMenu.class, userGuid);
    }

    @Override
    public FrameQuickLink getDetail(String linkGuid) {
        return CommonDao.getInstance().find(FrameQuickLink.class, linkGuid);
    }

    @Override
    public List<FrameSysMenu> getFrameSysMenuAll(int first, int pageSize) {
        return CommonDao.getInstance().findList("select * from frame_sysmenu order by ordernumber", first, pageSize,
                FrameSysMenu.class);
    }
}
