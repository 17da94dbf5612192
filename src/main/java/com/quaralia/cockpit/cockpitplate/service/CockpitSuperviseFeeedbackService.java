/*
 * Reads supervise feedback records from cockpit_supervise_feeedback through one ICommonDao fixed
 * by the constructor, and insert and update pass CockpitSupervise items to that DAO. Callers
 * describe filters with a SqlCondition, whose SQL text is appended after the table name and whose
 * parameters go to the query. The count and list methods build the query the same way, so one
 * condition yields a matching total and page.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSuperviseFeeedback;
import com.quaralia.cockpit.util.SqlCondition;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.List;

public class CockpitSuperviseFeeedbackService {
    /**
     * Set by a constructor: the default instance, a named source via DataSourceService9, an
     * explicit config, or injected. getDao hands out this same instance.
     */
    protected ICommonDao dao;

    public CockpitSuperviseFeeedbackService() {
        dao = CommonDao.getInstance();
    }

    public CockpitSuperviseFeeedbackService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitSuperviseFeeedbackService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitSuperviseFeeedbackService(ICommonDao dao) {
		this.dao = dao;
	}

    public void insert(CockpitSupervise item) {
        dao.insert(item);
    }

    public void update(CockpitSupervise item) {
        dao.update(item);
    }
    
    public CockpitSuperviseFeeedback findCockpitSuperviseFeeedback(String rowGuid) {
		// A blank key returns null without querying.
		if(StringUtil.isBlank(rowGuid)) {
			return null;
		}
		return dao.find(CockpitSuperviseFeeedback.class, rowGuid);
	}
    
    public int getCockpitSuperviseFeeedbackCount(SqlCondition condition) {
    	// A null condition is replaced with a new SqlCondition, so getSql and getParams can still
    	// be called.
    	condition = condition == null ? new SqlCondition() : condition;
		String sql = "select count(*) from cockpit_supervise_feeedback";
		sql += condition.getSql();
		return dao.queryInt(sql,condition.getParams());
	}
    
	public List<CockpitSuperviseFeeedback> getCockpitSuperviseFeeedbackList(int first, int pageSize, String sortField, String sortOrder, SqlCondition condition) {
		condition = condition == null ? new SqlCondition() : condition;
		String sql = "select * from cockpit_supervise_feeedback";
		sql += condition.getSql();
		// Sorting by the caller's field needs both a field and an order. The two are passed
		// through DbKit checks, with the entity class, before being concatenated. Otherwise the
		// newest feedback comes first.
		if(StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)){
			sql += " order by "+ DbKit.checkOrderField(sql, sortField, CockpitSuperviseFeeedback.class) +" "+DbKit.checkOrderDirect(sql, sortOrder);
		}else{
			sql += " order by feeedbackTime desc";
		}
		// A pageSize of zero or less returns every matching row unpaged.
		if(pageSize > 0) {
			return dao.findList(sql, first, pageSize, CockpitSuperviseFeeedback.class, condition.getParams());
		} else {
			return dao.findList(sql,CockpitSuperviseFeeedback.class, condition.getParams());
		}
		
	}
	
	/**
	 * Returns the same DAO instance this service queries with.
	 */
	public ICommonDao getDao() {
		return dao;
	}
}
