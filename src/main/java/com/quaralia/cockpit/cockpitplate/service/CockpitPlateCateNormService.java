/*
 * Reads and writes the rows of cockpit_plate_cate_norm, which attach norms to plate categories,
 * through one ICommonDao picked by the constructor. listAll returns one page joined with
 * cockpit_plate_cate for its catename. countAll returns the size of the same filtered set, since
 * both methods take their where clause and parameters from getConditionSql.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitPlateCateNormService {
    /**
     * Fixed at construction: the shared default DAO, one built from a named data source through
     * DataSourceService9, one from a given config, or one passed in.
     */
    protected ICommonDao dao;

    public CockpitPlateCateNormService() {
        dao = CommonDao.getInstance();
    }

    public CockpitPlateCateNormService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitPlateCateNormService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitPlateCateNormService(ICommonDao dao) {
		this.dao = dao;
	}
	
    public void insert(CockpitPlateCateNorm item) {
        dao.insert(item);
    }

    public void update(CockpitPlateCateNorm item) {
        dao.update(item);
    }

    /**
     * 根据主键删除
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_plate_cate_norm where rowguid=?";
        dao.execute(sql,rowguid);
    }

    public List<CockpitPlateCateNorm> listAll(int first, int pageSize, CockpitPlateCateNorm dataBean){
        List<Object> paramList = new ArrayList<>();
        // The inner join drops rows whose categuid matches no category. Results sort by ordernum
        // descending, then by catecode.
        String sql = "select a.*,b.catename from cockpit_plate_cate_norm a inner join cockpit_plate_cate b on a.categuid = b.rowguid where 1=1 " + getConditionSql(dataBean,paramList);
        sql += " order by a.ordernum desc,b.catecode";
        return dao.findList(sql, first, pageSize, CockpitPlateCateNorm.class, paramList.toArray());
    }

    public int countAll(CockpitPlateCateNorm dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_plate_cate_norm a inner join cockpit_plate_cate b on a.categuid = b.rowguid where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Each non-blank field adds one " and" clause and pushes its value onto paramList at the same
     * time, keeping placeholders and parameters in step. A null dataBean throws. normname is
     * matched anywhere in the name.
     */
    public String getConditionSql(CockpitPlateCateNorm dataBean,List<Object> paramList){
        String sql = "";
        if(StringUtil.isNotBlank(dataBean.getPlateGuid())){
            sql += " and a.plateguid = ?";
            paramList.add(dataBean.getPlateGuid());
        }
        if(StringUtil.isNotBlank(dataBean.getNormName())){
        	sql += " and a.normname like ?";
        	paramList.add("%"+dataBean.getNormName()+"%");
        }
        // A catecode of "0002" also keeps the norms of categories such as "00020001" beneath it.
        // "f9root" adds no filter.
        if (StringUtil.isNotBlank(dataBean.getStr("catecode")) && !"f9root".equals(dataBean.getStr("catecode"))) {
            sql += " and b.catecode like ?";
            paramList.add(dataBean.getStr("catecode") + "%");
        }
        return sql;
    }

}
