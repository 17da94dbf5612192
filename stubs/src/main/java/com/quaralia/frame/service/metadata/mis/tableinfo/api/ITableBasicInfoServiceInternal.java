package com.quaralia.frame.service.metadata.mis.tableinfo.api;

import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;

import java.util.List;

/**
 * Stand-in for the framework's registered-table API over table_basicinfo.
 */
public interface ITableBasicInfoServiceInternal
{
    /** Registers a table; a tableid of 0 or none is given by the database and set on info. */
    void addBasicInfo(TableBasicInfo info);

    void updateBasicInfo(TableBasicInfo info);

    TableBasicInfo getTableByTableId(String tableId);

    List<TableBasicInfo> getTableBasicInfoList();

    /** Whether a table is registered under this SQL table name (any case). */
    boolean isExist(Object sqlTableName);

    void updateTableCategory(String tableId, String categoryNum);

    /** The tables and views of the data source whose name contains the text (any case). */
    List<String> getSqlTableName(DataSource dataSource, String text);
}
