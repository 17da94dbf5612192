/*
 * Stores API records in table cockpit_apiinfo and builds filtered, paged queries over them
 * according to who is asking. Two families of listAll, countAll and getConditionSql exist: one
 * takes an admin flag and a user guid and limits non-admins by ownership, public flag or listing
 * in authUserguids; the other takes a type string and limits non-admins by the session user's unit
 * or by a category's unit. getCockpitApiInfoList returns an unpaged list by unit with similar
 * rules. In each pair, the list and count methods call the same getConditionSql, so paging totals
 * match the rows returned, and parameters are appended in the same order as their placeholders.
 */
package com.quaralia.cockpit.cockpitapi.service;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

public class CockpitApiInfoService {
    protected ICommonDao dao;

    public CockpitApiInfoService() {
        dao = CommonDao.getInstance();
    }

    public CockpitApiInfoService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitApiInfo item) {
        dao.insert(item);
    }

    public void update(CockpitApiInfo item) {
        dao.update(item);
    }

    /**
     * Pairs with countAll(dataBean, isAdmin, userguid); both must get the same arguments for the
     * page count to match.
     */
    public List<CockpitApiInfo> listAll(int first, int pageSize, CockpitApiInfo dataBean, boolean isAdmin,
            String userguid) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select * from cockpit_apiinfo where 1=1 " + getConditionSql(dataBean, paramList, isAdmin, userguid);
        return dao.findList(sql, first, pageSize, CockpitApiInfo.class, paramList.toArray());
    }

    /**
     * Bean filters come first, then the visibility clause, so the parameters line up with the ?
     * marks; the visibility clause is added even when dataBean is null.
     */
    public String getConditionSql(CockpitApiInfo dataBean, List<Object> paramList, boolean isAdmin, String userguid) {
        String sql = "";
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getServiceName())) {
                sql += " and servicename like ?";
                paramList.add("%" + dataBean.getServiceName() + "%");
            }
            if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                sql += " and categoryguid = ?";
                paramList.add(dataBean.getCategoryGuid());
            }
            if (StringUtil.isNotBlank(dataBean.getApiUrl())) {
                sql += " and apiurl like ?";
                paramList.add("%" + dataBean.getApiUrl() + "%");
            }

        }
        // For a non-admin user u1 this adds two parameters, u1 and %u1%: a row is visible if u1
        // owns it, if it is public, or if it is not public and its authUserguids text contains u1.
        if (!isAdmin) {
            sql += " and (userguid = ? or ispublic = 'true' or ( ispublic = 'false' and authUserguids like ?))";
            paramList.add(userguid);
            paramList.add("%" + userguid + "%");
        }
        sql += " order by orderNum desc";
        return sql;
    }

    public int countAll(CockpitApiInfo dataBean, boolean isAdmin, String userguid) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_apiinfo where 1=1 " + getConditionSql(dataBean, paramList, isAdmin, userguid);
        return dao.queryInt(sql, paramList.toArray());
    }

    public CockpitApiInfo getCockpitApiInfo(String rowguid) {
        return dao.find(CockpitApiInfo.class, rowguid);
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_apiinfo where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 权限判断
     * @param rowguid
     * @param isAdmin
     * @param userguid
     * @return
     */
    public boolean checkRight(String rowguid, boolean isAdmin, String userguid) {
        // With a blank rowguid no row filter is added, so the result is true whenever any row at
        // all is visible to the user.
        String sql = "select count(1) from cockpit_apiinfo where 1=1 ";
        List<Object> paramList = new ArrayList<Object>();
        
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid = ?";
            paramList.add(rowguid);
        }
        if (!isAdmin) {
            sql += " and (userguid = ? or ispublic = 'true' or ( ispublic = 'false' and authUserguids like ?))";
            paramList.add(userguid);
            paramList.add("%" + userguid + "%");
        }
        return dao.queryInt(sql, paramList.toArray()) > 0;
    }
    
    public List<CockpitApiInfo> listAll(int first, int pageSize, CockpitApiInfo dataBean, String type, boolean isadmin) {
        List<Object> paramList = new ArrayList<Object>();
        String sql =
                "select * from cockpit_apiinfo where 1=1 " + getConditionSql(dataBean, paramList, type, isadmin);
        return dao.findList(sql, first, pageSize, CockpitApiInfo.class, paramList.toArray());
    }

    /**
     * Every clause here, including the unit and public limits, sits inside the dataBean null
     * check, so a null bean yields only the ordering clause; for type ou, categoryGuid holds a
     * unit guid rather than a category guid.
     */
    public String getConditionSql(CockpitApiInfo dataBean, List<Object> paramList, String type, boolean isadmin) {
        
        String sql = "";
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getServiceName())) {
                sql += " and servicename like ?";
                paramList.add("%" + dataBean.getServiceName() + "%");
            }
            if (StringUtil.isNotBlank(dataBean.getApiUrl())) {
                sql += " and apiurl like ?";
                paramList.add("%" + dataBean.getApiUrl() + "%");
            }

            // Admins see every row; type only decides whether categoryGuid is expanded into its
            // units or matched directly as a category.
            if (isadmin) {
                if ("ou".equals(type)) {
                    if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                        StringBuilder ouguids = new StringBuilder();
                        String guid = "";
                        // Unit guids are quoted and joined with commas into the SQL text, as in
                        // the category service: units A and B give in ('A','B').
                        List<FrameOu> oulist = new FrameOuService9().listOUByGuid(dataBean.getCategoryGuid(), 4);
                        if (oulist.size() > 0) {
                            for (int i = 0; i < oulist.size(); i++) {
                                ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                ouguids.append(",");
                            }
                        }
                        if (ouguids.length() > 0) {
                            guid = ouguids.toString().substring(0, ouguids.length() - 1);
                        }
                        sql += " and ouguid in (" + guid + ") ";
                    }
                }
                else {
                    if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                        sql += " and categoryguid = ?";
                        paramList.add(dataBean.getCategoryGuid());
                    }
                }
            }
            else {
                // The ou branch and the set/else pair below are separate if statements, so for
                // type ou the final else also runs and adds the session-unit-or-public clause.
                if ("ou".equals(type)) {
                    if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                        StringBuilder ouguids = new StringBuilder();
                        String guid = "";
                        List<FrameOu> oulist = new FrameOuService9().listOUByGuid(dataBean.getCategoryGuid(), 4);
                        if (oulist.size() > 0) {
                            for (int i = 0; i < oulist.size(); i++) {
                                ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                                ouguids.append(",");
                            }
                        }
                        if (ouguids.length() > 0) {
                            guid = ouguids.toString().substring(0, ouguids.length() - 1);
                        }
                        sql += " and ouguid in (" + guid + ")";
                        // 不是本单位查询公开的
                        if (!UserSession.getInstance().getOuGuid().equals(dataBean.getCategoryGuid())) {
                            sql += " and ispublic = 'true'";
                        }
                    }
                }
                if("set".equals(type)) {
                    if (StringUtil.isNotBlank(dataBean.getCategoryGuid())) {
                        sql += " and categoryguid = ?";
                        paramList.add(dataBean.getCategoryGuid());
                    }
                    // The category is looked up by the same categoryGuid; if it belongs to another
                    // unit only public rows remain, and if none is found no public limit is added.
                    CockpitApiCate cate = new CockpitApiCateService().getCockpitApiCate(dataBean.getCategoryGuid());
                    if(cate!=null) {
                        // 不是本单位查询公开的
                        if (!UserSession.getInstance().getOuGuid().equals(cate.getOuguid())) {
                            sql += " and ispublic = 'true'";
                        }
                    }
                }else {
                    // Runs for any type except set, including null: rows of the session user's
                    // unit or public rows; the unit guid is written into the SQL text, not bound
                    // as a parameter.
                    sql += " and (ouguid = '"+UserSession.getInstance().getOuGuid()+"' or ispublic = 'true')";
                }
            }

        }
        sql += " order by orderNum desc";
        return sql;
    }

    /**
     * Must be called with the same bean, type and admin flag as listAll for totals to agree.
     */
    public int countAll(CockpitApiInfo dataBean, String type, boolean isadmin) {
        List<Object> paramList = new ArrayList<Object>();
        String sql =
                "select count(1) from cockpit_apiinfo where 1=1 " + getConditionSql(dataBean, paramList, type, isadmin);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 是否已经存在
     * 
     * @param categuid
     *            类别guid
     * @param name
     *            接口名称
     * @param rowguid
     *            修改的时候用
     * @return
     */
    public boolean isExistName(String categuid, String name, String rowguid) {
        // Names are unique only within one category; a rowguid leaves out the row being edited.
        String sql = "select count(1) from cockpit_apiinfo where categoryguid = ? and servicename = ?";
        if (StringUtil.isNotBlank(rowguid)) {
            sql += " and rowguid != ?";
            return dao.queryInt(sql, categuid, name, rowguid) > 0;
        }
        return dao.queryInt(sql, categuid, name) > 0;
    }
    
    /**
     * Returns every match with no paging; dataSourceName is matched against servicename, and
     * ouguid is the caller's own unit.
     */
    public List<CockpitApiInfo> getCockpitApiInfoList(String dataSourceName, boolean isadmin, String ouguid,
            String belongouguid) {
        List<String> params = new ArrayList<String>();
        String sql = "select * from cockpit_apiinfo e where 1=1";
        if (StringUtil.isNotBlank(dataSourceName)) {
            sql += " and servicename like ?";
            params.add("%" + dataSourceName + "%");
        }
        
        // For admins a blank belongouguid adds no unit filter at all.
        if (isadmin) {
            if (StringUtil.isNotBlank(belongouguid)) {
                    StringBuilder ouguids = new StringBuilder();
                    String guid = "";
                    List<FrameOu> oulist = new FrameOuService9().listOUByGuid(belongouguid, 4);
                    if (oulist.size() > 0) {
                        for (int i = 0; i < oulist.size(); i++) {
                            ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                            ouguids.append(",");
                        }
                    }
                    if (ouguids.length() > 0) {
                        guid = ouguids.toString().substring(0, ouguids.length() - 1);
                    }
                    sql += " and e.ouguid in (" + guid + ")";
            }
        }
        else {
            // Non-admin with no unit chosen: rows of the caller's unit or public rows.
            if(StringUtil.isBlank(belongouguid)) {
                sql += " and (e.ouguid = ? or ispublic = 'true')";
                params.add(ouguid);
            }else {
                StringBuilder ouguids = new StringBuilder();
                String guid = "";
                List<FrameOu> oulist = new FrameOuService9().listOUByGuid(belongouguid, 4);
                // Only when the chosen unit is the caller's own and the lookup returns exactly one
                // unit are non-public rows of that unit included; if the caller's unit returns
                // three units, the else branch applies and only public rows are shown.
                if(oulist.size() == 1 && belongouguid.equals(ouguid)) {
                    sql += " and e.ouguid = ?";
                    params.add(ouguid);
                }else {
                    if (oulist.size() > 0) {
                        for (int i = 0; i < oulist.size(); i++) {
                            ouguids.append("'" + oulist.get(i).getOuguid() + "'");
                            ouguids.append(",");
                        }
                    }
                    if (ouguids.length() > 0) {
                        guid = ouguids.toString().substring(0, ouguids.length() - 1);
                    }
                    // Any other chosen unit limits the expanded unit list to public rows.
                    sql += " and e.ouguid in (" + guid + ") and ispublic = 'true'";
                }
            }
            
        }
        return dao.findList(sql, CockpitApiInfo.class, params.toArray());
    }

}
