package com.quaralia.core.dao;

import com.quaralia.core.grammar.Record;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.sql.Connection;
import java.util.List;

/**
 * Stand-in for the framework's data access interface: SQL with trailing "?" parameters and
 * entity reads and writes over one data source.
 */
public interface ICommonDao
{
    <T> T find(String sql, Class<T> clazz, Object... args);

    <T> T find(Class<T> clazz, Object key);

    <T> List<T> findList(String sql, Class<T> clazz, Object... args);

    <T> List<T> findList(String sql, int first, int pageSize, Class<T> clazz, Object... args);

    int insert(Record record);

    int update(Record record);

    void delete(Record record);

    int execute(String sql, Object... args);

    int queryInt(String sql, Object... args);

    String queryString(String sql, Object... args);

    Boolean queryBoolean(String sql, Object... args);

    void addBatch(Record record, boolean last);

    void updateBatch(Record record, boolean last);

    void commitTransaction();

    void rollBackTransaction();

    Connection getConnection();

    DataSourceConfig getDataSource();

    boolean isMySql();

    boolean isDM();

    void close();
}
