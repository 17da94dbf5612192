/*
 * Handles norm-relation rows in cockpit_card_norm_relation, each of which points to a
 * model-relation row through modelRelationGuid. Rows are deleted and listed by that parent key, or
 * fetched singly by rowguid. getAllByCardDataGuid goes one level up: it picks the model relations
 * that match a card, a data type and a card-data GUID, and then returns the norm relations under
 * all of them.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelation;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitCardNormRelationService
{
    protected ICommonDao dao;

    public CockpitCardNormRelationService()
    {
        dao = CommonDao.getInstance();
    }

    public CockpitCardNormRelationService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormRelationService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardNormRelationService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardNormRelation item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardNormRelation item)
    {
        dao.update(item);
    }

    public void deleteByModelRelationGuid(String modelRelationGuid)
    {
        // Clears every norm relation under one model relation at once.
        String sql = "delete from cockpit_card_norm_relation where modelRelationGuid=?";
        dao.execute(sql, modelRelationGuid);
    }
    
    public CockpitCardNormRelation getCockpitCardNormRelation(String rowguid) {
        String sql = "select * from cockpit_card_norm_relation where rowguid = ?";
        return dao.find(sql, CockpitCardNormRelation.class, rowguid);
    }
    
    public List<CockpitCardNormRelation> getCockpitCardNormRelationListByModelRelationGuid(String modelRelationGuid) {
        String sql = "select * from cockpit_card_norm_relation where modelRelationGuid = ?";
        return dao.findList(sql, CockpitCardNormRelation.class, modelRelationGuid);
    }
    
    public List<CockpitCardNormRelation> getAllByCardDataGuid(String cardGuid,String type,String cardDataGuid) {
        // The IN subquery allows several matching model-relation rows; the norm relations under
        // each of them are returned together. The arguments bind ?1 to cardGuid, ?2 to
        // cardDataType and ?3 to cardDataGuid.
        String sql = "select * from cockpit_card_norm_relation where modelRelationGuid in (select rowguid from cockpit_card_model_relation where cardGuid = ?1 and cardDataType=?2 and cardDataGuid = ?3)";
        return dao.findList(sql, CockpitCardNormRelation.class, cardGuid,type,cardDataGuid);
    }
}
