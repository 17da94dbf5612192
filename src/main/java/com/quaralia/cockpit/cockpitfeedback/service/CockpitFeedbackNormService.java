/*
 * Reads and updates feedback records in cockpit_feedback_norm. It covers a lookup by rowguid, a
 * filtered and paged list with a matching count, a submitter's own list with display names,
 * marking a record as handled, and a check of the submitting OU. The filtered list and its count
 * share getConditionSql, which returns " and ..." fragments and pushes their values onto the
 * caller's paramList in placeholder order. For admins filtering by OU, that filter also covers the
 * OUs returned by FrameOuService9. The "my feedback" list and count repeat the same submitter and
 * status filters, so paging totals agree.
 */
package com.quaralia.cockpit.cockpitfeedback.service;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶舱-总体分析看板-帮助中心-常见问题反馈 对应的接口
 * 
 */
public class CockpitFeedbackNormService
{
    /**
     * Set once by whichever constructor runs; every query and update goes through it.
     */
    protected ICommonDao dao;

    public CockpitFeedbackNormService() {
        dao = CommonDao.getInstance();
    }

    public CockpitFeedbackNormService(String dataSourceName) {
        // Resolves the named data source to a config through DataSourceService9 before obtaining
        // the DAO.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitFeedbackNormService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitFeedbackNormService(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * 根据问题反馈guid查询问题反馈信息
     * @param rowGuid 问题反馈guid
     * @return
     */
    public CockpitFeedbackNorm getFeedbackNormByRowGuid(String rowGuid) {
        String sql = "select * from cockpit_feedback_norm where rowguid = ?";
        // A missing row yields an empty entity rather than null.
        CockpitFeedbackNorm feedbackNorm = dao.find(sql, CockpitFeedbackNorm.class,
                new Object[] { rowGuid });
        if (feedbackNorm == null) {
            feedbackNorm = new CockpitFeedbackNorm();
        }
        return feedbackNorm;
    }

    /**
     * 查询问题反馈列表
     * @param isAdmin 
     * @param feedbackNorm 查询条件
     * @param first 
     * @param pageSize
     * @param sortField 
     * @param sortOrder
     * @return
     */
    public List<CockpitFeedbackNorm> getFeedbackNormList(boolean isAdmin, CockpitFeedbackNorm feedbackNorm,
            String startTime, String endTime, int first, int pageSize, String sortField, String sortOrder) {
        List<Object> paramList = new ArrayList<>();
        // getConditionSql fills paramList as a side effect, so its values are bound in exactly the
        // order it appended them.
        String sql = "select * from cockpit_feedback_norm where 1=1 "
                + getConditionSql(isAdmin, startTime, endTime, feedbackNorm, paramList);
        // Sorting applies only when both field and direction are given; they are inserted as text
        // after DbKit's order checks against CockpitFeedbackNorm.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitFeedbackNorm.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        List<CockpitFeedbackNorm> list = dao.findList(sql, first, pageSize, CockpitFeedbackNorm.class,
                paramList.toArray());
        // Callers always get a list; a null from the DAO becomes an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 查询问题反馈列表数
     * @param isAdmin
     * @param feedbackNorm 查询条件
     * @param startTime
     * @param endTime
     * @return
     */
    public int getFeedbackNormListCount(boolean isAdmin, CockpitFeedbackNorm feedbackNorm, String startTime,
            String endTime) {
        List<Object> paramList = new ArrayList<>();
        // Built by the same getConditionSql call as getFeedbackNormList, without sort or paging,
        // so it gives the total for that list's pager.
        String sql = "select count(1) from cockpit_feedback_norm where 1=1 "
                + getConditionSql(isAdmin, startTime, endTime, feedbackNorm, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 根据条件查询我的问题反馈列表
     * @param userGuid 提交人
     * @param status 状态（0：未处理，1：已处理） 
     * @param first 
     * @param pageSize
     * @return
     */
    public List<CockpitFeedbackNorm> getMyFeedbackNormList(String userGuid, String status, int first,
            int pageSize) {
        List<Object> paramList = new ArrayList<>();
        // Each correlated subquery fetches one display name through the matching guid column of
        // the feedback row. A guid with no matching row gives null for that name, and the feedback
        // row is still returned.
        String sql = "select cfn.*, "
                + "(select cockpitName from cockpit c where c.rowguid = cfn.cockpitguid ) as cockpitName, "
                + "(select columnName from cockpit_column cc where cc.rowguid = cfn.columnguid ) as columnName, "
                + "(select projectCateName from cockpit_project_cate cpc where cpc.rowguid = cfn.projectcateguid ) as projectCateName, "
                + "(select projectName from cockpit_project cp where cp.rowguid = cfn.projectguid ) as projectName, "
                + "(select plateName from cockpit_mobile_plate cmp where cmp.rowguid = cfn.plateguid ) as plateName, "
                + "(select cardCateName from cockpit_mobile_card_cate cmcc where cmcc.rowguid = cfn.cardcateguid ) as cardCateName, "
                + "(select cardName from cockpit_mobile_card cmc where cmc.rowguid = cfn.cardguid ) as mobileCardName, "
                + "(select normname from cockpit_norm cn where cn.rowguid = cfn.normguid ) as normName "
                + "from cockpit_feedback_norm cfn where 1=1";
        // A blank userGuid or status adds no filter, so both blank lists every feedback row.
        if (StringUtil.isNotBlank(userGuid)) {
            sql += " and submitter = ?";
            paramList.add(userGuid);
        }
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        // Newest submissions first. The ordering is always applied here, while the filtered list
        // sorts only when asked.
        sql += " order by submitTime desc";
        List<CockpitFeedbackNorm> list = dao.findList(sql, first, pageSize, CockpitFeedbackNorm.class,
                paramList.toArray());
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据条件查询我的问题反馈列表数
     * @param userGuid 提交人
     * @param status 状态（0：未处理，1：已处理） 
     * @return
     */
    public int getMyFeedbackNormCount(String userGuid, String status) {
        List<Object> paramList = new ArrayList<>();
        // Same submitter and status filters as getMyFeedbackNormList, without the name subqueries,
        // so the total matches that list.
        String sql = "select count(*) from cockpit_feedback_norm where 1=1 ";
        if (StringUtil.isNotBlank(userGuid)) {
            sql += " and submitter = ?";
            paramList.add(userGuid);
        }
        if (StringUtil.isNotBlank(status)) {
            sql += " and status = ?";
            paramList.add(status);
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 更新问题反馈状态
     * @param rowGuid 问题反馈guid
     */
    public void updateFeedbackStatus(String rowGuid) {
        // Sets status to '1'. Running it again leaves the row unchanged, and an unknown rowGuid
        // updates nothing.
        String sql = "update cockpit_feedback_norm set status = '1' where rowguid = ?";
        dao.execute(sql, new Object[] { rowGuid });
    }

    /**
     * 检查用户是否有修改权限
     * @param rowGuid
     * @param ouGuid
     * @return
     */
    public boolean hasPrivilege(String rowGuid, String ouGuid) {
        List<Object> paramList = new ArrayList<>();
        // True only when the row exists and its submitOu equals ouGuid; a missing row or another
        // OU gives a count of 0 and false.
        String sql = "select count(*) from cockpit_feedback_norm where rowguid = ? and submitOu = ?";
        paramList.add(rowGuid);
        paramList.add(ouGuid);
        return dao.queryInt(sql, paramList.toArray()) > 0;
    }

    /**
     * Returns fragments that each start with " and ", for appending after "where 1=1". Every bound
     * value is added to paramList in fragment order. The time bounds are compared as the strings
     * passed in.
     */
    private String getConditionSql(boolean isAdmin, String startTime, String endTime,
            CockpitFeedbackNorm feedbackNorm, List<Object> paramList) {
        String sql = "";
        if (StringUtil.isNotBlank(startTime)) {
            sql += " and submitTime >= ?";
            paramList.add(startTime);
        }

        if (StringUtil.isNotBlank(endTime)) {
            sql += " and submitTime <= ?";
            paramList.add(endTime);
        }

        // Entity filters apply only when feedbackNorm is non-null and its isEmpty() returns false.
        // Title and description use contains matching, for example "login" is bound as "%login%".
        if (feedbackNorm != null && !feedbackNorm.isEmpty()) {
            if (StringUtil.isNotBlank(feedbackNorm.getFeedbackTitle())) {
                sql += " and FeedbackTitle like ?";
                paramList.add("%" + feedbackNorm.getFeedbackTitle() + "%");
            }
            if (StringUtil.isNotBlank(feedbackNorm.getFeedbackDescribe())) {
                sql += " and feedbackDescribe like ?";
                paramList.add("%" + feedbackNorm.getFeedbackDescribe() + "%");
            }
            // Submitter and status are exact matches.
            if (StringUtil.isNotBlank(feedbackNorm.getSubmitter())) {
                sql += " and submitter = ?";
                paramList.add(feedbackNorm.getSubmitter());
            }
            if (StringUtil.isNotBlank(feedbackNorm.getStatus())) {
                sql += " and status = ?";
                paramList.add(feedbackNorm.getStatus());
            }
            if (StringUtil.isNotBlank(feedbackNorm.getSubmitOu())) {
                // Admins match the given OU plus the OUs listed by listOUByGuid; other callers
                // match only the exact OU.
                if (isAdmin) {
                    // 如果是租管人员，则根据guid查询下级所有部门
                    List<FrameOu> oulist = new FrameOuService9().listOUByGuid(feedbackNorm.getSubmitOu(), 4);
                    StringBuilder ouGuids = new StringBuilder();
                    // Each guid is quoted and followed by a comma, for example 'a','b',. The
                    // trailing comma is then removed, giving 'a','b'. These guids are written into
                    // the SQL text, and only the given OU itself is bound through paramList.
                    for (FrameOu ou : oulist) {
                        ouGuids.append("'" + ou.getOuguid() + "',");
                    }
                    // Strip only when something was appended, since deleteCharAt on an empty
                    // builder would throw.
                    if (StringUtil.isNotBlank(ouGuids.toString())) {
                        // 去掉末尾多余的逗号
                        ouGuids.deleteCharAt(ouGuids.length() - 1);
                    }
                    // With sub-OUs a and b the clause becomes "submitOu in ('a','b',?)". With none
                    // it is "submitOu in (?)". The given OU is therefore always included and no
                    // comma is left dangling.
                    sql += " and submitOu in (" + ouGuids.toString() + (ouGuids.length() > 0 ? "," : "") + "?)";
                    paramList.add(feedbackNorm.getSubmitOu());
                }
                else {
                    sql += " and submitOu = ?";
                    paramList.add(feedbackNorm.getSubmitOu());
                }
            }
        }
        return sql;
    }

}
