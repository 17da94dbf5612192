/*
 * Keeps the card categories in cockpit_mobile_card_cate through one ICommonDao set by the
 * constructor. A category is written as a whole entity. It is fetched or deleted by its rowguid,
 * or listed together with the other categories that share a plate GUID.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCardCate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitMobileCardCateService
{
    protected ICommonDao dao;

    public CockpitMobileCardCateService()
    {
        // The default constructor falls back to the DAO's shared default instance.
        dao = CommonDao.getInstance();
    }

    public CockpitMobileCardCateService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitMobileCardCateService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitMobileCardCateService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitMobileCardCate item)
    {
        dao.insert(item);
    }

    public void update(CockpitMobileCardCate item)
    {
        dao.update(item);
    }

    public void deleteByGuid(String rowguid)
    {
        // Deletes only the category row itself, by its rowguid.
        String sql = "delete from cockpit_mobile_card_cate where rowguid=?";
        dao.execute(sql, rowguid);
    }
    
    public CockpitMobileCardCate getCardCate(String rowguid) {
        // Fetches one category by its rowguid.
        String sql = "select * from cockpit_mobile_card_cate where rowguid = ?";
        return dao.find(sql, CockpitMobileCardCate.class, rowguid);
    }
    
    public List<CockpitMobileCardCate> getCardCateListByPalteGuid(String plateGuid) {
        // Lists all categories that carry the given plate GUID.
        String sql = "select * from cockpit_mobile_card_cate where plateGuid = ? ";
        return dao.findList(sql, CockpitMobileCardCate.class, plateGuid);
    }
}
