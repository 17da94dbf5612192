/*
 * Reads and writes cockpit_info_detail rows through an ICommonDao, by default
 * CommonDao.getInstance(). Admin-style paging uses listAll and countAll, which share
 * getConditionSql so a page and its total apply the same filters. The public paging pair,
 * getInfoListByCondition and countInfoListByCondition, each have their own copy of the filter
 * code, so a change to one must be copied to the other. Statements are built as strings with ?
 * placeholders whose values go, in order, into a parameter list passed to the dao.
 */
package com.quaralia.cockpit.webinfo.service;

import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CockpitInfoDetailService {

    protected ICommonDao dao;

    public CockpitInfoDetailService() {
        dao = CommonDao.getInstance();
    }

    public CockpitInfoDetailService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitInfoDetail item) {
        dao.insert(item);
    }

    public void update(CockpitInfoDetail item) {
        dao.update(item);
    }

    public List<CockpitInfoDetail> listAll() {
        String sql = "select * from cockpit_info_detail";
        return dao.findList(sql, CockpitInfoDetail.class);
    }

    public List<CockpitInfoDetail> listAll(int first, int pageSize, CockpitInfoDetail dataBean, String sortField,
            String sortOrder) {
        List<Object> paramList = new ArrayList<Object>();
        String sql = "select * from cockpit_info_detail where 1=1 "
                + getConditionSql(dataBean, paramList, sortField, sortOrder);
        // first and pageSize go to the dao for paging; sortField and sortOrder reach the SQL only
        // if getConditionSql accepts them.
        return dao.findList(sql, first, pageSize, CockpitInfoDetail.class, paramList.toArray());
    }

    public int countAll(CockpitInfoDetail dataBean, String sortField, String sortOrder) {
        List<Object> paramList = new ArrayList<Object>();
        // Because getConditionSql also appends an order by, the count query carries one too.
        String sql = "select count(1) from cockpit_info_detail where 1=1 "
                + getConditionSql(dataBean, paramList, sortField, sortOrder);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Returns AND clauses for the non-blank fields of dataBean followed by an order by, adding
     * bind values to paramList in clause order.
     */
    public String getConditionSql(CockpitInfoDetail dataBean, List<Object> paramList, String sortField,
            String sortOrder) {
        String sql = "";
        // 按查询条件筛选
        if (StringUtil.isNotBlank(dataBean.getTitle())) {
            sql += " and title like ?";
            paramList.add("%" + dataBean.getTitle() + "%");
        }
        // 栏目列表
        if (StringUtil.isNotBlank(dataBean.get("pguidlist"))) {
            List<String> pguidlist = (List<String>) dataBean.get("pguidlist");
            // The pguidlist values are inlined by StringUtil.joinSql instead of being bound, so
            // nothing is added to paramList here.
            sql += " and categoryguid in(" + StringUtil.joinSql(pguidlist) + ")";
        }
        // 归属单位
        if (StringUtil.isNotBlank(dataBean.getStr("belongouguid"))) {
            sql += " and belongouguid = ?";
            paramList.add(dataBean.getStr("belongouguid"));
        }
        // 创建用户
        if (StringUtil.isNotBlank(dataBean.getCreateUserguid())) {
            sql += " and createuserguid = ?";
            paramList.add(dataBean.getCreateUserguid());
        }
        // 排序，字段名和方向需合法，防止 SQL 注入
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder) && sortField.matches("[\\w.]+")
                && ("asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder))) {
            // A custom order needs both parts: a field made only of word characters and dots, such
            // as pubtime or t.pubtime, and asc or desc in any case. If either check fails, the
            // default order is used.
            sql += " order by " + sortField + " " + sortOrder;
        }
        else {
            // The default order puts top items first, then higher ordernum, then the newest
            // pubtime.
            sql += " order by istop desc,ordernum desc, pubtime desc";
        }
        return sql;
    }

    public CockpitInfoDetail getWebinfoInfomation(String rowguid) {
        String sql = "select * from cockpit_info_detail where rowguid = ? ";
        return dao.find(sql, CockpitInfoDetail.class, rowguid);
    }

    public void deleteByGuid(String rowguid) {
        String sql = "delete from cockpit_info_detail where rowguid=?";
        dao.execute(sql, rowguid);
    }

    /**
     * 根据栏目查询信息列表
     * 
     * @param categoryguid
     * @return
     */
    public List<CockpitInfoDetail> getWebinfoInfomationListByCategoryguid(String categoryguid) {
        String sql = "select * from cockpit_info_detail where categoryguid = ?";
        return dao.findList(sql, CockpitInfoDetail.class, categoryguid);
    }

    /**
     * 根据符合条件信息列表总数
     * 
     * @return
     */
    public int countInfoListByCondition(String categoryguid, String searchType, String title) {
        List<Object> params = new ArrayList<Object>();
        String sql = "select count(1) from cockpit_info_detail where 1=1";
        // Each blank argument drops its filter, so with all three blank the query counts every
        // published item.
        if (StringUtil.isNotBlank(categoryguid)) {
            sql += " and categoryguid = ?";
            params.add(categoryguid);
        }
        if (StringUtil.isNotBlank(searchType)) {
            // searchType 1 means a title picture only, 2 a list picture only, 3 either, and 4
            // titletype "3"; any other value adds no filter.
            if ("1".equals(searchType)) {
                sql += " and titlepic is not null and listpic is null";
            }
            else if ("2".equals(searchType)) {
                sql += " and listpic is not null and titlepic is null";
            }
            else if ("3".equals(searchType)) {
                sql += " and (listpic is not null or titlepic is not null)";
            }
            else if ("4".equals(searchType)) {
                sql += " and titletype = ?";
                params.add("3");
            }
        }
        if (StringUtil.isNotBlank(title)) {
            sql += " and title like ?";
            params.add("%" + title + "%");
        }
        // Only published rows, those with status "1", are counted.
        sql += " and status = '1'";
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 根据条件查询信息列表
     * 
     * @return
     */
    public List<CockpitInfoDetail> getInfoListByCondition(String categoryguid, int first, int pageSize,
            String searchType, String title) {
        List<Object> params = new ArrayList<Object>();
        String sql = "select * from cockpit_info_detail where 1=1";
        if (StringUtil.isNotBlank(categoryguid)) {
            sql += " and categoryguid = ?";
            params.add(categoryguid);
        }
        if (StringUtil.isNotBlank(searchType)) {
            if ("1".equals(searchType)) {
                sql += " and titlepic is not null and listpic is null";
            }
            else if ("2".equals(searchType)) {
                sql += " and listpic is not null and titlepic is null";
            }
            else if ("3".equals(searchType)) {
                sql += " and (listpic is not null or titlepic is not null)";
            }
            else if ("4".equals(searchType)) {
                sql += " and titletype = ?";
                params.add("3");
            }
        }
        if (StringUtil.isNotBlank(title)) {
            sql += " and title like ?";
            params.add("%" + title + "%");
        }
        // Uses the same filters as countInfoListByCondition, ordered by ascending ordernum and
        // then newest pubtime first.
        sql += " and status = '1' order by ordernum asc,pubtime desc";
        return dao.findList(sql, first, pageSize, CockpitInfoDetail.class, params.toArray());
    }

    /**
     * 获取置顶的一篇文章
     * 
     * @return
     */
    public CockpitInfoDetail getTopWebinfoInfomation() {
        String sql = "select * from cockpit_info_detail where istop = ? ";
        // No order by is given, so when several rows have istop "1" this query does not fix which
        // one is returned.
        return dao.find(sql, CockpitInfoDetail.class, "1");
    }

    public void updateBatch(List<CockpitInfoDetail> updateList) {
        for (int i = 0; i < updateList.size(); i++) {
            // The flag passed is true only for the last item, for example false, false, true for
            // three items; an empty list makes no dao call.
            dao.updateBatch(updateList.get(i), i == updateList.size() - 1);
        }
    }

    /**
     * 判断重复
     * 
     * @return
     */
    public boolean isRepeat(String title, String categoryguid, String rowguid) {
        // Excluding rowguid lets an edited item keep its own title, and a new item can pass a
        // rowguid that matches no row. With a null rowguid the != test is never true in SQL, so
        // the count is 0.
        String sql = "select count(1) from cockpit_info_detail where title = ? and categoryguid = ? and rowguid != ?";
        int count = dao.queryInt(sql, title, categoryguid, rowguid);
        return count > 0;
    }

    /**
     * 根据唯一id查询数据
     * 
     * @param pviguid
     * @return
     */
    public CockpitInfoDetail getInfoByPviguid(String pviguid) {
        String sql = "select * from cockpit_info_detail where pviguid = ?";
        return dao.find(sql, CockpitInfoDetail.class, pviguid);
    }

}
