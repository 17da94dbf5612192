/*
 * Offers the same DAO-backed insert, update, delete, lookup, paged list and count for
 * cockpit_card_template. It also has helpers that read every template, read one template's name,
 * and set or lower its usecount column. listAll and countAll share getConditionSql, which filters
 * only by a substring of chartname and always adds an ordering by ordernum. The DAO comes from
 * whichever constructor runs, and close releases it.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片模板Service
 */
public class CockpitCardTemplateService {
    /**
     * Set once in a constructor and used by every query.
     */
    protected ICommonDao dao;

    public CockpitCardTemplateService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 构造函数,指定数据源
     * 
     * @param dataSourceName
     *            数据源名称
     */
    public CockpitCardTemplateService(String dataSourceName) {
        // The name is resolved to a DataSourceConfig before the DAO is obtained.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 构造函数,指定数据源
     * 
     * @param dataSource
     *            数据源配置
     */
    public CockpitCardTemplateService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 构造函数,指定数据源Dao
     * 
     * @param dao
     *            数据源dao
     */
    public CockpitCardTemplateService(ICommonDao dao) {
        // The caller's DAO is kept, and close on this service calls its close.
        this.dao = dao;
    }

    /**
     * 关闭connection连接
     */
    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 插入实体的方法
     * 
     * @param item
     *            要插入的记录
     */
    public void insert(CockpitCardTemplate item) {
        dao.insert(item);
    }

    /**
     * 列表查询的方法
     * 
     * @param first
     *            起始页
     * @param pageSize
     *            每页显示多少条记录
     * @param dataBean
     *            查询条件
     * 
     * @return List<CockpitCardTemplate> 当前页显示的数据
     */
    public List<CockpitCardTemplate> listAll(int first, int pageSize, CockpitCardTemplate dataBean) {
        List<Object> paramList = new ArrayList<>();
        // "where 1=1" lets the condition fragment begin with " and".
        String sql = "select * from cockpit_card_template where 1=1 " + getConditionSql(paramList, dataBean);

        // Values are bound in the order getConditionSql added them to paramList.
        return dao.findList(sql, first, pageSize, CockpitCardTemplate.class, paramList.toArray());
    }

    /**
     * 查询记录总数
     * 
     * @param dataBean
     *            查询条件
     * @return int 总数
     */
    public int countAll(CockpitCardTemplate dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Shares the condition string, so the count uses the same filter as listAll and also
        // carries the order by clause.
        String sql = "select count(*) from cockpit_card_template where 1=1 " + getConditionSql(paramList, dataBean);

        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 组合Where和order sql
     * 
     * @param paramList
     * @param dataBean
     * @return
     */
    private String getConditionSql(List<Object> paramList, CockpitCardTemplate dataBean) {
        // dataBean must not be null; a blank chart name adds no filter and leaves paramList empty.
        String sql = "";
        // 标题
        if (StringUtil.isNotBlank(dataBean.getChartName())) {
            sql += " and chartname  like  ?";
            // For "map" the bound value is "%map%", which matches any name containing it.
            paramList.add("%" + dataBean.getChartName() + "%");
        }

        sql += " order by ordernum desc";

        return sql;
    }

    /**
     * 该方法根据主键rowguid来更新CockpitCardTemplate对象 该方法不会对主键进行修改。
     * 
     * @param dataBean
     *            要更新的实体对象
     */
    public void update(CockpitCardTemplate dataBean) {
        dao.update(dataBean);

    }

    /**
     * 根据主键rowguid来删除CockpitCardTemplate对象
     * 
     * @param rowguid
     *            要删除记录的主键值
     */
    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_template  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    /**
     * 根据rowguid获取一条记录的信息
     * 
     * @param rowguid
     * @return
     */
    public CockpitCardTemplate getCockpitCardTemplateByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card_template where rowguid=? ";
        return dao.find(sql, CockpitCardTemplate.class, rowguid);
    }

    public List<CockpitCardTemplate> getTemplateList() {
        String sql = "select * from cockpit_card_template ";
        // No condition, paging or ordering is applied, so every row is returned.
        return dao.findList(sql, CockpitCardTemplate.class);
    }

    public String getTemplateNameByTemplateguid(String templateGuid) {
        String sql = "select chartname from cockpit_card_template where rowguid = ?";
        // Reads the chartname of the row whose rowguid matches.
        return dao.queryString(sql, templateGuid);
    }

    public void increaseUseCountByTemplateguid(String templateGuid, int usecount) {
        // Stores the supplied value as the new usecount, so the caller computes it; passing 5
        // stores 5 whatever the old value was.
        String sql = "update cockpit_card_template set usecount=?  where rowguid = ?";
        dao.execute(sql, usecount, templateGuid);
    }

    public void decreaseUseCountByTemplateguid(String templateGuid) {
        // The database subtracts one from the stored value, so no prior read is needed; a stored 3
        // becomes 2.
        String sql = "update cockpit_card_template set usecount=usecount-1 where rowguid = ?";
        dao.execute(sql, templateGuid);
    }

}
