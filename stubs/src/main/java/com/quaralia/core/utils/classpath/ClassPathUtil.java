package com.quaralia.core.utils.classpath;

import com.quaralia.core.utils.config.ConfigUtil;

import java.io.File;

/**
 * Stand-in for the framework's deployment paths: the folder the web application's files live
 * in, named by the setting deploy.folder (default ./webapp).
 */
public class ClassPathUtil
{
    /** The absolute path of the deployment folder, ending in "/". */
    public static String getDeployWarPath() {
        String path = ConfigUtil.getConfigValue("deploy.folder");
        File folder = new File(path == null || path.trim().isEmpty() ? "./webapp" : path.trim());
        return folder.getAbsoluteFile().toPath().normalize().toString().replace('\\', '/') + "/";
    }
}
