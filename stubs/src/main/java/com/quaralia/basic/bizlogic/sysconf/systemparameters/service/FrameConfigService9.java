package com.quaralia.basic.bizlogic.sysconf.systemparameters.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.systemparameters.entity.FrameConfig;

/**
 * Stand-in for the framework's config service over frame_config (the table ConfigUtil reads).
 */
public class FrameConfigService9
{
    protected ICommonDao dao;

    public FrameConfigService9() {
        dao = CommonDao.getInstance();
    }

    /** The config row of that name, or null. */
    public FrameConfig getFrameConfigByName(String name) {
        return dao.find("select * from frame_config where configname = ?", FrameConfig.class, name);
    }

    public String getFrameConfigValue(String name) {
        return ConfigUtil.getFrameConfigValue(name);
    }

    /** The config value, or the default when the name has no (or a blank) value. */
    public String getFrameConfigValueByNameWithDefault(String name, String defaultValue) {
        String value = getFrameConfigValue(name);
        return StringUtil.isBlank(value) ? defaultValue : value;
    }
}
