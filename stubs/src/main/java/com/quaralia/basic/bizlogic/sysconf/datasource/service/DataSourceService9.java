package com.quaralia.basic.bizlogic.sysconf.datasource.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's data source service: reads the datasource table (the project's
 * DataSource entity) and opens a row as a connection config. It also keeps the data source types
 * the program knows (the IDataSourceConfigHelper beans, set at start), which give a type its
 * JDBC url, driver and SQL dialect.
 */
public class DataSourceService9
{
    private static volatile List<IDataSourceConfigHelper> helpers = new ArrayList<>();

    private final ICommonDao dao;

    public DataSourceService9() {
        this(CommonDao.getInstance());
    }

    public DataSourceService9(ICommonDao dao) {
        this.dao = dao;
    }

    /** The row with this dsid; null if there is none or the id is not a number. */
    public DataSource getDataSourceByID(String dsid) {
        if (dsid == null || !dsid.trim().matches("\\d+")) {
            return null;
        }
        return dao.find(DataSource.class, dsid.trim());
    }

    public DataSource getDataSourceByName(String dsName) {
        return dao.find("select * from datasource where dsname = ?", DataSource.class, dsName);
    }

    /** The data sources of a type (all if blank), in their order. */
    public List<DataSource> listDataSource(String dsType) {
        if (StringUtil.isBlank(dsType)) {
            return dao.findList("select * from datasource order by ordernumber, dsid", DataSource.class);
        }
        return dao.findList("select * from datasource where dstype = ? order by ordernumber, dsid", DataSource.class,
                dsType);
    }

    /** The connection config of the data source with this name. */
    public static DataSourceConfig initDataSourceConfig(String dataSourceName) {
        DataSource ds = new DataSourceService9().getDataSourceByName(dataSourceName);
        if (ds == null) {
            throw new IllegalArgumentException("no data source named " + dataSourceName);
        }
        return IDataSourceService.changeDsToDatasourceConfig(ds);
    }

    public static void setHelpers(List<IDataSourceConfigHelper> list) {
        helpers = new ArrayList<>(list);
    }

    public static List<IDataSourceConfigHelper> getHelpers() {
        return helpers;
    }

    /**
     * The type helper whose identity is dsType (any case), else the one of the url's scheme;
     * mariadb counts as mysql. Null if none.
     */
    public static IDataSourceConfigHelper getHelper(String dsType, String url) {
        String scheme = url != null && url.startsWith("jdbc:") ? url.substring(5).split(":")[0] : "";
        for (String name : new String[] {dsType, scheme}) {
            for (IDataSourceConfigHelper h : helpers) {
                if (h.getIdentity().equalsIgnoreCase("mariadb".equalsIgnoreCase(name) ? "mysql" : name)) {
                    return h;
                }
            }
        }
        return null;
    }

    /** The SQL dialect of a connection config, or null if its type has none here. */
    public static Database getDialect(DataSourceConfig config) {
        IDataSourceConfigHelper helper = getHelper(config.getDsType(), config.getUrl());
        return helper == null ? null : helper.getDBHelper(config);
    }
}
