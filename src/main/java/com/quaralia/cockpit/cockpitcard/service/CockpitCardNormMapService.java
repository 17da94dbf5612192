/*
 * Gives database access to the cockpit_card_norm_map table through a single ICommonDao held in the
 * protected dao field. The constructor chosen decides which database that DAO talks to: the
 * default one, one resolved from a data source name, an explicit DataSourceConfig, or a DAO handed
 * in by the caller. close releases that DAO, so the service should not be used afterwards. The
 * delete and the queries bind their arguments as parameters.
 */
package com.quaralia.cockpit.cockpitcard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormMap;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

/**
 * 指标图表配置信息表对应的服务类
 * 
 */
public class CockpitCardNormMapService {
    @SuppressWarnings("unused")
    protected ICommonDao dao;

    /**
     * 默认数据库
     */
    public CockpitCardNormMapService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 指定数据库
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitCardNormMapService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormMapService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 全局数据库
     * 
     * @param dao
     */
    public CockpitCardNormMapService(ICommonDao dao) {
        // close on this service calls close on this same DAO object, so a caller that shares one
        // DAO across services must agree on who closes it.
        this.dao = dao;
    }

    public void close() {
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 添加指标图表配置信息
     * 
     * @param item
     *            指标图表配置信息
     */
    public void insert(CockpitCardNormMap item) {
        dao.insert(item);
    }

    public void update(CockpitCardNormMap dataBean) {
        dao.update(dataBean);
    }

    public void deleteByRowguid(String rowguid) {
        String sql = "delete from cockpit_card_norm_map  where rowguid=? ";
        dao.execute(sql, rowguid);
    }

    public CockpitCardNormMap getCockpitCardNormMapByRowguid(String rowguid) {
        String sql = "select  * from cockpit_card_norm_map where rowguid=? ";
        return dao.find(sql, CockpitCardNormMap.class, rowguid);
    }
    
    /**
     * Returns every mapping row whose cardnormguid equals the argument, in whatever order the
     * database yields, since the query has no ORDER BY.
     */
    public List<CockpitCardNormMap> listAll(String cardNormGuid){
        String sql = "select * from cockpit_card_norm_map where cardnormguid = ?";
        return dao.findList(sql, CockpitCardNormMap.class,cardNormGuid);
    }
}
