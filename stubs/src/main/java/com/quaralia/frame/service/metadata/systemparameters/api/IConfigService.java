package com.quaralia.frame.service.metadata.systemparameters.api;

/**
 * Stand-in for the framework's config API (a Spring bean).
 */
public interface IConfigService
{
    String getFrameConfigValue(String name);
}
