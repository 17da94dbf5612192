package com.quaralia.database.jdbc.config;

import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;

/**
 * Stand-in for the framework's data source type plug-in: one database type (identity, the dstype
 * of the datasource table), its driver, how its JDBC url is built and read, and its dialect.
 */
public interface IDataSourceConfigHelper
{
    String getIdentity();

    String getName();

    String getDriver();

    String getUrl(String serverName, String dbName);

    /** Server and database name of a url of this type, or null if the url is not of this type. */
    String[] analysisURL(String url, DataSourceConfig config);

    Database getDBHelper(DataSourceConfig config);
}
