/*
 * Maintains cockpit_norm_push, the list of recommended norms keyed by normguid. insert adds an
 * entry, delete removes one by rowguid, and isIn tells whether a norm already has one. listMyNorm
 * and countMyNorm page and count entries joined to cockpit_norm for the norm name and liableou.
 * They share getMyNormConditionSql, so a page and its total apply the same name filter.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormPush;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormPushService {
    protected ICommonDao dao;

    public CockpitNormPushService() {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormPushService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormPushService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormPushService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormPush item) {
        this.dao.insert(item);
    }

    public void delete(String rowguid) {
        String sql = "delete from cockpit_norm_push where rowguid = ?";
        dao.execute(sql, rowguid);
    }

    /**
     * 判断是否已推荐
     *
     * @param normguid
     *            规范guid
     * @return
     */
    public boolean isIn(String normguid) {
        // True when at least one entry exists, so a norm pushed twice still reads as present.
        String sql = "select count(1) from cockpit_norm_push where normguid = ?";
        return dao.queryInt(sql, normguid) > 0;
    }

    public List<CockpitNormPush> listMyNorm(int first, int pageSize, String normname) {
        List<Object> paramsList = new ArrayList<Object>();
        // The LEFT JOIN keeps push entries whose norm row is missing, with NormName and liableou
        // left null.
        String sql = "select a.*,b.NormName,b.liableou from cockpit_norm_push a LEFT JOIN cockpit_norm b on a.normguid = b.RowGuid where 1=1 ";
        sql += getMyNormConditionSql(normname, paramsList);
        return dao.findList(sql, first, pageSize, CockpitNormPush.class, paramsList.toArray());
    }

    public int countMyNorm(String normname) {
        List<Object> paramsList = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_norm_push a LEFT JOIN cockpit_norm b on a.normguid = b.RowGuid where 1=1 ";
        sql += getMyNormConditionSql(normname, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * Adds a like condition and its %name% value only when normname is not blank; for example,
     * "fire" binds "%fire%". A blank name returns an empty string and adds no parameter, so all
     * entries are listed. Entries whose joined norm is missing have a null normname and never
     * match a name filter.
     */
    private String getMyNormConditionSql(String normname, List<Object> paramsList) {
        String sql = "";
        if (StringUtil.isNotBlank(normname)) {
            sql += " and normname like ?";
            paramsList.add("%" + normname + "%");
        }
        return sql;
    }
}
