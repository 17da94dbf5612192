/*
 * Reads and writes the link rows in cockpit_plate_cate_card that tie cards to plate categories.
 * Each instance holds one ICommonDao chosen by its constructor, and every method turns its
 * arguments into one SQL statement run through it. listAll and countAll build their filter from
 * the same getConditionSql call, so a page and its total come from one filter, and the list joins
 * cockpit_plate_cate to add each row's catename. The other lookups and deletes work by category
 * guid or card guid.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitPlateCateCardService {
    /**
     * The DAO every query runs through. The four constructors differ only in how it is obtained:
     * the default instance, a named data source resolved by DataSourceService9, an explicit
     * config, or a DAO passed in.
     */
    protected ICommonDao dao;

    public CockpitPlateCateCardService() {
        dao = CommonDao.getInstance();
    }

    public CockpitPlateCateCardService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitPlateCateCardService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitPlateCateCardService(ICommonDao dao) {
		this.dao = dao;
	}

    public void insert(CockpitPlateCateCard item) {
        dao.insert(item);
    }

    public void update(CockpitPlateCateCard item) {
        dao.update(item);
    }

    /**
     * 根据主键删除
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_plate_cate_card where rowguid=?";
        dao.execute(sql,rowguid);
    }

    public List<CockpitPlateCateCard> listAll(int first, int pageSize, CockpitPlateCateCard dataBean){
        List<Object> paramList = new ArrayList<>();
        // The inner join drops link rows whose categuid has no category row. "where 1=1" lets
        // every condition from getConditionSql begin with " and ".
        String sql = "select a.*,b.catename from cockpit_plate_cate_card a inner join cockpit_plate_cate b on a.categuid = b.rowguid where 1=1 " + getConditionSql(dataBean,paramList);
        sql += " order by a.ordernum desc,b.catecode";
        return dao.findList(sql, first, pageSize, CockpitPlateCateCard.class, paramList.toArray());
    }

    public int countAll(CockpitPlateCateCard dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_plate_cate_card a inner join cockpit_plate_cate b on a.categuid = b.rowguid where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Appends one clause for each non-blank field of dataBean and adds its value to paramList at
     * the same moment, so placeholders and parameters stay aligned. dataBean must not be null. The
     * bean's rowguid is matched against a.categuid.
     */
    public String getConditionSql(CockpitPlateCateCard dataBean,List<Object> paramList){
        String sql = "";
        if(StringUtil.isNotBlank(dataBean.getPlateGuid())){
            sql += " and a.plateguid = ?";
            paramList.add(dataBean.getPlateGuid());
        }
        if(StringUtil.isNotBlank(dataBean.getRowguid())){
            sql += " and a.categuid = ?";
            paramList.add(dataBean.getRowguid());
        }
        if(StringUtil.isNotBlank(dataBean.getCardName())){
        	sql += " and a.cardname like ?";
        	paramList.add("%"+dataBean.getCardName()+"%");
        }
        // Catecode is a prefix match, so "0001" keeps that category and every category below it.
        // "f9root" adds no filter.
        if (StringUtil.isNotBlank(dataBean.getStr("catecode")) && !"f9root".equals(dataBean.getStr("catecode"))) {
            sql += " and b.catecode like ?";
            paramList.add(dataBean.getStr("catecode") + "%");
        }
        return sql;
    }
    
    /**
     * 根据categuid获取cardguid列表
     * @param categuid
     * @return
     */
    public List<String> getCardguidsByCateguid(String categuid){
    	String sql = "select  cardguid  from cockpit_plate_cate_card  where categuid=?";
    	return dao.findList(sql,String.class,categuid);
    }
    /**
     * 根据categuid获取card列表
     * @param categuid
     * @return
     */
    public List<CockpitCard> getCardsByCateguid(String categuid){
    	// Unlike getCardguidsByCateguid, this joins to cockpit_card and returns whole card beans.
    	// Links to cards that are not found are left out.
    	String sql="select c.* from cockpit_plate_cate_card r join cockpit_card c on c.rowguid=r.cardguid where r.categuid=?";
		return dao.findList(sql, CockpitCard.class, categuid);
    }
    
    /**
     * 根据cardguid删除对应数据
     * @param cardguid
     */
    public void deleteRelateByCardguid(String cardguid) {
    	// Removes every link for the card, in all categories.
    	String sql = "delete from cockpit_plate_cate_card where cardguid=?";
    	dao.execute(sql, cardguid);
        
    }
    /**
     * 根据cardguid获取对象
     * @param cardguid
     * @return
     */
    public CockpitPlateCateCard getCockpitPlateCateCardByCardguid(String cardguid) {
    	String sql = "select  *  from cockpit_plate_cate_card  where cardguid=?";
    	return dao.find(sql,CockpitPlateCateCard.class,cardguid);
    }
    
}
