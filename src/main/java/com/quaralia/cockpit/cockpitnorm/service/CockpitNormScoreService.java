/*
 * Maintains cockpit_norm_score through one ICommonDao chosen by the constructor. deleteAll empties
 * the table and addBatchScore queues rows through dao.addBatch, so together they can clear and
 * refill it. Reads order by score descending, either all rows or the rows for norms whose
 * cockpit_norm.liableperson is a given user, optionally capped to a numeric count.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormScore;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

/**
 * 指标评价得分表数据库操作service<br>
 * 
 */
public class CockpitNormScoreService
{
    /**
     * Dao访问类
     */
    protected ICommonDao dao;

    public CockpitNormScoreService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormScoreService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormScoreService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormScoreService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 新增一条信息<br>
     * 
     * @param cockpitNormScore
     */
    public void insert(CockpitNormScore cockpitNormScore) {
        int count;
        // The dao's return value is only printed to standard output; callers get nothing back.
        count = dao.insert(cockpitNormScore);
        System.out.println(count);
    }

    /**
     * 根据主键更新一条指标相关的数据<br>
     * 
     * @param cockpitNormScore
     */
    public void update(CockpitNormScore cockpitNormScore) {
        dao.update(cockpitNormScore);
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        // No WHERE clause: every score row is removed.
        String sql = "delete from cockpit_norm_score";
        dao.execute(sql);
    }

    /**
     * 查询所有的信息<br>
     * 
     * @return List<CockpitNormScore>
     */
    public List<CockpitNormScore> getAll() {
        String sql = "select * from cockpit_norm_score order by score desc";
        return dao.findList(sql, CockpitNormScore.class);
    }

    /**
     * 批量添加数据
     * 
     * @param socrelist
     */
    public void addBatchScore(List<CockpitNormScore> socrelist) {
        for (int i = 0; i < socrelist.size(); i++) {
            // The flag is true only for the last element; an empty list makes no dao call.
            dao.addBatch(socrelist.get(i), i == socrelist.size() - 1);
        }
    }

    /**
     * 查询责任人负责的常规项得分，按得分倒序取前num条
     * 
     * @param userguid
     * @param num
     * @return
     */
    public List<CockpitNormScore> getNormScoreByUserguid(String userguid, String num) {
        // The subquery keeps only norms where this user is the liable person.
        String sql = "select * from cockpit_norm_score where normguid in( select rowguid from cockpit_norm where liableperson = ?) order by score desc";
        // 只接受纯数字的条数，避免拼接任意内容
        if (num != null && num.matches("\\d+")) {
            // For example num "5" appends LIMIT 5, while null, "" or "5a" add no limit, so every
            // matching row comes back.
            sql += " LIMIT " + num;
        }
        return dao.findList(sql, CockpitNormScore.class, userguid);
    }

}
