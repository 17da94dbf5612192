/*
 * Reads and writes rows of cockpit_warning_result through the ICommonDao in the dao field, which
 * every method shares and close releases. Most list methods have a count partner that builds the
 * same WHERE clause, so a page and its total agree. The builders append fragments with ?
 * placeholders and push the matching values into a paramList in the same order, and the result is
 * passed to the dao as an array. Some queries join cockpit_norm and cockpit_warningrule to filter
 * by norm or rule name. The ishistory flag splits current results ('0') from those that
 * updateCockpitWarningResult marks historical for a whole compute run, and updateStatus sets
 * ishandled on a single row.
 */
package com.quaralia.cockpit.cockpitwarningrule.service;

import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 报警结果管理接口
 *
 */
public class CockpitWarningResultService {
    /**
     * Used by every method; set by either constructor and released by close.
     */
    protected ICommonDao dao;

    public CockpitWarningResultService() {
        // Takes the shared CommonDao instance.
        dao = CommonDao.getInstance();
    }

    public CockpitWarningResultService(ICommonDao dao) {
        // Lets a caller choose which dao the service works on.
        this.dao = dao;
    }

    /**
     * 关闭接口
     *
     */
    public void close() {
        // The check lets close run when the dao-taking constructor was given null.
        if (dao != null) {
            dao.close();
        }
    }

    /**
     * 增加一条报警结果信息表
     *
     * @param item
     *            添加对象
     */
    public void insert(CockpitWarningResult item) {
        dao.insert(item);
    }

    /**
     * 更新一条报警结果信息表
     *
     * @param item
     *            更新的对象
     */
    public void update(CockpitWarningResult item) {
        dao.update(item);
    }

    /**
     * 批量更新
     *
     * @param items
     *            更新的对象集合
     */
    public void updateBatch(List<CockpitWarningResult> items) {
        // Passes true only with the last element, so for three items the flag runs false, false,
        // true; an empty list makes no dao call at all.
        for (int i = 0; i < items.size(); i++) {
            dao.updateBatch(items.get(i), i == (items.size() - 1));
        }
    }

    /**
     * 分页查询，返回分页对象列表
     *
     * @param first
     *            起始条数
     * @param pageSize
     *            每页条数
     * @param dataBean
     *            检索对象
     * @return 分页对象列表
     */
    public List<CockpitWarningResult> listAll(int first, int pageSize, CockpitWarningResult dataBean) {
        List<Object> paramList = new ArrayList<>();
        // The 1=1 lets every appended condition start with " and ". The condition string also ends
        // with the order by, so it has to come last.
        String sql = "select * from cockpit_warning_result where 1=1 " + getConditionSql(paramList, dataBean);
        // paramList is filled by getConditionSql during the line above, so its order matches the
        // placeholders.
        return dao.findList(sql, first, pageSize, CockpitWarningResult.class, paramList.toArray());
    }
    
    /**
     * 获取单个CockpitWarningResult
     *
     * @param rowguid
     *            rowguid
     */
    public CockpitWarningResult getCockpitWarningResult(String rowguid) {
        String sql = "select * from cockpit_warning_result where rowguid = ?";
        // Returns whatever dao.find gives when no row has this rowguid.
        return dao.find(sql, CockpitWarningResult.class,rowguid);
    }

    /**
     * 将报警结果设置为历史
     *
     * @param computeguid
     *            计算结果历史guid
     */
    public void updateCockpitWarningResult(String computeguid) {
        // Marks every result of one compute run historical in one statement; queries that use
        // getConditionSql without an isHistory value then leave these rows out, because they
        // default to '0'.
        String sql = "update cockpit_warning_result set ishistory = '1' where computeguid = ?";
        dao.execute(sql, computeguid);
    }

    /**
     * 返回满足检索条件的条数
     *
     * @param dataBean
     *            检索对象
     */
    public int countAll(CockpitWarningResult dataBean) {
        List<Object> paramList = new ArrayList<>();
        // Uses the same condition builder as listAll, so the total matches the pages listAll
        // returns.
        String sql = "select count(*) from cockpit_warning_result where 1=1 " + getConditionSql(paramList, dataBean);
        return dao.queryInt(sql, paramList.toArray());

    }
    
