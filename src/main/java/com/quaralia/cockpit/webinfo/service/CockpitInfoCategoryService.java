/*
 * Reads and writes cockpit_info_category rows through an ICommonDao, taken from
 * CommonDao.getInstance() by default or passed in. Queries are built as SQL strings with ?
 * placeholders whose values are collected in order into a parameter list, so each appended
 * condition and its value must be added together. The tree is navigated two ways: by parentguid
 * for direct children, and by prefix on categorynum for whole subtrees. getCategorynum finds the
 * highest existing code at a level, so a caller can derive the next one.
 */
package com.quaralia.cockpit.webinfo.service;

import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CockpitInfoCategoryService {

    protected ICommonDao dao;

    public CockpitInfoCategoryService() {
        dao = CommonDao.getInstance();
    }

    public CockpitInfoCategoryService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitInfoCategory item) {
        dao.insert(item);
    }

    public void update(CockpitInfoCategory item) {
        dao.update(item);
    }

    public List<CockpitInfoCategory> listAll() {
        String sql = "select * from cockpit_info_category";
        return dao.findList(sql, CockpitInfoCategory.class);
    }

    public List<CockpitInfoCategory> getWebinfoCategoryList() {
        String sql = "select * from cockpit_info_category order by ordernum desc";
        return dao.findList(sql, CockpitInfoCategory.class);
    }

    public CockpitInfoCategory getWebinfoCategory(String rowguid) {
        String sql = "select * from cockpit_info_category where rowguid = ? ";
        return dao.find(sql, CockpitInfoCategory.class, rowguid);
    }

    /**
     * Shares getConditionSql with countAll so a page and its total use the same filters; first and
     * pageSize are passed to the dao for paging.
     */
    public List<CockpitInfoCategory> listAll(int first, int pageSize, CockpitInfoCategory dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select * from cockpit_info_category where 1=1 " + getConditionSql(dataBean, paramList);
        sql += " order by ordernum desc";
        return dao.findList(sql, first, pageSize, CockpitInfoCategory.class, paramList.toArray());
    }

    public int countAll(CockpitInfoCategory dataBean) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_info_category where 1=1 " + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Builds AND clauses from the non-blank fields of dataBean and appends their values to
     * paramList in the same order. With no fields set it returns an empty string, and the callers'
     * where 1=1 keeps the SQL valid.
     */
    public String getConditionSql(CockpitInfoCategory dataBean, List<Object> paramList) {
        String sql = "";
        // 按查询条件筛选
        if (StringUtil.isNotBlank(dataBean.getCategoryName())) {
            sql += " and categoryname like ?";
            // The name filter is a substring match: "news" is bound as %news%.
            paramList.add("%" + dataBean.getCategoryName() + "%");
        }
        // 父节点
        if (StringUtil.isNotBlank(dataBean.getParentGuid())) {
            sql += " and parentguid = ?";
            paramList.add(dataBean.getParentGuid());
        }
        // 创建单位
        if (StringUtil.isNotBlank(dataBean.getCreatOuguid())) {
            sql += " and createouguid =?";
            paramList.add(dataBean.getCreatOuguid());
        }
        // 归属单位
        if (StringUtil.isNotBlank(dataBean.getBelongOuguid())) {
            sql += " and belongouguid = ?";
            paramList.add(dataBean.getBelongOuguid());
        }
        return sql;
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_info_category where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 根据父节点查询下级信息
     * 
     * @param parentguid
     * @return
     */
    public List<CockpitInfoCategory> getCateListByParentguid(String parentguid) {
        String sql = "select * from cockpit_info_category where 1=1";
        List<String> param = new ArrayList<String>();
        // A blank parent is queried as the empty string. Rows whose parentguid is null never match
        // this equality test.
        if (StringUtil.isBlank(parentguid)) {
            parentguid = "";
        }
        sql += " and parentguid = ?";
        param.add(parentguid);
        sql += " order by ordernum";
        return dao.findList(sql, CockpitInfoCategory.class, param.toArray());
    }

    /**
     * 根据父节点和创建单位查询下级信息
     * 
     * @param parentguid
     * @return
     */
    public List<CockpitInfoCategory> getCateListByParentguid(String parentguid, String ouguid) {
        String sql = "select * from cockpit_info_category where 1=1";
        List<String> param = new ArrayList<String>();
        if (StringUtil.isBlank(parentguid)) {
            parentguid = "";
        }
        sql += " and parentguid = ?";
        param.add(parentguid);
        if (StringUtil.isNotBlank(ouguid)) {
            sql += " and createouguid = ?";
            param.add(ouguid);
        }
        // Unlike the one-argument overload, no order by is added here.
        return dao.findList(sql, CockpitInfoCategory.class, param.toArray());
    }

    public List<CockpitInfoCategory> getCateListByOuguid(String ouguid) {
        String sql = "select * from cockpit_info_category where createouguid=? ";
        return dao.findList(sql, CockpitInfoCategory.class, ouguid);
    }

    public String getCategorynum(String categorynum) {
        String sql = "select max(categorynum) as categorynum from cockpit_info_category where 1=1";
        List<Object> param = new ArrayList<Object>();
        if (StringUtil.isNotBlank(categorynum)) {
            // Matches codes exactly one level below the prefix. For "001" it considers codes
            // starting with 001 that are 6 characters long, so from 001001 and 001002 it returns
            // 001002, while 001002001 is ignored.
            sql += " and categorynum like ? and length(categorynum) = ?";
            param.add(categorynum + "%");
            param.add(categorynum.length() + 3);
        }
        else {
            // With no prefix, only top-level codes of three characters are considered.
            sql += " and length(categorynum) = 3";
        }
        return dao.find(sql, String.class, param.toArray());
    }

    public List<String> getChildGuidListByCateNum(String categorynum) {
        // The prefix match also returns the category itself: for 001 it yields the rows coded 001,
        // 001002 and 001002001 alike.
        String sql = "select rowguid from cockpit_info_category where categorynum like ?";
        return dao.findList(sql, String.class, categorynum + "%");
    }

    public CockpitInfoCategory getCategoryByNum(String categorynum) {
        String sql = "select * from cockpit_info_category where categorynum = ?";
        return dao.find(sql, CockpitInfoCategory.class, categorynum);
    }

}
