package com.quaralia.core.utils.config;

import com.quaralia.core.dao.CommonDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's settings reader: plain keys from the program's settings
 * (system properties, then application.properties), keys of a named settings file from
 * "&lt;file&gt;.properties" on the class path, and frame config values from the frame_config table.
 */
public class ConfigUtil
{
    private static final Map<String, Properties> FILES = new ConcurrentHashMap<>();

    private static Properties file(String name) {
        return FILES.computeIfAbsent(name, n -> {
            Properties p = new Properties();
            try (InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream(n + ".properties")) {
                if (in != null) {
                    p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
            catch (IOException e) {
                // an unreadable file has no keys
            }
            return p;
        });
    }

    public static String getConfigValue(String key) {
        String v = System.getProperty(key);
        return v != null ? v : file("application").getProperty(key);
    }

    public static String getConfigValue(String fileName, String key) {
        return file(fileName).getProperty(key);
    }

    /** A frame config value, from the frame_config table. */
    public static String getFrameConfigValue(String name) {
        return CommonDao.getInstance().queryString("select configvalue from frame_config where configname = ?", name);
    }

    /** A key from the program's settings if set there, else the frame config value. */
    public static String getFrameConfigPropertiesPrior(String name) {
        String v = getConfigValue(name);
        return v != null ? v : getFrameConfigValue(name);
    }
}
