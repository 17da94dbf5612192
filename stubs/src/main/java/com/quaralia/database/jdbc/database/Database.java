package com.quaralia.database.jdbc.database;

import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.DbKit;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.database.peisistence.datadefine.impl.model.TableStructure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's SQL dialect base. A dialect registers, per framework datatype code
 * (1 char, 2 varchar, 11 smallint, 12 int, 13 bigint, 21 float, 22 double, 23 decimal, 31 date,
 * 32 time, 33 timestamp, 41 long text, 43 blob, 61 binary), its column type and the java.sql.Types
 * it reads back as; the later registration of a code names its column type. The DDL here is the
 * common form; dialects override what differs. Catalogue queries a dialect does not offer answer
 * null.
 */
public abstract class Database
{
    private final Map<Integer, String> typeNames = new HashMap<>();

    private final Map<Integer, Integer> jdbcTypes = new HashMap<>();

    protected void registerType(int dataType, int jdbcType, String typeName) {
        typeNames.put(dataType, typeName);
        jdbcTypes.put(jdbcType, dataType);
    }

    /** The column type of a framework datatype code, or null if the dialect has none. */
    public String getSqlTypeName(Integer dataType) {
        return dataType == null ? null : typeNames.get(dataType);
    }

    /** The framework datatype code a java.sql.Types value reads back as, or null. */
    public Integer getDataType(int jdbcType) {
        return jdbcTypes.get(jdbcType);
    }

    /** Appends (length) to text types and (length[,scale]) to decimals with a length of 1 to 65. */
    public void isAppendLength(int fieldType, int fieldLength, int bak, StringBuffer sb) {
        if ((fieldType == 1 || fieldType == 2) && fieldLength > 0) {
            sb.append('(').append(fieldLength).append(')');
        }
        else if (fieldType == 23 && fieldLength > 0 && fieldLength <= 65) {
            sb.append('(').append(fieldLength);
            if (bak > 0) {
                sb.append(',').append(bak);
            }
            sb.append(')');
        }
    }

    /** "name type(length)" of a column. */
    public String columnDefinition(TableStructure item) {
        StringBuffer sb = new StringBuffer(item.getFieldname()).append(' ');
        String type = getSqlTypeName(item.getDatatype());
        if (type == null) {
            throw new IllegalArgumentException("no column type for datatype " + item.getDatatype());
        }
        sb.append(type);
        isAppendLength(item.getDatatype(), item.getFieldlength(), item.getAccuracy() == null ? 0 : item.getAccuracy(), sb);
        return sb.toString();
    }

    public String addColumn(String sqlTableName, TableStructure item) {
        return "alter table " + sqlTableName + " add " + columnDefinition(item);
    }

    public String editColumn(String sqlTableName, TableStructure item) {
        return "alter table " + sqlTableName + " modify " + columnDefinition(item);
    }

    public String deleteColumn(String sqlTableName, String fieldName) {
        return "alter table " + sqlTableName + " drop column " + fieldName;
    }

    public String createIndex(String indexName, String indexType, String sqlTableName, String fieldName) {
        String type = indexType == null || indexType.trim().isEmpty() ? "" : indexType.trim() + " ";
        return "create " + type + "index " + indexName + " on " + sqlTableName + " (" + fieldName + ")";
    }

    public String createConstraint(String sqlTableName, String fieldName, String constrainName, String constraintType,
            DataSourceConfig config) {
        String name = constrainName == null || constrainName.isEmpty()
                ? generateConstraintName(sqlTableName, constraintType, fieldName) : constrainName;
        return "alter table " + sqlTableName + " add constraint " + name + " " + constraintType + " (" + fieldName + ")";
    }

    public String deleteConstrain(String sqlTableName, String constrainName, DataSourceConfig config) {
        return "alter table " + sqlTableName + " drop constraint " + constrainName;
    }

    /** PK_ or CK_ (other constraints), table and field, cut to 30 characters. */
    public String generateConstraintName(String sqlTableName, String constraintType, String fieldName) {
        String prefix = "primary key".equalsIgnoreCase(constraintType) ? "PK_" : "CK_";
        String name = prefix + sqlTableName + "_" + fieldName;
        return name.length() > 30 ? name.substring(0, 30) : name;
    }

    public boolean isCloseStatement() {
        return true;
    }

    /**
     * The insert statement of a record: one column and one "?" for each entry whose upper-case
     * name is in fieldType (every entry if fieldType is empty), the values added to paras.
     */
    public <T extends Record> String forDbSave(Map<String, Integer> fieldType, T record, List<Object> paras,
            List<String> paramNames) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (fieldType == null || fieldType.isEmpty() || fieldType.containsKey(e.getKey().toUpperCase())) {
                names.append(names.length() > 0 ? ", " : "").append(e.getKey());
                marks.append(marks.length() > 0 ? ", " : "").append('?');
                paramNames.add(e.getKey());
                paras.add(e.getValue());
            }
        }
        return "insert into " + DbKit.getSqlTableName(record) + "(" + names + ") values(" + marks + ")";
    }

    public boolean bindLimitParametersInReverseOrder() {
        return false;
    }

    public String getLimitString(String sql, boolean hasOffset, int limit) {
        return null;
    }

    public String isExistTable(String tableName, String dbName) {
        return null;
    }

    public String getAllTableName(String tableName, String[] columns, boolean hasOrNot, String dbName) {
        return null;
    }

    public String getAllViewName(String tableName, String dbName) {
        return null;
    }

    public String deleteIndex(String indexName, String sqlTableName) {
        return null;
    }

    public String isExistThisIndex(String sqlTableName, String indexName, String dbName) {
        return null;
    }

    public String transferConstraintType(String constraintType) {
        return null;
    }

    public String getConstraintName(String sqlTableName, String constraintType, String fieldName, String dbName) {
        return null;
    }

    public String getScheme(String dbName) {
        return null;
    }

    public String getScheme(DataSourceConfig config) {
        return null;
    }

    public String getDbInstance(DataSourceConfig config) {
        return null;
    }

    public String getTableComments(String tableName, String dbName) {
        return null;
    }

    public String updateTableComments(String tableName, String comments, String dbName) {
        return null;
    }

    public String getTableColComments(String tableName, String columnName, String dbName) {
        return null;
    }

    public String updateTableColComments(String tableName, String columnName, String comments, String dbName) {
        return null;
    }

    public String getTableColumnByTableName(String tableName, String dbName) {
        return null;
    }

    public String getPK(String tableName, String dbName) {
        return null;
    }
}
