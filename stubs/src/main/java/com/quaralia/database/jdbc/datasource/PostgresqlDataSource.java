package com.quaralia.database.jdbc.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.database.jdbc.database.PostgresqlDatabase;

/**
 * Stand-in for the framework's PostgreSQL data source type (dstype "postgresql").
 */
@EpointDataSource
public class PostgresqlDataSource implements IDataSourceConfigHelper
{
    @Override
    public String getIdentity() {
        return "postgresql";
    }

    @Override
    public String getName() {
        return "PostgreSQL";
    }

    @Override
    public String getDriver() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getUrl(String serverName, String dbName) {
        return "jdbc:postgresql://" + serverName + "/" + dbName;
    }

    @Override
    public String[] analysisURL(String url, DataSourceConfig config) {
        if (url == null || !url.startsWith("jdbc:postgresql:")) {
            return null;
        }
        DataSourceConfig parsed = new DataSourceConfig(url, null, null);
        return new String[] {parsed.getServerName(), parsed.getDbName()};
    }

    @Override
    public Database getDBHelper(DataSourceConfig config) {
        return PostgresqlDatabase.getInstance();
    }
}
