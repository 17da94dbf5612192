/*
 * Loads one stored history version of an indicator, builds the grid column definitions for the
 * page, and serves that version's result rows page by page. pageLoad resolves the version from the
 * request, then fills normGuid, historyVersion and cockpitNorm. The grid model's fetchData reads
 * those fields later, so pageLoad must have run first on the same request-scoped instance. Columns
 * follow the indicator's type: a result column, dimension columns chosen by config type, keys of
 * the first stored result JSON, and an optional time column. When the user is not an admin and
 * right control is "1", the count and row queries receive the user's base OU.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormHistoryVersion;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultHistory;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormHistoryVersionService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实时指标——结果列表（历史版本）页面对应的后台
 * 
 */
@RestController("cockpitnormresulthistorylistaction")
@Scope("request")
public class CockpitNormResultHistoryListAction extends BaseController
{

    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitNormHistoryVersionService cockpitNormHistoryVersionService = new CockpitNormHistoryVersionService();

    private DataGridModel<CockpitNormResult> model;

    /**
     * Set by pageLoad from the version record and used by both the count and row queries; null
     * while the version is unknown.
     */
    private String             normGuid               = null;

    /**
     * Taken straight from the request and passed unchanged to every history query.
     */
    private String             historyVersion      = null;

    /**
     * On error paths this is replaced by an empty CockpitNorm, so fetchData can still call its
     * getters without a null reference.
     */
    private CockpitNorm        cockpitNorm             = null;

    @Override
    public void pageLoad() {
        // The "guid" parameter names the history version row; the indicator guid is read from that
        // row.
        String versionGuid = getRequestParameter("guid");

        historyVersion = getRequestParameter("historyVersion");

        CockpitNormHistoryVersion cockpitNormHistoryVersion = cockpitNormHistoryVersionService.getVersionByRowguid(versionGuid);

        // For an unknown version only msg=error is sent, with no count or columns, and the method
        // stops.
        if (cockpitNormHistoryVersion == null) {
            cockpitNorm = new CockpitNorm();
            addCallbackParam("msg", "error");
            return;
        }
        else {
            normGuid = cockpitNormHistoryVersion.getNormguid();
        }

        cockpitNorm = cockpitNormService.getNormByGuid(normGuid);

        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
            addCallbackParam("msg", "error");
            return;
        }

