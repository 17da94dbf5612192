package com.quaralia.basic.bizlogic.uiset.menu.module.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

/**
 * Stand-in for the framework's module service over frame_module.
 */
public class FrameModuleService9
{
    protected ICommonDao dao;

    public FrameModuleService9() {
        dao = CommonDao.getInstance();
    }

    /** The module registered for the page url (without query), or null. */
    public FrameModule getFrameModuleByUrl(String url) {
        return dao.find("select * from frame_module where moduleurl = ?", FrameModule.class, url);
    }

    /** The names of the module and the modules above it, from the top, joined by "-"; blank for no module. */
    public String getFullUrl(FrameModule module) {
        if (module == null) {
            return "";
        }
        StringBuilder path = new StringBuilder(module.getModuleName());
        String parent = module.getStr("parentguid");
        for (int depth = 0; StringUtil.isNotBlank(parent) && depth < 20; depth++) {
            FrameModule up = dao.find(FrameModule.class, parent);
            if (up == null) {
                break;
            }
            path.insert(0, up.getModuleName() + "-");
            parent = up.getStr("parentguid");
        }
        return path.toString();
    }
}
