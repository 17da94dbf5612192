package com.quaralia.frame.service.metadata.mis.util;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the metadata stand-ins: what a data source holds, read from its JDBC catalogue (the
 * tables and views of the connection's database or schema, and a table's columns).
 */
public class DbCatalog
{
    /** A dao on the data source (the frame data source if null). */
    public static CommonDao daoOf(DataSource ds) {
        return ds == null ? CommonDao.getInstance() : CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(ds));
    }

    /** The names of the tables and views. */
    public static List<String> tableNames(CommonDao dao) {
        List<String> names = new ArrayList<>();
        try {
            Connection c = dao.getConnection();
            try (ResultSet rs = c.getMetaData().getTables(c.getCatalog(), c.getSchema(), "%", new String[] {"TABLE", "VIEW"})) {
                while (rs.next()) {
                    names.add(rs.getString("TABLE_NAME"));
                }
            }
            return names;
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
    }

    /** The name of the table as the database spells it, or null if there is no such table. */
    public static String tableName(CommonDao dao, String table) {
        for (String name : tableNames(dao)) {
            if (name.equalsIgnoreCase(table)) {
                return name;
            }
        }
        return null;
    }

    /**
     * The columns of a table in order: name, jdbctype (java.sql.Types), size, scale, notnull,
     * remarks, pk.
     */
    public static List<Record> columns(CommonDao dao, String table) {
        List<Record> cols = new ArrayList<>();
        String name = tableName(dao, table);
        if (name == null) {
            throw new IllegalArgumentException("no table " + table + " in the data source");
        }
        try {
            Connection c = dao.getConnection();
            DatabaseMetaData md = c.getMetaData();
            Set<String> keys = new HashSet<>();
            try (ResultSet rs = md.getPrimaryKeys(c.getCatalog(), c.getSchema(), name)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
            try (ResultSet rs = md.getColumns(c.getCatalog(), c.getSchema(), name, "%")) {
                while (rs.next()) {
                    Record col = new Record();
                    col.set("name", rs.getString("COLUMN_NAME"));
                    col.set("jdbctype", rs.getInt("DATA_TYPE"));
                    col.set("size", rs.getInt("COLUMN_SIZE"));
                    col.set("scale", rs.getInt("DECIMAL_DIGITS"));
                    col.set("notnull", rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls);
                    col.set("remarks", rs.getString("REMARKS"));
                    col.set("pk", keys.contains(rs.getString("COLUMN_NAME")));
                    cols.add(col);
                }
            }
            return cols;
        }
        catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        finally {
            dao.close();
        }
    }
}
