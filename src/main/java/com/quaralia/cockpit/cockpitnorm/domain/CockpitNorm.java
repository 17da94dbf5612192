/*
 * Holds one row of the cockpit_norm table as a key-value record. Every accessor reads or writes a
 * named entry in the BaseEntity store through super.get, getStr, getDate, getInt or set, and the
 * class keeps no state of its own. Nothing is computed or validated here. The entries cover source
 * table, field and dimension references, stored SQL text, scheduling values, counters, API and
 * flow settings, and chart options. A getter and its setter are linked only by the key string they
 * share, so changing the key in one of them and not the other splits the pair.
 */
package com.quaralia.cockpit.cockpitnorm.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.annotation.EntityLength;

import java.util.Date;

/**
 * Declares rowguid as the id column; getRowguid and setRowguid use that same key, so the
 * identifying value is just another entry in the store.
 */
@Entity(table = "cockpit_norm",id = "rowguid")
public class CockpitNorm extends BaseEntity implements Cloneable
{
    /**
     * Fixed serialization version stamp; changing it makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String getNormdomain() {
        // The cast throws ClassCastException if something other than a String was stored under
        // "normdomain"; the same applies to every getter in this class that casts rather than
        // calling getStr.
        return (String) super.get("normdomain");
    }

    public void setNormdomain(String normdomain) {
        super.set("normdomain", normdomain);
    }

    /**
     * The 100-character limit is declared on the getter only; the setter stores whatever it is
     * given, so a longer name stays in the entity unchanged, and any enforcement happens outside
     * these accessors.
     */
    @EntityLength(length = 100)
    public String getNormname() {
        return (String) super.get("normname");
    }

    public void setNormname(String normname) {
        super.set("normname", normname);
    }

    @EntityLength(length = 50)
    public String getNormtype() {
        return (String) super.get("normtype");
    }

    public void setNormtype(String normtype) {
        super.set("normtype", normtype);
    }

    /**
     * Read with getDate rather than a cast; "lastupdatetime" is a different key from
     * "lastupdatedate" further down, and writing one does not change the other.
     */
    public Date getLastupdatetime() {
        return super.getDate("lastupdatetime");
    }

    public void setLastupdatetime(Date lastupdatetime) {
        super.set("lastupdatetime", lastupdatetime);
    }
    
    /**
     * Status carries a declared limit of 10, tighter than the 50 used by most other annotated
     * fields.
     */
    @EntityLength(length = 10)
    public String getStatus() {
        return (String) super.get("status");
    }

    public void setStatus(String status) {
        super.set("status", status);
    }

    public String getRemark() {
        return (String) super.get("remark");
    }

    public void setRemark(String remark) {
        super.set("remark", remark);
    }
    
    /**
     * Only the table reference has a declared length; the data field guid and its two name entries
     * that follow have none.
     */
    @EntityLength(length = 50)
    public String getDatatableguid() {
        return (String) super.get("datatableguid");
    }

    public void setDatatableguid(String datatableguid) {
        super.set("datatableguid", datatableguid);
    }

    public String getDatafieldguid() {
        return (String) super.get("datafieldguid");
    }

    public void setDatafieldguid(String datafieldguid) {
        super.set("datafieldguid", datafieldguid);
    }

    public String getDatafieldnamecn() {
        return (String) super.get("datafieldnamecn");
    }

    public void setDatafieldnamecn(String datafieldnamecn) {
        super.set("datafieldnamecn", datafieldnamecn);
    }

    public String getDatafieldnameen() {
        return (String) super.get("datafieldnameen");
    }

    public void setDatafieldnameen(String datafieldnameen) {
        super.set("datafieldnameen", datafieldnameen);
    }
    
    @EntityLength(length = 50)
    public String getGroupbytype() {
        return (String) super.get("groupbytype");
    }

    public void setGroupbytype(String groupbytype) {
        super.set("groupbytype", groupbytype);
    }
    
    @EntityLength(length = 50)
    public String getTimefieldguid() {
        return (String) super.get("timefieldguid");
    }

