/*
 * Maps one row of cockpit_norm_history_version, whose id column is rowguid, onto BaseEntity's
 * keyed map with one getter and setter per column. Besides the norm settings themselves (data and
 * dimension tables and fields, filters and generated SQL, schedule parts, API settings, counters,
 * access control), each row carries normguid, historyVersion and operateType. Each accessor pair
 * shares one key string, and key case varies from column to column. Getters read in four styles: a
 * String cast, getStr, getInt and getDate.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * 指标历史版本实体对象
 *
 */
@Entity(table = "cockpit_norm_history_version", id = "rowguid")
public class CockpitNormHistoryVersion extends BaseEntity implements Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 指标所在主题或分析
	 */
	@EntityLength(length = 100)
	public String getNormdomain() {
		// @EntityLength records 100 for normdomain and normname, twice the 50 declared on most
		// guid and name columns.
		return (String) super.get("normdomain");
	}

	public void setNormdomain(String normdomain) {
		super.set("normdomain", normdomain);
	}

	/**
	 * 指标名称
	 */
	@EntityLength(length = 100)
	public String getNormname() {
		return (String) super.get("normname");
	}

	public void setNormname(String normname) {
		super.set("normname", normname);
	}

	/**
	 * 指标类型
	 */
	@EntityLength(length = 50)
	public String getNormtype() {
		return (String) super.get("normtype");
	}

	public void setNormtype(String normtype) {
		super.set("normtype", normtype);
	}

	/**
	 * 上次更新时间
	 */
	public Date getLastupdatetime() {
		// Read with getDate instead of a cast; lastupdatedate further down is a separate key with
		// its own accessors.
		return getDate("lastupdatetime");
	}

	public void setLastupdatetime(Date lastupdatetime) {
		super.set("lastupdatetime", lastupdatetime);
	}

	/**
	 * 状态
	 */
	@EntityLength(length = 10)
	public String getStatus() {
		// Declared with length 10, as timewindow is.
		return (String) super.get("status");
	}

	public void setStatus(String status) {
		super.set("status", status);
	}

	/**
	 * 详细描述
	 */
	public String getRemark() {
		return (String) super.get("remark");
	}

	public void setRemark(String remark) {
		super.set("remark", remark);
	}

	/**
	 * 数据库主表ID
	 */
	@EntityLength(length = 50)
	public String getDatatableguid() {
		// Holds the guid of the main data table; its readable names are kept under the separate
		// keys DataTableNameCN and DataTableNameEN.
		return (String) super.get("datatableguid");
	}

	public void setDatatableguid(String datatableguid) {
		super.set("datatableguid", datatableguid);
	}

	/**
	 * 数据库指标字段ID
	 */
	public String getDatafieldguid() {
		// No @EntityLength here, unlike datatableguid and the other guid columns declared at 50.
		return (String) super.get("datafieldguid");
	}

	public void setDatafieldguid(String datafieldguid) {
		super.set("datafieldguid", datafieldguid);
	}

	/**
	 * 指标字段中文名称
	 */
	public String getDatafieldnamecn() {
		return (String) super.get("datafieldnamecn");
	}

	public void setDatafieldnamecn(String datafieldnamecn) {
		super.set("datafieldnamecn", datafieldnamecn);
	}

	/**
	 * 指标字段英文名称
	 */
	public String getDatafieldnameen() {
		return (String) super.get("datafieldnameen");
	}

	public void setDatafieldnameen(String datafieldnameen) {
		super.set("datafieldnameen", datafieldnameen);
	}

	/**
	 * 归档类型（归档规则）
	 */
	@EntityLength(length = 50)
	public String getGroupbytype() {
		// groupbytype and timefieldguid each declare length 50; the time field's readable names
		// are kept under TimeFieldNameCN and TimeFieldNameEN.
		return (String) super.get("groupbytype");
	}

	public void setGroupbytype(String groupbytype) {
		super.set("groupbytype", groupbytype);
	}

	/**
	 * 归档时间字段
	 */
	@EntityLength(length = 50)
	public String getTimefieldguid() {
		return (String) super.get("timefieldguid");
	}

	public void setTimefieldguid(String timefieldguid) {
		super.set("timefieldguid", timefieldguid);
	}

	/**
	 * 维度表ID
	 */
	@EntityLength(length = 50)
	public String getDimtableguid() {
		return (String) super.get("dimtableguid");
	}

	public void setDimtableguid(String dimtableguid) {
		super.set("dimtableguid", dimtableguid);
	}

	/**
	 * 维度字段主键
	 */
	@EntityLength(length = 50)
	public String getDimfieldguid() {
		return (String) super.get("dimfieldguid");
	}

	public void setDimfieldguid(String dimfieldguid) {
		super.set("dimfieldguid", dimfieldguid);
	}

	/**
	 * 维度字段中文名称
	 */
	@EntityLength(length = 50)
	public String getDimfieldnamecn() {
		return (String) super.get("dimfieldnamecn");
	}

	public void setDimfieldnamecn(String dimfieldnamecn) {
		super.set("dimfieldnamecn", dimfieldnamecn);
	}

	/**
	 * 维度字段英文名称
	 */
	@EntityLength(length = 50)
	public String getDimfieldnameen() {
		return (String) super.get("dimfieldnameen");
	}

	public void setDimfieldnameen(String dimfieldnameen) {
		super.set("dimfieldnameen", dimfieldnameen);
	}

	/**
	 * 维度表ID2
	 */
	@EntityLength(length = 50)
	public String getDimtableguid2() {
		// Second dimension table; its display names use the capitalised keys DimTableNameCN2 and
		// DimTableNameEN2, while the guid keys stay lower case.
		return (String) super.get("dimtableguid2");
	}

	public void setDimtableguid2(String dimtableguid2) {
		super.set("dimtableguid2", dimtableguid2);
	}

	/**
	 * 维度表中文名称2
	 */
	public String getDimTableNameCN2() {
		return (String) super.get("DimTableNameCN2");
	}

	public void setDimTableNameCN2(String DimTableNameCN2) {
		super.set("DimTableNameCN2", DimTableNameCN2);
	}

	/**
	 * 维度表英文名称2
	 */
	public String getDimTableNameEN2() {
		return (String) super.get("DimTableNameEN2");
	}

	public void setDimTableNameEN2(String DimTableNameEN2) {
		super.set("DimTableNameEN2", DimTableNameEN2);
	}

	/**
	 * 维度字段主键2
	 */
	@EntityLength(length = 50)
	public String getDimfieldguid2() {
		return (String) super.get("dimfieldguid2");
	}

	public void setDimfieldguid2(String dimfieldguid2) {
		super.set("dimfieldguid2", dimfieldguid2);
	}

	/**
	 * 维度字段中文名称2
	 */
	@EntityLength(length = 50)
	public String getDimfieldnamecn2() {
		return (String) super.get("dimfieldnamecn2");
	}

	public void setDimfieldnamecn2(String dimfieldnamecn2) {
		super.set("dimfieldnamecn2", dimfieldnamecn2);
	}

	/**
	 * 维度字段英文名称2
	 */
	@EntityLength(length = 50)
	public String getDimfieldnameen2() {
		return (String) super.get("dimfieldnameen2");
	}

	public void setDimfieldnameen2(String dimfieldnameen2) {
		super.set("dimfieldnameen2", dimfieldnameen2);
	}

	/**
	 * 关联表信息
	 */
	public String getRelatelist() {
		// Returned as the stored String with no parsing here; any structure inside it is read by
		// callers.
		return (String) super.get("relatelist");
	}

	public void setRelatelist(String relatelist) {
		super.set("relatelist", relatelist);
	}

	/**
	 * 指标规定统计条件
	 */
	public String getFilterlist() {
		return (String) super.get("filterlist");
	}

	public void setFilterlist(String filterlist) {
		super.set("filterlist", filterlist);
	}

	/**
	 * 指标规定统计条件转成的sql
	 */
	public String getGeneratesql() {
		// Setting filterlist leaves this key untouched; each of the two is written only by its own
		// setter.
		return (String) super.get("generatesql");
	}

	public void setGeneratesql(String generatesql) {
		super.set("generatesql", generatesql);
	}

	/**
	 * 时间窗口
	 */
	@EntityLength(length = 10)
	public String getTimewindow() {
		// Declared with length 10, as status is.
		return (String) super.get("timewindow");
	}

	public void setTimewindow(String timewindow) {
		super.set("timewindow", timewindow);
	}

	/**
	 * 指标BO ID
	 */
	@EntityLength(length = 50)
	public String getNormboid() {
		return (String) super.get("normboid");
	}

	public void setNormboid(String normboid) {
		super.set("normboid", normboid);
	}

	/**
	 * 链接地址
	 */
	@EntityLength(length = 50)
	public String getNormurl() {
		return (String) super.get("normurl");
	}

	public void setNormurl(String normurl) {
		super.set("normurl", normurl);
	}

	/**
	 * 指标默认统计图类型
	 */
	@EntityLength(length = 50)
	public String getNormcharttype() {
		return (String) super.get("normcharttype");
	}

	public void setNormcharttype(String normcharttype) {
		super.set("normcharttype", normcharttype);
	}

	/**
	 * 主键
	 */
	@EntityLength(length = 50)
	public String getRowguid() {
		// rowguid is the id named in @Entity; normguid further down is a separate column.
		return (String) super.get("rowguid");
	}

	public void setRowguid(String rowguid) {
		super.set("rowguid", rowguid);
	}

	/**
	 * 数据主表中文名称（查询使用）
	 */
	public String getDataTableNameCN() {
		return (String) super.get("DataTableNameCN");
	}

	public void setDataTableNameCN(String DataTableNameCN) {
		super.set("DataTableNameCN", DataTableNameCN);
	}

	/**
	 * 数据主表英文名称（查询使用）
	 */
	public String getDataTableNameEN() {
		return (String) super.get("DataTableNameEN");
	}

	public void setDataTableNameEN(String DataTableNameEN) {
		super.set("DataTableNameEN", DataTableNameEN);
	}

	/**
	 * 维度表中文名称（查询使用）
	 */
	public String getDimTableNameCN() {
		return (String) super.get("DimTableNameCN");
	}

	public void setDimTableNameCN(String DimTableNameCN) {
		super.set("DimTableNameCN", DimTableNameCN);
	}

	/**
	 * 维度表英文名称（查询使用）
	 */
	public String getDimTableNameEN() {
		return (String) super.get("DimTableNameEN");
	}

	public void setDimTableNameEN(String DimTableNameEN) {
		super.set("DimTableNameEN", DimTableNameEN);
	}

	/**
	 * 是否需要预警
	 */
	public String getIsNeedWarning() {
		// Kept as a String under key IsNeedWarning; any yes or no encoding is up to callers.
		return (String) super.get("IsNeedWarning");
	}

	public void setIsNeedWarning(String IsNeedWarning) {
		super.set("IsNeedWarning", IsNeedWarning);
	}

	/**
	 * 创建人
	 */
	public String getCreateUserGuid() {
		// CreateUserGuid and CreateTime use the same capitalised keys as in CockpitNormDomain.
		return (String) super.get("CreateUserGuid");
	}

	public void setCreateUserGuid(String CreateUserGuid) {
		super.set("CreateUserGuid", CreateUserGuid);
	}

	/**
	 * 创建时间
	 */
	public Date getCreateTime() {
		return getDate("CreateTime");
	}

	public void setCreateTime(Date CreateTime) {
		super.set("CreateTime", CreateTime);
	}

	/**
	 * 归档时间字段（名称中文）
	 */
	public String getTimeFieldNameCN() {
		return (String) super.get("TimeFieldNameCN");
	}

	public void setTimeFieldNameCN(String TimeFieldNameCN) {
		super.set("TimeFieldNameCN", TimeFieldNameCN);
	}

	/**
	 * 归档时间字段（名称英文）
	 */
	public String getTimeFieldNameEN() {
		return (String) super.get("TimeFieldNameEN");
	}

	public void setTimeFieldNameEN(String TimeFieldNameEN) {
		super.set("TimeFieldNameEN", TimeFieldNameEN);
	}

	/**
	 * 订阅量
	 */
	public Integer getSubscribeCount() {
		// getInt returns Integer while setSubscribeCount takes a primitive int, so this setter
		// cannot store null; the same holds for each counter below and for OrderNum, resultCount
		// and operateType.
		return getInt("SubscribeCount");
	}

	public void setSubscribeCount(int SubscribeCount) {
		super.set("SubscribeCount", SubscribeCount);
	}

	/**
	 * 收藏量
	 */
	public Integer getCollectCount() {
		return getInt("CollectCount");
	}

	public void setCollectCount(int CollectCount) {
		super.set("CollectCount", CollectCount);
	}

	/**
	 * 点赞量
	 */
	public Integer getLikeCount() {
		return getInt("LikeCount");
	}

	public void setLikeCount(int LikeCount) {
		super.set("LikeCount", LikeCount);
	}

	/**
	 * 分享量
	 */
	public Integer getShareCount() {
		return getInt("ShareCount");
	}

	public void setShareCount(int ShareCount) {
		super.set("ShareCount", ShareCount);
	}

	/**
	 * 评论量
	 */
	public Integer getCommentCount() {
		return getInt("CommentCount");
	}

	public void setCommentCount(int CommentCount) {
		super.set("CommentCount", CommentCount);
	}

	/**
	 * 搜索量
	 */
	public Integer getSearchCount() {
		return getInt("SearchCount");
	}

	public void setSearchCount(int SearchCount) {
		super.set("SearchCount", SearchCount);
	}

	/**
	 * 访问量
	 */
	public Integer getDetailCount() {
		return getInt("DetailCount");
	}

	public void setDetailCount(int DetailCount) {
		super.set("DetailCount", DetailCount);
	}

	/**
	 * 指标锚点
	 */
	public String getNormanchor() {
		// Key Normanchor starts with a capital N; code that builds keys by hand must match that
		// case.
		return (String) super.get("Normanchor");
	}

	public void setNormanchor(String Normanchor) {
		super.set("Normanchor", Normanchor);
	}

	/**
	 * 排序
	 */
	public Integer getOrderNum() {
		// Key is OrderNum with a capital O, whereas CockpitNormDomain stores its order under
		// orderNum.
		return getInt("OrderNum");
	}

	public void setOrderNum(int OrderNum) {
		super.set("OrderNum", OrderNum);
	}

	/**
	 * 指标负责人
	 */
	@EntityLength(length = 50)
	public String getLiableperson() {
		// Read via getStr rather than a cast, as are later String columns such as liableou and
		// datasourcesys.
		return getStr("liableperson");
	}

	public void setLiableperson(String liableperson) {
		super.set("liableperson", liableperson);
	}

	/**
	 * 指标负责部门
	 */
	@EntityLength(length = 50)
	public String getLiableou() {
		return getStr("liableou");
	}

	public void setLiableou(String liableou) {
		super.set("liableou", liableou);
	}

	/**
	 * 指标数据来源系统
	 */
	@EntityLength(length = 50)
	public String getDatasourcesys() {
		return getStr("datasourcesys");
	}

	public void setDatasourcesys(String datasourcesys) {
		super.set("datasourcesys", datasourcesys);
	}

	/**
	 * 上次更新时间（数据库指标）
	 */
	public Date getLastupdatedate() {
		// Separate from lastupdatetime near the top; both are Dates read with getDate.
		return getDate("lastupdatedate");
	}

	public void setLastupdatedate(Date lastupdatedate) {
		super.set("lastupdatedate", lastupdatedate);
	}

	/**
	 * 指标定时任务
	 */
	public String getTasktiming() {
		return (String) super.get("tasktiming");
	}

	public void setTasktiming(String tasktiming) {
		super.set("tasktiming", tasktiming);
	}

	/**
	 * 间隔秒数
	 */
	public String getIntervalseconds() {
		// Interval and schedule parts are Strings, so an interval of 30 seconds is stored as the
		// text 30 and has to be parsed before any arithmetic.
		return (String) super.get("intervalseconds");
	}

	public void setIntervalseconds(String intervalseconds) {
		super.set("intervalseconds", intervalseconds);
	}

	/**
	 * 间隔分钟数
	 */
	public String getIntervalMinutes() {
		// Java name IntervalMinutes maps to the lower-case key intervalminutes.
		return (String) super.get("intervalminutes");
	}

	public void setIntervalMinutes(String intervalminutes) {
		super.set("intervalminutes", intervalminutes);
	}

	/**
	 * 时
	 */
	public String getHour() {
		return (String) super.get("hour");
	}

	public void setHour(String hour) {
		super.set("hour", hour);
	}

	/**
	 * 分
	 */
	public String getMinutes() {
		return (String) super.get("minutes");
	}

	public void setMinutes(String minutes) {
		super.set("minutes", minutes);
	}

	/**
	 * 周
	 */
	public String getWeekDay() {
		// Keys weekday and dayofmonth are lower case while their accessors read WeekDay and
		// DayOfMonth.
		return (String) super.get("weekday");
	}

	public void setWeekDay(String weekday) {
		super.set("weekday", weekday);
	}

	/**
	 * 每月几号
	 */
	public String getDayOfMonth() {
		return (String) super.get("dayofmonth");
	}

	public void setDayOfMonth(String dayofmonth) {
		super.set("dayofmonth", dayofmonth);
	}

	/**
	 * 任务ID（XXL-JOB定时任务平台）
	 */
	@EntityLength(length = 50)
	public String getXxlJobId() {
		// Key xxlJobId keeps the camel case that the setter writes.
		return (String) super.get("xxlJobId");
	}

	public void setXxlJobId(String xxlJobId) {
		super.set("xxlJobId", xxlJobId);
	}

	/**
	 * 事实数据源
	 */
	public String getDatasourceid() {
		// datasourceid and dimdatasourceid are separate keys, so the fact table and the dimension
		// table can name different sources.
		return getStr("datasourceid");
	}

	public void setDatasourceid(String datasourceid) {
		super.set("datasourceid", datasourceid);
	}

	/**
	 * 维度数据源
	 */
	public String getDimdatasourceid() {
		return getStr("dimdatasourceid");
	}

	public void setDimdatasourceid(String dimdatasourceid) {
		super.set("dimdatasourceid", dimdatasourceid);
	}

	/**
	 * 配置类型
	 */
	public String getConfigtype() {
		return getStr("configtype");
	}

	public void setConfigtype(String configtype) {
		super.set("configtype", configtype);
	}

	/**
	 * 统计周期
	 */
	public String getStatisticsCycle() {
		// Stored as text; cycle and cumulative codes are not interpreted in this class.
		return getStr("statisticsCycle");
	}

	public void setStatisticsCycle(String statisticsCycle) {
		super.set("statisticsCycle", statisticsCycle);
	}

	/**
	 * 有无累计
	 */
	public String getIsCumsum() {
		return getStr("isCumsum");
	}

	public void setIsCumsum(String isCumsum) {
		super.set("isCumsum", isCumsum);
	}

	/**
	 * 结果显示条数
	 */
	public Integer getResultCount() {
		return getInt("resultCount");
	}

	public void setResultCount(int resultCount) {
		super.set("resultCount", resultCount);
	}

	/**
	 * 排序方式：asc-升序，desc-降序
	 */
	public String getSortOrder() {
		// sortOrder is a free String; asc and desc are not enforced here, so any text given to the
		// setter is stored.
		return getStr("sortOrder");
	}

	public void setSortOrder(String sortOrder) {
		super.set("sortOrder", sortOrder);
	}

	/**
	 * 排序指标
	 */
	public String getSortColumn() {
		return getStr("sortColumn");
	}

	public void setSortColumn(String sortColumn) {
		super.set("sortColumn", sortColumn);
	}

	/**
	 * 是否权限控制
	 */
	public String getRightControl() {
		return getStr("rightControl");
	}

	public void setRightControl(String rightControl) {
		super.set("rightControl", rightControl);
	}

	/**
	 * 权控字段
	 */
	public String getRightControlField() {
		// Holds the access-control field id; its English and Chinese names follow under their own
		// keys.
		return getStr("rightControlField");
	}

	public void setRightControlField(String rightControlField) {
		super.set("rightControlField", rightControlField);
	}

	/**
	 * 权控字段英文名
	 */
	public String getRightControlFieldNameEn() {
		return getStr("rightControlFieldNameEn");
	}

	public void setRightControlFieldNameEn(String rightControlFieldNameEn) {
		super.set("rightControlFieldNameEn", rightControlFieldNameEn);
	}

	/**
	 * 权控字段中文名
	 */
	public String getRightControlFieldNameCn() {
		// Reads key rightControlFieldFieldNameCn, the key written by
		// setRightControlFieldFieldNameCn, so that setter is the one that feeds this getter.
		return getStr("rightControlFieldFieldNameCn");
	}

	public void setRightControlFieldFieldNameCn(String rightControlFieldFieldNameCn) {
		super.set("rightControlFieldFieldNameCn", rightControlFieldFieldNameCn);
	}

	/**
	 * 是否开放指标
	 */
	public String getIsOpen() {
		// Read with a cast, unlike its getStr neighbours, under the same isOpen key that
		// CockpitNormDomain uses.
		return (String) super.get("isOpen");
	}

	public void setIsOpen(String isOpen) {
		super.set("isOpen", isOpen);
	}

	public String getApiguid() {
		// The five api keys are read with getStr and written with set under the same lower-case
		// names.
		return getStr("apiguid");
	}

	public void setApiguid(String apiguid) {
		super.set("apiguid", apiguid);
	}

	public String getApiparams() {
		return getStr("apiparams");
	}

	public void setApiparams(String apiparams) {
		super.set("apiparams", apiparams);
	}

	public String getApifilter() {
		return getStr("apifilter");
	}

	public void setApifilter(String apifilter) {
		super.set("apifilter", apifilter);
	}

	public String getMatchmap() {
		return getStr("matchmap");
	}

	public void setMatchmap(String matchmap) {
		super.set("matchmap", matchmap);
	}

	public String getApiresult() {
		return getStr("apiresult");
	}

	public void setApiresult(String apiresult) {
		super.set("apiresult", apiresult);
	}

	/**
	 * 历史版本操作类型
	 */
	public Integer getOperateType() {
		// operateType is an Integer here, while CockpitNormLog keeps its OperateType as a String,
		// so values moved between the two need converting.
		return getInt("operateType");
	}

	public void setOperateType(int operateType) {
		super.set("operateType", operateType);
	}

	/**
	 * 历史版本号
	 */
	public String getHistoryVersion() {
		// Stored as a String, so if versions are compared as text, 10 orders before 9.
		return (String) super.get("historyVersion");
	}

	public void setHistoryVersion(String historyVersion) {
		super.set("historyVersion", historyVersion);
	}

	/**
	 * 所属指标主表GUID
	 */
	public String getNormguid() {
		// Links this history row to its norm; rowguid remains the id of the history row itself.
		return (String) super.get("normguid");
	}

	public void setNormguid(String normguid) {
		super.set("normguid", normguid);
	}

	/**
	 * 单位字段
	 */
	public String getUnit() {
		// Read with getStr like the other later columns.
		return getStr("unit");
	}

	public void setUnit(String unit) {
		super.set("unit", unit);
	}

}
