package com.quaralia.basic.bizlogic.mis.tableinfo.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;

/**
 * Stand-in for the framework's registered-table service over table_basicinfo.
 */
public class TableBasicInfoService9
{
    /** The row with this tableid; null if there is none or the id is not a number. */
    public TableBasicInfo getTableBytableId(String tableId) {
        if (tableId == null || !tableId.trim().matches("\\d+")) {
            return null;
        }
        return CommonDao.getInstance().find(TableBasicInfo.class, tableId.trim());
    }

    public void deleteByTableID(String tableId) {
        CommonDao.getInstance().execute("delete from table_basicinfo where tableid = ?", tableId);
    }
}
