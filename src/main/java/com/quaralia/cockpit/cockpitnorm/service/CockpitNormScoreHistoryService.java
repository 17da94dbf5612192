/*
 * Reads and writes cockpit_norm_score_history through one ICommonDao chosen by the constructor:
 * the default one, one for a named data source, one for an explicit config, or one supplied by the
 * caller. It inserts records, pages all records newest first with a matching total count, and
 * fetches a single record by rowguid.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScoreHistory;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

/**
 * 指标评价得分表历史数据表数据库操作service<br>
 * 
 */
public class CockpitNormScoreHistoryService
{
    /**
     * Dao访问类
     */
    protected ICommonDao dao;

    public CockpitNormScoreHistoryService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormScoreHistoryService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormScoreHistoryService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormScoreHistoryService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 新增一条信息<br>
     * 
     * @param cockpitNormScore
     */
    public void insert(CockpitNormScoreHistory cockpitNormScore) {
        dao.insert(cockpitNormScore);
    }

    /**
     * 查询所有的信息并分页<br>
     * 
     * @return List<CockpitNormScoreHistory>
     */
    public List<CockpitNormScoreHistory> getAll(int first, int pageSize) {
        // Ordering by createtime desc puts the newest records first; first and pageSize are handed
        // to the dao for paging.
        String sql = "select * from cockpit_norm_score_history ORDER BY createtime desc";
        return dao.findList(sql, first, pageSize, CockpitNormScoreHistory.class);
    }

    /**
     * 查询历史记录总数
     * 
     * @return
     */
    public int getAllCount() {
        String sql = "select count(1) from cockpit_norm_score_history";
        // Counts every row with no filter, matching getAll's unfiltered query, so it serves as
        // that list's page total.
        return dao.queryInt(sql);
    }

    /**
     * 根据主键查询历史<br>
     * 
     * @param rowguid
     * @return CockpitNormScoreHistory
     */
    public CockpitNormScoreHistory getHistoryByRowguid(String rowguid) {
        String sql = "select * from cockpit_norm_score_history where rowguid=?";
        // Uses explicit SQL instead of the dao's primary-key lookup; the result when no row
        // matches is whatever dao.find returns.
        return dao.find(sql, CockpitNormScoreHistory.class, rowguid);
    }
}
