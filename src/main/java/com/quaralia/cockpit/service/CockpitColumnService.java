/*
 * Stores and queries cockpits and their columns in the cockpit and cockpit_column tables, through
 * the one ICommonDao picked by the constructor. listAll and countAll share getConditionSql, which
 * appends filter clauses after "where 1=1" and fills a parameter list in the same order, so both
 * filter the same way for the same bean. Several lookups narrow results to what a user is granted
 * by nesting subqueries over cockpit_project, cockpit_mobile_plate, cockpit_mobile_card and
 * cockpit_authorization. Column lookups by cockpit return only rows with status 40, highest
 * ordernum first.
 */
package com.quaralia.cockpit.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitColumnService {

    protected ICommonDao dao;

    public CockpitColumnService() {
        dao = CommonDao.getInstance();
    }

    public CockpitColumnService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitColumnService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitColumnService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 新增栏目
     * 
     */
    public void insert(CockpitColumn item) {
        dao.insert(item);
    }

    /**
     * 新增驾驶舱
     * 
     */
    public void insertCockpit(Cockpit item) {
        dao.insert(item);
    }

    /**
     * 修改栏目
     * 
     */
    public void update(CockpitColumn item) {
        dao.update(item);
    }

    public void updateCockpit(Cockpit item) {
        dao.update(item);
    }

    /**
     * 分页查询栏目
     * 
     */
    public List<CockpitColumn> listAll(int first, int pageSize, CockpitColumn dataBean) {
        List<Object> paramList = new ArrayList<>();
        // "where 1=1" lets every appended clause begin with " and ", whichever filters are
        // present.
        String sql = "select * from cockpit_column where 1=1 " + getConditionSql(dataBean, paramList);
        sql += " order by ordernum desc";
        // getConditionSql filled paramList in clause order, so the values line up with its
        // placeholders.
        return dao.findList(sql, first, pageSize, CockpitColumn.class, paramList.toArray());
    }

    /**
     * 获取数据总条数
     * 
     */
    public int countAll(CockpitColumn dataBean) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_column where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 获取公共查询sql
     * 
     */
    public String getConditionSql(CockpitColumn dataBean, List<Object> paramList) {
        String sql = "";
        // A blank field adds no clause, and a column name becomes a contains match; for example,
        // "rep" binds "%rep%". The bean must not be null, because its getters are called directly.
        if (StringUtil.isNotBlank(dataBean.getColumnName())) {
            sql += " and columnname like ?";
            paramList.add("%" + dataBean.getColumnName() + "%");
        }

        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status = ?";
            paramList.add(dataBean.getStatus());
        }

        if (StringUtil.isNotBlank(dataBean.getCockpitguid())) {
            sql += " and cockpitguid = ?";
            paramList.add(dataBean.getCockpitguid());
        }
        return sql;
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_column where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 根据创建部门和类型获取驾驶舱
     * 
     * @param ouguid
     * @param type
     * @return
     */
    public Cockpit getCockpit(String ouguid, String type) {
        String sql = "select * from cockpit where createou = ? and type = ?";
        return dao.find(sql, Cockpit.class, ouguid, type);
    }

    /**
     * 根据创建部门和类型获取驾驶舱guid
     * 
     * @param ouguid
     * @param type
     * @return
     */
    public String getCockpitGuid(String ouguid, String type) {
        String sql = "select rowguid from cockpit where createou = ? and type = ?";
        return dao.queryString(sql, ouguid, type);
    }

    /**
     * 根据类型获取所有驾驶舱
     * 
     * @param type
     * @return
     */
    public List<Cockpit> getAllCockpit(String type) {
        String sql = "select * from cockpit where type = ?";
        return dao.findList(sql, Cockpit.class, type);
    }

    /**
     * 根据类型获取驾驶舱，传入用户guid时只取该用户被授权的
     * 
     * @param type
     * @param userguid
     * @return
     */
    public List<Cockpit> getAllCockpit(String type, String userguid) {
        String sql = "select * from cockpit where type = ?";
        if (StringUtil.isNotBlank(userguid)) {
            // The extra subquery keeps only cockpits that have at least one project granted to the
            // user.
            sql += " and rowguid in(select distinct cockpitguid from cockpit_project where rowguid in(select authguid from cockpit_authorization where userguid = ?))";
        }
        // The parameters must match whether the userguid placeholder was appended, so the same
        // isNotBlank test is made again here.
        return StringUtil.isNotBlank(userguid) ? dao.findList(sql, Cockpit.class, type, userguid)
                : dao.findList(sql, Cockpit.class, type);
    }

    /**
     * 根据rowguid获取驾驶舱
     * 
     * @param rowguid
     * @return
     */
    public Cockpit getCockpitByRowguid(String rowguid) {
        String sql = "select * from cockpit where rowguid = ?";
        return dao.find(sql, Cockpit.class, rowguid);
    }

    /**
     * 根据驾驶舱guid获取状态为40的栏目
     * 
     * @param cockpitguid
     * @return
     */
    public List<CockpitColumn> getColumnByCockpitguid(String cockpitguid) {
        String sql = "select * from cockpit_column where cockpitguid = ? and status=40 order by ordernum desc";
        return dao.findList(sql, CockpitColumn.class, cockpitguid);
    }

    /**
     * 根据驾驶舱guid获取状态为40的栏目，传入用户guid时只取该用户被授权的
     * 
     * @param cockpitguid
     * @param userguid
     * @return
     */
    public List<CockpitColumn> getColumnByCockpitguid(String cockpitguid, String userguid) {
        String sql = "select * from cockpit_column where cockpitguid = ? and status=40 ";
        if (StringUtil.isNotBlank(userguid)) {
            // Keeps only columns that have at least one project granted to the user, found through
            // columnguid on cockpit_project.
            sql += " and rowguid in (select distinct columnguid from cockpit_project where rowguid in (select authguid from cockpit_authorization where userguid = ?))";
        }
        sql += " order by ordernum desc";
        return StringUtil.isNotBlank(userguid) ? dao.findList(sql, CockpitColumn.class, cockpitguid, userguid)
                : dao.findList(sql, CockpitColumn.class, cockpitguid);
    }

    /**
     * 根据rowguid获取栏目
     * 
     * @param rowguid
     * @return
     */
    public CockpitColumn getCockpitColumnByRowGuid(String rowguid) {
        String sql = "select * from cockpit_column where rowguid = ?";
        return dao.find(sql, CockpitColumn.class, rowguid);
    }

    /**
     * 根据创建部门和类型获取驾驶舱下的栏目
     * 
     * @param ouguid
     * @param type
     * @return
     */
    public List<CockpitColumn> getCockpitColumn(String ouguid, String type) {

        // The "=" subquery expects at most one cockpit per creating department and type; if there
        // is none, no columns are returned.
        String sql = "select * from cockpit_column where cockpitguid=(select rowguid from cockpit where createou = ? and type = ?)";
        return dao.findList(sql, CockpitColumn.class, ouguid, type);
    }

    /**
     * 获取最大的apicode
     * 
     * @return
     */
    public String getMaxApicode() {
        String sql = "select max(apicode) from cockpit_column";

        return dao.queryString(sql);
    }

    /**
     * 根据驾驶舱guid获取状态为40的栏目
     * 
     * @param cockpitguid
     * @return
     */
    public List<CockpitColumn> getStartColumnByCockpitguid(String cockpitguid) {
        String sql = "select * from cockpit_column where cockpitguid = ? and status='40' ORDER BY ordernum desc";
        return dao.findList(sql, CockpitColumn.class, cockpitguid);
    }

    /**
     * 根据项目分类guid获取对应的栏目
     * 
     * @param categuid
     * @return
     */
    public CockpitColumn getCockpitColumnByProjectCate(String categuid) {

        // Goes from a project category to its columnguid, then loads that column.
        String sql = "select * from cockpit_column where rowguid = (select columnguid from cockpit_project_cate where rowguid = ?)";
        return dao.find(sql, CockpitColumn.class, categuid);
    }

    /**
     * 栏目名称是否重复
     * 
     * @param cockpitguid
     *            所属导航Guid
     * @param columnName
     *            栏目名称
     * @param columnGuid
     *            当前栏目Guid
     * @return
     */
    public boolean hasDupColumnName(String cockpitguid, String columnName, String columnGuid) {
        List<Object> paramsList = new ArrayList<>();

        String sql = "select count(1) from cockpit_column where cockpitguid = ? and columnname = ?";
        paramsList.add(cockpitguid);
        paramsList.add(columnName);

        // When editing, the current column is excluded so that keeping its own name is not
        // reported as a duplicate; with a blank columnGuid, as on insert, every column of the
        // cockpit is checked.
        if (StringUtil.isNotBlank(columnGuid)) {
            sql += " and rowguid <> ?";
            paramsList.add(columnGuid);
        }

        return (dao.queryInt(sql, paramsList.toArray()) > 0);
    }

    /**
     * 根据用户的卡片授权获取对应的驾驶舱
     * 
     * @param type
     * @param userguid
     * @return
     */
    public List<Cockpit> getCockpitByUserguid(String type, String userguid) {
        // Follows the grant chain in reverse: the user's grants, the cards they name, those cards'
        // plates, the plates' projects, then those projects' cockpits. The numbered markers bind
        // type to ?1, which is compared with authtype rather than cockpit.type, and userguid to
        // ?2.
        String sql = "select * from cockpit where rowguid in(select DISTINCT cockpitguid from cockpit_project where "
                + "rowguid in( select DISTINCT projectGuid from cockpit_mobile_plate where rowguid in(select DISTINCT plateGuid "
                + "from cockpit_mobile_card where rowguid in( select authguid from cockpit_authorization where authtype=?1 and userguid = ?2))))";
        return dao.findList(sql, Cockpit.class, type, userguid);
    }

    /**
     * 根据条件查询驾驶舱，名称以%开头时模糊匹配
     * 
     * @param dataBean
     * @return
     */
    public List<Cockpit> getCockpitByCondition(Cockpit dataBean) {
        String sql = "select * from cockpit where 1=1";
        List<Object> params = new ArrayList<>();
        if (StringUtil.isNotBlank(dataBean.getType())) {
            sql += " and type = ?";
            params.add(dataBean.getType());
        }
        if (StringUtil.isNotBlank(dataBean.getCockpitName())) {
            // A leading % switches to LIKE with the name bound as given, so the caller supplies
            // every wildcard, as in "%report%"; any other name must match exactly.
            if (dataBean.getCockpitName().startsWith("%")) {
                sql += " and cockpitname like ?";
            }
            else {
                sql += " and cockpitname = ?";
            }
            params.add(dataBean.getCockpitName());
        }
        return dao.findList(sql, Cockpit.class, params.toArray());
    }
}
