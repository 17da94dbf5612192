/*
 * Reads and writes cockpit_norm_fieldname rows, sending every call through the single ICommonDao
 * held in the dao field.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormFieldname;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;

/**
 * Queries on cockpit_norm_fieldname.
 */
public class CockpitNormFieldnameService {
    protected ICommonDao dao;

    /**
     * Binds the shared default CommonDao instance, the same one the other services here use when
     * built without arguments.
     */
    public CockpitNormFieldnameService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * Uses the supplied dao instead, so insert, update and the normguid lookup all run against it.
     */
    public CockpitNormFieldnameService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitNormFieldname item) {
        dao.insert(item);
    }

    public void update(CockpitNormFieldname item) {
        dao.update(item);
    }

    public CockpitNormFieldname getCockpitNormFieldnameByNormguid(String normguid) {
        // Looks a row up by normguid rather than rowguid and returns a single entity.
        String sql = "select * from cockpit_norm_fieldname where normguid = ? ";
        return dao.find(sql, CockpitNormFieldname.class, new Object[] {normguid});
    }
}
