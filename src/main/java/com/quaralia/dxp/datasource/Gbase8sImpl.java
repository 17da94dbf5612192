/*
 * Describes the gbase8s database to the data source framework, marked with EpointDataSource: the
 * identity "gbase8s" doubles as its name, the driver is fixed, getUrl and analysisURL build and
 * split the JDBC URL, and getDBHelper hands out the Gbase8s dialect.
 */
package com.quaralia.dxp.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.dxp.database.Gbase8s;

/**
 * gbase8s数据源依赖
 */
@EpointDataSource
public class Gbase8sImpl implements IDataSourceConfigHelper
{
    @Override
    public String getName() {
        // The name follows getIdentity, so a subclass that overrides only the identity, as
        // Gbase8tImpl does, gets a matching name too.
        return getIdentity();
    }

    @Override
    public String getIdentity() {
        return "gbase8s";
    }

    /**
     * 驱动类名
     */
    @Override
    public String getDriver() {
        return "com.gbasedbt.jdbc.Driver";
    }

    /**
     *
     * 解析数据库连接字符串
     *
     * @param url 数据库连接字符串
     * @param dsfg 数据源配置
     * @return 返回连接信息，依次为地址和数据库名；不是gbase连接串时为null
     */
    @Override
    public String[] analysisURL(String url, DataSourceConfig dsfg) {
        String prefix = "jdbc:gbasedbt-sqli://";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // 地址/数据库名[:属性]
        String[] infotmp = url.substring(prefix.length()).split("/");
        return new String[] {infotmp[0], infotmp.length > 1 ? infotmp[1].split(":")[0] : "" };
    }

    /**
     * 获取方言实现类
     */
    @Override
    public Database getDBHelper(DataSourceConfig ds) {
        return Gbase8s.getInstance();
    }

    @Override
    public String getUrl(String serverName, String dbName) {
        // Output of getUrl("host:9088", "db1") parses back through analysisURL to {"host:9088",
        // "db1"}.
        return "jdbc:gbasedbt-sqli://" + serverName + "/" + dbName;
    }
}
