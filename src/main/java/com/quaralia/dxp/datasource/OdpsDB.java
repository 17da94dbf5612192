/*
 * Builds SQL text for one shared dialect instance. The private constructor maps internal type
 * codes and java.sql.Types IDs to type names. addColumn and editColumn look those names up and
 * pass length and scale through isAppendLength. forDbSave turns a record into a parameterised
 * insert, filling the caller's value and name lists in step with the placeholders. Many catalogue,
 * comment and constraint methods return null or an empty string instead of a statement.
 */
package com.quaralia.dxp.datasource;

import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.DbKit;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.jdbc.database.Database;
import com.quaralia.database.peisistence.datadefine.impl.model.TableStructure;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OdpsDB extends Database
{

    /**
     * Shared by every caller; it holds only the type registrations made in the constructor.
     */
    private static Database dialect;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * registrations run once.
     */
    public static Database getInstance() {
        if (dialect == null) {
            dialect = new OdpsDB();
        }
        return dialect;
    }

    /**
     * Several java.sql.Types IDs share one internal code and name. For example VARCHAR (12),
     * NVARCHAR (-9) and OTHER (1111) all become STRING under code 2. DATE, TIME and TIMESTAMP all
     * become TIMESTAMP.
     */
    private OdpsDB() {
        // odps 可用字段类型 boolean、string、float、tinyint、smallint、int、bigint
        // registerType(类型值，java.sql.Types 类型ID，类型名称)
        registerType(61, -2, "BINARY");
        registerType(2, -9, "STRING");
        registerType(2, 12, "STRING");
        registerType(2, 1111, "STRING");
        registerType(11, -7, "SMALLINT");
        registerType(11, 5, "SMALLINT");
        registerType(11, -6, "TINYINT");
        registerType(12, 4, "INT");
        registerType(13, -5, "BIGINT");
        registerType(21, 6, "FLOAT");
        registerType(21, 7, "FLOAT");
        registerType(22, 8, "DOUBLE PRECISION");
        registerType(23, 2, "NUMERIC");
        registerType(23, 3, "NUMERIC");
        registerType(31, 91, "TIMESTAMP");
        registerType(32, 92, "TIMESTAMP");
        registerType(33, 93, "TIMESTAMP");
    }

    @Override
    public boolean bindLimitParametersInReverseOrder() {
        return true;
    }

    /**
     * Only appends to the given text, so the limit clause must be valid at the end of the query.
     * For example "select * from t" with an offset gives "select * from t limit ?, ?", and without
     * one gives "select * from t limit ?".
     */
    @Override
    public String getLimitString(String sql, boolean hasOffset, int limit) {
        return sql + (hasOffset ? " limit ?, ?" : " limit ?");
    }

    @Override
    public String getDbInstance(DataSourceConfig config) {
        return null;
    }

    @Override
    public String getScheme(DataSourceConfig dsfg) {
        return null;
    }

    /**
     * dbName is ignored and the name is quoted as given. For example "ord" gives "show tables like
     * 'ord' ;".
     */
    @Override
    public String isExistTable(String tableName, String dbName) {
        return "show tables like '" + tableName + "' ;";
    }

    @Override
    public String getTableComments(String tableName, String dbName) {
        return null;
    }

    @Override
    public String getTableColComments(String tableName, String dbName, String fieldName) {
        return null;
    }

    /**
     * Wraps the name in asterisks for a pattern match and ignores Columns, HasOrNot and dbName.
     * For example "ord" gives "show tables like '*ord*';".
     */
    @Override
    public String getAllTableName(String tableName, String[] Columns, boolean HasOrNot, String dbName) {
        String tempTableName = "*" + tableName + "*";
        return "show tables like '" + tempTableName + "';";
    }

    @Override
    public String getAllViewName(String tableName, String dbName) {
        return "";
    }

    /**
     * Example: table t, field amt, datatype 23, length 10, accuracy 2 gives "Alter table t add
     * columns( amt NUMERIC(10,2)) ;".
     */
    @Override
    public String addColumn(String sqlTableName, TableStructure item) {
        StringBuffer sb = new StringBuffer();
        sb.append("Alter table ");
        sb.append(sqlTableName);
        sb.append(" ");
        sb.append("add columns(");
        sb.append(" ");
        sb.append(item.getFieldname());
        sb.append(" ");
        String newFieldType = this.getSqlTypeName(item.getDatatype());
        sb.append(newFieldType);

        // A null accuracy is passed as 0, so no scale is written, for example "NUMERIC(10)".
        isAppendLength(item.getDatatype(), item.getFieldlength(), item.getAccuracy() == null ? 0 : item.getAccuracy(), sb);
        sb.append(") ;");
        return sb.toString();
    }

    /**
     * 
     * 修改字段类型 该方法不受其他约束条件的影响，具体条件需要在业务中实现
     * 
     * @param sqlTableName
     * @param item
     * @return
     */
    @Override
    public String editColumn(String sqlTableName, TableStructure item) {
        StringBuffer sb = new StringBuffer();
        sb.append("Alter table ");
        sb.append(sqlTableName);
        sb.append(" ");
        sb.append("CHANGE");
        sb.append(" ");
        // The field name is written twice, as old and new name, so the column keeps its name and
        // only its type changes. Example: "Alter table t CHANGE amt amt NUMERIC(10,2);".
        sb.append(item.getFieldname());
        sb.append(" ");
        sb.append(item.getFieldname());
        sb.append(" ");
        String newFieldType = this.getSqlTypeName(item.getDatatype());
        sb.append(newFieldType);
        isAppendLength(item.getDatatype(), item.getFieldlength(), item.getAccuracy() == null ? 0 : item.getAccuracy(), sb);
        sb.append(";");
        return sb.toString();
    }

    @Override
    public String deleteColumn(String sqlTableName, String fieldName) {
    
        // Example: table t and field amt give "alter table t drop column amt", with no trailing
        // semicolon.
        return "alter table " + sqlTableName + " drop column " + fieldName;
    }

    @Override
    public String getScheme(String dbName) {
        return null;
    }

    @Override
    public String updateTableColComments(String tableName, String fieldName, String comments, String dbName) {
        return null;
    }

    @Override
    public String updateTableComments(String tableName, String comments, String dbName) {
        return null;
    }

    @Override
    public String getTableColumnByTableName(String tableName, String dbName) {
        return null;
    }

    @Override
    public String isExistThisIndex(String sqlTableName, String indexName, String dbName) {
        return "";
    }

    @Override
    public String createIndex(String indexName, String indexType, String sqlTableName, String fieldName) {
        // indexType is not used. Example: "CREATE INDEX i ON TABLE t(c)".
        return "CREATE INDEX " + indexName + " ON TABLE " + sqlTableName + "(" + fieldName + ")";
    }

    @Override
    public String deleteIndex(String indexName, String sqlTableName) {
    
        return "DROP INDEX " + indexName + " on " + sqlTableName + "; ";
    }

    @Override
    public String getPK(String sqlTableName, String dbName) {
        return null;
    }

    @Override
    public String getConstraintName(String sqlTableName, String constraintType, String fieldName, String dbName) {
        return "";
    }

                @Override
                public String createConstraint(String sqlTableName, String fieldName, String constrainName,
                                String constraintType, DataSourceConfig config) {
                    return "";
                }

    @Override
    public String transferConstraintType(String constraintType) {
        // Matching is exact and case-sensitive: "primary key" maps to "P", "not null" maps to "C",
        // and any other text maps to null. A null argument throws.
        return constraintType.equals("primary key") ? "P" : constraintType.equals("not null") ? "C" : null;
    }

    @Override
    public String deleteConstrain(String sqlTableName, String constrainName, DataSourceConfig config) {
        return "";
    }

    @Override
    public boolean isCloseStatement() {
        return false;
    }

    /**
     * Example: record {id=1, name="a"} for table T, with fieldType holding only ID, gives "insert
     * into T(id) values(?)". paras becomes [1] and paramNames becomes ["id"].
     */
    @Override
    public <T extends Record> String forDbSave(Map<String, Integer> fieldType, T record, List<Object> paras,
            List<String> paramNames) {
        StringBuilder sql = new StringBuilder();
        String tableName = DbKit.getSqlTableName(record);
    
        sql.append("insert into ");
        sql.append(tableName).append("(");
        StringBuilder temp = new StringBuilder();
        temp.append(") values(");
        boolean filter = true;
        // With no field map every record entry becomes a column; otherwise only listed ones do.
        if (fieldType == null || fieldType.isEmpty()) {
            filter = false;
        }
        for (@SuppressWarnings("rawtypes")
        Iterator iterator = record.entrySet().iterator(); iterator.hasNext();) {
            @SuppressWarnings("rawtypes")
            Map.Entry e = (Map.Entry) iterator.next();

            if (filter) {
                // 合法字段
                if (fieldType.containsKey(e.getKey().toString().toUpperCase())) {
                    // Separators depend on paras being empty on entry. A list that already holds
                    // values puts ", " before the first column and the first placeholder.
                    if (paras.size() > 0) {
                        sql.append(", ");
                        temp.append(", ");
                    }
                    sql.append(e.getKey());
                    // Keys are cast to String, so a record with non-string keys throws here.
                    paramNames.add((String) e.getKey());

                    temp.append("?");

                    paras.add(e.getValue());
                }
            } else {
                if (paras.size() > 0) {
                    sql.append(", ");
                    temp.append(", ");
                }
                sql.append(e.getKey());
                paramNames.add((String) e.getKey());

                temp.append("?");

                paras.add(e.getValue());
            }
        }

        // Column list and value list are built separately and joined only here, so their order
        // matches paras.
        sql.append(temp.toString()).append(")");
        return sql.toString();
    }

    @Override
    public void isAppendLength(int fieldType, int fieldLength, int bak, StringBuffer sb) {
        // open(odps.sql.decimal.odps2)，可以使开启（true）或关闭（false）新版decimal类型（decimal(38,18)）的支持，默认为关闭状态。
        // 新版decimal的最大精度和最大刻度分别38和18，可以通过set odps.sql.decimal.max.precision=38;
        // 以及set odps.sql.decimal.max.scale=18;调整。
        // 数值类型指定精度时，FLOAT和DOUBLE类型的精度均为17。
        if (fieldLength != 0 && (fieldType == 21 || fieldType == 22 || fieldType == 23)) {
            // Lengths 1 through 38 are written and anything else adds nothing, so 40 leaves
            // "NUMERIC" bare. A scale of 0 is left out: length 10 with scale 0 gives "(10)".
            if (fieldLength > 0 && fieldLength < 39) {
                sb.append("(");
                sb.append(fieldLength);
                if (bak != 0) {
                    sb.append(",");
                    sb.append(bak);
                }
                sb.append(")");
            }
        }

    }
}
