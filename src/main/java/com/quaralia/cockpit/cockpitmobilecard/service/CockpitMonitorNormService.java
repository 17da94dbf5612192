/*
 * Saves CockpitMonitorNorm rows and counts the cockpit_monitor_norm rows that reference a given
 * norm, through an ICommonDao picked by the constructor.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMonitorNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

/**
 * 监控事项
 */
public class CockpitMonitorNormService
{
    /**
     * Shared by all methods and set once in the constructor.
     */
    protected ICommonDao dao;

    /**
     * 无参构造方法
     */
    public CockpitMonitorNormService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorNormService(String dataSourceName) {
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorNormService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 有参构造方法
     */
    public CockpitMonitorNormService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitMonitorNorm item) {
        dao.insert(item);
    }

    public void update(CockpitMonitorNorm item) {
        dao.update(item);
    }

    /**
     * 根列表和看板调取指标访问次数
     * 
     * @param normguid
     *            指标id
     * @return
     */
    public int getNormCount(String normguid) {
        // Counts every row for the norm, with no time or user filter.
        String sql = "select count(1) from cockpit_monitor_norm where normguid = ?";
        return dao.queryInt(sql, normguid);
    }

}
