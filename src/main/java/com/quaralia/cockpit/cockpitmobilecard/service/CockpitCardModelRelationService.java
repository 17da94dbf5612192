/*
 * Reads and writes rows of cockpit_card_model_relation through one ICommonDao that is fixed when
 * the service is built. The four constructors choose where that DAO comes from: the default
 * instance, a config built from a data source name, a given DataSourceConfig, or a DAO handed in
 * directly. insert and update pass the entity straight to the DAO. The delete and lookup methods
 * run hand-written parameterized SQL keyed by card GUID, or by card-data GUID together with card
 * GUID.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardModelRelation;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitCardModelRelationService
{
    /**
     * The DAO every method here goes through; it is assigned once, by whichever constructor runs.
     */
    protected ICommonDao dao;

    public CockpitCardModelRelationService()
    {
        dao = CommonDao.getInstance();
    }

    public CockpitCardModelRelationService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardModelRelationService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardModelRelationService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardModelRelation item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardModelRelation item)
    {
        dao.update(item);
    }

    /**
     * Removes every relation row of the card, so one call can delete any number of rows, including
     * none.
     */
    public void deleteByCardGuid(String cardguid)
    {
        String sql = "delete from cockpit_card_model_relation where cardguid=?";
        dao.execute(sql, cardguid);
    }

    public CockpitCardModelRelation getCockpitCardModelRelationByCardDataGuid(String cardDataGuid, String cardGuid) {
        // The numbered placeholders ?1 and ?2 take cardDataGuid and cardGuid in that argument
        // order.
        String sql = "select * from cockpit_card_model_relation where cardDataGuid = ?1 and cardGuid=?2";
        return dao.find(sql, CockpitCardModelRelation.class, cardDataGuid, cardGuid);
    }
    
    public List<CockpitCardModelRelation> getCockpitCardModelRelationByCardGuid(String cardGuid){
        String sql = "select * from cockpit_card_model_relation where cardguid = ?";
        // Returns all relation rows of one card, as a list of entities.
        return dao.findList(sql, CockpitCardModelRelation.class, cardGuid);
    }

}
