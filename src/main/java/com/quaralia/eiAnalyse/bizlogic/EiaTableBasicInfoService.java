/*
 * Looks up one TableBasicInfo row in table_basicinfo by data-source id and table name. It uses the
 * shared CommonDao instance from the no-argument constructor, or one the caller supplies.
 */
package com.quaralia.eiAnalyse.bizlogic;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;

/**
 * 表信息接口
 * 
 * 
 */
public class EiaTableBasicInfoService
{
    private CommonDao service;

    public EiaTableBasicInfoService() {
        this.service = CommonDao.getInstance();
    }

    public EiaTableBasicInfoService(CommonDao service) {
        this.service = service;
    }

    /**
     * 根据dsId表名确定唯一的表
     * 
     * @param dsId
     * @param tableName
     * @return
     */
    public TableBasicInfo getTableBasicInfoByDsIdAndTableName(String dsId, String tableName) {
        String sql = "select * from table_basicinfo where dsid = ? and tablename = ?";
        // Relies on dsid plus tablename matching a single row.
        return service.find(sql, TableBasicInfo.class, dsId, tableName);
    }
}
