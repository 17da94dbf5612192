/*
 * Manages cockpit_card_specialclass rows: create, update, fetch and delete by rowguid, plus
 * filtered, paged listing with a total count. getConditionSql accepts a null filter bean and ends
 * with an ORDER BY on createtime; countAll removes that exact text before counting, so both
 * queries use the same filter and only the count drops the ordering. The DAO comes from the chosen
 * constructor, and close releases it only when it is non-null.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardSpecialClass;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片专班表对应的服务类
 * 
 */
public class CockpitCardSpecialClassService {
    @SuppressWarnings("unused")
    protected ICommonDao dao;

    /**
     * 默认数据库
     */
    public CockpitCardSpecialClassService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 指定数据库
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitCardSpecialClassService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }
    
    public CockpitCardSpecialClassService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 全局数据库
     * 
     * @param dao
     */
    public CockpitCardSpecialClassService(ICommonDao dao) {
        this.dao = dao;
    }
    
    public void close() {
        if(dao != null){
            dao.close();
        }
    }

    /**
     * 添加专班
     * 
     * @param item
     *            专班
     */
    public void insert(CockpitCardSpecialClass item) {
        dao.insert(item);
    }

    public void update(CockpitCardSpecialClass dataBean) {
        dao.update(dataBean);
    }

    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_specialclass  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    public CockpitCardSpecialClass getCockpitSpecialClassByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card_specialclass where rowguid=? ";
        return dao.find(sql, CockpitCardSpecialClass.class, rowguid);
    }

    public List<CockpitCardSpecialClass> listAll(int first, int pageSize, CockpitCardSpecialClass dataBean) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_card_specialclass where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitCardSpecialClass.class, paramList.toArray());
    }

    public int countAll(CockpitCardSpecialClass dataBean) {
        List<Object> paramList = new ArrayList<>();
        // The replace matches the literal " order by createtime desc " including its spaces, so if
        // getConditionSql's ordering text changes and this string does not, the ORDER BY stays in
        // the count query.
        String sql = "select count(*) from cockpit_card_specialclass where 1=1 "
                + getConditionSql(paramList, dataBean).replace(" order by createtime desc ", "");
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * A null dataBean yields only the ORDER BY, which lists all rows newest first. Example: class
     * name "ops" gives " and classname like ? order by createtime desc " with ["%ops%"]. A
     * liableperguid filter matches exactly.
     */
    private String getConditionSql(List<Object> paramList, CockpitCardSpecialClass dataBean) {
        String sql = "";
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getClassName())) {
                sql += " and classname like ?";
                paramList.add("%" + dataBean.getClassName() + "%");
            }
            if (StringUtil.isNotBlank(dataBean.getLiableperguid())) {
                sql += " and liableperguid = ?";
                paramList.add(dataBean.getLiableperguid());
            }
        }
        // Appended last, so new conditions must go above this line. The count query removes
        // this ORDER BY.
        sql += " order by createtime desc ";
        return sql;
    }
}
