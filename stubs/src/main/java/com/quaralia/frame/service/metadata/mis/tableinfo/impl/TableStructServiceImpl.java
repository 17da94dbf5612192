package com.quaralia.frame.service.metadata.mis.tableinfo.impl;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import org.springframework.stereotype.Service;

import java.util.List;

/**
 * Stand-in for the framework's field service bean (ITableStructService, ITableStructServiceInternal).
 */
@Service
public class TableStructServiceImpl implements ITableStructServiceInternal
{
    @Override
    public TableStruct getDetail(String fieldId) {
        return new TableStructService9().getDetail(fieldId);
    }

    @Override
    public void addStruct(TableStruct struct) {
        new TableStructService9().addStruct(struct);
    }

    @Override
    public List<TableStruct> listTableStruct(String tableId) {
        return new TableStructService9().listTableStruct(tableId);
    }
}
