/*
 * Provides the Gbase SQL dialect on top of Database, with the same type mappings, paging text and
 * catalog queries as Gbase8s but as a separate class with its own shared instance. getInstance
 * creates the object once. Callers then ask it for SQL strings that page results with rownum or
 * that query user_tables, user_views, user_ind_columns, user_col_comments and the constraint
 * views. Names that end up inside quoted literals have their single quotes doubled.
 */
package com.quaralia.dxp.database;

import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;

/**
 * Gbase数据库方言类
 */
public class Gbase8t extends Database
{
    /**
     * Holds this class's own singleton, separate from the one in Gbase8s; it stays null until the
     * first getInstance call.
     */
    private static Database dialect;

    public static Database getInstance()
    {
        if (dialect == null)
        {
            dialect = new Gbase8t();
        }
        return dialect;
    }

    /**
     * Only getInstance can call this private constructor. It registers the full set of column type
     * mappings before the object is first returned.
     */
    private Gbase8t()
    {
        registerType(1, 1, "CHAR");
        registerType(2, -1, "LONG");
        registerType(2, -9, "NVARCHAR2");
        registerType(2, 12, "NVARCHAR2");
        registerType(2, 1111, "NVARCHAR2");
        registerType(11, -7, "NUMBER(5,0)");
        registerType(11, -6, "NUMBER(5,0)");
        registerType(11, 5, "NUMBER(5,0)");
        registerType(12, 4, "NUMBER(10,0)");
        registerType(13, -5, "NUMBER(19,0)");
        registerType(21, 6, "NUMERIC");
        registerType(21, 7, "NUMERIC");
        registerType(22, 8, "NUMBER");
        registerType(23, 2, "NUMBER");
        registerType(23, 3, "NUMBER");
        registerType(31, 91, "DATE");
        registerType(32, 92, "DATE");
        registerType(33, 93, "DATE");
        registerType(41, 2005, "CLOB");
        registerType(41, -16, "CLOB");
        registerType(41, 2011, "NCLOB");
        registerType(43, -4, "BLOB");
        registerType(43, -3, "BLOB");
        registerType(43, 2004, "BLOB");
        registerType(61, -2, "BLOB");
    }

    /**
     * The bounds stay as placeholders in the order upper bound, then offset. Without an offset, a
     * single rownum <= ? caps the result, so a first page of 10 binds just 10.
     */
    public String getLimitString(String sql, boolean hasOffset, int limit)
    {

        // Reserves room for the query plus 100 characters, which covers the 97 characters of
        // wrapper text added in the offset case.
        StringBuffer pagingSelect = new StringBuffer(sql.length() + 100);
        if (hasOffset)
        {
            pagingSelect.append("select * from ( select row_.*, rownum rownum_ from ( ");
        }
        else
        {
            pagingSelect.append("select * from ( ");
        }

        pagingSelect.append(sql);
        if (hasOffset)
        {
            // rownum_ > ? is applied in the outer query, after the inner one has already cut rows
            // off at the upper bound, so only the requested window remains.
            pagingSelect.append(" ) row_ where rownum <= ?) where rownum_ > ?");
        }
        else
        {
            pagingSelect.append(" ) where rownum <= ?");
        }
        return pagingSelect.toString();
    }

    public boolean bindLimitParametersInReverseOrder()
    {
        return true;
    }

    public boolean useMaxForLimit()
    {
        return true;
    }

