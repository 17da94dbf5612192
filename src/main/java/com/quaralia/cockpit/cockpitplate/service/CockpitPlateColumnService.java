/*
 * Reads and writes the columns in cockpit_plate_column through one ICommonDao fixed by the
 * constructor. Lookups go by rowguid, returning the bean or just its columnname, or by ColumnName,
 * as an exact match for one bean or a substring match for a list. listAll and countAll share
 * getConditionSql, so a page and its total use the same filter. getAllList returns every column
 * unfiltered.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitPlateColumnService {
    /**
     * Obtained once in a constructor: the default instance, a named data source through
     * DataSourceService9, an explicit config, or passed in.
     */
    protected ICommonDao dao;

    public CockpitPlateColumnService() {
        dao = CommonDao.getInstance();
    }

    public CockpitPlateColumnService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitPlateColumnService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitPlateColumnService(ICommonDao dao) {
		this.dao = dao;
	}

    public void insert(CockpitPlateColumn item) {
        dao.insert(item);
    }

    public void update(CockpitPlateColumn item) {
        dao.update(item);
    }

    public CockpitPlateColumn getDataBeanByRowguid(String rowguid){
        String sql = "select * from cockpit_plate_column where rowguid = ?";
        return dao.find(sql, CockpitPlateColumn.class, rowguid);
    }
    /**
     * Fetches only the columnname value, not the whole row.
     */
    public String getNameByRowguid(String rowguid){
    	String sql = "select columnname from cockpit_plate_column where rowguid = ?";
    	return dao.find(sql, String.class, rowguid);
    }

    /**
     * 根据主键删除
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_plate_column where rowguid=?";
        dao.execute(sql,rowguid);
    }

    public List<CockpitPlateColumn> listAll(int first, int pageSize, CockpitPlateColumn dataBean){
        List<Object> paramList = new ArrayList<>();
        // "1=1" lets the optional " and" clause be appended as is. Pages sort by ordernum
        // descending.
        String sql = "select * from cockpit_plate_column where 1=1 " + getConditionSql(dataBean,paramList);
        sql += " order by ordernum desc";
        return dao.findList(sql, first, pageSize, CockpitPlateColumn.class, paramList.toArray());
    }

    public int countAll(CockpitPlateColumn dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_plate_column where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * columnName is the only filter, and it is a substring match. A blank name returns an empty
     * string and adds nothing to paramList, so every row matches.
     */
    public String getConditionSql(CockpitPlateColumn dataBean,List<Object> paramList){
        String sql = "";
        if(StringUtil.isNotBlank(dataBean.getColumnName())){
            sql += " and columnname like ?";
            paramList.add("%"+dataBean.getColumnName()+"%");
        }
        return sql;
    }
    /**
     * There is no filter and no order, so row order is left to the database.
     */
    public List<CockpitPlateColumn> getAllList(){
    	String sql="select * from cockpit_plate_column ";
    	return dao.findList(sql, CockpitPlateColumn.class);
    	
    }
    /**
     * 根据ColumnName获取对象
     * @param columnNameLevelOne
     */
	public CockpitPlateColumn getColumnByColumnName(String columnNameLevelOne) {
		// Exact match on ColumnName, returning a single bean.
		String sql="select * from cockpit_plate_column where ColumnName = ?";
		return dao.find(sql, CockpitPlateColumn.class, columnNameLevelOne);
	}
	public List<CockpitPlateColumn> getColumnsByColumnName(String columnNameLevelOne) {
		// Wraps the text in % so it matches anywhere in ColumnName, and returns a list.
		String sql="select * from cockpit_plate_column where ColumnName like ?";
		return dao. findList(sql, CockpitPlateColumn.class,"%"+ columnNameLevelOne+"%");
	}
   

}
