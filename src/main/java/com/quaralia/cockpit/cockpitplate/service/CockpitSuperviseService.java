/*
 * Reads supervision records from cockpit_supervise, counts a user's records whose status is not 3,
 * and sends a system reminder about a supervision result. Every query goes through the dao fixed
 * at construction. The count and list methods turn a null SqlCondition into an empty one, append
 * its SQL fragment to a fixed select and bind its parameters in order. Messaging looks up the
 * remind service on each call, sends one message, and logs a send failure instead of rethrowing
 * it.
 */
package com.quaralia.cockpit.cockpitplate.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitSupervise;
import com.quaralia.cockpit.util.SqlCondition;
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
 * 预警监督相关接口
 *
 */
public class CockpitSuperviseService {
    /**
     *  数据库更新接口
     */
    protected ICommonDao dao;

    // 初始化区域
    public CockpitSuperviseService() {
        this.dao = CommonDao.getInstance();
    }

    /**
     * @param dataSourceName
     */
    public CockpitSuperviseService(String dataSourceName) {
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * @param dataSource
     */
    public CockpitSuperviseService(DataSourceConfig dataSource) {
        this.dao = CommonDao.getInstance(dataSource);
    }

    /**
     * @param dao
     */
    public CockpitSuperviseService(ICommonDao dao) {
        this.dao = dao;
    }

    /**
     * 获取CockpitSupervise
     * 
     * @param rowGuid
     * @return
     */
    public CockpitSupervise findCockpitSupervise(String rowGuid) {
        // A blank key returns null without querying.
        if (StringUtil.isBlank(rowGuid)) {
            return null;
        }
        return this.dao.find(CockpitSupervise.class, rowGuid);
    }

    /**
     * 获取CockpitSupervise列表长度
     * 
     * @param condition
     * @return
     */
    public int getCockpitSuperviseCount(SqlCondition condition) {
        
        // A null condition becomes an empty one so getSql and getParams below can be called
        // without a null check; the count then spans the whole table.
        condition = condition == null ? new SqlCondition() : condition;
        
        String sql = "select count(*) from cockpit_supervise";
        sql += condition.getSql();
        
        return this.dao.queryInt(sql, condition.getParams());
    }

    /**
     * 获取CockpitSupervise集合
     * 
     * @param first
     * @param pageSize
     * @param sortField
     * @param sortOrder
     * @param condition
     * @return
     */
    public List<CockpitSupervise> getCockpitSuperviseList(int first, int pageSize, String sortField, String sortOrder,
            SqlCondition condition) {

        condition = condition == null ? new SqlCondition() : condition;

        String sql = "select * from cockpit_supervise";
        sql += condition.getSql();

        if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
            // Both sort inputs must be non-blank. They are concatenated into the SQL text rather
            // than bound, so each passes through a DbKit check first.
            sql += " order by " + DbKit.checkOrderField(sql, sortField, CockpitSupervise.class) + " "
                    + DbKit.checkOrderDirect(sql, sortOrder);
        }
        else {
            // Otherwise the newest createTime comes first, and a sortField given without a
            // sortOrder is ignored.
            sql += " order by createTime desc";
        }
        
        // A pageSize of zero or less loads all matching rows; a positive one hands first and
        // pageSize to the dao for one page.
        if (pageSize > 0) {
            return this.dao.findList(sql, first, pageSize, CockpitSupervise.class, condition.getParams());
        }
        else {
            return this.dao.findList(sql, CockpitSupervise.class, condition.getParams());
        }
    }


    /**
     * 巡查结果发送消息
     * @param targetUserid
     * @param fromUserid
     * @param fromUserName
     * @param title
     */
    public void sendWarningResultList(String targetUserid,String fromUserid,String fromUserName,String title) {
        // The service is fetched from the container on each call rather than kept in a field, so
        // each send uses the component registered at that moment.
        IMessagesRemindService service = ContainerFactory.getContainInfo().getComponent(IMessagesRemindService.class);
        // sendMessageList takes a list, so the single message is wrapped in one.
        List<MessagesMessage> messageList = new ArrayList<>();
        MessagesMessage message = new MessagesMessage();
        message.setTargetUserID(targetUserid);
        message.setFromUserID(fromUserid);
        message.setFromUserName(fromUserName);
        //系统提醒
        message.setTypeID("sysremind");
        //客户端点击消息时，指定小程序要打开的目标页面，xm类型的跳转地址
        message.setLinkUrl("minp://{\"type\":\"xm\",\"appid\":\"YOUR_APP_ID\",\"appsecret\":\"YOUR_APP_SECRET\", \"path\":\"advPage/SuperviseDetailsWidget.html\", \"extra\":{\"superviseGuid\":\"这里配置之前预警的guid参数\"}}");
        message.setIsTiming("0");
        message.setMessageContent(null);
        message.setUrgencyLevel(null);
        message.setSendTime(new Date());
        //前端中收集的clientIdentifier,用来作为消息条数右上脚角标处更新消息的
        //为保证不重复，随机生成UUID
        message.setClientIdentifier(java.util.UUID.randomUUID().toString());
        message.setAPPKey(ConfigUtil.getFrameConfigPropertiesPrior("soa_local_appkey"));
        messageList.add(message);
        try {
            // The title is wrapped in 【】, so a title of Overdue becomes 【Overdue】; an empty string
            // and null fill the other two arguments.
            service.sendMessageList(messageList, "", "【"+ title + "】",null);
        }
        catch (Exception e) {
            // An exception from the send is logged with the title and swallowed, so callers cannot
            // tell whether the message went out.
            Log.error(title + "消息发送异常",e);
        }
    }

    public ICommonDao getDao() {
        return dao;
    }

    /**
     * Counts supervisions that a user either launched or must respond to, excluding those with
     * status 3.
     */
    public int getCockpitSuperviseAllCount(String userguid) {
        String sql = "select count(1) from cockpit_supervise where status != 3 and (launchuserguid = ? or responseuserguid = ?)";
        // The same guid is bound to both placeholders. Rows with a null status also drop out,
        // since status != 3 is not true for NULL in SQL.
        return dao.queryInt(sql, userguid, userguid);
    }

}
