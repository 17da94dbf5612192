/*
 * Queries and updates warning records in cockpit_redlight through one ICommonDao chosen by the
 * constructor, and pushes reminder messages about them. List and count methods come in pairs that
 * share a private condition builder, getCondition or getConditionNew, so a page and its total use
 * identical filters. The builder appends SQL and, as a side effect, fills a parameter list the
 * caller supplies. When an ouGuid attribute is set, the builder asks CockpitService for that
 * unit's cockpits and limits results to their guids. Other methods join the norm and card tables
 * for display names, count red lights per user or norm, and rank liable units by red-light count.
 */
package com.quaralia.cockpit.cockpitredlight.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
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
 * 驾驶舱红灯服务类
 * 
 */
public class CockpitRedLightService
{
    /**
     * 通用的ICommonDao对象
     */
    protected ICommonDao dao;
    
    /**
     * 构造方法
     */
    public CockpitRedLightService() {
        dao = CommonDao.getInstance();
    }
    
    /**
     * 构造方法
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitRedLightService(String dataSourceName) {
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }
    
    /**
     * 构造方法
     * 
     * @param dataSource
     *            数据源配置
     */
    public CockpitRedLightService(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }
    
    /**
     * 构造方法
     */
    public CockpitRedLightService(ICommonDao dao) {
        this.dao = dao;
    }
    
    public void insert(CockpitRedLight cockpitRedLight) {
        dao.insert(cockpitRedLight);
    }
    
    public void update(CockpitRedLight cockpitRedLight) {
        dao.update(cockpitRedLight);
    }

	/**
	 * dao.updateBatch gets true only for the last element, so a three-item list passes false,
	 * false, true; an empty list makes no call.
	 */
	public void updateBatch(List<CockpitRedLight> updateList) {
		 for(int i=0;i<updateList.size();i++){
			 dao.updateBatch(updateList.get(i), i==updateList.size()-1);
		 }
	}
    
    public CockpitRedLight getCockpitRedLightByRowguid(String rowguid) {
        return dao.find(CockpitRedLight.class, rowguid);
    }
    
    public void updateStatusByRowguid(String rowGuid, int status) {
        // Only the status column of the row with this rowguid changes.
        String sql = "update cockpit_redlight set status = ? where rowguid = ?";
        dao.execute(sql, status, rowGuid);
    }

	public List<CockpitRedLight> getCockpitRedLightListByCondition(String userGuid, String type, CockpitRedLight cockpitRedLight, int pageNum,
			int pageSize) {
		String sql = "select * from cockpit_redlight where 1=1";
		List<Object> params = new ArrayList<Object>();
		// getCondition appends its clauses and fills params, so params must be the same list later
		// passed to the DAO.
		sql += getCondition(cockpitRedLight,userGuid,type,params);
		// Priority rows come first, then the newest createTime within each priority.
		sql += " order by isPriority desc,createTime desc";
		// A pageSize of 0 turns paging off: every matching row is returned and pageNum is ignored.
		if(pageSize == 0) {
			return dao.findList(sql, CockpitRedLight.class, params.toArray());
		}
		return dao.findList(sql, pageNum, pageSize, CockpitRedLight.class, params.toArray());
	}
	