    /**
     * 分页查询，返回分页对象列表
     *
     * @param first
     *            起始条数
     * @param pageSize
     *            每页条数
     * @param dataBean
     *            检索对象
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return 分页对象列表
     */
    public List<CockpitWarningResult> getCockpitWarningResultList(int first, int pageSize, CockpitWarningResult dataBean,
    		String startTime,String endTime) {
        List<Object> paramList = new ArrayList<>();
        // The inner joins keep only results whose norm and rule rows both exist, which makes
        // normname and rulename available to the filters in getConditionSql.
        String sql = "select *  from cockpit_warning_result a join cockpit_norm b on a.normguid=b.rowguid JOIN cockpit_warningrule c ON a.WarningruleGuid = c.rowguid where 1=1 ";
        if(StringUtil.isNotBlank(startTime)){
        	// startTime is bound as given, so it is compared with warningtime exactly as the
        	// caller wrote it.
        	sql += " and warningtime >= ?";
        	paramList.add(startTime);
        }
        if(StringUtil.isNotBlank(endTime)){
        	sql += " and warningtime <= ?";
        	// Keeps the first ten characters, the date part, and adds 23:59:59. So an end of
        	// "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd 23:59:59", and the whole end day is included.
        	// endTime needs at least ten characters, or substring throws
        	// StringIndexOutOfBoundsException.
        	paramList.add(endTime.substring(0, 10)+" 23:59:59");
        }
        // Appended after the time filters because the condition string ends with the order by, and
        // its values follow the time values in paramList.
        sql += getConditionSql(paramList, dataBean);
        return dao.findList(sql, first, pageSize, CockpitWarningResult.class, paramList.toArray());
    }

    /**
     * 返回报警结果
     *
     * @param dataBean
     *            检索对象
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     */
    public int countCockpitWarningResult(CockpitWarningResult dataBean, String startTime, String endTime) {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_warning_result a join cockpit_norm b on a.normguid=b.rowguid JOIN cockpit_warningrule c ON a.WarningruleGuid = c.rowguid where 1=1 ";
        // The same time range as getCockpitWarningResultList, so the total matches its pages.
        if(StringUtil.isNotBlank(startTime)){
        	sql += " and warningtime >= ?";
        	paramList.add(startTime);
        }
        if(StringUtil.isNotBlank(endTime)){
        	sql += " and warningtime <= ?";
        	paramList.add(endTime.substring(0, 10)+" 23:59:59");
        }
        sql += getConditionSql(paramList, dataBean);
        // Counts rows of the same three-table join that getCockpitWarningResultList pages through.
        return dao.queryInt(sql, paramList.toArray());

    }
    /**
     * 返回分页查询所需的SQL条件
     *
     * @param paramList
     *            查询参数
     * @param dataBean
     *            检索对象
     */
    private String getConditionSql(List<Object> paramList, CockpitWarningResult dataBean) {
        // With a null dataBean only the order by is returned, so no ishistory filter applies at
        // all. With a non-null bean, rows are limited to current results unless isHistory is
        // given.
        String sql = "";
        if (dataBean != null) {
            //用户，多个以分号分隔
        	String userguids = dataBean.getUserGuid();
        	if(StringUtil.isNotBlank(userguids)) {
        		// The -1 limit keeps trailing empty values, so "u1;u2;" yields three entries, the
        		// last one empty, and three placeholders.
        		String[] userguidArray = userguids.split(";", -1);
        		// nCopies makes one ? per value, so for three ids the fragment reads "userguid in
        		// (?,?,?)" and every id stays a bound parameter.
        		sql += " and userguid in (" + String.join(",", Collections.nCopies(userguidArray.length, "?")) + ")";
        		paramList.addAll(Arrays.asList(userguidArray));
        	}
        	//指标名称
        	if (StringUtil.isNotBlank(dataBean.getStr("normname"))) {
                sql += " and normname like ?";
                paramList.add("%" + dataBean.getStr("normname") + "%");
            }
        	//规则名称
        	if (StringUtil.isNotBlank(dataBean.getStr("rulename"))) {
                sql += " and rulename like ?";
                paramList.add("%" + dataBean.getStr("rulename") + "%");
            }
            if (StringUtil.isNotBlank(dataBean.getIsHistory())) {
                sql += " and ishistory = ?";
                paramList.add(dataBean.getIsHistory());
            }else{
            	// A blank isHistory falls back to current results only.
            	sql += " and IsHistory='0'";
            }
            if (StringUtil.isNotBlank(dataBean.getIsSend())) {
                sql += " and issend = ?";
                paramList.add(dataBean.getIsSend());
            }
        }
        // Always appended, so every caller must place this string at the very end of its SQL.
        sql += " order by WarningTime desc ";
        return sql;
    }

