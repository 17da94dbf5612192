/*
 * Reads the history rows in cockpit_feedback_norm_history for one feedback guid and sends a single
 * system-reminder message through the container's message service. The query methods build SQL
 * from a "where 1=1" base, append optional conditions, and keep a parameter list in placeholder
 * order. The paged list and the count apply the same guid filter, so a pager built from them stays
 * consistent. Each constructor chooses where the shared DAO comes from. The DAO is then used by
 * every query.
 */
package com.quaralia.cockpit.cockpitfeedback.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.message.remind.api.IMessagesRemindService;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jline.internal.Log;

/**
 * 驾驶舱-总体分析看板-帮助中心-常见问题反馈历史 对应的接口
 * 
 */
public class CockpitFeedbackNormHistoryService
{
    /**
     * Set once by whichever constructor runs and used by all three query methods.
     */
    protected ICommonDao dao;

    public CockpitFeedbackNormHistoryService() {
        dao = CommonDao.getInstance();
    }

    /**
     * Resolves the named data source to a config through DataSourceService9, then obtains a DAO
     * bound to it.
     */
    public CockpitFeedbackNormHistoryService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitFeedbackNormHistoryService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    /**
     * Takes the supplied DAO directly, so queries run against whatever data source that DAO is
     * bound to.
     */
    public CockpitFeedbackNormHistoryService(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * 根据问题反馈guid查询问题反馈历史列表
     * @param feedbackGuid 问题反馈guid
     * @return
     */
    public List<CockpitFeedbackNormHistory> getFeedbackNormHistoryList(String feedbackGuid, int first, int pageSize,
            String sortField, String sortOrder) {
        // Values are bound by position, so each one is added in the same order as its ? is
        // appended to sql.
        List<Object> paramList = new ArrayList<>();
        // The 1=1 base lets every optional filter be appended as " and ..." without tracking
        // whether it is the first condition.
        String sql = "select * from cockpit_feedback_norm_history where 1=1 ";
        // A blank feedbackGuid adds no filter, so the list then covers every history row in the
        // table.
        if (StringUtil.isNotBlank(feedbackGuid)) {
            sql += " and feedbackGuid = ?";
            paramList.add(feedbackGuid);
        }
        // Sorting applies only when both field and direction are given. Both are inserted as SQL
        // text rather than bound, after going through DbKit's order checks against the entity
        // class.
        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitFeedbackNormHistory.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        List<CockpitFeedbackNormHistory> list = dao.findList(sql, first, pageSize, CockpitFeedbackNormHistory.class,
                paramList.toArray());
        // Callers always receive a list; a null from the DAO becomes an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 根据问题反馈guid查询问题反馈历史数
     * @param feedbackGuid 问题反馈guid
     * @return
     */
    public int getFeedbackNormHistoryCount(String feedbackGuid) {
        List<Object> paramList = new ArrayList<>();
        // Uses the same guid filter as getFeedbackNormHistoryList, so the count matches the paged
        // list; a blank guid counts the whole table.
        String sql = "select count(1) from cockpit_feedback_norm_history where 1=1 ";
        if (StringUtil.isNotBlank(feedbackGuid)) {
            sql += " and feedbackGuid = ?";
            paramList.add(feedbackGuid);
        }
        return dao.queryInt(sql, paramList.toArray());
    }

    /**
     * 根据问题反馈guid查询最新的问题反馈
     * @param feedbackGuid 问题反馈guid
     * @return
     */
    public CockpitFeedbackNormHistory getLatestFeedbackNormHistory(String feedbackGuid) {
        // Newest feedBackTime first, so fetching one row from offset 0 yields the most recent
        // history entry.
        String sql = "select * from cockpit_feedback_norm_history where feedbackGuid = ? order by feedBackTime desc";
        List<CockpitFeedbackNormHistory> list = dao.findList(sql, 0, 1, CockpitFeedbackNormHistory.class,
                new Object[] { feedbackGuid });
        // With no history an empty entity is returned instead of null, so callers must inspect its
        // fields rather than test for null.
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return new CockpitFeedbackNormHistory();
    }

    /**
     * 消息发送
     * @param targetUserid
     * @param fromUserid
     * @param fromUserName
     * @param title
     */
    public void sendFeedBack(String targetUserid, String fromUserid, String fromUserName, String title) {
        // The message service is looked up from the container on every call.
        IMessagesRemindService service = ContainerFactory.getContainInfo()
                .getComponent(IMessagesRemindService.class);

        List<MessagesMessage> messageList = new ArrayList<MessagesMessage>();
        MessagesMessage message = new MessagesMessage();

        message.setTargetUserID(targetUserid);
        message.setFromUserID(fromUserid);
        message.setFromUserName(fromUserName);
        message.setTypeID("sysremind");
        message.setLinkUrl("");
        message.setIsTiming("0");
        message.setMessageContent(null);
        message.setUrgencyLevel(null);
        // Sent immediately with the current time; IsTiming "0" accompanies this.
        message.setSendTime(new Date());
        // 推送标识
        message.setClientIdentifier(UUID.randomUUID().toString());
        // The app key is read from the frame config property soa_local_appkey.
        message.setAPPKey(ConfigUtil.getFrameConfigPropertiesPrior("soa_local_appkey"));
        messageList.add(message);

        try {
            // The title, wrapped in 【】, goes in as the third argument. Any exception is caught and
            // logged with the title, so this method returns normally even when nothing was sent.
            service.sendMessageList(messageList, "", "【" + title + "】", null);
        }
        catch (Exception e) {
            Log.error(title + "消息发送异常", e);
        }

    }
}
