package com.quaralia.frame.service.metadata.systemparameters.impl;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigService;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigServiceInternal;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's config API bean: FrameConfigService9 on the current frame dao.
 */
@Service
public class ConfigServiceImpl implements IConfigService, IConfigServiceInternal
{
    @Override
    public String getFrameConfigValue(String name) {
        return new FrameConfigService9().getFrameConfigValue(name);
    }

    @Override
    public String getFrameConfigValueByNameWithDefault(String name, String defaultValue) {
        return new FrameConfigService9().getFrameConfigValueByNameWithDefault(name, defaultValue);
    }
}