	/**
	 * 获取查询条件
	 * @param cockpitRedLight
	 * @return 
	 */
	private String getCondition(CockpitRedLight cockpitRedLight,String userGuid,String type,List<Object> params) {
		String conditionSql = "";
		// Type "0" filters on the launching user and "1" on the responding user. Any other value,
		// null included, adds no user filter and leaves userGuid unused.
		if("0".equals(type)) {
			conditionSql += " and launchUserGuid = ?";
			params.add(userGuid);
		}else if("1".equals(type)) {
			conditionSql += " and responseUserGuid = ?";
			params.add(userGuid);
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getTitle())) {
			conditionSql += " and title like ?";
			// The title is matched as a substring by wrapping it in %, e.g. "fire" becomes
			// "%fire%".
			params.add("%"+cockpitRedLight.getTitle()+"%");
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getStatus())) {
			conditionSql += " and status = ?";
			params.add(cockpitRedLight.getStatus());
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getCockpitGuid())) {
			conditionSql += " and cockpitGuid = ?";
			params.add(cockpitRedLight.getCockpitGuid());
		}
		// ouGuid is read as a generic attribute of the bean. The unit's cockpits are fetched and
		// their rowguids written inline as a quoted list.
		if(StringUtil.isNotBlank(cockpitRedLight.get("ouGuid"))) {
			
			CockpitService cockpitService = new CockpitService();
			List<Cockpit>  cockpitList = cockpitService.getCockpitList(cockpitRedLight.get("ouGuid"),"");
			String cockpitGuids = "";
			for(Cockpit cockpit : cockpitList) {
				cockpitGuids +="'"+cockpit.getRowguid()+"',";
			}
			if(StringUtil.isNotBlank(cockpitGuids)) {
				// This strips the trailing comma, e.g. "'g1','g2'," becomes "'g1','g2'" and yields
				// in('g1','g2').
				cockpitGuids = cockpitGuids.substring(0, cockpitGuids.length()-1);
				conditionSql += " and cockpitGuid in(" + cockpitGuids +")";
			}else {
				// When the unit has no cockpits, an always-false clause makes the query return no
				// rows rather than drop the unit filter.
				conditionSql += " and 1=0 ";
			}
			
		}
		return conditionSql;
	}

	public int getCockpitRedLightCountByCondition(String userGuid, String type, CockpitRedLight cockpitRedLight) {
		String sql = "select count(*) from cockpit_redlight where 1=1";
		List<Object> params = new ArrayList<Object>();
		// This uses the same builder as the list query, so the count matches that query's unpaged
		// result.
		sql += getCondition(cockpitRedLight,userGuid,type,params);
		
		return dao.queryInt(sql, params.toArray());
	}
	
	/**
     * 获取预警结果列表
     * 
     * @param dataBean
     *            实体类
     * @param pageNum
     *            pageNum
     * @param pageSize
     *            pageSize
     * @return
     */
	public List<CockpitRedLight> getCockpitRedLightList(CockpitRedLight dataBean, int pageNum, int pageSize) {
		List<Object> params = new ArrayList<Object>();
		// The inner join keeps only red lights whose cockpitguid matches a cockpit_card row, and
		// it adds cardname to each bean as an extra column that getStr("cardname") can read.
		String sql = "select a.*,b.cardname from cockpit_redlight a inner join cockpit_card b on a.cockpitguid = b.rowguid where 1=1";
		if (StringUtil.isNotBlank(dataBean.getStr("cardname"))) {
			sql += " and b.cardname like ?";
			params.add("%" + dataBean.getStr("cardname") + "%");
		}
		if (StringUtil.isNotBlank(dataBean.getStatus())) {
			sql += " and a.status = ? ";
			params.add(dataBean.getStatus());
		}
		sql += " order by a.createTime desc";
		return dao.findList(sql, pageNum, pageSize, CockpitRedLight.class, params.toArray());
	}
	
	/**
	 * 获取预警列表个数 
	 * @return
	 */
	public int getCockpitRedLightListCount(CockpitRedLight dataBean) {
		List<Object> params = new ArrayList<Object>();
		// The filters mirror getCockpitRedLightList, and a change to one must be made in the other
		// for page totals to agree.
		String sql = "select count(1) from cockpit_redlight a inner join cockpit_card b on a.cockpitguid = b.rowguid where 1=1";
		if (StringUtil.isNotBlank(dataBean.getStr("cardname"))) {
			sql += " and b.cardname like ?";
			params.add("%" + dataBean.getStr("cardname") + "%");
		}
		if (StringUtil.isNotBlank(dataBean.getStatus())) {
			sql += " and a.status = ? ";
			params.add(dataBean.getStatus());
		}
		return dao.queryInt(sql, params.toArray());
	}
	
	/**
	 * 获取预警总个数 
	 * @param userguid 用户id
	 * @return 总个数
	 */
	public int getCockpitRedLightAllCount(String userguid) {
		// Counts red lights whose status is not 1 where the user either launched them or must
		// respond to them; userguid is bound to both placeholders.
		String sql ="select count(1) from cockpit_redlight where status != 1 and (launchuserguid = ? or responseuserguid = ?)";
		return dao.queryInt(sql,userguid,userguid);
	}

