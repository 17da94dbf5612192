/*
 * Serves a page that shows versions of one cockpit norm side by side as two attribute/value grids.
 * pageLoad reads the norm guid from the request and returns a dropdown of the live norm plus its
 * history versions. The selected guids rowGuid and rowGuid2 then drive the two grid models. Each
 * grid turns a guid into either the live norm or, through getHistoryVersionOfNorm, a history
 * record of that same norm, and hands it to getList, which turns raw fields into display rows.
 * getChanged marks the second grid's rows by comparing raw fields of the two versions; the first
 * grid passes no comparison record, so it carries no marks.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormHistoryVersion;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormHistoryVersionService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request-scoped, so the cached grid models and the selected guids live for a single request only.
 */
@RestController("cockpitnormversioncompareaction")
@Scope("request")
public class CockpitNormVersionCompareAction extends BaseController
{
    /**
     * Built lazily by getDataGridData and reused for the rest of the request.
     */
    private DataGridModel<Record> model = null;

    /**
     * Built lazily by getPreDataGridData, cached the same way as model.
     */
    private DataGridModel<Record> modelBefore = null;

    /**
     * Live norm loaded in pageLoad; its rowguid seeds the default selection of the first grid.
     */
    private CockpitNorm dataBean;

    /**
     * Guid of the norm under comparison, read from the request in pageLoad. Both grid models
     * compare the selected guids against it to choose between the live norm and a history version.
     */
    private String normguid;

    /**
     * Version shown in the first grid and used as the comparison base in the second grid.
     */
    private String rowGuid;

    /**
     * Version whose values the second grid shows; while it is blank the second grid stays empty.
     */
    private String rowGuid2;

    /**
     * Used both for the dropdown list and for loading single history versions by rowguid.
     */
    private CockpitNormHistoryVersionService service = new CockpitNormHistoryVersionService();

    private CockpitNormService normservice = new CockpitNormService();

    private DataSourceService9 dataSourceService9 = new DataSourceService9();

    /**
     * Resolves field guids to names for the source, dimension, relate-filter and right-control
     * rows.
     */
    private TableStructService9 tableStructService9 = new TableStructService9();// 表字段

    private TableBasicInfoService9 tableBasicInfoService9 = new TableBasicInfoService9();

    /**
     * Resolves apiguid into a service name and URL for the API row.
     */
    private CockpitApiInfoService apiService = new CockpitApiInfoService();

    /**
     * Turns the liableou guid into an org unit name.
     */
    private FrameOuService9 ouservice = new FrameOuService9();

    /**
     * Turns the liableperson guid into a user display name.
     */
    private FrameUserService9 userservice = new FrameUserService9();

    /**
     * Fills the version dropdown with id/text pairs, returned through addCallbackParam. The first
     * entry is the live norm under a fixed label, followed by each history version in the order
     * the service returns them.
     */
    public void pageLoad() {
        normguid = this.getRequestParameter("guid");
        // An empty history list leaves only the current-version entry in the dropdown.
        List<CockpitNormHistoryVersion> allVersion = service.getAllVersionByNormGuid(normguid);
        dataBean = normservice.getNormByGuid(normguid);
        // 版本下拉框初始化
        List<Map<String, Object>> versionChoice = new ArrayList<>();
        // Defaults the first grid to the live norm's rowguid. fetchData treats a guid as the live
        // norm only when it equals normguid; any other guid goes through the history lookup.
        rowGuid = dataBean.getRowguid();// 默认本身
        Map<String, Object> firstVersion = new HashMap<>();
        firstVersion.put("id", dataBean.getRowguid());
        firstVersion.put("text", "当前版本");
        versionChoice.add(firstVersion);
        for (CockpitNormHistoryVersion version : allVersion) {
            Map<String, Object> lastVersion = new HashMap<>();
            lastVersion.put("id", version.getRowguid());
            lastVersion.put("text", version.getHistoryVersion());
            versionChoice.add(lastVersion);
        }
        addCallbackParam("versionChoice", versionChoice);
    }

    /**
     * Returns a denial message only when the norm exists, records a creator, and the session user
     * is neither an admin nor that creator. A missing norm or a blank creator falls through to the
     * base check.
     */
    @Override
    public String authorize(String cmd) {
        String guid = getRequestParameter("guid");
        CockpitNorm info = normservice.getNormByGuid(guid);
        if (info != null && StringUtil.isNotBlank(info.getCreateUserGuid()) && !userSession.isAdmin()
                && !userSession.getUserGuid().equals(info.getCreateUserGuid())) {
            return "此账号无权限操作";
        }
        else {
            return super.authorize(cmd);
        }
    }

