/*
 * Stores and reads cockpit_norm_set_apply rows keyed by setguid and applyouguid through one
 * ICommonDao chosen by the constructor. Lookups fetch one row for a set and department pair, or
 * list the type '2' rows of a set. Insert and delete work on entity objects through the dao rather
 * than hand-written SQL.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetApply;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

/**
 * 常规项集合申请表数据库操作service<br>
 * 
 */
public class CockpitNormSetApplyService
{
    /**
     * Dao访问类
     */
    protected ICommonDao dao;

    public CockpitNormSetApplyService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormSetApplyService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormSetApplyService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormSetApplyService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormSetApply cockpitNormSetApply) {
        dao.insert(cockpitNormSetApply);
    }

    public CockpitNormSetApply getCockpitNormSetApplyBySetGuidAndOuGuid(String setGuid, String ouGuid) {
        // The query expects at most one row per set and department pair, but does not itself
        // enforce that.
        String sql = "select * from cockpit_norm_set_apply where setguid = ? and applyouguid = ?";
        return dao.find(sql, CockpitNormSetApply.class, setGuid, ouGuid);
    }

    public List<CockpitNormSetApply> getCockpitNormSetApplyListBySetGuid(String setGuid) {
        // Only applytype '2' rows are returned; rows of other types for the same set are excluded.
        String sql = "select * from cockpit_norm_set_apply where applytype='2' and setguid = ?";
        return dao.findList(sql, CockpitNormSetApply.class, setGuid);
    }

    public void delete(CockpitNormSetApply cockpitNormSetApply) {
        // Deletion goes through the entity, so the row removed is the one the dao maps this object
        // to.
        dao.delete(cockpitNormSetApply);
    }

}
