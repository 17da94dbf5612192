package com.quaralia.basic.util;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModuleFrequency;

import java.util.List;

/**
 * Stand-in for the framework's base of the portal pages: the module lookups (frame_module,
 * frame_module_frequency) and the user's own settings (frame_userconfig).
 */
public abstract class AppAction extends BaseController
{
    protected ModuleService moduleService = new ModuleService();

    protected UserConfigService userConfigService = new UserConfigService();

    /**
     * Modules as the portal sees them. Access rights per module are not kept here: every user may
     * open every module.
     */
    public static class ModuleService
    {
        public boolean checkModuleHasRight(boolean isAdmin, boolean isOuAdmin, String baseOuGuid, String ouGuid,
                String userGuid, Object roles, Object moduleGuid) {
            return true;
        }

        public FrameModule getModuleByCode(String moduleCode) {
            return CommonDao.getInstance().find("select * from frame_module where modulecode = ?", FrameModule.class,
                    moduleCode);
        }

        public FrameModule getModuleByGuid(Object moduleGuid) {
            return CommonDao.getInstance().find(FrameModule.class, moduleGuid);
        }

        /** The user's most visited modules first; a page size below 1 means all. */
        public List<FrameModuleFrequency> listModuleFrequencyHasRight(boolean isAdmin, boolean isOuAdmin,
                String baseOuGuid, String ouGuid, String userGuid, Object roles, int first, int pageSize) {
            return CommonDao.getInstance().findList("select * from frame_module_frequency where userguid = ?"
                    + " order by visitcount desc", first, pageSize, FrameModuleFrequency.class, userGuid);
        }
    }

    /**
     * A user's own settings, by name.
     */
    public static class UserConfigService
    {
        public String getConfigValue(String userGuid, String name) {
            return CommonDao.getInstance().queryString(
                    "select configvalue from frame_userconfig where userguid = ? and configname = ?", userGuid, name);
        }

        public void insertUserConfig(String rowGuid, String userGuid, String name, String value) {
            CommonDao.getInstance().execute("insert into frame_userconfig (rowguid, userguid, configname, configvalue)"
                    + " values (?, ?, ?, ?)", rowGuid, userGuid, name, value);
        }

        public void updateUserConfig(String userGuid, String name, String value) {
            CommonDao.getInstance().execute(
                    "update frame_userconfig set configvalue = ? where userguid = ? and configname = ?", value, userGuid,
                    name);
        }
    }
}
