/*
 * Reads and writes rows of the cockpit_norm_history_version table through one ICommonDao chosen at
 * construction. Callers save version rows with insert or update, then look them up per norm by
 * highest version, as the list of operateType 1 rows, or singly by row guid.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormHistoryVersion;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 指标变更历史表对应的service
 * 
 */
public class CockpitNormHistoryVersionService
{

    /**
     * 通用DAO
     */
    protected ICommonDao dao;

    private static final Logger logger = Logger.getLogger(CockpitNormHistoryVersionService.class);

    /**
     * Each constructor only decides which DAO backs every query: the shared default instance, one
     * built from a named data source, one built from a config, or one passed in directly.
     */
    public CockpitNormHistoryVersionService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormHistoryVersionService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormHistoryVersionService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormHistoryVersionService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 插入指标历史版本表<br/>
     */
    public void insert(CockpitNormHistoryVersion item) {
        dao.insert(item);
    }

    /**
     * 更新指标版本表<br/>
     */
    public void update(CockpitNormHistoryVersion item) {
        dao.update(item);
    }

    /**
     * 获取指标最大版本<br/>
     * 
     * @return
     */
    public String getMaxVersion(String normguid) {
        // SQL max over no matching rows yields NULL, so a norm without any history row has no
        // maximum version.
        String sql = "select max(historyVersion) from cockpit_norm_history_version where normguid = ?";
        return dao.queryString(sql, normguid);
    }

    /**
     * 获取指标所有历史版本<br/>
     * 
     * @return
     */
    public List<CockpitNormHistoryVersion> getAllVersionByNormGuid(String normguid) {
        // Only rows with operateType 1 are listed, and the highest historyversion comes first.
        String sql = "select * from cockpit_norm_history_version where normguid = ? and operateType = 1 order by historyversion desc";
        return dao.findList(sql, CockpitNormHistoryVersion.class, normguid);
    }

    /**
     * 获取指定的历史版本<br/>
     * 
     * @return
     */
    public CockpitNormHistoryVersion getVersionByRowguid(String rowGuid) {
        String sql = "select * from cockpit_norm_history_version where rowGuid = ?";
        return dao.find(sql, CockpitNormHistoryVersion.class, rowGuid);
    }
}
