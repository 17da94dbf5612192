/*
 * Manages the plate category tree in cockpit_plate_cate. A category's catecode is its parent's
 * code plus a four-digit suffix, so top-level codes have 4 characters and each level adds 4. The
 * value "f9root", or a blank code, stands for the root. Paged listing and counting share
 * getConditionSql, while listAllByLevel, hasChildCate and the catecode helpers use code prefixes
 * and lengths to find children and descendants. getNextCatecode calls getMaxCatecode to hand out
 * the code for a new child.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitPlateCateService {
    /**
     * Set once by a constructor: the default instance, a named source via DataSourceService9, an
     * explicit config, or an injected DAO.
     */
    protected ICommonDao dao;

    public CockpitPlateCateService() {
        dao = CommonDao.getInstance();
    }

    public CockpitPlateCateService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitPlateCateService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
	public CockpitPlateCateService(ICommonDao dao) {
		this.dao = dao;
	}

    public void insert(CockpitPlateCate item) {
        dao.insert(item);
    }

    public void update(CockpitPlateCate item) {
        dao.update(item);
    }

    /**
     * 根据主键删除
     * @param rowguid
     */
    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_plate_cate where rowguid=?";
        dao.execute(sql,rowguid);
    }

    public CockpitPlateCate getDataBeanByRowguid(String rowguid){
        String sql = "select * from cockpit_plate_cate where rowguid = ?";
        return dao.find(sql, CockpitPlateCate.class, rowguid);
    }

    public CockpitPlateCate getDataBeanByCatecode(String catecode){
        String sql = "select * from cockpit_plate_cate where catecode = ?";
        return dao.find(sql, CockpitPlateCate.class, catecode);
    }

    public List<CockpitPlateCate> listAll(int first, int pageSize, CockpitPlateCate dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_plate_cate where 1=1 " + getConditionSql(dataBean,paramList);
        sql += " order by ordernum desc,catecode";
        return dao.findList(sql, first, pageSize, CockpitPlateCate.class, paramList.toArray());
    }

    public int countAll(CockpitPlateCate dataBean){
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_plate_cate where 1=1 " + getConditionSql(dataBean,paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Matches catename anywhere and restricts to one plate when plateguid is set. For a code other
     * than root it keeps only descendants: like "0001%" together with != "0001" drops the category
     * itself. Values go into paramList in placeholder order, and dataBean must not be null.
     */
    public String getConditionSql(CockpitPlateCate dataBean,List<Object> paramList){
        String sql = "";
        if(StringUtil.isNotBlank(dataBean.getCateName())){
            sql += " and catename like ?";
            paramList.add("%"+dataBean.getCateName()+"%");
        }
        if(StringUtil.isNotBlank(dataBean.getCateCode()) && !"f9root".equals(dataBean.getCateCode())){
            sql += " and catecode like ? and catecode != ?";
            paramList.add(dataBean.getCateCode()+"%");
            paramList.add(dataBean.getCateCode());
        }
        if(StringUtil.isNotBlank(dataBean.getPlateGuid())){
            sql += " and plateguid = ?";
            paramList.add(dataBean.getPlateGuid());
        }
        return sql;
    }

    /**
     * Returns direct children only. For pcode "0001" the rows need length 8 and the prefix "0001",
     * while a blank or root pcode gives all 4-character codes.
     */
    public List<CockpitPlateCate> listAllByLevel(String pcode, String plateguid) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_plate_cate where 1=1";
        if(StringUtil.isNotBlank(pcode) && !"f9root".equals(pcode)){
            sql += " and length(catecode) = ? and catecode like ?";
            paramList.add(pcode.length()+4);
            paramList.add(pcode+"%");
        }else{
            sql += " and length(catecode) = ?";
            paramList.add(4);
        }
		if(StringUtil.isNotBlank(plateguid)){
			sql += " and plateguid = ?";
			paramList.add(plateguid);
		}
        sql += " order by ordernum desc,catecode";
        return dao.findList(sql, CockpitPlateCate.class, paramList.toArray());
    }

    /**
     * Counts descendants at any depth, not just direct children, and excludes pcode itself.
     */
    public boolean hasChildCate(String pcode) {
        String sql = "select count(1) from cockpit_plate_cate where catecode like ? and catecode != ?";
        return dao.queryInt(sql,pcode+"%",pcode) > 0;
    }

    /**
     * The maximum is taken over all plates, since no plateguid is given. A blank or root pcode
     * looks at 4-character codes.
     */
    public String getMaxCatecode(String pcode) {
        if(StringUtil.isNotBlank(pcode) && !"f9root".equals(pcode)){
            String sql = "select max(catecode) from cockpit_plate_cate where catecode like ? and length(catecode) = ?";
            return dao.find(sql, String.class,pcode+"%",pcode.length() + 4);
        }else{
            String sql = "select max(catecode) from cockpit_plate_cate where length(catecode) = 4";
            return dao.find(sql, String.class);
        }
    }

    /**
     * Example: pcode "0001" with max "00010003" parses the suffix "0003" as 3, adds 1 and returns
     * "00010004". With no child yet it returns "00010001". At the root it returns "0001", or the
     * max plus one, such as "0007" giving "0008".
     */
    public String getNextCatecode(String pcode) {
        if(StringUtil.isBlank(pcode) || "f9root".equals(pcode)){
            pcode = "";
        }
        String maxCatecode = getMaxCatecode(pcode);
        if(StringUtil.isBlank(maxCatecode)){
            return pcode + "0001";
        }else{
            int next = Integer.parseInt(maxCatecode.substring(pcode.length(),maxCatecode.length())) + 1;
            String nextStr = String.format("%04d", next);
            return maxCatecode.substring(0,pcode.length()) + nextStr;
        }
    }
    public String getPlatenameByPlateguid(String plateguid) {
    	// Reads from cockpit_plate, not from the category table.
    	String sql ="select plateName from cockpit_plate where rowguid = ?";
    	return dao.find(sql, String.class, plateguid);
    }
    /**
     * 根据plateguid获取对应列表
     * @param plateGuid
     * @return
     */
	public List<CockpitPlateCate> getListByPlateguid(String plateGuid) {
		// Only categories with Status '1' are returned.
		String sql="select * from cockpit_plate_cate where PlateGuid=? and Status='1' ";
		return dao.findList(sql, CockpitPlateCate.class, plateGuid);
	}


}
