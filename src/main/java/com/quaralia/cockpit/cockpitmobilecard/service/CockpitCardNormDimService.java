/*
 * Stores and lists dimension rows of a card norm in cockpit_card_norm_dim through one ICommonDao
 * chosen by the constructor. The two list queries both sort by ordernum descending. The first
 * filters directly on the card-norm GUID. The second looks that GUID up first from
 * cockpit_card_norm, using the card GUID and norm GUID.
 */
package com.quaralia.cockpit.cockpitmobilecard.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormDim;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitCardNormDimService
{
    protected ICommonDao dao;

    public CockpitCardNormDimService()
    {
        dao = CommonDao.getInstance();
    }

    public CockpitCardNormDimService(String dataSourceName)
    {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitCardNormDimService(DataSourceConfig dataSource)
    {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitCardNormDimService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitCardNormDim item)
    {
        dao.insert(item);
    }

    public void update(CockpitCardNormDim item)
    {
        dao.update(item);
    }

    public List<CockpitCardNormDim> getCockpitCardNormDims(String cardnormguid){
        // Highest ordernum comes first.
        String sql = "select * from cockpit_card_norm_dim where cardnormguid = ? ORDER BY ordernum desc";
        return dao.findList(sql, CockpitCardNormDim.class,cardnormguid);
    }
    
    public List<CockpitCardNormDim> getCockpitCardNormDimsByNormguid(String cardguid ,String normguid){
        // The subquery resolves the card-norm row from the card GUID and norm GUID, in that
        // parameter order. Because it is compared with =, it must yield at most one RowGuid. If it
        // yields none, the list has no rows.
        String sql = "select * from cockpit_card_norm_dim where cardnormguid = (select RowGuid from cockpit_card_norm where CardGuid =? and normguid = ?) ORDER BY ordernum desc";
        return dao.findList(sql, CockpitCardNormDim.class,cardguid,normguid);
    }
}