        // Every column rule below branches on the norm type, so a blank type gives nothing to
        // build and is reported as an error.
        if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
            addCallbackParam("msg", "error");
            return;
        }

        // An empty OU guid is passed for admins, or when right control is not "1"; otherwise the
        // user's base OU guid is passed.
        String ouGuid = "";
        if (!userSession.isAdmin() && "1".equals(cockpitNorm.getRightControl())) {
            ouGuid = userSession.getBaseOUGuid();
        }

        // 获取结果数量
        int historycount = cockpitNormResultHistoryService.getCockpitNormResultHistoryCountByHistoryVersion(normGuid,
                historyVersion, ouGuid);
        addCallbackParam("count", historycount);

        // The index column is always the first column, 50 wide, whatever the type.
        JSONArray columns = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("header", "序");
        jsonObject.put("width", 50);
        jsonObject.put("type", "indexcolumn");
        columns.add(jsonObject);

        // One header object is reused: both the single and the several branch add it as the
        // "fieldcount" result column.
        JSONObject headerJson = new JSONObject();
        String normType = cockpitNorm.getNormtype();
        if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
        }

        if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
            // Config type "3" adds a column only for the fielddim keys found in the match map. It
            // checks at most five names: i=0 gives "fielddim", i=1 "fielddim2", up to i=4
            // "fielddim5". So there is never a "fielddim1".
            if ("3".equals(cockpitNorm.getConfigtype())) {
                // 根据接口匹配
                JSONObject matchMap = JSONObject.parseObject(cockpitNorm.getMatchmap());
                for (int i = 0; i < 5; i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    String fieldname = "fielddim" + index;
                    if (matchMap != null && matchMap.containsKey(fieldname)) {
                        headerJson = new JSONObject();
                        headerJson.put("field", fieldname);
                        headerJson.put("width", "100%");
                        headerJson.put("header", "维表字段" + index);
                        headerJson.put("align", "center");
                        headerJson.put("headerAlign", "center");
                        columns.add(headerJson);
                    }
                }
            }
            else if ("1".equals(cockpitNorm.getConfigtype())) {
                // Config type "1" adds one dimension column per relatelist entry, with no cap. For
                // example, 3 entries give fielddim, fielddim2 and fielddim3.
                JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
                for (int i = 0; relateArray != null && i < relateArray.size(); i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    headerJson = new JSONObject();
                    headerJson.put("field", "fielddim" + index);
                    headerJson.put("width", "100%");
                    headerJson.put("header", "维表字段" + index);
                    headerJson.put("align", "center");
                    headerJson.put("headerAlign", "center");
                    columns.add(headerJson);
                }
            }
            else {
                // Any other config type always gets all five dimension columns, fielddim to
                // fielddim5.
                for (int i = 0; i < 5; i++) {
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    headerJson = new JSONObject();
                    headerJson.put("field", "fielddim" + index);
                    headerJson.put("width", "100%");
                    headerJson.put("header", "维表字段" + index);
                    headerJson.put("align", "center");
                    headerJson.put("headerAlign", "center");
                    columns.add(headerJson);
                }
            }
        }

        // For list-type indicators with results, only the first row is fetched: first 0, page size
        // 1, no sort field or order. Its JSON keys define the columns.
        if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType) && historycount != 0) {
            // 动态添加列表字段
            List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService.getCockpitNormResultHistoryListByHistoryVersion(0, 1, null,
                    null, normGuid, historyVersion, ouGuid);

            if (historyList != null && !historyList.isEmpty()) {
                // 以第一条的resultjson作为列表的标准
                JSONObject resultJson = JSONObject.parseObject(historyList.get(0).getResultjson());
                if (resultJson != null) {
                    // Each key becomes both the field name and the header text. Keys that appear
                    // only in later rows get no column.
                    Set<String> keySet = resultJson.keySet();
                    if (keySet != null && !keySet.isEmpty()) {
                        for (String key : keySet) {
                            headerJson = new JSONObject();
                            headerJson.put("field", key);
                            headerJson.put("width", "100%");
                            headerJson.put("header", key);
                            headerJson.put("align", "center");
                            headerJson.put("headerAlign", "center");
                            columns.add(headerJson);
                        }
                    }
                }
            }
        }

        // A time column is added when the config type is "3" and its match map has the
        // fieldtimewindow key. It is also added when the generated SQL text contains that name
        // anywhere.
        boolean apiHasTimeWindow = false;
        // 根据接口匹配,动态添加时间字段
        if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {
            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
            if (matchMap != null && matchMap.containsKey("fieldtimewindow")) {
                apiHasTimeWindow = true;
            }
        }

        if (apiHasTimeWindow
                || (StringUtil.isNotBlank(cockpitNorm.getGeneratesql()) && cockpitNorm.getGeneratesql().contains("fieldtimewindow"))) {
            headerJson = new JSONObject();
            headerJson.put("field", "fieldtimewindow");
            headerJson.put("width", "100%");
            headerJson.put("header", "时间字段");
            headerJson.put("align", "center");
            headerJson.put("headerAlign", "center");
            columns.add(headerJson);
        }

        // Columns are sent only on the success path; every early return sends msg=error instead.
        addCallbackParam("columns", columns);
    }

    /**
     * 表格控件Model
     * 
     * @return
     */
    public DataGridModel<CockpitNormResult> getDataGridData() {
        // The model is created once and then reused; the instance is request scoped, so this
        // happens once per request.
        if (model == null) {
            model = new DataGridModel<CockpitNormResult>() {

                @Override
                public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The sort field from the grid is always replaced by fieldcount. The sort
                    // order from the grid is kept only when the indicator defines none.
                    sortField = "fieldcount";
                    // 设置默认的排序规则
                    if (StringUtil.isNotBlank(cockpitNorm.getSortOrder())) {
                        sortOrder = cockpitNorm.getSortOrder();
                    }
                    // Type "4" rows are ordered by sortnum with an empty order, overriding both
                    // settings above.
                    if ("4".equals(cockpitNorm.getNormtype())) {
                        sortField = "sortnum";
                        sortOrder = "";
                    }
                    // The OU rule is recomputed here with the same condition pageLoad uses, rather
                    // than being shared through a field.
                    String ouGuid = "";
                    if (!userSession.isAdmin() && "1".equals(cockpitNorm.getRightControl())) {
                        ouGuid = userSession.getBaseOUGuid();
                    }
                    // 获取结果记录数量
                    int historycount = cockpitNormResultHistoryService.getCockpitNormResultHistoryCountByHistoryVersion(normGuid, historyVersion,
                            ouGuid);
                    // The total is set before the page is loaded, so the pager reflects the count
                    // even when the page itself comes back empty.
                    setRowCount(historycount);
                    List<CockpitNormResult> list = new ArrayList<>();

                    if (historycount != 0) {
                        List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService.getCockpitNormResultHistoryListByHistoryVersion(
                                first, pageSize, sortField, sortOrder, normGuid, historyVersion, ouGuid);
                        if (historyList != null && !historyList.isEmpty()) {
                            // 列表类
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                // Each result JSON is copied key by key into a CockpitNormResult.
                                // Rows whose JSON is null or empty are dropped, so a page can hold
                                // fewer than pageSize rows.
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResultHistory.getResultjson());
                                    if (resultJson != null) {
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                cockpitNormResult.put(key, resultJson.get(key));
                                            }
                                            list.add(cockpitNormResult);
                                        }
                                    }
                                }
                            }
                            else {
                                // 其他类型
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {

                                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                    cockpitNormResult.setColumns(cockpitNormResultHistory);
                                    // A whole-number count is replaced by its long form as a
                                    // string. For 12.0, round gives 12 and 12 − 12.0 compares
                                    // equal to zero (compareTo ignores scale), so "12" is shown.
                                    // For 12.5, round gives 13 and the difference of 0.5 leaves
                                    // the value unchanged.
                                    if (!cockpitNormResult.getFieldCount().isNaN()) {
                                        double num = cockpitNormResult.getFieldCount();
                                        BigDecimal a = BigDecimal.valueOf(Math.round(num));
                                        BigDecimal b = BigDecimal.valueOf(num);
                                        BigDecimal c = BigDecimal.valueOf(0);
                                        if (a.subtract(b).compareTo(c) == 0) {
                                            cockpitNormResult.set("fieldcount", (String.valueOf((long) num)));
                                        }
                                    }
                                    list.add(cockpitNormResult);
                                }
                            }
                        }
                    }
                    return list;
                }
            };
        }
        return model;
    }

}
