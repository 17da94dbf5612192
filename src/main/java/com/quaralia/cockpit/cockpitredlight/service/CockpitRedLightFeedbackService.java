/*
 * Reads and writes rows of the cockpit_redlight_feedback table through one ICommonDao, which the
 * chosen constructor sets once and every method shares. Lookups by red-light guid split rows by
 * feedbacktype: the final-feedback lookup fetches type 1 and the process list fetches type 0. The
 * paged list and its count build the same optional filter, so a page and its total agree. SQL is
 * built by appending clauses to "where 1=1" while values are collected in a list whose order must
 * match the placeholders.
 */
package com.quaralia.cockpit.cockpitredlight.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾驶舱红灯反馈服务类
 *
 */
public class CockpitRedLightFeedbackService
{
    /**
     * 通用的ICommonDao对象
     */
    protected ICommonDao dao;
    
    /**
     * 构造方法
     */
    public CockpitRedLightFeedbackService() {
		dao = CommonDao.getInstance();
	}
	/**
     * 构造方法
     * 
     * @param dataSourceName
     *            数据库连接池名称
     */
    public CockpitRedLightFeedbackService(String dataSourceName) {
		// The name is first resolved to a DataSourceConfig, so the DAO works on that pool instead
		// of the default one the no-arg constructor uses.
		dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
	}
    
    /**
     * 构造方法
     * 
     * @param dataSource
     *            数据源配置
     */
    public CockpitRedLightFeedbackService(DataSourceConfig dataSource) {
		dao = CommonDao.getInstance(dataSource);
	}

    /**
     * 构造方法
     */
    public CockpitRedLightFeedbackService(ICommonDao dao) {
        this.dao = dao;
    }

    public void insert(CockpitRedLightFeedback cockpitRedLightFeedback) {
        dao.insert(cockpitRedLightFeedback);
    }
    public void update(CockpitRedLightFeedback cockpitRedLightFeedback) {
        dao.update(cockpitRedLightFeedback);
    }
    public void delete(CockpitRedLightFeedback cockpitRedLightFeedback) {
        dao.delete(cockpitRedLightFeedback);
    }
  
	public CockpitRedLightFeedback getCockpitRedLightFeedbackByRowguid(String rowguid) {
		return dao.find(CockpitRedLightFeedback.class, rowguid);
	}
	
	/**
	 * 根据红灯guid查询最终反馈
	 * @return
	 */
	public CockpitRedLightFeedback getFinishCockpitRedLightFeedbackByRedlightGuid(String redlightGuid) {
	    // Only rows with feedbacktype 1 for this red light match, and the query has no order by.
	    String sql = "select * from cockpit_redlight_feedback where feedbacktype = 1 and redlightGuid = ?";
		return dao.find(sql, CockpitRedLightFeedback.class,redlightGuid);
	}
	
	/**
	 * 根据红灯guid查询过程反馈列表
	 * @return
	 */
	public List<CockpitRedLightFeedback> getFeedbackCockpitRedLightFeedbackListByRedlightGuid(String redlightGuid) {
	    String sql = "select * from cockpit_redlight_feedback where feedbacktype = 0 and redlightGuid = ?";
		return dao.findList(sql, CockpitRedLightFeedback.class,redlightGuid);
	}

	/**
	 * 获取过程或者最终反馈列表
	 * @return
	 */
	public List<CockpitRedLightFeedback> getCockpitRedLightFeedbackList(CockpitRedLightFeedback dataBean,
			int pageNum,int pageSize) {
			String sql = "select * from cockpit_redlight_feedback where 1=1";
		
		List<Object> params = new ArrayList<Object>();
		// A blank redlightGuid adds no filter, so the page spans feedback of every red light,
		// oldest feedbacktime first.
		if (StringUtil.isNotBlank(dataBean.getRedlightGuid())){
			sql += " and redlightguid = ? ";
			params.add(dataBean.getRedlightGuid());
		}
		sql += " order by feedbacktime asc";
		return dao.findList(sql, pageNum, pageSize, CockpitRedLightFeedback.class, params.toArray());
	}
	
	/**
	 * 获取过程或者最终反馈列表个数
	 * @return
	 */
	public int getCockpitRedLightFeedbackListCount(CockpitRedLightFeedback dataBean) {
	    // This must keep the same where clause as getCockpitRedLightFeedbackList so that the total
	    // matches the pages it counts.
	    String sql = "select count(1) from cockpit_redlight_feedback where 1=1";
	
				List<Object> params = new ArrayList<Object>();
				if (StringUtil.isNotBlank(dataBean.getRedlightGuid())){
					sql += " and redlightguid = ? ";
					params.add(dataBean.getRedlightGuid());
				}
		return dao.queryInt(sql, params.toArray());
	}
	/**
	 * 获取过程或者最终次数
	 * @param redlightGuid
	 * @param feedbackType
	 * @return
	 */
	public int getCockpitRedLightFeedbackCount(String redlightGuid,String feedbackType) {
		String sql = "select count(*) from cockpit_redlight_feedback where redlightGuid = ? and feedbacktype = ?";
		// feedbackType is bound as a string, e.g. "0" counts process feedback and "1" counts final
		// feedback for one red light.
		return dao.queryInt(sql, redlightGuid,feedbackType);
	}

	/**
     * 根据反馈类型获取反馈信息列表
     */
	public List<CockpitRedLightFeedback> getFeedBackInfoByFeedbackUserType(int first,int pageSize,
			String userguid, String feedbackUserType, String redlightguid, String isread,String feedbacktype) {
		List<Object> params = new ArrayList<Object>();
		// Each non-blank argument adds one clause and pushes its value to params in the same order
		// as its "?", so the bindings line up; e.g. redlightguid "r1" with feedbacktype "0" gives
		// params [r1, 0].
		String sql = "select * from cockpit_redlight_feedback where 1=1";
		if (StringUtil.isNotBlank(redlightguid)) {
			sql += " and  redlightguid = ?";
			params.add(redlightguid);
		}
		if (StringUtil.isNotBlank(feedbacktype)) {
			sql += " and feedbacktype = ?";
			params.add(feedbacktype);
		}
		if (StringUtil.isNotBlank(isread)) {
			// isread "1" keeps read rows. Any other non-blank value keeps rows whose isread is
			// anything but '1', including empty or null, so rows never marked count as unread. A
			// blank isread applies no read filter.
			if ("1".equals(isread)) {
				sql += " and isread = '1' ";
			}
			else {
				sql += " and (isread != '1' or isread='' or isread is null) ";
			}
		}
		if (StringUtil.isNotBlank(userguid)) {
			sql += " and  feedbackUserGuid = ?";
			params.add(userguid);
		}
		if (StringUtil.isNotBlank(feedbackUserType)) {
			sql += " and feedbackUserType = ?";
			params.add(feedbackUserType);
		}
		// Newest feedback comes first, and first and pageSize go straight to the DAO's paged
		// findList.
		sql += " order by feedbacktime desc";
		return dao.findList(sql, first, pageSize, CockpitRedLightFeedback.class, params.toArray());
	}
	
}
