package com.quaralia.database.jdbc.database;

import java.sql.Types;

/**
 * Stand-in for the framework's MySQL dialect (also MariaDB): its column types.
 */
public class MysqlDatabase extends Database
{
    private static final MysqlDatabase INSTANCE = new MysqlDatabase();

    public static Database getInstance() {
        return INSTANCE;
    }

    private MysqlDatabase() {
        registerType(1, Types.CHAR, "char");
        registerType(2, Types.NVARCHAR, "varchar");
        registerType(2, Types.VARCHAR, "varchar");
        registerType(11, Types.BIT, "smallint");
        registerType(11, Types.TINYINT, "smallint");
        registerType(11, Types.SMALLINT, "smallint");
        registerType(12, Types.INTEGER, "int");
        registerType(13, Types.BIGINT, "bigint");
        registerType(21, Types.REAL, "float");
        registerType(21, Types.FLOAT, "float");
        registerType(22, Types.DOUBLE, "double");
        registerType(23, Types.NUMERIC, "decimal");
        registerType(23, Types.DECIMAL, "decimal");
        registerType(31, Types.DATE, "date");
        registerType(32, Types.TIME, "time");
        registerType(33, Types.TIMESTAMP, "datetime");
        registerType(41, Types.LONGVARCHAR, "longtext");
        registerType(41, Types.CLOB, "longtext");
        registerType(43, Types.LONGVARBINARY, "longblob");
        registerType(43, Types.BLOB, "longblob");
        registerType(61, Types.VARBINARY, "varbinary");
    }
}
