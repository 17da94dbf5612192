/*
 * Reads and writes cockpit_info_detail_review rows through an ICommonDao, by default
 * CommonDao.getInstance(). Queries select the reviews of one information item by infoguid in four
 * forms: a paged list, a paged per-reviewer count, the unhandled reviews, or the first and last
 * review time of one user. A sort direction from the caller is appended only after isSortDirection
 * accepts it.
 */
package com.quaralia.cockpit.webinfo.service;

import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetailReview;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.sso.client.util.StringUtil;

import java.util.List;

public class CockpitInfoDetailReviewService {

    protected ICommonDao dao;

    public CockpitInfoDetailReviewService() {
        dao = CommonDao.getInstance();
    }

    public CockpitInfoDetailReviewService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitInfoDetailReview item) {
        dao.insert(item);
    }

    public void update(CockpitInfoDetailReview item) {
        dao.update(item);
    }

    public List<Record> getReviewListByInfoGuid(String rowguid, int first, int pageSize, String sortField,
            String sortOrder) {
        // The SQL already ends with order by reviewtime, so only asc or desc is appended. Any
        // other value leaves the database's default ascending order.
        String sql = "select rowguid,reviewuserguid,reviewusername,reviewtime,imgguid attachguid from cockpit_info_detail_review where infoguid=? order by reviewtime";
        if (StringUtil.isNotBlank(sortOrder) && isSortDirection(sortOrder)) {
            sql += " " + sortOrder;
        }
        return dao.findList(sql, first, pageSize, Record.class, rowguid);
    }

    public List<Record> getReviewCntListByInfoGuid(String rowguid, int first, int pageSize, String sortField,
            String sortOrder) {
        // Counts reviews per reviewuserguid; a valid direction is appended directly after the
        // group by clause.
        String sql = "select reviewusername ,reviewuserguid,count(1) as reviewcnt from cockpit_info_detail_review where infoguid =? group by reviewuserguid";
        if (StringUtil.isNotBlank(sortOrder) && isSortDirection(sortOrder)) {
            sql += " " + sortOrder;
        }
        return dao.findList(sql, first, pageSize, Record.class, rowguid);
    }

    public List<CockpitInfoDetailReview> getReviewListByInfoGuid(String rowguid) {
        String sql = "select * from cockpit_info_detail_review where infoguid=? and handlestatus='0'";
        return dao.findList(sql, CockpitInfoDetailReview.class, rowguid);
    }

    public String getMaxReviewTime(String rowguid, String userguid) {
        // Both time queries return a single aggregate as a string via queryString, for one item
        // and one reviewer.
        String sql = "select max(reviewtime) from cockpit_info_detail_review where infoguid=? and reviewuserguid=?";
        return dao.queryString(sql, rowguid, userguid);
    }

    public String getMinReviewTime(String rowguid, String userguid) {
        String sql = "select min(reviewtime) from cockpit_info_detail_review where infoguid=? and reviewuserguid=?";
        return dao.queryString(sql, rowguid, userguid);
    }

    // 只允许拼接 asc/desc，防止 SQL 注入
    private static boolean isSortDirection(String sortOrder) {
        // The check ignores case, so DESC passes and is appended as given.
        return "asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder);
    }

}
