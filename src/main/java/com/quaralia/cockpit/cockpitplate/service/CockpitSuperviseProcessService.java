/*
 * Provides database access for supervision process rows in cockpit_supervise_process, plus insert
 * and update of CockpitSupervise rows. All of it goes through the one ICommonDao that the chosen
 * constructor sets. Count and list queries turn a null SqlCondition into an empty one, append its
 * SQL fragment to a fixed select and bind its parameters in order. Key lookups return null for
 * blank input.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseProcess;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

/**
 * 预警监督过程表相关接口
 *
 */
public class CockpitSuperviseProcessService
{
    /**
     * 系统内置公用数据库接口类
     */
    protected ICommonDao dao;

    // 初始化区域
    public CockpitSuperviseProcessService()
    {
        this.dao = CommonDao.getInstance();
    }

    /**
     * @param dataSourceName
     */
    public CockpitSuperviseProcessService(String dataSourceName)
    {
        // The name is first resolved to a DataSourceConfig, so the dao targets that source instead
        // of the default one.
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * @param dataSource
     */
    public CockpitSuperviseProcessService(DataSourceConfig dataSource)
    {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * @param dao
     */
    public CockpitSuperviseProcessService(ICommonDao dao)
    {
        this.dao = dao;
    }

    /**
     * 插入预警监督主表
     */
    public void insert(CockpitSupervise item)
    {
        this.dao.insert(item);
    }

    /**
     * 修改预警监督主表
     */
    public void update(CockpitSupervise item)
    {
        this.dao.update(item);
    }


    // 成员方法区域
    /**
     * 获取CockpitSuperviseProcess
     * 
     * @param rowGuid
     * @return
     */
    public CockpitSuperviseProcess findCockpitSuperviseProcess(String rowGuid)
    {
        // A blank key returns null without sending a query.
        if (StringUtil.isBlank(rowGuid)) {
            return null;
        }
        return this.dao.find(CockpitSuperviseProcess.class, rowGuid);
    }

    /**
     * 获取CockpitSuperviseProcess列表长度
     * 
     * @param condition
     * @return
     */
    public int getCockpitSuperviseProcessCount(SqlCondition condition)
    {
        condition = condition == null ? new SqlCondition() : condition;

        String sql = "select count(*) from cockpit_supervise_process";
        // The fragment is appended with no separator, so if it is non-empty it must begin with its
        // own space. Its placeholders must match getParams in count and order.
        sql += condition.getSql();

        return this.dao.queryInt(sql, condition.getParams());
    }

    /**
     * 获取CockpitSuperviseProcess集合
     * 
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param condition
     * @return
     */
    public List<CockpitSuperviseProcess> getCockpitSuperviseProcessList(int first, int pageSize, String sortField,
            String sortOrder, SqlCondition condition)
    {
        condition = condition == null ? new SqlCondition() : condition;

        String sql = "select * from cockpit_supervise_process";
        sql += condition.getSql();

        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            // Field and direction are spliced into the SQL text rather than bound as parameters,
            // so each passes through a DbKit check before concatenation.
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitSuperviseProcess.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        else {
            // Otherwise rows come back oldest handleTime first, so a sortField given without a
            // sortOrder is ignored.
            sql += " order by handleTime asc";
        }
        // A pageSize of zero or less returns every matching row in one list; a positive one passes
        // first and pageSize to the dao for a single page.
        if (pageSize > 0) {
            return this.dao.findList(sql, first, pageSize, CockpitSuperviseProcess.class, condition.getParams());
        }
        else {
            return this.dao.findList(sql, CockpitSuperviseProcess.class, condition.getParams());
        }
    }

    /**
     * 根据超期预警guid获取巡查结果
     * @param superviseGuid
     * @return
     */
    public CockpitSuperviseProcess findEndProcess(String superviseGuid)
    {
        if (StringUtil.isBlank(superviseGuid)) {
            return null;
        }
        String sql = "select *from cockpit_supervise_process where superviseGuid=? and handleType=?";
        // Two parameters are bound in order: the supervision guid, then the integer 9 for
        // handleType.
        return this.dao.find(sql, CockpitSuperviseProcess.class, superviseGuid, 9);
    }

    /**
     * @return the dao
     */
    public ICommonDao getDao()
    {
        return dao;
    }

}
