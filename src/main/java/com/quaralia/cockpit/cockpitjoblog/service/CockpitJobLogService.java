/*
 * Reads and writes job-log rows through an ICommonDao; the constructor used decides which data
 * source it talks to. listAll and countAll share getConditionSql, so a page and its total always
 * apply the same filters. getConditionSql appends AND clauses to a "where 1=1" base and adds each
 * bind value to the caller's list in placeholder order. The other methods work directly by
 * normguid or batchguid.
 */
package com.quaralia.cockpit.cockpitjoblog.service;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

/**
 * 定检作业日志表对应的service
 */

public class CockpitJobLogService {

    /**
     * Set once by whichever constructor runs. Every query in this class goes through it.
     */
    protected ICommonDao dao;

    public CockpitJobLogService() {
        dao = CommonDao.getInstance();
    }

    public CockpitJobLogService(String dataSourceName) {
        // Resolves the named data source into a config first, then gets a DAO bound to it.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitJobLogService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitJobLogService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 新增定检作业日志表
     * 
     * @param item
     */
    public void insert(CockpitJobLog item) {
        dao.insert(item);
    }

    /**
     * 根据主键获取定检作业日志表实体
     * 
     * @param rowguid
     * @return
     */
    public CockpitJobLog getCockpitJobLogByRowguid(String rowguid) {
        String sql = "select * from cockpit_job_log where rowguid = ?";
        return dao.find(sql, CockpitJobLog.class, rowguid);
    }

    /**
     * 根据条件分页查询符合条件的定检作业日志
     * 
     * @param first
     * @param pageSize
     * @param dataBean
     * @return
     */
    public List<CockpitJobLog> listAll(int first, int pageSize, CockpitJobLog dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Must run before paramList.toArray() below, because it fills paramList as a side effect.
        String conditionSql = getConditionSql(dataBean, paramList);
        // The "1=1" lets every optional clause start with " and", whether or not any clause comes
        // before it.
        String sql = "select l.* from cockpit_job_log l left join cockpit_norm n on l.normguid = n.rowguid where 1=1 ";
        if (StringUtil.isNotBlank(conditionSql)) {
            sql += conditionSql;
        }
        // Newest jobs first. The DAO then returns pageSize rows starting at offset first.
        sql += " order by jobStartTime desc";
        return dao.findList(sql, first, pageSize, CockpitJobLog.class, paramList.toArray());
    }

    /**
     * 根据条件分页查询符合条件的定检作业日志的总条数
     * 
     * @param dataBean
     * @return
     */
    public int countAll(CockpitJobLog dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Appends the same conditions as listAll. An empty condition string just leaves the base
        // query unchanged.
        String sql = "select count(1) from cockpit_job_log l left join cockpit_norm n on l.normguid = n.rowguid where 1=1 "
                + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 拼接动态条件语句
     * 
     * @param dataBean
     * @param paramList
     * @return
     */
    public String getConditionSql(CockpitJobLog dataBean, List<Object> paramList) {
        // dataBean must not be null, since its getters are called without a check. Each
        // placeholder added here is matched by one paramList.add in the same branch, which keeps
        // them aligned.
        String sql = "";
        if (StringUtil.isNotBlank(dataBean.getNormName())) {
            sql += " and n.normname like ?";
            // Wraps the name for a substring match: "tax" binds as "%tax%".
            paramList.add("%" + dataBean.getNormName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getJobStatus())) {
            sql += " and l.jobstatus = ?";
            paramList.add(dataBean.getJobStatus());
        }
        if (StringUtil.isNotBlank(dataBean.getNormGuid())) {
            sql += " and l.normguid = ?";
            paramList.add(dataBean.getNormGuid());
        }
        // Only the value "1" under the raw key getNew adds the filter. Any other value adds no
        // version filter.
        if (StringUtil.isNotBlank(dataBean.get("getNew")) && "1".equals(dataBean.get("getNew"))) {
            sql += " and l.historyversion is null ";
        }

        // treetype "cate" filters by norm domain and "ou" by organisation unit. Any other value
        // adds no tree clause.
        if (StringUtil.isNotBlank(dataBean.getStr("treetype"))) {
            //目录树查询
            if ("cate".equals(dataBean.getStr("treetype"))) {
                // treeid "default" selects logs whose norm is in no set relation, optionally
                // limited to the liable OU in treeparentid. The domain clause below is skipped
                // for it.
                if ("default".equals(dataBean.getStr("treeid"))) {
                    sql += " and l.normguid not in (select normguid from cockpit_norm_set_relate)";
                    if (StringUtil.isNotBlank(dataBean.getStr("treeparentid"))) {
                        sql += " and n.liableou = ?";
                        paramList.add(dataBean.getStr("treeparentid"));
                    }
                }
                else if (StringUtil.isNotBlank(dataBean.getStr("treeid"))) {
                    // Keeps logs whose norm has NormDomain equal to treeid. The left join to
                    // cockpit_normdomain does not narrow the subquery's result here.
                    sql += "and l.normGuid in (select distinct cn.RowGuid from cockpit_norm cn "
                            + "left join cockpit_normdomain cn2 on cn.NormDomain = cn2.NormdomainNum where cn.NormDomain = ?)";
                    paramList.add(dataBean.getStr("treeid"));
                }

            }
            else if ("ou".equals(dataBean.getStr("treetype"))) {
                // Gets the organisation units for treeid. Their guids limit the norms' liable OU
                // below.
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(dataBean.getStr("treeid"), 1);
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                for (FrameOu ou : oulist) {
                    // Builds a quoted, comma-ended list. For units A and B the builder holds
                    // "'A','B',".
                    ouguids.append("'" + ou.getOuguid() + "',");
                }
                if (StringUtil.isNotBlank(ouguids.toString())) {
                    // Drops the trailing comma, turning "'A','B'," into "'A','B'".
                    guid = ouguids.toString().substring(0, ouguids.length() - 1);
                }

                // With no units found, guid stays empty and no liableou clause is added.
                if (StringUtil.isNotBlank(guid)) {
                    sql += " and n.liableou in (" + guid + ")";
                }
                // For the root treeid "f9root" this clause is skipped. For any other treeid, logs
                // are limited to norms whose domain has belongouguid equal to treeid.
                if (StringUtil.isNotBlank(dataBean.getStr("treeid")) && !"f9root".equals(dataBean.getStr("treeid"))) {
                    sql += "and l.normGuid in (select distinct cn.RowGuid from cockpit_norm cn "
                            + "left join cockpit_normdomain cn2 on cn.NormDomain = cn2.NormdomainNum where cn2.belongouguid = ?)";
                    paramList.add(dataBean.getStr("treeid"));
                }
            }
        }
        return sql;
    }

    public int getCockpitJobLogCountByNormguid(String normguid) {
        // Counts every row of the norm, historical versions included.
        String sql = "select count(*) from cockpit_job_log where normguid=? ";
        return dao.queryInt(sql, normguid);
    }

    public void deleteJobLogByNormGuid(String normGuid) {
        // Removes all of the norm's logs, current and historical.
        String sql = "delete from cockpit_job_log where normguid=? ";
        dao.execute(sql, normGuid);
    }

    /**
     * 获取定检项最新一批运行结果guid
     * 
     * @param normguid
     * @return
     */
    public String getLatestBatchguid(String normguid) {
        // Returns the largest batchguid of the norm's rows under the database's ordering for that
        // column.
        String sql = "select max(batchguid) as maxguid from cockpit_job_log where normguid = ?";
        return dao.queryString(sql, normguid);
    }

    public List<CockpitJobLog> getJobLogListByNormGuid(String normGuid) {
        // Only current rows, meaning those with a null historyVersion.
        String sql = "select * from cockpit_job_log where normguid=? and historyVersion is null";
        return dao.findList(sql, CockpitJobLog.class, normGuid);
    }

    public void updateCockpitJobLogList(List<CockpitJobLog> cockpitJobLogList) {
        // Issues one update per entity, each located by its own rowguid.
        for (CockpitJobLog cockpitJobLog : cockpitJobLogList) {
            dao.update(cockpitJobLog);
        }
    }

    /**
     * 更新卡片作业日志批次
     * 
     * @param batchGuid
     * @param newGuid
     */
    public void updateBatchGuid(String batchGuid, String newGuid) {
        String sql = "update cockpit_job_log set batchguid =? where batchguid =?";
        // newGuid binds to the SET placeholder and batchGuid to the WHERE placeholder, in that
        // order.
        dao.execute(sql, newGuid, batchGuid);
    }

    public void deleteCockpitJobLogByBatchguid() {
        // Removes logs whose batchguid does not appear in cockpit_norm_result_history.
        String sql = "delete from cockpit_job_log where batchguid not in (select DISTINCT batchguid from cockpit_norm_result_history) and batchguid not in (select DISTINCT batchguid from cockpit_norm_result_history)";
        dao.execute(sql);
    }
}
