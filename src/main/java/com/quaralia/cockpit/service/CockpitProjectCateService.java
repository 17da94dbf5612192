/*
 * Reads and writes rows of the cockpit_project_cate table through one ICommonDao chosen at
 * construction: the default instance, one built from a data source name or config, or an injected
 * dao. Lookups filter by rowguid, columnguid, cockpit and parent category, and a blank parent guid
 * selects top-level rows whose pcateguid is null or empty. The paged listing and the count share
 * getConditionSql, so a page and its total use the same filters. The authorization queries keep
 * only categories listed for a user in cockpit_authorization with authtype 'cate'.
 */
package com.quaralia.cockpit.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶舱项目目录表Service
 *
 */
public class CockpitProjectCateService {

    /**
     * Every query and write in this class goes through this dao, which only the constructors
     * assign.
     */
    protected ICommonDao dao;

    public CockpitProjectCateService() {
        dao = CommonDao.getInstance();
    }

    public CockpitProjectCateService(String dataSourceName) {
        // The name is first turned into a DataSourceConfig by
        // DataSourceService9.initDataSourceConfig, then used as in the DataSourceConfig
        // constructor.
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitProjectCateService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    public CockpitProjectCateService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 添加
     *
     * @param item
     */
    public void insert(CockpitProjectCate item) {
        dao.insert(item);
    }

    /**
     * 更新
     *
     * @param item
     */
    public void update(CockpitProjectCate item) {
        dao.update(item);
    }

    /**
     * 删除
     *
     * @param rowguid
     */
    public void delete(String rowguid) {
        // Loads the full row by rowguid and hands that entity to the dao, whereas deleteByGuid
        // runs a plain SQL delete on the key.
        CockpitProjectCate cate = find(rowguid);
        dao.delete(cate);
    }

    public List<CockpitProjectCate> getListByColumnguid(String columnguid) {
        String sql = "select * from cockpit_project_cate where columnguid = ?";
        return dao.findList(sql, CockpitProjectCate.class, columnguid);
    }

    public CockpitProjectCate find(String rowguid) {
        String sql = "select * from cockpit_project_cate where rowguid = ?";
        return dao.find(sql, CockpitProjectCate.class, rowguid);
    }

    public CockpitProjectCate getCateByColumnguidCateName(String columnguid, String catename) {
        String sql = "select * from cockpit_project_cate where columnguid = ? and projectcatename = ?";
        return dao.find(sql, CockpitProjectCate.class, columnguid, catename);
    }

    public String getLatestApicode() {
        // Sorting by createtime descending with limit 1 keeps only the newest row, so this returns
        // the apicode of the most recently created category.
        String sql = "select apicode from cockpit_project_cate order by createtime desc limit 1";
        return dao.queryString(sql);
    }

    public List<CockpitProjectCate> getListByPcateguid(String pcateguid, String cockpitguid) {
        List<Object> param = new ArrayList<Object>();
        // The 1=1 lets each optional condition below start with "and" whether or not an earlier
        // one was added.
        String sql = "select * from cockpit_project_cate where 1=1";
        if (StringUtil.isNotBlank(cockpitguid)) {
            sql += " and cockpitguid = ?";
            param.add(cockpitguid);
        }
        // With pcateguid blank, no parameter is bound and top-level rows match, for example ("",
        // "c1") yields "cockpitguid = ? and (pcateguid is null or pcateguid = '')" with params
        // ["c1"].
        if (StringUtil.isBlank(pcateguid)) {
            sql += " and (pcateguid is null or pcateguid = '')";
        }
        else {
            sql += " and pcateguid = ?";
            param.add(pcateguid);
        }
        // Parameters were added in the same order as their placeholders, which the positional
        // binding relies on.
        return dao.findList(sql, CockpitProjectCate.class, param.toArray());
    }

    /**
     * 分页查找数据
     *
     * @param first
     * @param pageSize
     * @param dataBean
     * @return
     */
    public List<CockpitProjectCate> listAll(int first, int pageSize, CockpitProjectCate dataBean) {
        List<Object> paramList = new ArrayList<>();
        // getConditionSql fills paramList as it builds the SQL, so paramList is only complete
        // after this line and before toArray below.
        String sql = "select * from cockpit_project_cate where 1=1 " + getConditionSql(dataBean, paramList);
        sql += " order by ordernum desc";
        // first and pageSize go to the dao's paged findList, and rows come back with the highest
        // ordernum first.
        return dao.findList(sql, first, pageSize, CockpitProjectCate.class, paramList.toArray());
    }

    /**
     * 查询总数
     *
     * @param dataBean
     * @return
     */
    public int countAll(CockpitProjectCate dataBean) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_project_cate where 1=1 " + getConditionSql(dataBean, paramList);
        // Uses the same condition builder as listAll, so the count equals the number of rows that
        // paging walks through.
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 组合条件SQL
     *
     * @param dataBean
     * @param paramList
     * @return
     */
    public String getConditionSql(CockpitProjectCate dataBean, List<Object> paramList) {
        // dataBean must not be null, since its getters are called unguarded. For a name "road" and
        // status "1" this returns " and projectcatename like ? and status = ?" and adds "%road%"
        // then "1" to paramList, and blank fields add nothing.
        String sql = "";

        if (StringUtil.isNotBlank(dataBean.getProjectCateName())) {
            sql += " and projectcatename like ?";
            paramList.add("%" + dataBean.getProjectCateName() + "%");
        }
        if (StringUtil.isNotBlank(dataBean.getStatus())) {
            sql += " and status = ?";
            paramList.add(dataBean.getStatus());
        }
        if (StringUtil.isNotBlank(dataBean.getCockpitguid())) {
            sql += " and cockpitguid = ?";
            paramList.add(dataBean.getCockpitguid());
        }
        if (StringUtil.isNotBlank(dataBean.getType())) {
            sql += " and type = ?";
            paramList.add(dataBean.getType());
        }
        return sql;
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_project_cate where rowguid=?";
        dao.execute(sql, rowguid);
    }

    public List<CockpitProjectCate> getAuthCate(String cockpitguid, String userguid) {
        // The numbered placeholders bind cockpitguid to ?1 and userguid to ?2.
        String sql = "select * from cockpit_project_cate where cockpitguid = ?1 and rowguid in (select authguid from cockpit_authorization where authtype = 'cate' and userguid = ?2)";
        return dao.findList(sql, CockpitProjectCate.class, cockpitguid, userguid);
    }

    public List<CockpitProjectCate> getAuthCate(String cockoitGuid, String userguid, String pcateguid) {
        List<Object> param = new ArrayList<Object>();
        // Here the cockpit filter sits inside the nested subquery on authguid rather than on the
        // outer row, so userguid binds first and cockoitGuid second.
        String sql = "select * from cockpit_project_cate where rowguid in(select authguid from cockpit_authorization where userguid=?"
                + " and authtype='cate' and authguid in(select rowguid from cockpit_project_cate where cockpitguid = ?))";
        param.add(userguid);
        param.add(cockoitGuid);
        // The parent filter is appended to the outer query, after both subquery parameters.
        if (StringUtil.isNotBlank(pcateguid)) {
            sql += " and pcateguid = ?";
            param.add(pcateguid);
        } else {
            sql += " and (pcateguid is null or pcateguid = '')";
        }
        return dao.findList(sql, CockpitProjectCate.class, param.toArray());
    }

    /**
     * 根据cockoitGuid查询目录
     *
     * @param cockoitGuid
     * @param pcateguid   父目录guid
     * @return
     */
    public List<CockpitProjectCate> getCateBycockpit(String cockoitGuid, String pcateguid) {
        List<Object> param = new ArrayList<Object>();
        String sql = "select * from cockpit_project_cate where cockpitguid = ?";
        param.add(cockoitGuid);
        if (StringUtil.isNotBlank(pcateguid)) {
            sql += " and pcateguid = ?";
            param.add(pcateguid);
        }
        else {
            sql += " and (pcateguid is null or pcateguid = '')";
        }
        // 有效目录
        sql += " and status=1";
        return dao.findList(sql, CockpitProjectCate.class, param.toArray());
    }

    public void addBatch(List<CockpitProjectCate> addList) {
        for (int i = 0; i < addList.size(); i++) {
            // The second argument is true only for the last element, marking the end of the batch,
            // and an empty list makes no dao call at all.
            dao.addBatch(addList.get(i), i == addList.size() - 1);
        }
    }
}
