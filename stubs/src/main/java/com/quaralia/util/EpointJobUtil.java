package com.quaralia.util;

import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.job.sdk.EpointJobClient;

/**
 * Stand-in for the framework's access to the job scheduler client.
 */
public class EpointJobUtil
{
    public static EpointJobClient getJobClient() {
        return ContainerFactory.getContainInfo().getComponent(EpointJobClient.class);
    }
}
