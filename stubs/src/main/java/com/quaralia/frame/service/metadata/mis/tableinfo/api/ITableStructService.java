package com.quaralia.frame.service.metadata.mis.tableinfo.api;

import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

/**
 * Stand-in for the framework's field API: a field by its fieldid.
 */
public interface ITableStructService
{
    TableStruct getDetail(String fieldId);
}
