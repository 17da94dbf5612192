/*
 * Reads and writes rows of the cockpit table as Cockpit objects through one ICommonDao chosen when
 * the service is built. The constructors only decide where that dao comes from: the default
 * instance, a data source looked up by name, a given DataSourceConfig, or a dao passed in. Each
 * query method builds SQL with placeholders and hands the values to the dao, so the dao is the
 * only state kept.
 */
package com.quaralia.cockpit.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitService {
    /**
     * Shared by every method and set once by whichever constructor ran.
     */
    protected ICommonDao dao;

    public CockpitService() {
        dao = CommonDao.getInstance();
    }

    public CockpitService(String dataSourceName) {
        // The name is first turned into a DataSourceConfig, so the dao works against that data
        // source instead of the default one.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 插入驾驶舱配置信息
     *
     * @param item
     */
    public void insert(Cockpit item) {
        dao.insert(item);
    }

    /**
     * 编辑驾驶舱配置信息
     *
     * @param item
     */
    public void update(Cockpit item) {
        dao.update(item);
    }

    /**
     * 根据单位和类型获取驾驶舱配置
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
     * 根据单位和类型获取驾驶舱ID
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
     * 根据类型获取所有驾驶舱配置
     *
     * @param type
     * @return
     */
    public List<Cockpit> getAllCockpit(String type) {
        String sql = "select * from cockpit where type = ?";
        return dao.findList(sql, Cockpit.class, type);
    }

    /**
     * 根据guid获取驾驶舱配置
     *
     * @param rowguid
     * @return
     */
    public Cockpit getCockpitByRowguid(String rowguid) {
        String sql = "select * from cockpit where rowguid = ?";
        return dao.find(sql, Cockpit.class, rowguid);
    }

    /**
     * 获取驾驶舱配置列表
     *
     * @param ouguid
     * @param type
     * @return
     */
    public List<Cockpit> getCockpitList(String ouguid, String type) {
        // The trailing space keeps the optional type clause from running into the placeholder.
        String sql = "select * from cockpit where createou = ? ";
        Object[] params = new Object[]{ouguid};
        // A blank type drops the type filter. For ouguid "A" and type "", the query ends at
        // createou = ? with params {A}. For type "x", it adds and type = ? with params {A, x}.
        // Either way the array length matches the placeholder count.
        if (StringUtil.isNotBlank(type)) {
            sql += "and type = ?";
            params = new Object[]{ouguid, type};
        }
        return dao.findList(sql, Cockpit.class, params);
    }

    /**
     * 获取驾驶舱配置数量
     *
     * @param ouguid
     * @param type
     * @return
     */
    public int getCockpitCount(String ouguid, String type) {
        String sql = "select count(*) from cockpit where createou = ? ";
        Object[] params = new Object[]{ouguid};
        if (StringUtil.isNotBlank(type)) {
            sql += "and type = ?";
            params = new Object[]{ouguid, type};
        }
        return dao.queryInt(sql, params);
    }

    /**
     * 通过用户guid获取其配置权限的驾驶舱配置
     *
     * @param cockpitType
     * @param userguid
     * @return
     */
    public List<Cockpit> getCockpitByUserguid(String cockpitType, String userguid) {
        // Keeps cockpits of the given type that some cockpit_project_cate row points to, where
        // that row's rowguid is listed as a 'cate' authguid for the user; ?1 takes cockpitType and
        // ?2 takes userguid.
        String sql = "select * from cockpit where type=?1 and rowguid in(select DISTINCT cockpitguid from cockpit_project_cate where rowguid in(select authguid from cockpit_authorization where authtype = 'cate' and userguid = ?2))";
        return dao.findList(sql, Cockpit.class, cockpitType, userguid);
    }
}
