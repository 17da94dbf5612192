/*
 * Reads and writes cockpit_norm_result_check rows through one ICommonDao chosen by the
 * constructor. The paged list and the count build their WHERE clause through the same private
 * helper, so with the same arguments a page and its total apply identical filters. Lookups go by
 * rowguid or pviguid. canDelete counts a norm's records in statuses '1' and '3' so callers can
 * refuse deletion while any exist.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 常规项校验过数据记录表数据库操作service
 */
public class CockpitNormResultCheckService
{
    /**
     * The single data-access handle every method uses, set once by whichever constructor runs.
     */
    protected ICommonDao dao;

    public CockpitNormResultCheckService() {
        dao = CommonDao.getInstance();
    }

    public CockpitNormResultCheckService(String dataSourceName) {
        // Resolves the named data source into a config first, then obtains a dao bound to that
        // config.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormResultCheckService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * Uses the given dao as is, so this service works on whatever connection that dao holds.
     */
    public CockpitNormResultCheckService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 新增常规项校验过数据记录表
     * 
     * @params CockpitNormResultCheck
     */
    public void insert(CockpitNormResultCheck item) {
        dao.insert(item);
    }

    /**
     * 修改常规项校验过数据记录表
     * 
     * @params CockpitNormResultCheck
     */
    public void update(CockpitNormResultCheck item) {
        dao.update(item);
    }

    /**
     * 获取常规项校验过数据记录表
     * 
     * @params rowGuid
     * @return CockpitNormResultCheck
     */
    public CockpitNormResultCheck getCockpitNormResultCheckByRowguid(String rowGuid) {
        // Primary-key lookup through the dao's entity mapping rather than hand-written SQL.
        return dao.find(CockpitNormResultCheck.class, rowGuid);
    }

    /**
     * 根据pviguid获取常规项校验过数据记录
     * 
     * @params pviGuid
     * @return cockpitNormResultCheck
     */
    public CockpitNormResultCheck getCockpitNormResultCheckByPviGuid(String pviGuid) {
        String sql = "select * from cockpit_norm_result_check where pviguid = ?";
        // The query has no ORDER BY, so if several rows share a pviguid, this SQL does not fix
        // which one is returned.
        return dao.find(sql, CockpitNormResultCheck.class, pviGuid);
    }

    /**
     * 分页查询常规项校验过数据记录
     * 
     * @return
     */
    public List<CockpitNormResultCheck> getCockpitNormResultCheckListByCondition(boolean isAdmin,
            CockpitNormResultCheck check, int first, int pageSize, String sortField, String sortOrder) {
        // getConditionSql appends values here in the same order as it appends their placeholders,
        // so the array passed to the dao lines up with the ? marks.
        List<Object> paramsList = new ArrayList<>();
        // "where 1=1" lets every condition from getConditionSql start with " and ". Rows come
        // newest first by createDate.
        String sql = "select c.*,n.normname from cockpit_norm_result_check c  join cockpit_norm n on c.normguid = n.rowguid where 1=1 "
                + getConditionSql(isAdmin, check, paramsList) + " order by createDate desc";
        // A requested sort only adds a secondary key after createDate desc, and both parts pass
        // through DbKit checks before concatenation; e.g. sortField "normname" with "asc" gives
        // "order by createDate desc ,<checked field> <checked direction>".
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " ," + DbKit.checkOrderField(sql, sortField, CockpitNormResultCheck.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        return dao.findList(sql, first, pageSize, CockpitNormResultCheck.class, paramsList.toArray());
    }

    /**
     * 查询常规项校验过数据记录总数
     * 
     * @return
     */
    public int getCockpitNormResultCheckCountByCondition(boolean isAdmin, CockpitNormResultCheck check) {
        List<Object> paramsList = new ArrayList<>();
        // Same join and filters as the list query but without ordering, so the count equals the
        // list's full total.
        String sql = "select count(*) from cockpit_norm_result_check c  join cockpit_norm n on c.normguid = n.rowguid where 1=1 "
                + getConditionSql(isAdmin, check, paramsList);
        return dao.queryInt(sql, paramsList.toArray());
    }

    /**
     * 拼接查询条件，参数写入paramsList
     * 
     * @param isAdmin
     * @param check
     * @return
     */
    private String getConditionSql(boolean isAdmin, CockpitNormResultCheck check, List<Object> paramsList) {
        // Returns an empty string when no filter applies, leaving the caller's query limited only
        // by the join.
        String sql = "";
        //监控部门
        if (!isAdmin) {
            // A missing key or a blank value adds no condition and no parameter.
            if (check.containsKey("belongouguid") && StringUtil.isNotBlank(check.get("belongouguid"))) {
                sql += " and n.liableou = ? ";
                paramsList.add(check.get("belongouguid"));
            }
        }
        else {
            if (check.containsKey("ouGuid") && StringUtil.isNotBlank(check.get("ouGuid"))) {
                sql += " and n.liableou = ? ";
                paramsList.add(check.get("ouGuid"));
            }
        }
        //常规项名称
        if (check.containsKey("normName") && StringUtil.isNotBlank(check.get("normName"))) {
            sql += " and n.normName like ? ";
            // Wraps the name in % on both sides for a substring match, e.g. "rate" matches "Pass
            // rate total".
            paramsList.add("%" + check.get("normName") + "%");
        }

        //审核状态
        if (StringUtil.isNotBlank(check.getApplyStatus())) {
            sql += " and c.applyStatus = ? ";
            paramsList.add(check.getApplyStatus());
        }

        return sql;
    }

    /**
     * 删除常规项返回结果校验及准入准出表
     * 
     * @params rowguid
     */
    public void deleteResultCheckByRowguid(String rowguid) {
        String sql = "delete from cockpit_norm_result_check where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 判断常规项校验准入准出表是否可以删除
     * 
     * @params normguid
     * @return boolean
     */
    public boolean canDelete(String normguid) {
        //如果返回结果校验准入准出表中"申请状态"字段中有“审核中”或“已通过”，则返回false,否则返回true
        String sql = "select count(1) from cockpit_norm_result_check where normguid = ? and (applystatus = '1' or applystatus = '3') ";
        int count = dao.queryInt(sql, normguid);

        // One or more matching rows blocks deletion; a norm with no records, or only records in
        // other statuses, returns true.
        return count == 0;
    }
}
