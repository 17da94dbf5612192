package com.quaralia.frame.service.metadata.datasource.api;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's data source API: a datasource row read by id, and conversions
 * between rows, connection configs and select lists.
 */
public interface IDataSourceService
{
    DataSource getDataSourceByID(String dsid);

    /**
     * The connection config of a row: its connection string if that is a JDBC url, else the url
     * its type builds from server and database name; the row's user and (decrypted) password.
     */
    static DataSourceConfig changeDsToDatasourceConfig(DataSource ds) {
        if (ds == null) {
            return null;
        }
        String url = ds.getConnectionString();
        if (url == null || !url.startsWith("jdbc:")) {
            IDataSourceConfigHelper helper = DataSourceService9.getHelper(ds.getDsType(), null);
            url = helper != null ? helper.getUrl(ds.getServerName(), ds.getDbname())
                    : DataSourceConfig.getUrl(ds.getDsType(), ds.getServerName(), ds.getDbname());
        }
        DataSourceConfig config = new DataSourceConfig(url, ds.getLoginUser(), ds.getLoginPwd());
        config.setDsType(ds.getDsType());
        config.setDsName(ds.getDsName());
        return config;
    }

    /** Fills a row (a new one if ds is null) from a connection config; the type from its url. */
    static DataSource changeDataSourceConfigToDs(DataSource ds, DataSourceConfig config) {
        DataSource row = ds != null ? ds : new DataSource();
        String type = config.getDatabase();
        row.setDsType("mariadb".equalsIgnoreCase(type) ? "mysql" : type);
        row.setDsName(config.getDsName());
        row.setConnectionString(config.getUrl());
        row.setServerName(config.getServerName());
        row.setDbname(config.getDbName());
        row.setLoginUser(config.getUsername());
        row.setLoginPwd(config.getPassword());
        return row;
    }

    /** Select items (value dsid, text dsname), after a blank one if withBlank. */
    static List<Map<String, Object>> changeDataSourceListToMap(List<DataSource> list, boolean withBlank) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (withBlank) {
            items.add(item("", ""));
        }
        for (DataSource ds : list) {
            items.add(item(String.valueOf(ds.getDsID()), StringUtil.isBlank(ds.getDsName()) ? "" : ds.getDsName()));
        }
        return items;
    }

    /** A select item: value and text. */
    static Map<String, Object> item(String value, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("value", value);
        m.put("text", text);
        return m;
    }
}