    /**
     * Pages historical results, newest first, optionally narrowed to one user and one compute run;
     * countAllHistory gives the matching total.
     */
    public List<CockpitWarningResult> listAllHistory(int first, int pageSize, String userguid, String computeguid) {
    	List<Object> paramList = new ArrayList<>();
        String sql = "select * from cockpit_warning_result where 1=1 " + getConditionSql(paramList, userguid, computeguid);
        return dao.findList(sql, first, pageSize, CockpitWarningResult.class, paramList.toArray());
    }

	/**
	 * String-keyed overload: blank arguments add no filter, and rows are always limited to
	 * IsHistory='1'.
	 */
	private String getConditionSql(List<Object> paramList, String userguid, String computeguid) {
		String sql = "";
		if (StringUtil.isNotBlank(userguid)) {
        	sql += " and userguid = ?";
        	paramList.add(userguid);
        }
        if (StringUtil.isNotBlank(computeguid)) {
        	sql += " and computeguid = ?";
        	paramList.add(computeguid);
        }
        sql += " and IsHistory='1' order by WarningTime desc ";
		return sql;
	}

	/**
	 * Builds the same conditions as listAllHistory, so the count fits its pages.
	 */
	public int countAllHistory(String userguid, String computeguid) {
		List<Object> paramList = new ArrayList<>();
        String sql = "select count(*) from cockpit_warning_result where 1=1 " + getConditionSql(paramList, userguid, computeguid);
        return dao.queryInt(sql, paramList.toArray());
	}
   
    /**
     * 根据warningruleGuid获取报警规则名称
     *
     * @param warningruleGuid
     *            warningruleGuid
     */
    public Object getRuleNameByWarningruleGuid(String warningruleGuid) {
    	String sql = "select RuleName from cockpit_warningrule where rowguid=?";
        // Returns the String from queryString, typed as Object.
        return dao.queryString(sql, warningruleGuid);
    }
    
    /**
     * 根据用户Guid、计算历史标识获取预警结果信息
     *
     * @param userGuid
     *            用户标识
     * @param isHistory
     *            是否历史
     */
    public List<CockpitWarningResult> getCockpitWarningResultList(String userGuid, String isHistory) {
    	// Returns null, not an empty list, when either argument is blank, so callers must check
    	// for null.
    	if(StringUtil.isBlank(userGuid) || StringUtil.isBlank(isHistory)){
    		return null;
    	}else {
    		String sql = "select * from cockpit_warning_result where userguid=? and ishistory=?";
    		return dao.findList(sql, CockpitWarningResult.class, userGuid, isHistory);
    	}
    }

	public int getWarningCount(String userGuid, String cardGuid) {
		// Counts the user's current results whose norm belongs to the given card, using
		// cockpit_card_norm to find the card's norms.
		String sql = "select count(*) from cockpit_warning_result cwr where UserGuid =? and NormGuid in (select normguid from cockpit_card_norm where cardguid=? ) and ishistory='0' ";
		return dao.queryInt(sql, userGuid, cardGuid);
	}
	
	public int getWarningCount(String userGuid) {
		// Counts all of the user's current results, whatever the card.
		String sql = "select count(*) from cockpit_warning_result cwr where UserGuid =?  and ishistory='0' ";
		return dao.queryInt(sql, userGuid);
	}

	public int getWarningCountByComputeGuid(String userGuid, String computeGuid) {
		// Has no ishistory filter, so current and historical rows of the run are both counted.
		String sql = "select count(*) from cockpit_warning_result cwr where UserGuid =? and computeGuid=?";
		return dao.queryInt(sql, userGuid, computeGuid);
    }

	public List<CockpitWarningResult> getWarningListByComputeGuid(int pageIndex, int pageSize, String userGuid, String computeGuid) {
		String sql = "select * from cockpit_warning_result cwr where UserGuid =? and computeGuid=? order by WarningTime desc ";
		// pageIndex is zero-based: pageIndex 2 with pageSize 10 gives offset 20.
		return dao.findList(sql, pageIndex * pageSize, pageSize, CockpitWarningResult.class, userGuid, computeGuid);
	}
	