    /**
     * Replaces ' with '' so a quote inside a name cannot end the literal early; a null input
     * returns null.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public String isExistTable(String tableName, String dbName)
    {
        String sql = "select count(*) from user_tables where table_name='";
        // The table name is compared in upper case, as in isExistThisIndex and getConstraintName.
        sql = sql + escapeLiteral(StringUtil.toUpperCase(tableName)) + "'";
        return sql;
    }

    public String getAllTableName(String tableName, String[] Columns, boolean HasOrNot, String dbName)
    {
        String InOrNot = "in";
        // Blank input is reduced to empty text, which turns the like filter into '%%' and lists
        // all tables.
        if (tableName == null || "".equals(tableName.trim()))
        {
            tableName = "";
        }
        if (HasOrNot)
        {
            InOrNot = " in ";
        }
        else
        {
            InOrNot = " not in ";
        }
        String sql = "select  TABLE_NAME as TableName from user_tables where TABLE_NAME like '%" + escapeLiteral(tableName) + "%' ";
        if (Columns != null && Columns.length > 0)
        {
            StringBuffer tablefilter = new StringBuffer();
            for (String column : Columns)
            {
                // Column names are lower-cased and compared with lower(c.COLUMN_NAME), so the
                // check ignores case; one and-clause is appended per column.
                tablefilter.append(" and  TABLE_NAME " + InOrNot + "(select  TABLE_NAME from user_col_comments c  where lower(c.COLUMN_NAME)='" + escapeLiteral(StringUtil.toLowerCase(column)) + "')");
            }
            sql = sql + tablefilter.toString();
        }
        return sql;
    }

    public String getAllViewName(String tableName, String dbName)
    {
        // Unlike table names, view names are neither trimmed nor upper-cased, and only names that
        // start with the given text match.
        return " select view_name from user_views where view_name like '" + escapeLiteral(tableName) + "%' ";
    }

    public String deleteIndex(String indexName, String sqlTableName)
    {
        // Only the index name appears in the drop statement; sqlTableName is ignored.
        return "drop index " + indexName;
    }

    public String isExistThisIndex(String sqlTableName, String indexName, String dbName)
    {
        return " select count(*) from user_ind_columns where table_name='" + escapeLiteral(StringUtil.toUpperCase(sqlTableName)) + "' and index_name ='" + escapeLiteral(StringUtil.toUpperCase(indexName)) + "'";
    }

    public String transferConstraintType(String constraintType)
    {
        // The compare is case-sensitive, so PRIMARY KEY returns null, as does any unknown type.
        if (constraintType.equals("primary key"))
            return "P";
        else if (constraintType.equals("not null"))
            return "C";
        return null;
    }

    @Override
    public String createConstraint(String sqlTableName, String fieldName, String constrainName,
            String constraintType, DataSourceConfig config)
    {
        // equalsIgnoreCase sends any casing of not null to the check-constraint form, which is
        // built from generateConstraintName; the constrainName argument is unused in that branch.
        if (constraintType.equalsIgnoreCase("not null"))
        {
            return "alter table " + sqlTableName + " add constraint "
                    + generateConstraintName(sqlTableName, constraintType, fieldName) + " check (" + fieldName
                    + " is " + constraintType + ")";
        }
        return super.createConstraint(sqlTableName, fieldName, constrainName, constraintType, config);

    }

    public String getConstraintName(String sqlTableName, String constraintType, String fieldName, String dbName)
    {
        // Finds constraint names on the column whose constraint is on the given table and has the
        // code from transferConstraintType; when that code is null, the literal becomes 'null'.
        return "select constraint_name from user_cons_columns where column_name='" + escapeLiteral(StringUtil.toUpperCase(fieldName))
                + "' and constraint_name in(select constraint_name from user_constraints where table_name='"
                + escapeLiteral(StringUtil.toUpperCase(sqlTableName)) + "' and constraint_type='"
                + transferConstraintType(constraintType) + "')";
    }

    public String getScheme(String username)
    {
        // Returns the user name upper-cased and uses it as the schema.
        return StringUtil.toUpperCase(username);
    }

    public String getDbInstance(DataSourceConfig config)
    {
        return null;
    }

    public String getTableComments(String tableName, String dbName)
    {
        return null;
    }

    public String updateTableComments(String tableName, String comments, String dbName)
    {
        return null;
    }

    public String getTableColComments(String tableName, String columnName, String dbName)
    {
        return null;
    }

    public String updateTableColComments(String tableName, String columnName, String comments, String dbName)
    {
        return null;
    }

    public String getTableColumnByTableName(String tableName, String dbName)
    {
        return null;
    }

    public String getPK(String tableName, String dbName)
    {
        return null;
    }

    public String getScheme(DataSourceConfig config)
    {
        return null;
    }
}
