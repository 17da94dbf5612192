/*
 * Records and queries cockpit_norm_log rows. insert adds an entry, listAll and countAll page and
 * count entries under optional filters, and the other methods aggregate entries for statistics.
 * listAll and countAll share getConditionSql, which returns an and-clause fragment and fills the
 * caller's parameter list in placeholder order, looking up card guids by card name through
 * CockpitCardService. The statistics methods group counts per user, norm, liable organisation or
 * day, some of them for fixed operatetype codes, using MySQL date functions and backtick-quoted
 * columns.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormLog;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 指标操作日志表对应的service
 * 
 * 
 */
public class CockpitNormLogService {
	/**
	 * 通用DAO
	 */
	protected ICommonDao dao;
	public CockpitNormLogService()
	{
		dao = CommonDao.getInstance();
	}

	public CockpitNormLogService(String dataSourceName)
	{
		dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
	}

	public CockpitNormLogService(DataSourceConfig dataSource)
	{
		dao = CommonDao.getInstance(dataSource);
	}

	public CockpitNormLogService(ICommonDao dao) {
		this.dao = dao;
	}

	/**
	 * 插入日志<br/>
	 */
	public void insert(CockpitNormLog item) {
		dao.insert(item);
	}
	
	/**
	 * This field is declared after the constructors, but its initializer runs in each of them
	 * before the body. getConditionSql uses it to turn a card name into card guids.
	 */
	private CockpitCardService cockpitCardService = new CockpitCardService();
	
	/**
	 * 获取全部日志
	 * @param first 起始
	 * @param pageSize 分页大小
	 * @param dataBean 条件封装
	 * @return 分页数据
	 */
	public List<CockpitNormLog> listAll(int first,int pageSize,CockpitNormLog dataBean){
		List<Object> paramList = new ArrayList<Object>();
		// 1=1 lets every fragment clause start with "and". The fragment is built while the SQL
		// string is assembled, so paramList is filled before findList runs.
		String sql = "select * from cockpit_norm_log where 1=1 " + getConditionSql(dataBean, paramList) + " order by operatedate desc";
		
		// first and pageSize select one page, with the newest operatedate first.
		return dao.findList(sql, first, pageSize, CockpitNormLog.class, paramList.toArray());
	}
	
	/**
	 * 获取全部日志总条数
	 * @param dataBean 条件封装
	 * @return 总条数
	 */
	public int countAll(CockpitNormLog dataBean) {
		List<Object> paramList = new ArrayList<Object>();
		// Using the same fragment keeps this total consistent with the rows listAll pages through.
		String sql = "select count(1) from cockpit_norm_log where 1=1 " + getConditionSql(dataBean, paramList);
		
		return dao.queryInt(sql, paramList.toArray());
	}
	
	/**
	 * 获取拼接sql后的条件
	 * @param dataBean 条件封装
	 * @param paramList 参数
	 * @return 拼接后的sql
	 */
	public String getConditionSql(CockpitNormLog dataBean,List<Object> paramList) {
		// Each non-blank field adds one and-clause and one or more values to paramList in matching
		// order. The list passed in must therefore be empty or already match any earlier
		// placeholders.
		String sql = "";
		if (StringUtil.isNotBlank(dataBean.getPlateName())) {
			sql += " and platename like ?";
			paramList.add("%"+dataBean.getPlateName()+"%");
		}
		if (StringUtil.isNotBlank(dataBean.getNormName())) {
			sql += " and normname like ?";
			paramList.add("%"+dataBean.getNormName()+"%");
		}
		if (StringUtil.isNotBlank(dataBean.getStr("cardname"))) {
			List<String> guidList = cockpitCardService.getCardGuidListByCardName(dataBean.getStr("cardname"));
			// If no card matches the name, the filter becomes cardguid in (?) with an empty
			// string, so only rows whose cardguid is empty can match; the filter is not dropped.
			if (guidList == null || guidList.isEmpty()) {
				sql += " and cardguid in (?)";
				paramList.add("");
			}
			else {
				// 每个卡片guid一个占位符
				sql += " and cardguid in (" + String.join(",", Collections.nCopies(guidList.size(), "?")) + ")";
				paramList.addAll(guidList);
			}
		}
		if (StringUtil.isNotBlank(dataBean.getOperateType())) {
			sql += " and operatetype = ?";
			paramList.add(dataBean.getOperateType());
		}
		
		return sql;
	}
	
