package com.quaralia.dxp.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;

/**
 * odps数据源依赖
 */
@EpointDataSource
public class OdpsImpl implements IDataSourceConfigHelper
{
    @Override
    public String getName() {
        return getIdentity();
    }

    @Override
    public String getIdentity() {
        return "odps";
    }

    /**
     * 驱动类名
     */
    @Override
    public String getDriver() {
        return "com.aliyun.odps.jdbc.OdpsDriver";
    }

    /**
     *
     * 解析数据库连接字符串
     *
     * @param url 数据库连接字符串
     * @param dsfg 数据源配置
     * @return 返回连接信息，依次为地址和数据库名
     */
    @Override
    public String[] analysisURL(String url, DataSourceConfig dsfg) {
        // Returns null and leaves dsfg unchanged unless the url contains odps. Otherwise everything
        // up to the first "//" is dropped ("jdbc:odps://" as getUrl builds it, or
        // "jdbc:odps:http://") and the rest must be host/db: a remainder 'h/p/x' gives ['h','p'].
        // A remainder without '/' throws.
        String[] info = null;
        // 判断是否包含odps标志
        if (url.indexOf("odps") != -1) {
            // 连接字符串有效
            info = new String[2];

            dsfg.setCloseAuto(true);
            dsfg.setDsType("jdbc");

            // 跳过"//"及其之前的前缀
            String urlWithoutPrefix = url.substring(url.indexOf("//") + 2, url.length());

            String[] infotmp = urlWithoutPrefix.split("/");
            info[0] = infotmp[0];
            info[1] = infotmp[1];
        }
        return info;
    }

    /**
     * 获取方言实现类
     */
    @Override
    public Database getDBHelper(DataSourceConfig ds) {
        // Every data source shares the single OdpsDB instance.
        return OdpsDB.getInstance();
    }

    @Override
    public String getUrl(String serverName, String dbName) {
        return "jdbc:odps://" + serverName + "/" + dbName;
    }
}
