package com.quaralia.frame.service.metadata.mis.tableinfo.api;

import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.List;

/**
 * Stand-in for the framework's field maintenance API over table_struct.
 */
public interface ITableStructServiceInternal extends ITableStructService
{
    void addStruct(TableStruct struct);

    List<TableStruct> listTableStruct(String tableId);
}
