package com.quaralia.frame.service.metadata.mis.tableinfo.impl;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.util.DbCatalog;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's registered-table service bean over table_basicinfo.
 */
@Service
public class TableBasicInfoServiceImpl implements ITableBasicInfoServiceInternal
{
    @Override
    public void addBasicInfo(TableBasicInfo info) {
        if (info.getTableID() != null && info.getTableID() == 0) {
            info.remove("tableid");
        }
        info.putIfAbsent("tabletype", 0);
        CommonDao.getInstance().insert(info);
    }

    @Override
    public void updateBasicInfo(TableBasicInfo info) {
        CommonDao.getInstance().update(info);
    }

    @Override
    public TableBasicInfo getTableByTableId(String tableId) {
        return new TableBasicInfoService9().getTableBytableId(tableId);
    }

    @Override
    public List<TableBasicInfo> getTableBasicInfoList() {
        return CommonDao.getInstance().findList("select * from table_basicinfo order by ordernum, tableid", TableBasicInfo.class);
    }

    @Override
    public boolean isExist(Object sqlTableName) {
        return CommonDao.getInstance().queryInt("select count(*) from table_basicinfo where lower(sql_tablename) = lower(?)",
                sqlTableName) > 0;
    }

    @Override
    public void updateTableCategory(String tableId, String categoryNum) {
        CommonDao.getInstance().execute("update table_basicinfo set categorynum = ? where tableid = ?", categoryNum, tableId);
    }

    @Override
    public List<String> getSqlTableName(DataSource dataSource, String text) {
        List<String> found = new ArrayList<>();
        String part = text == null ? "" : text.toLowerCase();
        for (String name : DbCatalog.tableNames(DbCatalog.daoOf(dataSource))) {
            if (name.toLowerCase().contains(part)) {
                found.add(name);
            }
        }
        return found;
    }
}
