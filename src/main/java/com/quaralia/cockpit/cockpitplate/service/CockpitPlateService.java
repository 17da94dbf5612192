/*
 * Reads and writes plates in cockpit_plate through one ICommonDao fixed by the constructor. Plates
 * are fetched by rowguid, all at once, or by the column guid they belong to. listAll and countAll
 * filter by name, column and type through the shared getConditionSql, so a page and its total
 * agree.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitPlateService {
    /**
     * Set by a constructor: the default instance, a named source via DataSourceService9, an
     * explicit config, or injected.
     */
    protected ICommonDao dao;

    public CockpitPlateService() {
        dao = CommonDao.getInstance();
    }

    public CockpitPlateService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitPlateService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitPlateService(ICommonDao dao) {
		this.dao = dao;
	}

    public void insert(CockpitPlate item) {
        dao.insert(item);
    }

    public void update(CockpitPlate item) {
        dao.update(item);
    }

    public CockpitPlate getDataBeanByRowguid(String rowguid){
        String sql = "select * from cockpit_plate where rowguid = ?";
        return dao.find(sql, CockpitPlate.class, rowguid);
    }

    /**
     * 根据主键删除
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_plate where rowguid=?";
        dao.execute(sql,rowguid);
    }

    public List<CockpitPlate> listAll(int first, int pageSize, CockpitPlate dataBean){
        List<Object> paramList = new ArrayList<>();
        // No order by is added here, so the order of rows across pages is left to the database.
        String sql = "select * from cockpit_plate where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.findList(sql, first, pageSize, CockpitPlate.class, paramList.toArray());
    }

    public int countAll(CockpitPlate dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_plate where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * platename is a substring match, while columnguid and platetype must match exactly. Each
     * value joins paramList as its clause is added, in placeholder order. Blank fields add
     * nothing, and dataBean must not be null.
     */
    public String getConditionSql(CockpitPlate dataBean,List<Object> paramList){
        String sql = "";
        if(StringUtil.isNotBlank(dataBean.getPlateName())){
            sql += " and platename like ?";
            paramList.add("%"+dataBean.getPlateName()+"%");
        }
        if(StringUtil.isNotBlank(dataBean.getColumnGuid())){
            sql += " and columnguid = ?";
            paramList.add(dataBean.getColumnGuid());
        }
        if(StringUtil.isNotBlank(dataBean.getPlateType())){
            sql += " and platetype = ?";
            paramList.add(dataBean.getPlateType());
        }
        return sql;
    }

	public List<CockpitPlate> getAllList() {
		// Returns every plate, unfiltered and unordered.
		String sql="select * from cockpit_plate ";
    	return dao.findList(sql, CockpitPlate.class);
	}

	/**
	 * 获取对应专栏的所有子版块
	 * @param rowguid
	 * @return
	 */
	public List<CockpitPlate> getPlatesByColumnguid(String rowguid) {
		// The parameter is a column's rowguid, matched against each plate's ColumnGuid.
		String sql = "select * from cockpit_plate where ColumnGuid = ?";
		return dao.findList(sql, CockpitPlate.class, rowguid);
	}

}