	public List<CockpitWarningResult> getLatest5List() {
		String sql = "select * from cockpit_warning_result order by warningtime desc";
		// The five newest results across all users, with no history filter.
		return dao.findList(sql, 0, 5, CockpitWarningResult.class);
	}
	
	/**
     * 获取用户预警结果信息
     * @param first
     * @param pageSize
     * @param normName
     * @param isAdmin
     * @param userguid 登录用户
     */
	 public List<Record> getNewWraningResult(int first, int pageSize, String normName, boolean isAdmin, String userguid) {
    	List<String> paramList  = new ArrayList<>();
		// The inner select joins and filters results. The outer select groups them by computeguid
		// and userguid, giving one row per run and user, with the latest WarningTime as maxTime.
		String sql = "select normguid,normName,warningruleGuid,ruleName,userguid,liableou,MAX(WarningTime) maxTime, ishandled, computeguid from (" +
				"select a.RowGuid RowGuid,a.NormGuid NormGuid,a.WarningruleGuid WarningruleGuid,a.Reason Reason,a.WarningTime WarningTime,b.NormName NormName,a.userguid userguid,b.liableou liableou,c.RuleName, a.ishandled ishandled, a.computeguid computeguid "
				+ "from cockpit_warning_result a join cockpit_norm b on a.normguid=b.rowguid JOIN cockpit_warningrule c ON a.WarningruleGuid = c.rowguid where 1=1 ";
		// An empty or blank normName adds no name filter.
		if(StringUtil.isNotBlank(normName)) {
			sql += " and b.NormName Like ?";
			paramList.add("%" + normName + "%");
		}
		
		//非管理员只显示自己的预警结果
		if(!isAdmin && StringUtil.isNotBlank(userguid)) {
			sql += " and a.userguid = ? ";
			paramList.add(userguid);
		}
		
		// Closes the subquery as d. Sorting by maxTime puts the run with the most recent warning
		// first.
		sql += " ) d GROUP BY computeguid,userguid order by maxTime desc";
		
        // Rows come back as Record objects keyed by the select aliases, for example maxTime.
        return dao.findList(sql, first, pageSize, Record.class, paramList.toArray());
    }
    
    /**
     * 获取用户预警结果信息数量
     * @param normName
     * @param isAdmin
     * @param userguid 登录用户
     */
	 public int getNewWraningResultCount(String normName, boolean isAdmin, String userguid) {
		 // Delegates to the four-argument form with showHandled set to true.
		 return this.getNewWraningResultCount(normName, isAdmin, userguid, true);
	 }
	 
	 public int getNewWraningResultCount(String normName, boolean isAdmin, String userguid, boolean showHandled) {
		List<String> paramList  = new ArrayList<>();
		// Wraps the same grouped query as getNewWraningResult in count(1), so the result is the
		// number of run and user groups, which matches that method's pages.
		String sql = "select count(1) from (select normguid,normName,warningruleGuid,ruleName,userguid,liableou,MAX(WarningTime) maxTime, ishandled, computeguid from (" +
				"select a.RowGuid RowGuid,a.NormGuid NormGuid,a.WarningruleGuid WarningruleGuid,a.Reason Reason,a.WarningTime WarningTime,b.NormName NormName,a.userguid userguid,b.liableou liableou,c.RuleName, a.ishandled ishandled, a.computeguid computeguid "
				+ "from cockpit_warning_result a join cockpit_norm b on a.normguid=b.rowguid JOIN cockpit_warningrule c ON a.WarningruleGuid = c.rowguid where 1=1 ";
		if(StringUtil.isNotBlank(normName)) {
			sql += " and b.NormName Like ?";
			paramList.add("%" + normName + "%");
		}
		
		//非管理员只显示自己的预警结果
		if(!isAdmin && StringUtil.isNotBlank(userguid)) {
			sql += " and a.userguid = ? ";
			paramList.add(userguid);
		}
		
		// The grouped query is closed as d and the outer count wraps it as info.
		sql += " ) d GROUP BY computeguid,userguid ) info";
		
        return 	StringUtil.isNotBlank(dao.queryInt(sql, paramList.toArray())) ? dao.queryInt(sql, paramList.toArray()) : 0;
	}
	 
