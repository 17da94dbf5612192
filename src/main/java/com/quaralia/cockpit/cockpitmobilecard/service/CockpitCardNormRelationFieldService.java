/*
 * Manages the field rows in cockpit_card_norm_relation_field through one ICommonDao picked at
 * construction. Rows are written as whole entities. They are read back either singly by rowguid or
 * as a group by the relation GUID they share. The same relation GUID is the key for a bulk delete,
 * so all fields of one relation can be cleared in one statement and then written again.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormRelationField;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitCardNormRelationFieldService
{
    protected ICommonDao dao;

    public CockpitCardNormRelationFieldService()
    {
        // Without an argument the service uses the DAO's default instance.
        dao = CommonDao.getInstance();
    }

    public CockpitCardNormRelationFieldService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormRelationFieldService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardNormRelationFieldService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardNormRelationField item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardNormRelationField item)
    {
        dao.update(item);
    }

    public void deleteByRelationGuid(String relationGuid)
    {
        // Deletes all field rows that belong to one relation in a single statement.
        String sql = "delete from cockpit_card_norm_relation_field where relationGuid=?";
        dao.execute(sql, relationGuid);
    }
    
    public CockpitCardNormRelationField getCockpitCardNormRelationField(String rowguid) {
        // Looks up a single field row by its own rowguid.
        String sql = "select * from cockpit_card_norm_relation_field where rowguid = ?";
        return dao.find(sql, CockpitCardNormRelationField.class, rowguid);
    }
    
    public List<CockpitCardNormRelationField> getCockpitCardNormRelationFieldByRelationGuid(String relationGuid) {
        String sql = "select * from cockpit_card_norm_relation_field where relationGuid = ?";
        // Returns every field row that shares the relation GUID.
        return dao.findList(sql, CockpitCardNormRelationField.class, relationGuid);
    }
    
}