	/**
	 * 获取栏目统计总数<br/>
	 * 
	 * @return 统计数量
	 */
	public int getColumnCount(String startTime,String endTime) {
		// Both bounds are inclusive and are bound as the strings passed in; a blank bound leaves
		// that side open.
		String sql = "select count(1) from cockpit_norm_log where operatetype = '98'";
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		
		return dao.queryInt(sql, params.toArray());
	}
	
	/**
	 * 获取栏目统计各用户维度数据<br/>
	 * 
	 * @return 统计数据
	 */
	public List<Record> getColumnLog(String startTime,String endTime){
		// Grouping by a.Userguid gives one row per user: num is that user's log count and
		// displayname comes from frame_user. The inner join drops log rows with no matching
		// frame_user row.
		String sql = "select count(1) as num, b.displayname from cockpit_norm_log a inner join frame_user b on a.Userguid = b.USERGUID where operatetype = '98'";
		List<Object> params = new ArrayList<Object>();
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		sql += " group by a.Userguid";
		
		return dao.findList(sql, Record.class, params.toArray());
	}

	/**
	 * 获取台账操作记录数<br/>
	 * 
	 * @param plateGuid 台账guid
	 * @return 统计数量
	 */
	public int getPlateCount(String plateGuid,String startTime,String endTime) {
		String sql = "select count(1) from cockpit_norm_log where plateguid = ? and operatetype = '1'";
		List<Object> params = new ArrayList<Object>();
		// plateGuid is added before any time bound, matching the placeholder order.
		params.add(plateGuid);
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		
		return dao.queryInt(sql, params.toArray());
	}

	/**
	 * 获取台账操作记录<br/>
	 * 
	 * @param plateGuid 台账guid
	 * @return 结果列表
	 */
	public List<Record> getPlateLog(String plateGuid,String startTime,String endTime){
		// Per-user counts as in getColumnLog, limited to operatetype '1' rows of this plate.
		String sql = "select count(1) as num, b.displayname from cockpit_norm_log a inner join frame_user b on a.Userguid = b.USERGUID where operatetype = '1'";
		sql += " and a.plateguid = ?";
		List<Object> params = new ArrayList<Object>();
		params.add(plateGuid);
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		sql += " group by a.Userguid";
		
		return dao.findList(sql, Record.class, params.toArray());
	}

	/**
	 * 获取卡片描述操作记录数<br/>
	 * 
	 * @param cardGuid 卡片guid
	 * @return 统计数量
	 */
	public int getCardDescribeCount(String cardGuid,String startTime,String endTime) {
		String sql = "select count(1) from cockpit_norm_log where cardguid = ? and operatetype = '5'";
		List<Object> params = new ArrayList<Object>();
		// The card guid comes before the time bounds, as its placeholder does.
		params.add(cardGuid);
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		
		return dao.queryInt(sql, params.toArray());
	}

	/**
	 * 获取卡片描述操作记录<br/>
	 * 
	 * @param cardGuid 卡片guid
	 * @return 结果列表
	 */
	public List<Record> getCardDescribeLog(String cardGuid,String startTime,String endTime){
		String sql = "select count(1) as num, b.displayname from cockpit_norm_log a inner join frame_user b on a.Userguid = b.USERGUID where operatetype = '5'";
		// Per-user counts of operatetype '5' rows for this card, with the same inclusive time
		// bounds.
		sql += " and a.cardguid = ?";
		List<Object> params = new ArrayList<Object>();
		params.add(cardGuid);
		if (StringUtil.isNotBlank(startTime)) {
			sql += " and operatedate >= ?";
			params.add(startTime);
		}
		if (StringUtil.isNotBlank(endTime)) {
			sql += " and operatedate <= ?";
			params.add(endTime);
		}
		sql += " group by a.Userguid";
		
		return dao.findList(sql, Record.class, params.toArray());
	}

