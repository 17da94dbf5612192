/*
 * Queries and deletes cockpit_norm_subscribe rows through one ICommonDao, which the chosen
 * constructor fixes. Lookups run by row GUID or by norm GUID, as a full list, a page or a count.
 * The service also tests whether a user holds a subscription and returns a user's subscriptions
 * joined to norm and placement names. Single-row and list finders substitute an empty entity or an
 * empty list for a null dao result, so callers need no null checks.
 */
package com.quaralia.cockpit.cockpitsubscribe.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitsubscribe.domain.CockpitNormSubscribe;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标订阅表服务类
 */
public class CockpitNormSubscribeService
{

    /**
     * Shared by every method and set only in a constructor; it is protected so subclasses can
     * reuse or replace it.
     */
    protected ICommonDao dao;

    /**
     * CommonDao
     */
    public CockpitNormSubscribeService()
    {
        // With no argument, the service uses CommonDao's default instance.
        dao = CommonDao.getInstance();
    }

    /**
     * 外部提供dataSourceName时,根据dataSourceName创建dao实例
     * 
     * @param dataSourceName
     */
    public CockpitNormSubscribeService(String dataSourceName)
    {
        // The data source name is first resolved to a DataSourceConfig by DataSourceService9, then
        // a dao bound to that config is obtained.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 外部提供dataSource时,根据dataSource创建dao实例
     * 
     * @param dataSource
     */
    public CockpitNormSubscribeService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 使用给定的 dao 实例
     *
     */
    public CockpitNormSubscribeService(ICommonDao dao)
    {
        // The dao is stored as given, with no null check, so a null dao fails only at the first
        // query.
        this.dao = dao;
    }

    public ICommonDao getDao()
    {
        return dao;
    }

    /**
     * 根据rowGuid获取指标订阅
     */
    public CockpitNormSubscribe getSubscribeByRowGuid(String rowGuid)
    {
        String sql = "select * from cockpit_norm_subscribe where rowGuid = ?";
        CockpitNormSubscribe normSubscribe = dao.find(sql, CockpitNormSubscribe.class, rowGuid);
        // A missing row yields a fresh, unpopulated entity, so callers cannot detect "not found"
        // by testing for null.
        if (normSubscribe == null)
        {
            normSubscribe = new CockpitNormSubscribe();
        }
        return normSubscribe;
    }

    /**
     * 按指标guid查询订阅
     * 
     * @param normGuid
     * @return
     */
    public List<CockpitNormSubscribe> getAllSubscribeListByNormGuid(String normGuid)
    {
        String sql = "select * from cockpit_norm_subscribe where normGuid = ?";
        List<CockpitNormSubscribe> list = dao.findList(sql, CockpitNormSubscribe.class, normGuid);
        if (list == null)
        {
            list = new ArrayList<CockpitNormSubscribe>();
        }
        return list;
    }

    /**
     * 按指标guid查询订阅
     * 
     * @param normGuid
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @return
     */
    public List<CockpitNormSubscribe> getSubscribeListByNormGuid(String normGuid, int first, int pageSize,
            String sortField, String sortOrder)
    {
        String sql = "select * from cockpit_norm_subscribe where normGuid = ?";
        // Ordering is added only when both the sort field and the direction are non-blank; if
        // either is blank, rows come back in database order.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder))
        {
            // Column names and directions cannot be bound as "?" parameters, so both pass through
            // the DbKit checks before being concatenated into the SQL.
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitNormSubscribe.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        // first and pageSize go to the dao's paging overload; this count-free query pairs with
        // getSubscribeCountByNormGuid to give a total for the paged view.
        List<CockpitNormSubscribe> list = dao.findList(sql, first, pageSize, CockpitNormSubscribe.class, normGuid);
        if (list == null)
        {
            list = new ArrayList<CockpitNormSubscribe>();
        }
        return list;
    }

    /**
     * 按指标guid查询订阅数据条数
     * 
     * @param normGuid
     * @return
     */
    public int getSubscribeCountByNormGuid(String normGuid)
    {
        String sql = "select count(*) from cockpit_norm_subscribe where normGuid = ?";
        return dao.queryInt(sql, normGuid);
    }

    /**
     * 判断用户是否订阅了某指标
     * 
     * @param normGuid
     * @param userGuid
     * @return
     */
    public boolean isSubscribeNorm(String normGuid, String userGuid)
    {
        String sql = "select count(*) from cockpit_norm_subscribe where normGuid = ? and subscriber = ?";
        // The result is true when at least one row matches, so duplicate subscriptions for the
        // same pair also count as subscribed.
        return dao.queryInt(sql, normGuid, userGuid) > 0;
    }

    /**
     * 通过指标guid和用户guid删除订阅
     * 
     * @param normGuid
     * @param userGuid
     */
    public void deleteSubscribeByNormGuidAndUserGuid(String normGuid, String userGuid)
    {
        String sql = "delete from cockpit_norm_subscribe where normGuid = ? and subscriber = ?";
        // Removes every row for the norm and user pair, including duplicates, not just one of
        // them.
        dao.execute(sql, normGuid, userGuid);
    }

    public void deleteSubscribeByRowGuid(String rowGuid)
    {
        String sql = "delete from cockpit_norm_subscribe where rowGuid = ?";
        dao.execute(sql, rowGuid);
    }

    /**
     * 查询我订阅的指标
     * 
     * @param userGuid
     * @param normname
     * @return
     */
    public List<Record> getMySubscribeNormList(String userGuid, String normname)
    {
        // Parameters are collected in the same order as the "?" placeholders, because the optional
        // name filter adds a second one.
        List<Object> paramsList = new ArrayList<Object>();
        // Each scalar subquery turns one placement GUID into its display name; only norms with
        // Status = 1 are returned, and subscriptions whose norm has no matching cockpit_norm row
        // are dropped by the join.
        String sql = "select cn.normname,"
                + " cn.liableou,"
                + " cns.*,"
                + " (select cockpitName from cockpit c where c.rowguid = cns.cockpitguid ) as cockpitName,"
                + " (select columnName from cockpit_column cc where cc.rowguid = cns.columnguid ) as columnName,"
                + " (select projectCateName from cockpit_project_cate cpc where cpc.rowguid = cns.projectcateguid ) as projectCateName,"
                + " (select projectName from cockpit_project cp where cp.rowguid = cns.projectguid ) as projectName,"
                + " (select plateName from cockpit_mobile_plate cmp where cmp.rowguid = cns.plateguid ) as plateName,"
                + " (select cardCateName from cockpit_mobile_card_cate cmcc where cmcc.rowguid = cns.cardcateguid ) as cardCateName,"
                + " (select cardName from cockpit_mobile_card cmc where cmc.rowguid = cns.cardguid ) as mobileCardName"
                + " from cockpit_norm cn, cockpit_norm_subscribe cns where cn.rowguid = cns.normguid and cn.Status = 1 and cns.subscriber = ?";
        paramsList.add(userGuid);
        // The name filter is added only for non-blank input; for example, "rate" binds "%rate%"
        // and matches any norm name containing "rate".
        if (StringUtil.isNotBlank(normname))
        {
            sql += " and cn.normname like ?";
            paramsList.add("%" + normname + "%");
        }
        // The order clause is appended last so it follows the optional filter and the SQL stays
        // valid.
        sql += "  order by cns.subscribeTime asc";

        // The list is expanded into varargs, so the values bind positionally to the placeholders.
        List<Record> list = dao.findList(sql, Record.class, paramsList.toArray());
        if (list == null)
        {
            list = new ArrayList<Record>();
        }
        return list;
    }
}