    // 第一个表格
    public DataGridModel<Record> getDataGridData() {
        // Created once. The anonymous fetchData reads rowGuid each time it runs, so the selection
        // in effect at fetch time decides what is shown.
        if (model == null) {
            this.model = new DataGridModel<Record>() {

                // Ignores the paging and sort arguments and returns the whole attribute list, or
                // an empty list when the version is not found.
                @Override
                public List<Record> fetchData(int pageIndex, int pageSize, String sortField, String sortOrder) {
                    // 查询第一个表格
                    Record currentVersion = null;
                    // A guid equal to normguid means the live norm; any other guid must be one of
                    // this norm's history versions.
                    if (normguid.equals(rowGuid)) {
                        currentVersion = normservice.getNormByGuid(normguid);
                    }
                    else {
                        currentVersion = getHistoryVersionOfNorm(rowGuid);
                    }
                    // Passes null as the comparison record, so getChanged returns at once and the
                    // first grid shows the selected version with no change marks. The version goes
                    // in the preVersion slot because getList reads display values from that
                    // argument.
                    return currentVersion == null ? new ArrayList<Record>() : getList(null, currentVersion);
                }
            };
        }
        return model;
    }

    // 第二个表格
    public DataGridModel<Record> getPreDataGridData() {
        // Created once. Like the first grid, it reads rowGuid and rowGuid2 only when fetchData
        // runs.
        if (modelBefore == null) {
            this.modelBefore = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int pageIndex, int pageSize, String sortField, String sortOrder) {
                    // 查询第一个表格
                    Record currentVersion = null;
                    // Loads the base version the same way as the first grid; here it only feeds
                    // the change marks.
                    if (normguid.equals(rowGuid)) {
                        currentVersion = normservice.getNormByGuid(normguid);
                    }
                    else {
                        currentVersion = getHistoryVersionOfNorm(rowGuid);
                    }
                    // 查询前一个版本，并且去比较字段是否有变更
                    Record preVersion = null;
                    // rowGuid2 picks the version whose values are displayed. A null guid, or one
                    // not in this norm's history, leaves preVersion null.
                    if (normguid.equals(rowGuid2)) {
                        preVersion = normservice.getNormByGuid(normguid);
                    }
                    else {
                        preVersion = getHistoryVersionOfNorm(rowGuid2);
                    }
                    List<Record> records = new ArrayList<>();
                    // Returns an empty grid unless a second version was chosen and found. If
                    // currentVersion is null, the rows show values without marks.
                    if (StringUtil.isNotBlank(rowGuid2) && preVersion != null) {
                        records = getList(currentVersion, preVersion);
                    }
                    return records;
                }
            };
        }
        return modelBefore;
    }

    public String getRowGuid() {
        return rowGuid;
    }

    /**
     * Selection for the first grid and the comparison base of the second; the grids read it only
     * when they fetch.
     */
    public void setRowGuid(String rowGuid) {
        this.rowGuid = rowGuid;
    }

    public String getRowGuid2() {
        return rowGuid2;
    }

    /**
     * Only this setter assigns rowGuid2, so the second grid stays empty until it is called.
     */
    public void setRowGuid2(String rowGuid2) {
        this.rowGuid2 = rowGuid2;
    }

    /**
     * Returns the history record only when guid is among this norm's versions, so null or another
     * norm's guid yields null. The version list is reloaded on every call, and the matching record
     * is then loaded separately by rowguid.
     */
    private Record getHistoryVersionOfNorm(String guid) {
        for (CockpitNormHistoryVersion version : service.getAllVersionByNormGuid(normguid)) {
            if (version.getRowguid().equals(guid)) {
                return service.getVersionByRowguid(guid);
            }
        }
        return null;
    }

    /**
     * Compares the raw stored value of param in both versions, not the translated display text,
     * and sets a flag on record. Example: pre "A" and current "B" set isChanged; pre "A" and
     * current blank set isNew; pre blank and current "B" set isChanged. Both blank, or both "A",
     * leave no flag.
     */
    public void getChanged(Record record, Record currentVersion, Record preVersion, String param) {
        // This early return is what lets the first grid reuse getList with no comparison.
        if (currentVersion == null) {// 不写可能有异常
            return;
        }
        if (StringUtil.isNotBlank(preVersion.getStr(param)) && StringUtil.isNotBlank(currentVersion.getStr(param))) {
            if (!preVersion.getStr(param).equals(currentVersion.getStr(param))) {
                record.put("isChanged", "true");
            }
        }
        else if (StringUtil.isNotBlank(preVersion.getStr(param))) {
            record.put("isNew", "true");
        }
        else if (StringUtil.isNotBlank(currentVersion.getStr(param))) {
            record.put("isChanged", "true");
        }
    }

    /**
     * Builds a fixed sequence of attribute/value rows. Values are read from preVersion, the
     * displayed version; currentVersion only feeds the change marks. Coded values go through
     * CockpitConstant enums or service lookups. When a service lookup finds nothing, the raw
     * stored value is shown.
     */
    public List<Record> getList(Record currentVersion, Record preVersion) {
        List<Record> records = new ArrayList<>();

        Record record = new Record();
        record.put("attribute", "指标名称");
        record.put("value", preVersion.getStr("normname"));
        getChanged(record, currentVersion, preVersion, "normname");
        records.add(record);

        record = new Record();
        record.put("attribute", "指标类型");
        String normtype = preVersion.getStr("normtype");
        // From here on, normtype holds the display text. The relate-list section below compares
        // this text, not the stored key.
        normtype = CockpitConstant.NormTypeEnum.getValueByKey(normtype);
        // The mark compares the raw key, even though the row shows the translated text.
        getChanged(record, currentVersion, preVersion, "normtype");
        record.put("value", normtype);
        records.add(record);

        record = new Record();
        record.put("attribute", "配置类型");
        String configtype = preVersion.getStr("configtype");
        configtype = CockpitConstant.ConfigTypeEnum.getValueByKey(configtype);
        getChanged(record, currentVersion, preVersion, "configtype");
        record.put("value", configtype);
        records.add(record);

        record = new Record();
        record.put("attribute", "是否预警");
        String isneedwarning = preVersion.getStr("isneedwarning");
        // Only "1" and "0" are mapped; any other value is shown as stored.
        if ("1".equals(isneedwarning)) {
            isneedwarning = "启用";
        }
        if ("0".equals(isneedwarning)) {
            isneedwarning = "禁用";
        }
        getChanged(record, currentVersion, preVersion, "isneedwarning");
        record.put("value", isneedwarning);
        records.add(record);

        record = new Record();
        record.put("attribute", "是否启用");
        String status = preVersion.getStr("status");
        if ("1".equals(status)) {
            status = "启用";
        }
        if ("0".equals(status)) {
            status = "禁用";
        }
        getChanged(record, currentVersion, preVersion, "status");
        record.put("value", status);
        records.add(record);

        record = new Record();
        record.put("attribute", "聚合方式");
        String groupbytype = preVersion.getStr("groupbytype");
        groupbytype = CockpitConstant.GroupTypeEnum.getValueByKey(groupbytype);
        getChanged(record, currentVersion, preVersion, "groupbytype");
        record.put("value", groupbytype);
        records.add(record);

        // The source rows depend on whether configtype is "5". For any other value there are
        // database source, table, field and dimension rows, each resolved through metadata
        // services. For "5" the rows are read straight from the stored cn fields with no lookups.
        if (!"5".equals(preVersion.getStr("configtype"))) {

            record = new Record();
            record.put("attribute", "来源库");
            String datasourceid = preVersion.getStr("datasourceid");
            // An id that matches no data source is shown as stored.
            DataSource dataSource = dataSourceService9.getDataSourceByID(datasourceid);
            if (dataSource != null) {
                datasourceid = dataSource.getDsName();
            }
            getChanged(record, currentVersion, preVersion, "datasourceid");
            record.put("value", datasourceid);
            records.add(record);

            record = new Record();
            record.put("attribute", "来源表");
            String datatableguid = preVersion.getStr("datatableguid");
            TableBasicInfo dataTable = tableBasicInfoService9.getTableBytableId(datatableguid);
            if (dataTable != null) {
                // Shows the table as its name followed by its SQL table name in full-width
                // brackets.
                datatableguid = dataTable.getTableName() + "（" + dataTable.getSqlTableName() + "）";
            }
            record.put("value", datatableguid);
            getChanged(record, currentVersion, preVersion, "datatableguid");
            records.add(record);

            record = new Record();
            record.put("attribute", "来源字段");
            // The stored datafieldnameen value is used as the key for the field-structure lookup.
            String datafieldguid = preVersion.getStr("datafieldnameen");
            TableStruct dataField = tableStructService9.getDetail(datafieldguid);
            if (dataField != null) {
                datafieldguid = dataField.getFieldchinesename() + "（" + dataField.getFieldname() + "）";
            }
            record.put("value", datafieldguid);
            getChanged(record, currentVersion, preVersion, "datafieldnameen");
            records.add(record);

            record = new Record();
            record.put("attribute", "维度来源表");
            String dimtableguid = preVersion.getStr("dimtableguid");
            TableBasicInfo dimTable = tableBasicInfoService9.getTableBytableId(dimtableguid);
            if (dimTable != null) {
                dimtableguid = dimTable.getTableName() + "（" + dimTable.getSqlTableName() + "）";
            }
            record.put("value", dimtableguid);
            getChanged(record, currentVersion, preVersion, "dimtableguid");
            records.add(record);

            record = new Record();
            record.put("attribute", "维度字段");
            String dimfieldguid = preVersion.getStr("dimfieldnameen");
            TableStruct dimField = tableStructService9.getDetail(dimfieldguid);
            if (dimField != null) {
                dimfieldguid = dimField.getFieldchinesename() + "（" + dimField.getFieldname() + "）";
            }
            record.put("value", dimfieldguid);
            getChanged(record, currentVersion, preVersion, "dimfieldnameen");
            records.add(record);
        }
        else {
            // In this branch the row has an empty value and gets no change mark.
            record = new Record();
            record.put("attribute", "来源库");
            record.put("value", "");
            records.add(record);

            record = new Record();
            record.put("attribute", "来源主体");
            String datatableguid = preVersion.getStr("datatablenamecn");
            record.put("value", datatableguid);
            getChanged(record, currentVersion, preVersion, "datatablenamecn");
            records.add(record);

            record = new Record();
            record.put("attribute", "来源标签");
            String datafieldguid = preVersion.getStr("datafieldnamecn");
            record.put("value", datafieldguid);
            getChanged(record, currentVersion, preVersion, "datafieldnamecn");
            records.add(record);

            record = new Record();
            record.put("attribute", "维度标签");
            String dimfieldguid = preVersion.getStr("dimfieldnamecn");
            record.put("value", dimfieldguid);
            getChanged(record, currentVersion, preVersion, "dimfieldnamecn");
            records.add(record);
        }

        // Renders relateList, a JSON array, as one line of text.
        record = new Record();
        record.put("attribute", "组合方式");
        String relateList = preVersion.getStr("relateList");
        StringBuilder relateStr = new StringBuilder();
        String rstr = "";
        if (StringUtil.isNotBlank(relateList)) {
            // Each array element is cast to JSONObject, so the stored list must hold objects.
            JSONArray jsonArray = JSONArray.parseArray(relateList);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject oneJson = (JSONObject) jsonArray.get(i);
                String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
                String RelateType = oneJson.getString("RelateType");
                String DimFieldNameCN = oneJson.getString("DimFieldNameCN");
                String DimFieldNameEN = oneJson.getString("DimFieldNameEN");
                String dimTableName = oneJson.getString("DimTableName");
                String dimTableType = oneJson.getString("DimTableType");

                String relateDimFilterfieldguid = oneJson.getString("DimFilterFieldGuid");// 维表过滤字段
                String relateDimFilterValue = oneJson.getString("DimFilterValue");// 维表过滤值
                // A filter field guid that resolves is replaced by its field name; an unresolved
                // one is kept as stored.
                TableStruct relateFilterDimField = tableStructService9.getDetail(relateDimFilterfieldguid);
                if (relateFilterDimField != null) {
                    relateDimFilterfieldguid = relateFilterDimField.getFieldname();
                }
                // When dimtableguid2 is set, each entry is written with the dimension table name
                // and type and ends with a semicolon. Otherwise only the multi-value norm type
                // renders entries, in a shorter form with no separator. Any other type renders
                // nothing.
                if (StringUtil.isNotBlank(preVersion.getStr("dimtableguid2"))) {
                    relateStr.append(DataFieldNameCN + "（" + DataFieldNameEN + "）" + RelateType + dimTableName
                            + dimTableType + "." + DimFieldNameCN + "（" + DimFieldNameEN + "）");
                    if (StringUtil.isNotBlank(relateDimFilterfieldguid)) {
                        relateStr
                                .append(",维表过滤条件：" + relateDimFilterfieldguid + "=" + relateDimFilterValue);
                    }
                    relateStr.append(";");
                }
                else if ("多值指标".equals(normtype)) {
                    relateStr.append(DataFieldNameCN + "（" + DataFieldNameEN + "）" + RelateType + DimFieldNameCN
                            + "（" + DimFieldNameEN + "）");
                    if (StringUtil.isNotBlank(relateDimFilterfieldguid)) {
                        relateStr
                                .append(",维表过滤条件：" + relateDimFilterfieldguid + "=" + relateDimFilterValue);
                    }
                }

            }
        }
        // Strips the trailing semicolon that only the dimtableguid2 format adds. Example: two
        // entries a and b build "a;b;" and display "a;b".
        if (StringUtil.isNotBlank(preVersion.getStr("dimtableguid2")) && relateStr.toString().contains(";")) {
            rstr = relateStr.toString().substring(0, relateStr.length() - 1);
        }
        else {
            rstr = relateStr.toString();
        }
        record.put("value", rstr);
        getChanged(record, currentVersion, preVersion, "relatelist");
        records.add(record);

        record = new Record();
        record.put("attribute", "过滤条件");
        // Renders filterlist, a JSON array, as name, operator and value joined for each entry and
        // separated by commas.
        String filterlist = preVersion.getStr("filterlist");
        StringBuilder filterstr = new StringBuilder();
        String fstr = "";
        if (StringUtil.isNotBlank(filterlist)) {
            JSONArray jsonArray = JSONArray.parseArray(filterlist);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject oneJson = (JSONObject) jsonArray.get(i);
                String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                String FilterType = oneJson.getString("FilterType");
                String FilterValue = oneJson.getString("FilterValue");
                filterstr.append(DataFieldNameCN + FilterType + FilterValue + ",");
            }
        }
        // Every entry ends with a comma, so dropping the last character removes the trailing one.
        // Example: entries (age, >, 18) and (sex, =, 1) build "age>18,sex=1," and display
        // "age>18,sex=1". A blank list displays an empty string.
        if (filterstr.toString().contains(",")) {
            fstr = filterstr.toString().substring(0, filterstr.length() - 1);
        }
        record.put("value", fstr);
        getChanged(record, currentVersion, preVersion, "filterlist");
        records.add(record);

        record = new Record();
        record.put("attribute", "时间字段");
        String timefieldguid = preVersion.getStr("timefieldnameen");
        record.put("value", timefieldguid);
        getChanged(record, currentVersion, preVersion, "timefieldnameen");
        records.add(record);

        record = new Record();
        record.put("attribute", "时间窗口");
        String timewindow = preVersion.getStr("timewindow");
        // Translated through the time-window enum, while the change mark still compares raw keys.
        timewindow = CockpitConstant.TimeWindowEnum.getValueByKey(timewindow);
        record.put("value", timewindow);
        getChanged(record, currentVersion, preVersion, "timewindow");
        records.add(record);

        record = new Record();
        record.put("attribute", "统计周期");
        String statisticsCycle = preVersion.getStr("statisticsCycle");
        statisticsCycle = CockpitConstant.StatisticsEnum.getValueByKey(statisticsCycle);
        record.put("value", statisticsCycle);
        getChanged(record, currentVersion, preVersion, "statisticsCycle");
        records.add(record);

        record = new Record();
        record.put("attribute", "是否累加");
        String isCumsum = preVersion.getStr("isCumsum");
        // Only "0" and "1" are mapped; other values are shown as stored.
        if ("0".equals(isCumsum)) {
            isCumsum = "否";
        }
        if ("1".equals(isCumsum)) {
            isCumsum = "是";
        }
        record.put("value", isCumsum);
        getChanged(record, currentVersion, preVersion, "isCumsum");
        records.add(record);

        record = new Record();
        record.put("attribute", "结果数量");
        String resultCount = preVersion.getStr("resultCount");
        record.put("value", resultCount);
        getChanged(record, currentVersion, preVersion, "resultCount");
        records.add(record);

        record = new Record();
        record.put("attribute", "排序方式");
        String sortOrder = preVersion.getStr("sortOrder");
        // Matches "asc" and "desc" exactly; other casing or values are shown unchanged.
        if ("asc".equals(sortOrder)) {
            sortOrder = "升序";
        }
        if ("desc".equals(sortOrder)) {
            sortOrder = "降序";
        }
        record.put("value", sortOrder);
        getChanged(record, currentVersion, preVersion, "sortOrder");
        records.add(record);

        record = new Record();
        record.put("attribute", "排序字段");
        String sortColumn = preVersion.getStr("sortColumn");
        record.put("value", sortColumn);
        getChanged(record, currentVersion, preVersion, "sortColumn");
        records.add(record);

        record = new Record();
        record.put("attribute", "权限控制");
        String rightControl = preVersion.getStr("rightControl");
        if ("0".equals(rightControl)) {
            rightControl = "否";
        }
        if ("1".equals(rightControl)) {
            rightControl = "是";
        }
        record.put("value", rightControl);
        getChanged(record, currentVersion, preVersion, "rightControl");
        records.add(record);

        record = new Record();
        record.put("attribute", "权限控制字段");
        String rightControlField = preVersion.getStr("rightControlField");
        // Shows the field name when the stored guid resolves; otherwise the raw value.
        TableStruct rightField = tableStructService9.getDetail(rightControlField);
        if (rightField != null) {
            rightControlField = rightField.getFieldname();
        }
        record.put("value", rightControlField);
        getChanged(record, currentVersion, preVersion, "rightControlField");
        records.add(record);

        record = new Record();
        record.put("attribute", "SQL语句");
        String generatesql = preVersion.getStr("generatesql");
        record.put("value", generatesql);
        getChanged(record, currentVersion, preVersion, "generatesql");
        records.add(record);

        record = new Record();
        record.put("attribute", "API");
        String apiguid = preVersion.getStr("apiguid");
        // A resolved API is shown as its service name and URL, separated by a comma.
        CockpitApiInfo api = apiService.getCockpitApiInfo(apiguid);
        if (api != null) {
            apiguid = api.getServiceName() + "," + api.getApiUrl();
        }
        record.put("value", apiguid);
        getChanged(record, currentVersion, preVersion, "apiguid");
        records.add(record);

        record = new Record();
        record.put("attribute", "参数");
        String apiparams = preVersion.getStr("apiparams");
        record.put("value", apiparams);
        getChanged(record, currentVersion, preVersion, "apiparams");
        records.add(record);

        record = new Record();
        record.put("attribute", "过滤器");
        String apifilter = preVersion.getStr("apifilter");
        record.put("value", apifilter);
        getChanged(record, currentVersion, preVersion, "apifilter");
        records.add(record);

        record = new Record();
        record.put("attribute", "结果");
        String apiresult = preVersion.getStr("apiresult");
        record.put("value", apiresult);
        getChanged(record, currentVersion, preVersion, "apiresult");
        records.add(record);

        record = new Record();
        record.put("attribute", "匹配");
        String matchmap = preVersion.getStr("matchmap");
        record.put("value", matchmap);
        getChanged(record, currentVersion, preVersion, "matchmap");
        records.add(record);

        record = new Record();
        record.put("attribute", "数据责任部门");
        String liableou = preVersion.getStr("liableou");
        // The lookup is skipped for blank values; a guid that matches no org unit is shown as
        // stored.
        if (StringUtil.isNotBlank(liableou)) {
            FrameOu ou = ouservice.getOuByOuField("ouguid", liableou);
            if (ou != null) {
                liableou = ou.getOuname();
            }
        }
        record.put("value", liableou);
        getChanged(record, currentVersion, preVersion, "liableou");
        records.add(record);

        record = new Record();
        record.put("attribute", "数据责任人");
        String liableperson = preVersion.getStr("liableperson");
        // The lookup is skipped for blank values; a guid that matches no user is shown as stored.
        if (StringUtil.isNotBlank(liableperson)) {
            FrameUser user = userservice.getUserByUserField("userguid", liableperson);
            if (user != null) {
                liableperson = user.getDisplayName();
            }
        }
        record.put("value", liableperson);
        getChanged(record, currentVersion, preVersion, "liableperson");
        records.add(record);

        record = new Record();
        record.put("attribute", "单位");
        String unit = preVersion.getStr("unit");
        record.put("value", unit);
        getChanged(record, currentVersion, preVersion, "unit");
        records.add(record);

        record = new Record();
        record.put("attribute", "排序号");
        String ordernum = preVersion.getStr("ordernum");
        record.put("value", ordernum);
        getChanged(record, currentVersion, preVersion, "ordernum");
        records.add(record);

        record = new Record();
        record.put("attribute", "备注");
        String remark = preVersion.getStr("remark");
        record.put("value", remark);
        getChanged(record, currentVersion, preVersion, "remark");
        records.add(record);

        // The rows come back in insertion order, so the order above is the order of the grid.
        return records;
    }

}
