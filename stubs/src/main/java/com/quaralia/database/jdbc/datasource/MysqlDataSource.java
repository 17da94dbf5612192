package com.quaralia.database.jdbc.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.database.jdbc.database.MysqlDatabase;

/**
 * Stand-in for the framework's MySQL data source type (dstype "mysql"; MariaDB servers too).
 */
@EpointDataSource
public class MysqlDataSource implements IDataSourceConfigHelper
{
    @Override
    public String getIdentity() {
        return "mysql";
    }

    @Override
    public String getName() {
        return "MySQL";
    }

    @Override
    public String getDriver() {
        return "com.mysql.cj.jdbc.Driver";
    }

    @Override
    public String getUrl(String serverName, String dbName) {
        return "jdbc:mysql://" + serverName + "/" + dbName;
    }

    @Override
    public String[] analysisURL(String url, DataSourceConfig config) {
        if (url == null || !(url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:"))) {
            return null;
        }
        DataSourceConfig parsed = new DataSourceConfig(url, null, null);
        return new String[] {parsed.getServerName(), parsed.getDbName()};
    }

    @Override
    public Database getDBHelper(DataSourceConfig config) {
        return MysqlDatabase.getInstance();
    }
}
