/*
 * Shows the computed results of one norm in a grid whose columns depend on the norm's type and
 * configuration. pageLoad reads the norm guid from the request, takes the batch guid from the
 * first stored result row and loads the norm. It then sends back job-log and result counts and
 * builds the column list for the page. The grid model pages through the current result table, and
 * falls back to the history table when no current rows exist for that norm and batch, masking
 * result values as it goes. fetchData reads normGuid, batchGuid and the norm that pageLoad stored
 * in the shared fields.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultHistory;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormlibraryresultviewaction")
@Scope("request")
public class CockpitNormLibraryResultViewAction extends BaseController
{

    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();

    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();

    private DataGridModel<CockpitNormResult> model;

    /**
     * Set from the guid request parameter in pageLoad and used as the key for every count and list
     * query.
     */
    private String normGuid = null;

    /**
     * Batch guid of the first row of the norm's result list; it stays null when the norm has no
     * results, and that null goes to the count and list queries as is.
     */
    private String batchGuid = null;

    /**
     * Replaced with an empty CockpitNorm when the guid matches nothing, so fetchData, which reads
     * its sort order and type, still has an object.
     */
    private CockpitNorm cockpitNorm = null;

    @Override
    public void pageLoad() {
        normGuid = this.getRequestParameter("guid");
        // Only one row (offset 0, size 1) is fetched, just to learn its batchguid.
        List<Record> resultlist = cockpitNormResultService.getRecordListByNormGuid(0, 1, normGuid);
        cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
        if (resultlist.size() > 0) {
            batchGuid = resultlist.get(0).getStr("batchguid");
        }
        // For a missing norm or a blank type, the page gets msg=error and no counts or columns are
        // sent.
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
            addCallbackParam("msg", "error");
            return;
        }
        if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
            addCallbackParam("msg", "error");
            return;
        }

        //查询是否存在指标运行日志
        int joblogCount = cockpitJobLogService.getCockpitJobLogCountByNormguid(normGuid);
        addCallbackParam("joblogCount", joblogCount);

        //查询指标运行结果是否存在
        int count = cockpitNormResultService.getCockpitNormResultCountByNormguid(normGuid, batchGuid, "");
        // The page receives the history count as count only when the current table has no rows for
        // this norm and batch: current 0 and history 12 gives 12, while current 5 gives 5.
        int historycount = cockpitNormResultHistoryService.getCockpitNormResultHistoryCountByNormguid(normGuid,
                batchGuid, "");
        //给前台传是否存在指标运行结果的参数
        addCallbackParam("count", count == 0 ? historycount : count);
        // Column definitions start with an index column, then gain result, dimension, dynamic and
        // time-window columns according to the norm.
        JSONArray columns = new JSONArray();

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("header", "序");
        jsonObject1.put("width", 50);
        jsonObject1.put("type", "indexcolumn");
        columns.add(jsonObject1);
        JSONObject headerJson = new JSONObject();
        String normType = cockpitNorm.getNormtype();
        // Single-value norms show just the result column bound to fieldcount.
        if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
        }

        // Multi-value norms get the result column plus dimension columns, and configtype decides
        // how many.
        if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
            // Configtype 3 adds a dimension column only for each of fielddim … fielddim5 that is a
            // key in the matchmap JSON; keys fielddim and fielddim3 give columns headed 维表字段 and
            // 维表字段3.
            if ("3".equals(cockpitNorm.getConfigtype())) {
                JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                for (int i = 0; i < 5; i++) {
                    // The first dimension has no suffix and later ones are numbered from 2: i=0
                    // gives fielddim, i=1 gives fielddim2, i=4 gives fielddim5.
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
                // Configtype 1 adds one dimension column per entry in the relatelist JSON array,
                // so three entries give fielddim, fielddim2 and fielddim3; a null parse result
                // adds none.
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
                // Any other configtype gets all five dimension columns.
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
        // List and Kylin norms have no fixed layout: columns are the keys of the first row's
        // resultjson, read from the current table, or from history when the current count is zero.
        if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)
                || CockpitConstant.NormTypeEnum.KYLIN.getKey().equals(normType)) {
            if (count != 0) {
                //动态添加列头
                List<CockpitNormResult> list = cockpitNormResultService.getCockpitNormResultList(0, 1, null, null,
                        normGuid, batchGuid, "");
                if (list != null && !list.isEmpty()) {
                    JSONObject resultJson = JSONObject.parseObject(list.get(0).getResultjson());
                    if (resultJson != null) {
                        Set<String> keySet = resultJson.keySet();
                        if (keySet != null && !keySet.isEmpty()) {
                            for (String key : keySet) {
                                headerJson = new JSONObject();
                                // Field name and header are both the raw JSON key.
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
            else if (historycount != 0) {
                //动态添加列头
                List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService
                        .getCockpitNormResultHistoryList(0, 1, null, null, normGuid, batchGuid, "");
                if (historyList != null && !historyList.isEmpty()) {
                    JSONObject resultJson = JSONObject.parseObject(historyList.get(0).getResultjson());
                    if (resultJson != null) {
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
        }
        // A time-window column is added when a configtype 3 norm's matchmap has a fieldtimewindow
        // key, or when the norm's generated SQL text contains fieldtimewindow.
        boolean apiHasTimeWindow = false;
        if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {
            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
            if (matchMap != null && matchMap.containsKey("fieldtimewindow")) {
                apiHasTimeWindow = true;
            }
        }

        // The SQL check is a plain substring test on generatesql, so any mention of the word
        // counts.
        if (apiHasTimeWindow || (StringUtil.isNotBlank(cockpitNorm.getGeneratesql())
                && cockpitNorm.getGeneratesql().contains("fieldtimewindow"))) {
            headerJson = new JSONObject();
            headerJson.put("field", "fieldtimewindow");
            headerJson.put("width", "100%");
            headerJson.put("header", "时间字段");
            headerJson.put("align", "center");
            headerJson.put("headerAlign", "center");
            columns.add(headerJson);
        }
        // Sent to the page as a JSON array of column definitions, whichever branches were taken.
        addCallbackParam("columns", columns);
    }

    /**
     * Lazily built model; every fetch recomputes the row count and chooses between the current and
     * history tables.
     */
    public DataGridModel<CockpitNormResult> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormResult>()
            {
                @Override
                public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {

                    // The client's sort field is ignored and results sort by fieldcount; the
                    // norm's own sortOrder replaces the client's order when it is set.
                    sortField = "fieldcount";

                    if (StringUtil.isNotBlank(cockpitNorm.getSortOrder())) {
                        sortOrder = cockpitNorm.getSortOrder();
                    }

                    // Type 4 norms sort by sortnum with an empty order instead.
                    if ("4".equals(cockpitNorm.getNormtype())) {
                        sortField = "sortnum";
                        sortOrder = "";
                    }

                    //查询结果记录数
                    int count = cockpitNormResultService.getCockpitNormResultCountByNormguid(normGuid, batchGuid,
                            "");
                    int historycount = cockpitNormResultHistoryService
                            .getCockpitNormResultHistoryCountByNormguid(normGuid, batchGuid, "");

                    // The row count follows the same rule as pageLoad's count: the history total
                    // is used only when the current total is zero.
                    this.setRowCount((count == 0 ? historycount : count));

                    List<CockpitNormResult> list = new ArrayList<CockpitNormResult>();

                    if (count != 0) {
                        list = cockpitNormResultService.getCockpitNormResultList(first, pageSize, sortField, sortOrder,
                                normGuid, batchGuid, "");
                        if (list != null && !list.isEmpty()) {
                            // For type 4, fieldcount is hidden as ***** and every other resultjson
                            // key is copied onto the row, so the columns named after those keys
                            // find their values.
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResult cockpitNormResult : list) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResult.getResultjson());
                                    if (resultJson != null) {
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                if ("fieldcount".equals(key)) {
                                                    cockpitNormResult.set(key, "*****");
                                                }
                                                else {
                                                    cockpitNormResult.put(key, resultJson.get(key));
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                            else {
                                for (CockpitNormResult cockpitNormResult : list) {
                                    // NaN is skipped because new BigDecimal(double) throws
                                    // NumberFormatException for it.
                                    if (cockpitNormResult.getFieldCount().isNaN())
                                        continue;
                                    double num = cockpitNormResult.getFieldCount();
                                    // Only an exactly zero result is masked as *****: 0.0 and -0.0
                                    // compare equal to 0 and are masked, while 0.001 compares as 1
                                    // and stays visible, as do negative values.
                                    BigDecimal data1 = new BigDecimal(num);
                                    BigDecimal data2 = new BigDecimal(0);
                                    int result = data1.compareTo(data2);//结果 -1 0 1 小于等于大于 0
                                    if (result == 0) {
                                        cockpitNormResult.set("fieldcount", "*****");
                                    }
                                }
                            }
                        }
                    }
                    else if (historycount != 0) {
                        // History rows use the same paging and sort, then become CockpitNormResult
                        // rows, so the grid gets one row type.
                        List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService
                                .getCockpitNormResultHistoryList(first, pageSize, sortField, sortOrder, normGuid,
                                        batchGuid, "");
                        if (historyList != null && !historyList.isEmpty()) {
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {
                                    JSONObject resultJson = JSONObject
                                            .parseObject(cockpitNormResultHistory.getResultjson());
                                    if (resultJson != null) {
                                        // A history row whose resultjson parses to null or to an
                                        // empty object is dropped, so a page can hold fewer rows
                                        // than pageSize.
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                if ("fieldcount".equals(key)) {
                                                    cockpitNormResult.set(key, "*****");
                                                }
                                                else {
                                                    cockpitNormResult.put(key, resultJson.get(key));
                                                }
                                            }
                                            list.add(cockpitNormResult);

                                        }

                                    }
                                }
                            }
                            else {
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {
                                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                    // setColumns copies the history row's columns onto the new
                                    // result before the same zero masking as the current branch;
                                    // NaN rows are still added, just unmasked.
                                    cockpitNormResult.setColumns(cockpitNormResultHistory);
                                    if (!cockpitNormResult.getFieldCount().isNaN()) {
                                        double num = cockpitNormResult.getFieldCount();
                                        BigDecimal data1 = new BigDecimal(num);
                                        BigDecimal data2 = new BigDecimal(0);
                                        int result = data1.compareTo(data2);//结果 -1 0 1 小于等于大于 0
                                        if (result == 0) {
                                            cockpitNormResult.set("fieldcount", "*****");
                                        }
                                    }
                                    list.add(cockpitNormResult);
                                }
                            }

                        }
                    }
                    // Empty when both tables have no rows for this norm and batch.
                    return list;
                }
            };
        }
        return model;
    }
}
