package com.quaralia.database.jdbc.config;

import com.quaralia.database.jdbc.connection.DataSourceConfig;

/**
 * Stand-in for the framework's data source registry: hands out the frame data source, the
 * database that holds the framework's tables and the project's. Its settings come from the
 * program's settings (see FrameDataSourceSettings) or else from the environment.
 */
public class DataSourceFactory
{
    private static volatile DataSourceConfig frameDs;

    public static DataSourceConfig getFrameDs() {
        if (frameDs == null) {
            String url = env("FRAME_DB_URL", "jdbc:mariadb://127.0.0.1:3306/cockpit?createDatabaseIfNotExist=true");
            frameDs = new DataSourceConfig(url, env("FRAME_DB_USER", "root"), env("FRAME_DB_PASSWORD", ""));
            frameDs.setDsName("frame");
        }
        return frameDs;
    }

    /** Points the frame data source at the given database. */
    public static void setFrameDs(DataSourceConfig config) {
        frameDs = config;
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null ? def : v;
    }
}
