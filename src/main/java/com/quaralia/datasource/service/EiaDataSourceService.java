/*
 * Reads and updates rows of the datasource table through an ICommonDao picked by the constructor:
 * the default instance, a named data source, a dynamic DataSourceConfig, or a dao passed in so
 * calls join its transaction. getDataSourceByID goes through DataSourceService9 instead and never
 * uses that dao.
 */
package com.quaralia.datasource.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.sso.client.util.StringUtil;

import java.util.List;

/**
 * 数据源相关
 */
public class EiaDataSourceService {

    protected ICommonDao dao;

    /**
     * 构造函数
     */
    public EiaDataSourceService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * 按照多数据源的方式进行初始化
     *
     * @param dataSourceName
     */
    public EiaDataSourceService(String dataSourceName) {
        this.dao = CommonDao.getInstance(dataSourceName);
    }

    /**
     * 按照动态数据源的方式初始化
     *
     * @param dataSource
     */
    public EiaDataSourceService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 事务支持
     *
     * @param dao dao
     */
    public EiaDataSourceService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 根据数据源dsid，修改可用组织ouguid
     *
     * @param enablingOuGuid
     * @param dsid
     */
    public void updateEnablingOuGuidByDsId(String enablingOuGuid, String dsid) {
        String sql = "update datasource set enablingOuGuid = ? where dsid = ?";
        // This method returns nothing, so a dsid that matches no row goes unnoticed by the caller.
        dao.execute(sql, new Object[]{enablingOuGuid, dsid});
    }

    /**
     * 根据数据源dsid, 修改是否开放表为同步字段
     * @param isOpen
     * @param dsid
     */
    public void updateIsOpenByDsId(String isOpen, String dsid) {
        String sql = "update datasource set isOpen = ? where dsid = ?";
        dao.execute(sql,  new Object[]{isOpen, dsid});
    }

    /**
     * 通过dsId查询数据源
     *
     * @param dsid
     * @return
     */
    public DataSource getDataSourceByID(String dsid) {
        return new DataSourceService9().getDataSourceByID(dsid);

    }

    /**
     * 根据ouguid查询数据源列表
     * @param ouguid
     * @return
     */
    public List<DataSource> getDataSourceList(String ouguid){
        // The always-true 1=1 lets the optional filter begin with "and"; a blank ouguid keeps the
        // empty parameter array and returns every data source, otherwise only rows whose
        // belongouguid equals it.
        String sql = "select * from datasource where 1=1 ";
        Object[] params = new Object[]{};
        if (StringUtil.isNotBlank(ouguid)){
            sql += " and belongouguid = ? ";
            params = new Object[]{ouguid};
        }
        return dao.findList(sql,DataSource.class,params);
    }
}