/**
     * 推送预警结果消息给申报人员
     * 
     * @param targetUserid
     * @param fromUserid
     * @param fromUserName
     */
    public void sendWarningResultList(String targetUserid, String fromUserid, String fromUserName,String title) {
    	// The remind service is looked up from the container on every call.
    	IMessagesRemindService service = ContainerFactory.getContainInfo()
    			.getComponent(IMessagesRemindService.class);
    	List<MessagesMessage> messageList = new ArrayList<MessagesMessage>();
    	MessagesMessage message = new MessagesMessage();

    	message.setTargetUserID(targetUserid);
    	message.setFromUserID(fromUserid);
    	message.setFromUserName(fromUserName);
    	message.setTypeID("sysremind");
    	message.setLinkUrl("minp://{\"type\":\"xm\",\"appid\":\"YOUR_APP_ID\",\"appsecret\":\"YOUR_APP_SECRET\", \"path\":\"advPage/RedLightDetail.html\", \"extra\":{\"rowguid\":\"这里配置之前红灯的guid参数\"}}");
    	message.setIsTiming("0");
    	message.setMessageContent(null);
    	message.setUrgencyLevel(null);
    	message.setSendTime(new Date());
    	// Each message gets its own random UUID as the client identifier.
    	message.setClientIdentifier(UUID.randomUUID().toString());
    	message.setAPPKey(ConfigUtil.getFrameConfigPropertiesPrior("soa_local_appkey"));
    	messageList.add(message);
    	// Send failures are logged and swallowed, so the caller never sees an exception from
    	// sending.
    	try {
    		// The title is wrapped in 【】 before it is passed to sendMessageList with the
    		// one-message list.
    		service.sendMessageList(messageList, "", "【" + title + "】", null);
    	}
    	catch (Exception e) {
    		Log.error(title+"消息发送异常", e);
    	}
    }
    /**
	 * 获取所有的预警结果列表
     */
	public List<CockpitRedLight> getAllCockpitRedLight() {
		String sql = "select * from cockpit_redlight";
		return dao.findList(sql, CockpitRedLight.class);
	}

	/**
     * 获取关联预警规则的预警个数
     */
	public int getNormCount(String normguid) {
		String sql = "select count(1) from cockpit_redlight where normguid = ?";
		return dao.queryInt(sql, normguid);
	}

	/**
	 * 获取预警列表
	 * @param cockpitRedLight
	 * @return 
	 */
	public List<CockpitRedLight> getNewCockpitRedLightListByCondition(String userGuid, String type, CockpitRedLight cockpitRedLight,String isfeedBack,
			String normName,int pageNum,
			int pageSize) {
		String sql = "select a.*,b.normname from cockpit_redlight a LEFT JOIN cockpit_norm b on a.normguid = b.rowguid  where 1=1";
		List<Object> params = new ArrayList<Object>();
		// getConditionNew works like getCondition but prefixes columns with a. for the joined
		// query and adds an optional normguid filter.
		sql += getConditionNew(cockpitRedLight, userGuid, type, params);
		if(StringUtil.isNotBlank(isfeedBack)) {
			// isfeedBack "0" keeps red lights with no type-0 feedback row, any other non-blank
			// value keeps those with at least one, and a blank value skips the check.
			if("0".equals(isfeedBack)) {
				sql += " and a.rowguid not in(select DISTINCT redlightguid from cockpit_redlight_feedback where feedbacktype = '0')";
			}else {
				sql += " and a.rowguid in(select DISTINCT redlightguid from cockpit_redlight_feedback where feedbacktype = '0')";
			}
		}
		if(StringUtil.isNotBlank(normName)) {
			sql += " and b.normname like ?";
			params.add("%"+normName+"%");
		}
		sql += " order by a.isPriority desc,a.createTime desc";
		if(pageSize == 0) {
			return dao.findList(sql, CockpitRedLight.class, params.toArray());
		}
		return dao.findList(sql, pageNum, pageSize, CockpitRedLight.class, params.toArray());
	}
	
	/**
	 * 获取预警列表个数 
	 * @return
	 */
	public int getNewCockpitRedLightCountByCondition(String userGuid, String type, CockpitRedLight cockpitRedLight,String isfeedBack,
			String normName) {
		// This must mirror the filters of getNewCockpitRedLightListByCondition, including the
		// feedback subquery and the norm name match.
		String sql = "select count(1) from cockpit_redlight a LEFT JOIN cockpit_norm b on a.normguid = b.rowguid  where 1=1";
		List<Object> params = new ArrayList<Object>();
		sql += getConditionNew(cockpitRedLight, userGuid, type, params);
		if(StringUtil.isNotBlank(isfeedBack)) {
			if("0".equals(isfeedBack)) {
				sql += " and a.rowguid not in(select DISTINCT redlightguid from cockpit_redlight_feedback where feedbacktype = '0')";
			}else {
				sql += " and a.rowguid in(select DISTINCT redlightguid from cockpit_redlight_feedback where feedbacktype = '0')";
			}
		}
		if(StringUtil.isNotBlank(normName)) {
			sql += " and b.normname like ?";
			params.add("%"+normName+"%");
		}
		return dao.queryInt(sql, params.toArray());
	}
	
	/**
	 * 获取查询条件
	 * @param cockpitRedLight
	 * @return 
	 */
	private String getConditionNew(CockpitRedLight cockpitRedLight,String userGuid,String type,List<Object> params) {
		String conditionSql = "";
		if(StringUtil.isNotBlank(cockpitRedLight.getNormguid())) {
			conditionSql += " and a.normguid = ?";
			params.add(cockpitRedLight.getNormguid());
		}
		if("0".equals(type)) {
			conditionSql += " and a.launchUserGuid = ?";
			params.add(userGuid);
		}else if("1".equals(type)) {
			conditionSql += " and a.responseUserGuid = ?";
			params.add(userGuid);
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getTitle())) {
			conditionSql += " and a.title like ?";
			params.add("%"+cockpitRedLight.getTitle()+"%");
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getStatus())) {
			conditionSql += " and a.status = ?";
			params.add(cockpitRedLight.getStatus());
		}
		if(StringUtil.isNotBlank(cockpitRedLight.getCockpitGuid())) {
			conditionSql += " and a.cockpitGuid = ?";
			params.add(cockpitRedLight.getCockpitGuid());
		}
		if(StringUtil.isNotBlank(cockpitRedLight.get("ouGuid"))) {
			
			CockpitService cockpitService = new CockpitService();
			List<Cockpit>  cockpitList = cockpitService.getCockpitList(cockpitRedLight.get("ouGuid"),"");
			String cockpitGuids = "";
			for(Cockpit cockpit : cockpitList) {
				cockpitGuids +="'"+cockpit.getRowguid()+"',";
			}
			if(StringUtil.isNotBlank(cockpitGuids)) {
				cockpitGuids = cockpitGuids.substring(0, cockpitGuids.length()-1);
				// This is the same inline guid list as in getCondition, qualified with the a
				// alias.
				conditionSql += " and a.cockpitGuid in(" + cockpitGuids +")";
			}else {
				conditionSql += " and 1=0 ";
			}
			
		}
		return conditionSql;
	}
	public List<Record> getDepRedlightTop5() {
		// Counts red lights per liable unit of their norm. The where clause needs n.status = 1, so
		// despite the left join, red lights without a matching norm of status 1 drop out.
		String sql = "select n.liableou,count(w.rowguid) nums from cockpit_redlight w left join cockpit_norm n on w.normguid = n.rowguid where n.status = 1 group by n.liableou order by nums desc";
		// The paged call with 0 and 5 limits the result to the first five rows, the units with the
		// most red lights.
		return dao.findList(sql, 0,5, Record.class);
	}
}
