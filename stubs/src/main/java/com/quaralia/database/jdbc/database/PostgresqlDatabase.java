package com.quaralia.database.jdbc.database;

import com.quaralia.database.peisistence.datadefine.impl.model.TableStructure;

import java.sql.Types;

/**
 * Stand-in for the framework's PostgreSQL dialect: its column types, and a type change written
 * as "alter column ... type".
 */
public class PostgresqlDatabase extends Database
{
    private static final PostgresqlDatabase INSTANCE = new PostgresqlDatabase();

    public static Database getInstance() {
        return INSTANCE;
    }

    private PostgresqlDatabase() {
        registerType(1, Types.CHAR, "char");
        registerType(2, Types.NVARCHAR, "varchar");
        registerType(2, Types.VARCHAR, "varchar");
        registerType(11, Types.BIT, "smallint");
        registerType(11, Types.SMALLINT, "smallint");
        registerType(12, Types.INTEGER, "integer");
        registerType(13, Types.BIGINT, "bigint");
        registerType(21, Types.REAL, "real");
        registerType(22, Types.DOUBLE, "double precision");
        registerType(23, Types.NUMERIC, "numeric");
        registerType(31, Types.DATE, "date");
        registerType(32, Types.TIME, "time");
        registerType(33, Types.TIMESTAMP, "timestamp");
        registerType(41, Types.LONGVARCHAR, "text");
        registerType(41, Types.CLOB, "text");
        registerType(43, Types.BINARY, "bytea");
        registerType(61, Types.VARBINARY, "bytea");
    }

    @Override
    public String editColumn(String sqlTableName, TableStructure item) {
        String definition = columnDefinition(item);
        String type = definition.substring(item.getFieldname().length() + 1);
        return "alter table " + sqlTableName + " alter column " + item.getFieldname() + " type " + type
                + " using " + item.getFieldname() + "::" + type;
    }
}
