package com.quaralia.frame.service.metadata.systemparameters.api;

/**
 * Stand-in for the framework's internal config API, offered by the same bean as {@link IConfigService}.
 */
public interface IConfigServiceInternal
{
    String getFrameConfigValueByNameWithDefault(String name, String defaultValue);
}