	/**
	 * 获取被订阅指标<br/>
	 * 
	 * @param size 查询条数
	 * @return 查询结果
	 */
	public List<Record> orderNormBySubscribe(int size){
		// Counts every log row of a norm, whatever its operatetype. The inner join keeps only
		// norms still present in cockpit_norm.
		String sql = "select cn.normname, count(1) as cnt from cockpit_norm_log cnl "
				+ "inner join cockpit_norm cn on cnl.`NormGuid` = cn.`RowGuid` "
				+ "group by normguid order by cnt desc";
		
		// Offset 0 with page size size keeps the size norms with the highest counts.
		return dao.findList(sql,0,size, Record.class, new Object[] {});
	}

	/**
	 * 获取被检索指标<br/>
	 * 
	 * @param size 查询条数
	 * @return 查询结果
	 */
	public List<Record> orderNormBySearch(int size){
		// Counts only the norm search rows (operatetype '1', written for each norm a search finds).
		String sql = "select cn.normname, count(1) as cnt from cockpit_norm_log cnl "
				+ "inner join cockpit_norm cn on cnl.`NormGuid` = cn.`RowGuid` "
				+ "where cnl.`OperateType` = ? group by normguid order by cnt desc";
		
		return dao.findList(sql, 0, size, Record.class, CockpitConstant.NORM_OPERATETYPE_SEARCH_VALUE);
	}

	/**
	 * 获取当天指标调用次数<br/>
	 * 
	 * @return 查询结果
	 */
	public int getNormApiDay(){
		// Compares formatted dates, so it counts rows of the current calendar day by the database
		// clock, across all operatetypes.
		String sql = "select count(1) as cnt from cockpit_norm_log cnl where date_format(`OperateDate` , '%Y-%m-%d') = date_format(now() , '%Y-%m-%d')";

		return dao.queryInt(sql, new Object[] {});
	}

	/**
	 * 获取近七天每日指标调用次数<br/>
	 * 
	 * @return 查询结果
	 */
	public List<Record> getNormApiWeek(){
		// The window starts exactly seven days before now. For a call at 10:00, the earliest date
		// only counts rows from 10:00 on, so up to eight dates can appear. Days with no rows are
		// absent rather than zero.
		String sql = "select count(1) as cnt, date_format(`OperateDate` , '%Y-%m-%d') as dt from cockpit_norm_log cnl "
				+ "where OperateDate >= date_add(now(), interval -7 day) "
				+ "group by dt order by dt";

		return dao.findList(sql, Record.class, new Object[] {});
	}

	/**
	 * 获取近七天某指标每日调用次数<br/>
	 * 
	 * @param normguid 指标guid
	 * @return 查询结果
	 */
	public List<Record> getNormApiWeek(String normguid){
		// Uses the same rolling seven-day window, restricted to one norm's log rows.
		String sql = "select count(1) as cnt, date_format(`OperateDate` , '%Y-%m-%d') as dt from cockpit_norm_log cnl "
				+ "where OperateDate >= date_add(now(), interval -7 day) and cnl.`NormGuid` = ? "
				+ "group by dt order by dt";

		return dao.findList(sql, Record.class, normguid);
	}

	/**
	 * 获取指标日志数排名前五的责任部门<br/>
	 * 
	 * @return 查询结果
	 */
	public List<Record> getOuHeatTop5(){
		// Groups log rows by the liable organisation of their norm; page 0 with size 5 keeps the
		// five highest counts.
		String sql = "select cn.liableou, count(1) as cnt from cockpit_norm_log cnl "
				+ "inner join cockpit_norm cn on cnl.`NormGuid` = cn.`RowGuid` "
				+ "group by cn.liableou order by cnt desc";

		return dao.findList(sql, 0, 5, Record.class, new Object[] {});
	}

	/**
	 * 获取近三十天每日指标调用次数<br/>
	 * 
	 * @return 查询结果
	 */
	public List<Record> getNormApiMonth(){
		// This is a rolling thirty-day window, so up to thirty-one dates can appear, and days
		// without rows are absent.
		String sql = "select count(1) as cnt, date_format(`OperateDate` , '%Y-%m-%d') as dt from cockpit_norm_log cnl "
				+ "where OperateDate >= date_add(now(), interval -30 day) "
				+ "group by dt order by dt";

		return dao.findList(sql, Record.class, new Object[] {});
	}
}