    public void setTimefieldguid(String timefieldguid) {
        super.set("timefieldguid", timefieldguid);
    }
   
    /**
     * The first dimension reference set; a second, independent set uses the same names with a
     * trailing 2, and values never pass between the two sets.
     */
    @EntityLength(length = 50)
    public String getDimtableguid() {
        return (String) super.get("dimtableguid");
    }

    public void setDimtableguid(String dimtableguid) {
        super.set("dimtableguid", dimtableguid);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldguid() {
        return (String) super.get("dimfieldguid");
    }

    public void setDimfieldguid(String dimfieldguid) {
        super.set("dimfieldguid", dimfieldguid);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldnamecn() {
        return (String) super.get("dimfieldnamecn");
    }

    public void setDimfieldnamecn(String dimfieldnamecn) {
        super.set("dimfieldnamecn", dimfieldnamecn);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldnameen() {
        return (String) super.get("dimfieldnameen");
    }

    public void setDimfieldnameen(String dimfieldnameen) {
        super.set("dimfieldnameen", dimfieldnameen);
    }
    
    @EntityLength(length = 50)
    public String getDimtableguid2() {
        return (String) super.get("dimtableguid2");
    }

    public void setDimtableguid2(String dimtableguid2) {
        super.set("dimtableguid2", dimtableguid2);
    }
    
    /**
     * The key "DimTableNameCN2" is mixed case while nearby keys such as "dimtableguid2" are
     * lowercase; code that reads these entries through the generic get must spell each key exactly
     * as its accessor does.
     */
    public String getDimTableNameCN2() {
        return (String) super.get("DimTableNameCN2");
    }

    public void setDimTableNameCN2(String DimTableNameCN2) {
        super.set("DimTableNameCN2", DimTableNameCN2);
    }
    
    public String getDimTableNameEN2() {
        return (String) super.get("DimTableNameEN2");
    }

    public void setDimTableNameEN2(String DimTableNameEN2) {
        super.set("DimTableNameEN2", DimTableNameEN2);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldguid2() {
        return (String) super.get("dimfieldguid2");
    }

    public void setDimfieldguid2(String dimfieldguid2) {
        super.set("dimfieldguid2", dimfieldguid2);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldnamecn2() {
        return (String) super.get("dimfieldnamecn2");
    }

    public void setDimfieldnamecn2(String dimfieldnamecn2) {
        super.set("dimfieldnamecn2", dimfieldnamecn2);
    }
    
    @EntityLength(length = 50)
    public String getDimfieldnameen2() {
        return (String) super.get("dimfieldnameen2");
    }

    public void setDimfieldnameen2(String dimfieldnameen2) {
        super.set("dimfieldnameen2", dimfieldnameen2);
    }
    
    /**
     * The relate list, filter list and stored SQL are plain strings with no declared length, and
     * the format of their content is left entirely to whoever writes them.
     */
    public String getRelatelist() {
        return (String) super.get("relatelist");
    }

    public void setRelatelist(String relatelist) {
        super.set("relatelist", relatelist);
    }
    
    public String getFilterlist() {
        return (String) super.get("filterlist");
    }

    public void setFilterlist(String filterlist) {
        super.set("filterlist", filterlist);
    }
    
    public String getGeneratesql() {
        return (String) super.get("generatesql");
    }

    public void setGeneratesql(String generatesql) {
        super.set("generatesql", generatesql);
    }
    
    /**
     * Declared limit of 10, like status.
     */
    @EntityLength(length = 10)
    public String getTimewindow() {
        return (String) super.get("timewindow");
    }

    public void setTimewindow(String timewindow) {
        super.set("timewindow", timewindow);
    }
    
    @EntityLength(length = 50)
    public String getNormboid() {
        return (String) super.get("normboid");
    }

    public void setNormboid(String normboid) {
        super.set("normboid", normboid);
    }
    
    @EntityLength(length = 50)
    public String getNormurl() {
        return (String) super.get("normurl");
    }

    public void setNormurl(String normurl) {
        super.set("normurl", normurl);
    }
    
    /**
     * "normcharttype" is a separate entry from "charttype" further down; the two do not mirror
     * each other.
     */
    @EntityLength(length = 50)
    public String getNormcharttype() {
        return (String) super.get("normcharttype");
    }

    public void setNormcharttype(String normcharttype) {
        super.set("normcharttype", normcharttype);
    }
    
    
    @EntityLength(length = 50)
    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }
    
    /**
     * Mixed-case keys such as "DataTableNameCN" also differ from the lowercase "datatableguid"
     * family, so the exact spelling here matters for any generic lookup.
     */
    public String getDataTableNameCN() {
        return (String) super.get("DataTableNameCN");
    }

    public void setDataTableNameCN(String DataTableNameCN) {
        super.set("DataTableNameCN", DataTableNameCN);
    }
    
    public String getDataTableNameEN() {
        return (String) super.get("DataTableNameEN");
    }

    public void setDataTableNameEN(String DataTableNameEN) {
        super.set("DataTableNameEN", DataTableNameEN);
    }
    
    public String getDimTableNameCN() {
        return (String) super.get("DimTableNameCN");
    }

    public void setDimTableNameCN(String DimTableNameCN) {
        super.set("DimTableNameCN", DimTableNameCN);
    }
    
    public String getDimTableNameEN() {
        return (String) super.get("DimTableNameEN");
    }

    public void setDimTableNameEN(String DimTableNameEN) {
        super.set("DimTableNameEN", DimTableNameEN);
    }
    
    public String getIsNeedWarning() {
        return (String) super.get("IsNeedWarning");
    }

    public void setIsNeedWarning(String IsNeedWarning) {
        super.set("IsNeedWarning", IsNeedWarning);
    }
    
    public String getCreateUserGuid() {
        return (String) super.get("CreateUserGuid");
    }

    public void setCreateUserGuid(String CreateUserGuid) {
        super.set("CreateUserGuid", CreateUserGuid);
    }
    
    public Date getCreateTime() {
        return super.getDate("CreateTime");
    }

    public void setCreateTime(Date CreateTime) {
        super.set("CreateTime", CreateTime);
    }
    
    public String getTimeFieldNameCN() {
        return (String) super.get("TimeFieldNameCN");
    }

    public void setTimeFieldNameCN(String TimeFieldNameCN) {
        super.set("TimeFieldNameCN", TimeFieldNameCN);
    }
    
    public String getTimeFieldNameEN() {
        return (String) super.get("TimeFieldNameEN");
    }

    public void setTimeFieldNameEN(String TimeFieldNameEN) {
        super.set("TimeFieldNameEN", TimeFieldNameEN);
    }
    
    /**
     * getInt returns an Integer, but the setter takes a primitive int, so passing a null Integer
     * throws NullPointerException on unboxing, and clearing the count needs a direct set on the
     * store; the other count setters below behave the same way.
     */
    public Integer getSubscribeCount() {
        return super.getInt("SubscribeCount");
    }

    public void setSubscribeCount(int SubscribeCount) {
        super.set("SubscribeCount", SubscribeCount);
    }
    
    public Integer getCollectCount() {
        return super.getInt("CollectCount");
    }

    public void setCollectCount(int CollectCount) {
        super.set("CollectCount", CollectCount);
    }
    

    public Integer getLikeCount() {
        return super.getInt("LikeCount");
    }

    public void setLikeCount(int LikeCount) {
        super.set("LikeCount", LikeCount);
    }
    
    public Integer getShareCount() {
        return super.getInt("ShareCount");
    }

    public void setShareCount(int ShareCount) {
        super.set("ShareCount", ShareCount);
    }
    
    public Integer getCommentCount() {
        return super.getInt("CommentCount");
    }

    public void setCommentCount(int CommentCount) {
        super.set("CommentCount", CommentCount);
    }
    
    public Integer getSearchCount() {
        return super.getInt("SearchCount");
    }

    public void setSearchCount(int SearchCount) {
        super.set("SearchCount", SearchCount);
    }
    
    public Integer getDetailCount() {
        return super.getInt("DetailCount");
    }

    public void setDetailCount(int DetailCount) {
        super.set("DetailCount", DetailCount);
    }

    /**
     * Stored under "Normanchor" with a capital N, unlike the lowercase norm-prefixed keys above.
     */
    public String getNormanchor() {
        return (String) super.get("Normanchor");
    }

    public void setNormanchor(String Normanchor) {
        super.set("Normanchor", Normanchor);
    }

    public Integer getOrderNum() {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(int OrderNum) {
        super.set("OrderNum", OrderNum);
    }
    
    /**
     * From here on, most getters read through getStr instead of casting, so converting the stored
     * value is left to BaseEntity rather than failing with ClassCastException.
     */
    @EntityLength(length = 50)
    public String getLiableperson() {
        return super.getStr("liableperson");
    }

    public void setLiableperson(String liableperson) {
        super.set("liableperson", liableperson);
    }

    @EntityLength(length = 50)
    public String getLiableou() {
        return super.getStr("liableou");
    }

    public void setLiableou(String liableou) {
        super.set("liableou", liableou);
    }

    @EntityLength(length = 50)
    public String getDatasourcesys() {
        return super.getStr("datasourcesys");
    }

    public void setDatasourcesys(String datasourcesys) {
        super.set("datasourcesys", datasourcesys);
    }

    /**
     * Separate from "lastupdatetime"; both dates can hold different values at the same time.
     */
    public Date getLastupdatedate() {
        return super.getDate("lastupdatedate");
    }

    public void setLastupdatedate(Date lastupdatedate) {
        super.set("lastupdatedate", lastupdatedate);
    }

    /**
     * The timing, interval, hour, minute, weekday and day-of-month entries are all kept as
     * Strings, so any numeric use requires the caller to parse them, and a non-numeric value is
     * stored without complaint.
     */
    public String getTasktiming() {
        return (String) super.get("tasktiming");
    }

    public void setTasktiming(String tasktiming) {
        super.set("tasktiming", tasktiming);
    }

    public String getIntervalseconds() {
        return (String) super.get("intervalseconds");
    }

    public void setIntervalseconds(String intervalseconds) {
        super.set("intervalseconds", intervalseconds);
    }
    
	/**
	 * The method name is camel case but the key is all lowercase "intervalminutes"; weekday and
	 * dayofmonth below follow the same pattern.
	 */
	public String getIntervalMinutes() {
        return (String) super.get("intervalminutes");
    }

    public void setIntervalMinutes(String intervalminutes) {
        super.set("intervalminutes", intervalminutes);
    }
    public String getHour() {
        return (String) super.get("hour");
    }

    public void setHour(String hour) {
        super.set("hour", hour);
    }
    public String getMinutes() {
        return (String) super.get("minutes");
    }

    public void setMinutes(String minutes) {
        super.set("minutes", minutes);
    }
    public String getWeekDay() {
        return (String) super.get("weekday");
    }

    public void setWeekDay(String weekday) {
        super.set("weekday", weekday);
    }
    
    public String getDayOfMonth() {
        return (String) super.get("dayofmonth");
    }

    public void setDayOfMonth(String dayofmonth) {
        super.set("dayofmonth", dayofmonth);
    }
    
    /**
     * Uses the camel-case key "xxlJobId" with a declared length of 50.
     */
    @EntityLength(length = 50)
    public String getXxlJobId() {
        return (String) super.get("xxlJobId");
    }

    public void setXxlJobId(String xxlJobId) {
        super.set("xxlJobId", xxlJobId);
    }

    
    public String getDatasourceid() {
        return super.getStr("datasourceid");
    }

    public void setDatasourceid(String datasourceid) {
        super.set("datasourceid", datasourceid);
    }
    
    /**
     * Kept apart from "datasourceid", so the dimension side and the data side can each point to
     * their own source.
     */
    public String getDimdatasourceid() {
        return super.getStr("dimdatasourceid");
    }

    public void setDimdatasourceid(String dimdatasourceid) {
        super.set("dimdatasourceid", dimdatasourceid);
    }
    
    public String getConfigtype(){
        return super.getStr("configtype");
    }

    public void setConfigtype(String configtype){
        super.set("configtype", configtype);
    }

    public String getStatisticsCycle(){
        return super.getStr("statisticsCycle");
    }

    public void setStatisticsCycle(String statisticsCycle){
        super.set("statisticsCycle", statisticsCycle);
    }

    public String getIsCumsum(){
        return super.getStr("isCumsum");
    }

    public void setIsCumsum(String isCumsum){
        super.set("isCumsum", isCumsum);
    }

    /**
     * Like the counters above, a null cannot be passed through the int setter.
     */
    public Integer getResultCount(){
        return super.getInt("resultCount");
    }

    public void setResultCount(int resultCount){
        super.set("resultCount", resultCount);
    }

    public String getSortOrder(){
        return super.getStr("sortOrder");
    }

    public void setSortOrder(String sortOrder){
        super.set("sortOrder", sortOrder);
    }

    public String getSortColumn(){
        return super.getStr("sortColumn");
    }

    public void setSortColumn(String sortColumn){
        super.set("sortColumn", sortColumn);
    }

    public String getRightControl() {
        return super.getStr("rightControl");
    }

    public void setRightControl(String rightControl) {
        super.set("rightControl", rightControl);
    }

    public String getRightControlField() {
        return super.getStr("rightControlField");
    }

    public void setRightControlField(String rightControlField) {
        super.set("rightControlField", rightControlField);
    }

    public String getRightControlFieldNameEn() {
        return super.getStr("rightControlFieldNameEn");
    }

    public void setRightControlFieldNameEn(String rightControlFieldNameEn) {
        super.set("rightControlFieldNameEn", rightControlFieldNameEn);
    }

    /**
     * This getter reads "rightControlFieldFieldNameCn", the key written by
     * setRightControlFieldFieldNameCn, so the pair is linked by that key even though the method
     * names differ.
     */
    public String getRightControlFieldNameCn() {
        return super.getStr("rightControlFieldFieldNameCn");
    }

    public void setRightControlFieldFieldNameCn(String rightControlFieldFieldNameCn) {
        super.set("rightControlFieldFieldNameCn", rightControlFieldFieldNameCn);
    }

    /**
     * Reads "isOpen" with a cast, unlike its getStr neighbours, so a non-String value here throws
     * ClassCastException.
     */
    public String getIsOpen() {
        return (String) super.get("isOpen");
    }

    public void setIsOpen(String isOpen){
        super.set("isOpen", isOpen);
    }

    /**
     * The API guid, params, filter, match map, result and headers entries are stored as unbounded
     * strings; their structure is defined by whatever writes them.
     */
    public String getApiguid() {
        return super.getStr("apiguid");
    }
    
    public void setApiguid(String apiguid) {
        super.set("apiguid", apiguid);
    }

	 public String getApiparams() {
        return super.getStr("apiparams");
    }
    
    public void setApiparams(String apiparams) {
        super.set("apiparams", apiparams);
    }
    
    public String getApifilter() {
        return super.getStr("apifilter");
    }
    
    public void setApifilter(String apifilter) {
        super.set("apifilter", apifilter);
    }
    
    public String getMatchmap() {
        return super.getStr("matchmap");
    }
    
    public void setMatchmap(String matchmap) {
        super.set("matchmap", matchmap);
    }
            
	public String getApiresult() {
        return super.getStr("apiresult");
    }

    public void setApiresult(String apiresult) {
        super.set("apiresult", apiresult);
    }
    
    public String getHeaders() {
        return super.getStr("headers");
    }
    
    public void setHeaders(String headers) {
        super.set("headers", headers);
    }

    public String getFlowguid() {
        return super.getStr("flowguid");
    }
    
    public void setFlowguid(String flowguid) {
        super.set("flowguid", flowguid);
    }
    
    public String getFlowJdbcUrl() {
        return super.getStr("flowJdbcUrl");
    }
    
    public void setFlowJdbcUrl(String flowJdbcUrl) {
        super.set("flowJdbcUrl", flowJdbcUrl);
    }

    public String getNormSource() {
        return super.getStr("normSource");
    }

    public void setNormSource(String normSource) {
        super.set("normSource", normSource);
    }
    
    public String getApicode() {
        return super.getStr("apicode");
    }
    
    public void setApicode(String apicode) {
        super.set("apicode", apicode);
    }

    public String getSetguid() {
        return super.getStr("setguid");
    }

    public void setSetguid(String setguid) {
        super.set("setguid", setguid);
    }

    public String getUnit() {
        return super.getStr("unit");
    }

    public void setUnit(String unit) {
        super.set("unit", unit);
    }
    
    public String getNeedCheck() {
        return super.getStr("needCheck");
    }

    public void setNeedCheck(String needCheck) {
        super.set("needCheck", needCheck);
    }

    public String getPreviousguid() {
        return super.getStr("previousguid");
    }

    public void setPreviousguid(String previousguid) {
        super.set("previousguid", previousguid);
    }

    public String getBelongouguid() {
        return super.getStr("belongouguid");
    }

    public void setBelongouguid(String belongouguid) {
        super.set("belongouguid", belongouguid);
    }
    /**
     * "charttype" is independent of "normcharttype"; xaxis and legend sit alongside it with no
     * declared lengths.
     */
    public String getCharttype() {
        return super.getStr("charttype");
    }

    public void setCharttype(String charttype) {
        super.set("charttype", charttype);
    }

    public String getXaxis() {
        return super.getStr("xaxis");
    }

    public void setXaxis(String xaxis) {
        super.set("xaxis", xaxis);
    }

    public String getLegend() {
        return super.getStr("legend");
    }

    public void setLegend(String legend) {
        super.set("legend", legend);
    }
    
    public String getJhfs() {
        return super.getStr("jhfs");
    }
    
    public void setJhfs(String jhfs) {
        super.set("jhfs", jhfs);
    }
    
    /**
     * The 50-character limit applies to operationperson only; phone, which follows, has none.
     */
    @EntityLength(length = 50)
    public String getOperationperson() {
        return super.getStr("operationperson");
    }
    
    public void setOperationperson(String operationperson) {
        super.set("operationperson", operationperson);
    }
    
    public String getPhone() {
        return super.getStr("phone");
    }
    
    public void setPhone(String phone) {
        super.set("phone", phone);
    }
    
    /**
     * "isapifilter" is a different entry from "apifilter", so setting one leaves the other
     * unchanged.
     */
    public String getIsApifilter(){
        return super.getStr("isapifilter");
    }
    
    public void setIsApifilter(String isapifilter){
        super.set("isapifilter", isapifilter);
    }

    /**
     * "baseouguid" and "belongouguid" are distinct keys.
     */
    public String getBaseOuguid(){
        return super.getStr("baseouguid");
    }

    public void setBaseOuguid(String baseouguid){
        super.set("baseouguid", baseouguid);
    }

    public String getBusinessexplain(){
        return super.getStr("businessexplain");
    }

    public void setBusinessexplain(String businessexplain){
        super.set("businessexplain", businessexplain);
    }

    public String getNormSourceBasis(){
        return super.getStr("normSourceBasis");
    }

    public void setNormSourceBasis(String normSourceBasis){
        super.set("normSourceBasis", normSourceBasis);
    }

    public String getSharetype(){
        return super.getStr("sharetype");
    }

    public void setSharetype(String sharetype){
        super.set("sharetype", sharetype);
    }

    public String getSafelevel(){
        return super.getStr("safelevel");
    }

    public void setSafelevel(String safelevel){
        super.set("safelevel", safelevel);
    }

    /**
     * "generatesqlhide" is kept apart from "generatesql", and writing either one leaves the other
     * as it was.
     */
    public String getGeneratesqlhide(){
        return super.getStr("generatesqlhide");
    }

    public void setGeneratesqlhide(String generatesqlhide){
        super.set("generatesqlhide", generatesqlhide);
    }

}
