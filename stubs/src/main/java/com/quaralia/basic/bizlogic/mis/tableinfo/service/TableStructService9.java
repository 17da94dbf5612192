package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's field service over table_struct: the fields registered for a
 * table. Adding a field records it only; the column itself is made by the DDL service.
 */
public class TableStructService9
{
    /** Records a field; blank texts count as no value. The new fieldid is set on the field. */
    public void addStruct(TableStruct struct) {
        for (Map.Entry<String, Object> e : new ArrayList<>(struct.entrySet())) {
            if ("".equals(e.getValue())) {
                struct.put(e.getKey(), null);
            }
        }
        CommonDao.getInstance().insert(struct);
    }

    public void deleteTableStruct(String tableId) {
        CommonDao.getInstance().execute("delete from table_struct where tableid = ?", tableId);
    }

    public TableStruct getDetail(String tableId, String fieldName) {
        return CommonDao.getInstance().find("select * from table_struct where tableid = ? and fieldname = ?",
                TableStruct.class, tableId, fieldName);
    }

    /** The field with this fieldid; null if there is none or the id is not a number. */
    public TableStruct getDetail(String fieldId) {
        if (fieldId == null || !fieldId.trim().matches("\\d+")) {
            return null;
        }
        return CommonDao.getInstance().find(TableStruct.class, fieldId.trim());
    }

    public List<TableStruct> listTableStruct(String tableId) {
        return CommonDao.getInstance().findList(
                "select * from table_struct where tableid = ? order by ordernumingrid desc, fieldid", TableStruct.class,
                tableId);
    }
}
