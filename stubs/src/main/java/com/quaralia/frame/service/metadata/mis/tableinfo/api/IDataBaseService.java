package com.quaralia.frame.service.metadata.mis.tableinfo.api;

import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.List;

/**
 * Stand-in for the framework's DDL API: makes, changes and drops the physical table of a
 * registered table in its data source (dsid; the frame data source if none). String answers are
 * blank when done, else the database's reason.
 */
public interface IDataBaseService
{
    boolean isExistTable(TableBasicInfo info);

    /** Makes the table with a key column rowguid and registers both. */
    String createTable(TableBasicInfo info);

    /** Makes the table from its fields unless it exists. */
    void createSystemTable(TableBasicInfo info, List<TableStruct> fields);

    /** Adds the field's column, or changes its type if the column oldFieldName exists. */
    String editColumn(TableBasicInfo info, TableStruct oldField, String oldFieldName, TableStruct field);

    void deleteTablePhy(TableBasicInfo info);
}
