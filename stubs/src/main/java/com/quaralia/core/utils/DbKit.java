package com.quaralia.core.utils;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.database.jdbc.Parameter;
import com.quaralia.database.jdbc.config.IDataSourceConfigHelper;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's SQL helpers: safe "order by" parts from page input, "in (...)"
 * lists as parameters, a connection test, and the table of a record.
 */
public class DbKit
{
    private static final Map<String, List<String>> COLUMNS = new ConcurrentHashMap<>();

    /**
     * The sort field if it names a column of the entity's table (an "alias." prefix allowed), else
     * the entity's key; for classes without a table, the field if it is a plain identifier, else
     * "1". The sql argument is the statement being sorted and is not needed here.
     */
    public static String checkOrderField(String sql, String sortField, Class<?> clazz) {
        Entity entity = clazz == null ? null : clazz.getAnnotation(Entity.class);
        String field = sortField == null ? "" : sortField.trim();
        if (entity == null) {
            return field.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?") ? field : "1";
        }
        String column = field.substring(field.indexOf('.') + 1);
        boolean alias = field.indexOf('.') < 0 || field.substring(0, field.indexOf('.')).matches("[A-Za-z_][A-Za-z0-9_]*");
        for (String c : columnsOf(entity.table())) {
            if (alias && c.equalsIgnoreCase(column)) {
                return field;
            }
        }
        return entity.id();
    }

    /** "desc" for desc in any case, else "asc". */
    public static String checkOrderDirect(String sql, String sortOrder) {
        return "desc".equalsIgnoreCase(sortOrder == null ? "" : sortOrder.trim()) ? "desc" : "asc";
    }

    private static List<String> columnsOf(String table) {
        return COLUMNS.computeIfAbsent(table.toLowerCase(), t -> {
            List<String> cols = new ArrayList<>();
            CommonDao dao = CommonDao.getInstance();
            try (Statement st = dao.getConnection().createStatement();
                    ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    cols.add(md.getColumnName(i));
                }
            }
            catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            finally {
                dao.close();
            }
            return cols;
        });
    }

    /**
     * "(?,?,...)" with one value per item: a collection, an array, or text such as "'a','b'" or
     * "a,b" (quotes stripped, doubled quotes undone).
     */
    public static Parameter splitIn(Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        }
        else if (values instanceof Object[]) {
            for (Object o : (Object[]) values) {
                list.add(o);
            }
        }
        else if (values != null && !values.toString().isEmpty()) {
            for (String part : values.toString().split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
                String v = part.trim();
                if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
                    v = v.substring(1, v.length() - 1).replace("''", "'");
                }
                list.add(v);
            }
        }
        StringBuilder sql = new StringBuilder("(");
        for (int i = 0; i < list.size(); i++) {
            sql.append(i > 0 ? "," : "").append('?');
        }
        if (list.isEmpty()) {
            sql.append("null");
        }
        return new Parameter(sql.append(')').toString(), list);
    }

    /**
     * Opens a connection with the config's url, user and password (loading the type's driver):
     * blank if it works, else why not.
     */
    public static String testConnection(DataSourceConfig config, String dsType) {
        if (config == null || config.getUrl() == null) {
            return "no connection settings for type " + dsType;
        }
        IDataSourceConfigHelper helper = DataSourceService9.getHelper(dsType, config.getUrl());
        try {
            if (helper != null) {
                Class.forName(helper.getDriver());
            }
        }
        catch (ClassNotFoundException e) {
            return "the JDBC driver " + helper.getDriver() + " of type " + dsType + " is not installed";
        }
        try (Connection c = DriverManager.getConnection(config.getUrl(), config.getUsername(), config.getPassword())) {
            return c.isValid(5) ? "" : "the connection does not answer";
        }
        catch (SQLException e) {
            return e.getMessage();
        }
    }

    /** The table a record is written to: its own table name, else its entity's. */
    public static <T extends Record> String getSqlTableName(T record) {
        if (record.getSql_TableName() != null) {
            return record.getSql_TableName();
        }
        Entity entity = record.getClass().getAnnotation(Entity.class);
        return entity == null ? null : entity.table();
    }
}
