/*
 * Stores and queries rows of mobile_cockpit_feedbackinfo: insert and update of whole entities,
 * lookup by rowguid, a filtered paged list with a count, and per-user queries. The per-user
 * queries count unread rows (isreadopinion "0"), count rows with a deal_opinion, set the read
 * flag, and page through that user's rows. listAll and countAll share getConditionSql for the
 * status and userid filters. Only listAll adds the submit_time range.
 */
package com.quaralia.cockpit.cockpitfeedback.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedback;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈信息表(MobileCockpitFeedbackinfo)服务接口
 * 
 */
public class CockpitFeedbackService
{
    /**
     * 通用DAO
     */
    protected ICommonDao dao;

    /**
     * 构造方法
     */
    public CockpitFeedbackService() {
        dao = CommonDao.getInstance();
    }

    /**
     * 构造方法
     * @param dataSourceName 数据源名称
     */
    public CockpitFeedbackService(String dataSourceName) {
        // Resolves the named data source to a config through DataSourceService9 before obtaining
        // the DAO.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 构造方法
     * @param dataSource 数据源
     */
    public CockpitFeedbackService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * 构造方法
     * @param dao DAO
     */
    public CockpitFeedbackService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 插入数据
     * 
     * @param item 实体对象
     */
    public void insert(CockpitFeedback item) {
        dao.insert(item);
    }

    /**
     * 更新数据
     * 
     * @param item 实体对象
     */
    public void update(CockpitFeedback item) {
        dao.update(item);
    }

    /**
     * 根据RowGuid获取数据
     * 
     * @param guid
     * @return
     */
    public CockpitFeedback getCockpitFeedbackByGuid(String guid) {
        String sql = "select * from mobile_cockpit_feedbackinfo where rowguid = ?";
        // The guid is passed straight to the DAO as the single bound value, and the DAO's result
        // is returned unchanged.
        return dao.find(sql, CockpitFeedback.class, guid);
    }

    /**
     * 按条件分页获取数据
     * 
     * @return List
     */
    public List<CockpitFeedback> listAll(int first, int pageSize, CockpitFeedback dataBean, String startTime,
            String endTime) {
        List<Object> paramList = new ArrayList<>();
        // Shared conditions come first and the time bounds after them, so paramList order is
        // status, userid, startTime, endTime, counting only those that are present.
        String sql = "select * from mobile_cockpit_feedbackinfo where 1=1 "
                + getConditionSql(dataBean, paramList);
        if (StringUtil.isNotBlank(startTime)) {
            sql += " and submit_time >= ?";
            paramList.add(startTime);
        }
        if (StringUtil.isNotBlank(endTime)) {
            sql += " and submit_time <= ?";
            paramList.add(endTime);
        }
        return dao.findList(sql, first, pageSize, CockpitFeedback.class, paramList.toArray());
    }

    /**
     * 查询数量
     * @param dataBean 查询条件
     * @return
     */
    public int countAll(CockpitFeedback dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Applies only getConditionSql's status and userid filters; listAll's time range takes no
        // part in this count.
        String sql = "select count(1) from mobile_cockpit_feedbackinfo where 1=1 "
                + getConditionSql(dataBean, paramList);
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * Public, so other callers can reuse the filter. A null dataBean adds no conditions and leaves
     * paramList unchanged.
     */
    public String getConditionSql(CockpitFeedback dataBean, List<Object> paramList) {
        String sql = "";
        if (dataBean != null) {
            if (StringUtil.isNotBlank(dataBean.getStatus())) {
                sql += " and status = ?";
                paramList.add(dataBean.getStatus());
            }

            if (StringUtil.isNotBlank(dataBean.getUserId())) {
                sql += " and userid = ?";
                paramList.add(dataBean.getUserId());
            }
        }
        return sql;
    }

    public int getUnreadFeedbackCount(String userGuid) {
        // Counts the user's rows with isreadopinion "0", the value that updateFeedbackStatus
        // replaces with "1".
        String sql = "select count(1) from mobile_cockpit_feedbackinfo where isreadopinion=? and userid=?";
        return dao.queryInt(sql, "0", userGuid);
    }

    public int getHandledFeedbackCount(String userGuid) {
        // Counts the user's rows whose deal_opinion is not null, whatever their read flag.
        String sql = "select count(1) from mobile_cockpit_feedbackinfo where deal_opinion is not null and userid=?";
        return dao.queryInt(sql, userGuid);
    }

    public int updateFeedbackStatus(String userGuid) {
        String sql = "update mobile_cockpit_feedbackinfo set isreadopinion=? where userid=?";
        // Sets isreadopinion to "1" on every row of the user at once. Afterwards
        // getUnreadFeedbackCount returns 0 for that user until new "0" rows appear.
        return dao.execute(sql, "1", userGuid);
    }

    public List<CockpitFeedback> getCockpitFeedbackListByUserGuid(int pageIndex, int pageSize, String userGuid) {
        String sql = "select * from mobile_cockpit_feedbackinfo where userid=? order by submit_time";
        // pageIndex is zero-based and is multiplied by pageSize to form the first-row value;
        // pageIndex 2 with pageSize 10 gives 20. Rows come in ascending submit_time order.
        return dao.findList(sql, pageIndex * pageSize, pageSize, CockpitFeedback.class, userGuid);
    }

    public int getCockpitFeedbackCountByUserGuid(String userGuid) {
        String sql = "select count(*) from mobile_cockpit_feedbackinfo where userid=?";
        // Counts all rows with the same userid filter as getCockpitFeedbackListByUserGuid, for
        // paging that list.
        return dao.queryInt(sql, userGuid);
    }

}