	 /**
		 * 获取单个新的CockpitWarningResult
		 *
		 * @param normguid 指标guid
		 * @param warningruleGuid 预警规则guid
		 */
		public CockpitWarningResult getNewCockpitWarningResult(String normguid, String warningruleGuid) {
			// The newest first, so fetching one row gives the latest result for this norm and rule
			// pair.
			String sql = "select * from cockpit_warning_result where normguid = ? and warningruleGuid = ? order by WarningTime desc";
			List<CockpitWarningResult> list = dao.findList(sql, 0, 1, CockpitWarningResult.class, normguid, warningruleGuid);
			// Returns null when the dao gives null or an empty list.
			return list == null || list.isEmpty() ? null : list.get(0);
		}
    
   /**
    * 分页查询，返回分页对象列表
    *
    * @param first
    *            起始条数
    * @param pageSize
    *            每页条数
    * @param  normguid 指标guid
	* @param  warningruleguid 预警规则guid		
    * @return 分页对象列表
    */
   public List<CockpitWarningResult> listHistoryListNew(int first, int pageSize , String normguid,
		String warningruleguid, String userguid) {
	   // An empty computeguid adds no compute filter, because blank arguments are skipped.
	   return listHistoryListNew(first, pageSize, normguid, warningruleguid, userguid, "");
   }
        /**
         * 分页查询，返回分页对象列表，pageSize为0时不分页
         *
         * @param first
         *            起始条数
         * @param pageSize
         *            每页条数
         * @param  normguid 指标guid
 	* @param  warningruleguid 预警规则guid		
         * @return 分页对象列表
        */
    public List<CockpitWarningResult> listHistoryListNew(int first, int pageSize , String normguid,
 			String warningruleguid, String userguid, String computeguid) {
         // Each non-blank argument adds one equality filter; when all are blank, every row in the
         // table is returned.
         List<Object> paramList = new ArrayList<>();
         String sql = "select * from cockpit_warning_result where 1=1 ";
         if (StringUtil.isNotBlank(normguid)) {
             sql += " and normguid = ?";
             paramList.add(normguid);
         }
         if (StringUtil.isNotBlank(warningruleguid)) {
             sql += " and warningruleguid = ?";
             paramList.add(warningruleguid);
         }
         if (StringUtil.isNotBlank(userguid)) {
              sql += " and userguid = ?";
              paramList.add(userguid);
         }
         if (StringUtil.isNotBlank(computeguid)) {
             sql += " and computeguid = ?";
             paramList.add(computeguid);
         }
         
         sql += " order by WarningTime desc ";
         // A pageSize of 0 fetches all matching rows, and first is then ignored.
         if (pageSize == 0)
         {
             return dao.findList(sql, CockpitWarningResult.class, paramList.toArray());
         }
         return dao.findList(sql, first, pageSize, CockpitWarningResult.class, paramList.toArray());
     }
  
    /**
     * 返回计算结果历史下的报警结果条数
     *
     * @param  computeguid 计算结果历史guid
     */
    public int listHistoryCount(String computeguid)
    {
        List<Object> paramList = new ArrayList<>();
        String sql = "select count(1) from cockpit_warning_result where 1=1 ";
        // A blank computeguid counts the whole table.
        if (StringUtil.isNotBlank(computeguid))
        {
            sql += " and computeguid = ?";
            paramList.add(computeguid);
        }
        return dao.queryInt(sql, paramList.toArray());
    }
    
    /**
     * 获取预警结果统计 各科室预警前5
     * @return
     */
    public List<Record> getWarningCountTop5() {
    	// The n.status = 1 test in WHERE drops results without a matching norm row. Results are
    	// counted per liableou, and the five largest counts are kept.
    	String sql = "select n.liableou,count(w.rowguid) warningcount from cockpit_warning_result w left join cockpit_norm n on w.normguid = n.rowguid where n.status = 1 group by n.liableou order by warningcount desc";
    	return dao.findList(sql, 0, 5, Record.class);
	}

 	/**
 	 * 更改状态
 	 * @param rowguid 数据行
 	 */
	public void updateStatus(String rowguid) {
		// Marks one result handled; getNewWraningResult reads ishandled back.
		String sql = "update cockpit_warning_result set ishandled = '1' where rowguid = ?";
        dao.execute(sql, rowguid);
	}
	
}
