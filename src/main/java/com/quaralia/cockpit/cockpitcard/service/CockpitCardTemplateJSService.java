/*
 * Provides insert, update, delete, single-row lookup, paged listing and counting for rows of
 * cockpit_card_template_js, all through one ICommonDao chosen by the constructor. listAll and
 * countAll both build their filter through getConditionSql. It appends SQL fragments and fills a
 * parameter list in the same order, so placeholders and bound values line up. close releases the
 * DAO when one is set.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片模板JS Service
 */
public class CockpitCardTemplateJSService {
    /**
     * Set once by whichever constructor runs and used by every method.
     */
    protected ICommonDao dao;

    public CockpitCardTemplateJSService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 构造函数,指定数据源
     * 
     * @param dataSourceName 数据源名称
     */
    public CockpitCardTemplateJSService(String dataSourceName) {
        // The data source name is first resolved to a DataSourceConfig, and a DAO is then obtained
        // for that config.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 构造函数,指定数据源
     * 
     * @param dataSource 数据源配置
     */
    public CockpitCardTemplateJSService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 构造函数,指定数据源Dao
     * 
     * @param dao 数据源dao
     */
    public CockpitCardTemplateJSService(ICommonDao dao) {
        // The caller's DAO is kept as is, so calling close on this service also closes that DAO.
        this.dao = dao;
    }

    /**
     * 关闭connection连接
     */
    public void close() {
        // The null check covers a null DAO passed in through the ICommonDao constructor.
        if (dao != null)
            dao.close();
    }

    /**
     * 插入实体的方法
     * 
     * @param item 要插入的记录
     */
    public void insert(CockpitCardTemplateJS item) {
        dao.insert(item);
    }

    /**
     * 该方法根据主键rowguid来更新CockpitCardTemplateJS对象 该方法不会对主键进行修改。
     * 
     * @param dataBean 要更新的实体对象
     */
    public void update(CockpitCardTemplateJS dataBean) {
        dao.update(dataBean);
    }

    /**
     * 根据主键rowguid来删除CockpitCardTemplateJS对象
     * 
     * @param rowguid 要删除记录的主键值
     */
    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_template_js  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    /**
     * 列表查询的方法
     * 
     * @param first 起始页
     * @param pageSize 每页显示多少条记录
     * @param dataBean 查询条件
     * 
     * @return List<CockpitCardTemplateJS> 当前页显示的数据
     */
    public List<CockpitCardTemplateJS> listAll(int first, int pageSize, CockpitCardTemplateJS dataBean) {
        List<Object> paramList = new ArrayList<>();
        // "where 1=1" lets every condition fragment start with " and", whether or not an earlier
        // one was added.
        String sql = "select * from cockpit_card_template_js where 1=1 " + getConditionSql(paramList, dataBean);

        // first and pageSize go to the DAO unchanged, and paramList.toArray() binds values in the
        // order getConditionSql added them.
        return dao.findList(sql, first, pageSize, CockpitCardTemplateJS.class, paramList.toArray());
    }

    /**
     * 查询记录总数
     * 
     * @param dataBean 查询条件
     * @return int 总数
     */
    public int countAll(CockpitCardTemplateJS dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Reuses the same condition string, so the count applies the same filter as listAll and
        // also carries the trailing order by clause.
        String sql = "select count(*) from cockpit_card_template_js where 1=1 " + getConditionSql(paramList, dataBean);

        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 组合Where和order sql
     * 
     * @param paramList
     * @param dataBean
     * @return
     */
    private String getConditionSql(List<Object> paramList, CockpitCardTemplateJS dataBean) {
        // dataBean must not be null, since its getters are called without a check; blank fields
        // add no condition and no parameter.
        String sql = "";
        // 标题
        if (StringUtil.isNotBlank(dataBean.getChartName())) {
            sql += " and chartname  like  ?";
            // The title is wrapped in % so any chartname containing it matches; for "sales" the
            // bound value is "%sales%".
            paramList.add("%" + dataBean.getChartName() + "%");
        }
        // 状态信息
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status  =  ?";
            paramList.add(dataBean.getStatus());
        }
        if (StringUtil.isNotBlank(dataBean.getStr("ouguids"))) {
            List<String> placeholders = new ArrayList<>();
            // Each comma-separated entry becomes one placeholder and one value; for "'a', b" the
            // values are "a" and "b" and the fragment is " and createou in (?,?)".
            for (String ouguid : dataBean.getStr("ouguids").split(",")) {
                String value = ouguid.trim();
                // Only a pair of enclosing single quotes is stripped; the length check keeps a
                // lone "'" unchanged, while "''" becomes an empty string.
                if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                    value = value.substring(1, value.length() - 1);
                }
                placeholders.add("?");
                paramList.add(value);
            }
            sql += " and createou in (" + String.join(",", placeholders) + ")";
        }
        // This is applied independently of ouguids, so when both are set a row must satisfy both
        // conditions.
        if (StringUtil.isNotBlank(dataBean.getCreateou())) {
            sql += " and createou = ?";
            paramList.add(dataBean.getCreateou());
        }

        // This is always appended after every condition, so rows with the highest ordernum come
        // first.
        sql += " order by ordernum desc";

        return sql;
    }

    /**
     * 根据rowguid获取一条记录的信息
     * 
     * @param rowguid
     * @return
     */
    public CockpitCardTemplateJS getCockpitCardTemplateJSByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card_template_js where rowguid=? ";
        // rowguid is bound as the only parameter.
        return dao.find(sql, CockpitCardTemplateJS.class, rowguid);
    }

}
