/*
 * Registers gbase8t as a separate data source that inherits the gbase8s driver, URL building and
 * URL parsing, changing only the identity and the dialect.
 */
package com.quaralia.dxp.datasource;

import com.quaralia.database.jdbc.config.EpointDataSource;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.dxp.database.Gbase8t;

/**
 * gbase8t数据源依赖：驱动与连接串同gbase8s，方言不同
 */
@EpointDataSource
public class Gbase8tImpl extends Gbase8sImpl implements IDataSourceConfigHelper
{
    @Override
    public String getIdentity() {
        // The inherited getName returns this value as well.
        return "gbase8t";
    }

    /**
     * 获取方言实现类
     */
    @Override
    public Database getDBHelper(DataSourceConfig ds) {
        return Gbase8t.getInstance();
    }
}
