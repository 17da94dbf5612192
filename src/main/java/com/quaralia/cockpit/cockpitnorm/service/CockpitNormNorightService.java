/*
 * Reads and writes the cockpit_norm_noright table, which pairs a NormGuid with UserGuid values.
 * All access goes through a single ICommonDao chosen by one of the constructors. Rows are added
 * one at a time with insert, listed per norm as distinct user guids, and removed a whole norm at a
 * time; no method here removes one user's row.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNoright;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitNormNorightService {
    /**
     * Shared by every method and set once by whichever constructor ran: the default CommonDao
     * instance, one built from a named data source, a given DataSourceConfig, or a dao passed in
     * directly.
     */
    protected ICommonDao dao;

    public CockpitNormNorightService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormNorightService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormNorightService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormNorightService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormNoright item) {
        this.dao.insert(item);
    }

    /**
     * 根据normguid获得没有数据权限的user列表
     * 
     * @param normguid
     * @return
     */
    public List<String> listHasNoRightByNormguid(String normguid) {
        // distinct collapses repeated rows for the same user, so a user inserted twice for one
        // norm appears once.
        String sql = "select distinct UserGuid from cockpit_norm_noright where NormGuid = ?";
        return dao.findList(sql, String.class, normguid);
    }

    /**
     * 根据normguid删除没有数据权限的user
     * 
     * @param normguid
     */
    public void deleteRightByNormguid(String normguid) {
        String sql = "delete from cockpit_norm_noright where NormGuid = ?";
        dao.execute(sql, normguid);
    }
}
