/*
 * Backs the result list page for one norm. pageLoad reads the norm named by the guid request
 * parameter, reports counts and builds the grid's column definitions. getDataGridData serves pages
 * of rows, taking them from the history table when the current result table has none for the norm.
 * runNorm regenerates results by running the norm's generatesql on its data source, and saveResult
 * replaces the stored results with edited rows and copies them to every linked mobile card; both
 * first archive the current batch into history once, then delete it. submitApply files the rows
 * under a new check batch instead.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultHistory;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.job.JobCommonUtil;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.collection.EpointCollectionUtils;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scoped, so each request gets fresh service objects and an empty theList and normalField.
 * Data only moves between methods called in the same request; module name and URL survive
 * postbacks through view data instead.
 */
@RestController("cockpitnormresultlistaction")
@Scope("request")
public class CockpitNormResultListAction extends BaseController
{
    /**
     * 指标结果表
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
    /**
     * 指标结果历史表
     */
    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();
    /**
     * 指标表
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();
    /**
     * 任务日志 service
     */
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
    /**
     * 审核表
     */
    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();
    /**
     * 指标审核关联表
     */
    private CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService();
    /**
     * 卡片表
     */
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    /**
     * 卡片指标结果审核表
     */
    private CockpitCardNormResultCheckService cardNormResultCheckService = new CockpitCardNormResultCheckService();
    /**
     * 卡片指标结果表
     */
    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();
    /**
     * 模块
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 指标结果表格
     */
    private DataGridModel<CockpitNormResult> model;
    /**
     * 普通指标的所有字段
     */
    private List<String> normalField = new ArrayList<String>();
    /**
     * 指标id
     */
    private String normGuid = null;
    /**
     * 批次id
     */
    private String batchGuid = null;
    /**
     * 指标
     */
    private CockpitNorm cockpitNorm = null;

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 子系统名称
     */
    private String subsystem_type = "";
    /**
     * 当前url
     */
    private String moduleUrl = "";
    /**
     * 非负数字
     */
    private static final String NONNEGATIVE_NUMERICAL = "[+]?[0-9]+[.]?[0-9]*";
    /**
     * 全部数据
     */
    private List<CockpitNormResult> theList = new ArrayList<>();

    /**
     * Sends the client needCheck, joblogCount, count and a columns array. It stops early with msg
     * "error" when the norm is missing or its normtype is blank, and then no columns are sent.
     * Columns always begin with an index column, then normtype and configtype decide the rest, and
     * a time window column can be appended last.
     */
    @Override
    public void pageLoad() {
        // On first load the module is found by URL and its name, URL and full URL are stored as
        // view data; postbacks read them back instead of querying again.
        if (!isPostback()) {
            // Drops any query string so only the path is used for the module lookup, for example
            // a/b.html?guid=1 becomes a/b.html.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Both values come from the current request's parameters; batchGuid may be absent and is
        // passed to the services as it is.
        normGuid = getRequestParameter("guid");
        batchGuid = getRequestParameter("batchGuid");
        cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
        // An empty norm replaces null so later reads of cockpitNorm in this request get an object
        // rather than null.
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
            addCallbackParam("msg", "error");
            return;
        }
        if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
            addCallbackParam("msg", "error");
            return;
        }
        addCallbackParam("needCheck", cockpitNorm.getNeedCheck());
        int joblogCount = cockpitJobLogService.getCockpitJobLogCountByNormguid(normGuid);
        addCallbackParam("joblogCount", joblogCount);

        // Stays empty unless the department restriction below applies; fetchData repeats the same
        // rule so counts and pages use the same filter.
        String ouGuid = "";
        // 如果不是管理员，并且设置了权限控制，只查询本部门数据
        if (!userSession.isAdmin() && "1".equals(cockpitNorm.getRightControl())) {
            ouGuid = userSession.getBaseOUGuid();

        }
        // When the current table has no rows the history count is reported instead, matching the
        // fallback in fetchData; count 0 with historycount 8 reports 8.
        int count = cockpitNormResultService.getCockpitNormResultCountByNormguid(normGuid, batchGuid, ouGuid);
        int historycount = cockpitNormResultHistoryService.getCockpitNormResultHistoryCountByNormguid(normGuid,
                batchGuid, ouGuid);
        addCallbackParam("count", count == 0 ? historycount : count);

        // 动态生成列
        JSONArray columns = new JSONArray();
        // 序号列
        JSONObject jsonObject1 = new JSONObject();
        // Fixed 50 pixel index column that is always first, whatever the norm type.
        jsonObject1.put("header", "序");
        jsonObject1.put("width", 50);
        jsonObject1.put("type", "indexcolumn");
        columns.add(jsonObject1);

        JSONObject headerJson = new JSONObject();
        String normType = cockpitNorm.getNormtype();
        // 单一统计
        if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
            // Single norms show only the numeric fieldcount as a 结果 column.
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
        }
        // 多维统计
        if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
            // Several norms also show fieldcount first, then dimension columns that depend on
            // configtype.
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
            // api类型
            if ("3".equals(cockpitNorm.getConfigtype())) {
                JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                // Tests the five names fielddim, fielddim2 up to fielddim5, since index is empty
                // for i = 0 and i + 1 otherwise, and adds a column only for names present as keys
                // of the matchmap JSON; a null matchmap adds none.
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
                // One dimension column per relatelist entry, numbered the same way: three entries
                // give fielddim, fielddim2 and fielddim3. A null parse result adds no columns.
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
                // Any other configtype always gets all five dimension columns.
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

        // Normtype LIST has no fixed fields, so the keys of the first stored row's resultjson
        // become both field and header; keys that appear only in later rows get no column.
        if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)) {
            // Reads the current table when it has rows, else the first history row, mirroring the
            // count fallback above.
            if (count != 0) {
                // First 0, page size 1 and no sort fetch a single row just to read its keys.
                List<CockpitNormResult> list = cockpitNormResultService.getCockpitNormResultList(0, 1, null, null,
                        normGuid, batchGuid, ouGuid);
                if (list != null && !list.isEmpty()) {
                    JSONObject resultJson = JSONObject.parseObject(list.get(0).getResultjson());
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
            else if (historycount != 0) {
                List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService
                        .getCockpitNormResultHistoryList(0, 1, null, null, normGuid, batchGuid, ouGuid);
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

        // 配置类型为api,并且有时间窗
        boolean apiHasTimeWindow = false;
        // The matchmap is parsed again here because the earlier parse only happens inside the
        // several type branch.
        if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {

            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
            if (matchMap != null) {
                if (matchMap.containsKey("fieldtimewindow")) {
                    apiHasTimeWindow = true;
                }
            }
        }
        // 时间窗
        if (apiHasTimeWindow
                || (StringUtil.isNotBlank(cockpitNorm.getGeneratesql()) && cockpitNorm.getGeneratesql()
                        .contains("fieldtimewindow"))) {
            headerJson = new JSONObject();
            headerJson.put("field", "fieldtimewindow");
            headerJson.put("width", "100%");
            headerJson.put("header", "时间字段");
            headerJson.put("align", "center");
            headerJson.put("headerAlign", "center");
            columns.add(headerJson);
        }
        // The columns are sent even when no result rows exist, so the grid can still render its
        // headers.
        addCallbackParam("columns", columns);

    }

    /**
     * Creates the grid model once per instance and returns the same one afterward. Its fetchData
     * loads the requested page and also fills theList and normalField, which saveResult and
     * submitApply read later in the request.
     */
    public DataGridModel<CockpitNormResult> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormResult>() {
                @Override
                public List<CockpitNormResult> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The client's sort field is always replaced by fieldcount, and the norm's
                    // sortOrder wins when set; normtype "4" instead sorts by sortnum with an empty
                    // order.
                    sortField = "fieldcount";
                    if (StringUtil.isNotBlank(cockpitNorm.getSortOrder())) {
                        sortOrder = cockpitNorm.getSortOrder();
                    }

                    if ("4".equals(cockpitNorm.getNormtype())) {
                        sortField = "sortnum";
                        sortOrder = "";
                    }

                    // Same department filter as pageLoad, so row counts and page contents agree.
                    String ouGuid = "";
                    // 如果不是管理员，并且设置了权限控制，只查询本部门数据
                    if (!userSession.isAdmin() && "1".equals(cockpitNorm.getRightControl())) {

                        ouGuid = userSession.getBaseOUGuid();

                    }
                    int count = cockpitNormResultService.getCockpitNormResultCountByNormguid(normGuid, batchGuid,
                            ouGuid);
                    int historycount = cockpitNormResultHistoryService.getCockpitNormResultHistoryCountByNormguid(
                            normGuid, batchGuid, ouGuid);
                    // Falls back to the history count when the current table is empty, as pageLoad
                    // does.
                    int total = count == 0 ? historycount : count;
                    this.setRowCount(total);
                    // 指标配置了结果数量时，取其与实际结果数量中较小的作为总行数
                    Integer resultCount = cockpitNormService.getNormByGuid(normGuid).getResultCount();
                    if (resultCount != null) {
                        this.setRowCount(Math.min(resultCount, total));
                    }
                    // Starts empty so an empty page is returned when neither table has rows.
                    List<CockpitNormResult> list = new ArrayList<CockpitNormResult>();

                    // 查询当前页数据
                    if (count != 0) {

                        // Only the current table is read here, so history rows never mix into this
                        // page.
                        list = cockpitNormResultService.getCockpitNormResultList(first, pageSize, sortField, sortOrder,
                                normGuid, batchGuid, ouGuid);
                        // Passing -1, -1 instead of paging is used to load the full row set with
                        // the same sort and filters into theList, which saveResult and submitApply
                        // merge with the edited page.
                        theList = cockpitNormResultService.getCockpitNormResultList(-1, -1, sortField, sortOrder,
                                normGuid, batchGuid, ouGuid);
                        if (list == null || list.isEmpty()) {

                        }
                        else {
                            // List rows get each resultjson key copied onto the row as its own
                            // column so the grid can bind to it; every key is also appended to
                            // normalField once per row, so that list can hold repeats.
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResult cockpitNormResult : list) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResult.getResultjson());
                                    if (resultJson != null) {
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                cockpitNormResult.put(key, resultJson.get(key));
                                                normalField.add(key);
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                for (CockpitNormResult cockpitNormResult : list) {
                                    // Whole numbers are shown without a decimal part. 12.0 rounds
                                    // to 12, and BigDecimal compareTo ignores scale, so 12 and
                                    // 12.0 compare equal and fieldcount becomes "12". 12.5 rounds
                                    // to 13, leaves a 0.5 difference and keeps its stored value.
                                    if (!cockpitNormResult.getFieldCount().isNaN()) {
                                        double num = cockpitNormResult.getFieldCount().doubleValue();
                                        BigDecimal a = BigDecimal.valueOf(Math.round(num));
                                        BigDecimal b = BigDecimal.valueOf(num);
                                        BigDecimal c = BigDecimal.valueOf(0);
                                        if (a.subtract(b).compareTo(c) == 0) {
                                            cockpitNormResult.set("fieldcount", String.valueOf((long) num));
                                        }
                                    }
                                }
                            }

                        }
                    }
                    else if (historycount != 0) {
                        // History rows are converted to CockpitNormResult so the grid always gets
                        // one row type; each keeps the history rowguid, which saveResult and
                        // submitApply match against theList.
                        List<CockpitNormResultHistory> historyList = cockpitNormResultHistoryService
                                .getCockpitNormResultHistoryList(first, pageSize, sortField, sortOrder, normGuid,
                                        batchGuid, ouGuid);
                        if (historyList == null || historyList.isEmpty()) {

                        }
                        else {
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResultHistory
                                            .getResultjson());
                                    if (resultJson != null) {
                                        // A history row whose resultjson parses to null or has no
                                        // keys is left out of the page.
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        cockpitNormResult.setRowguid(cockpitNormResultHistory.getRowguid());
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                cockpitNormResult.put(key, resultJson.get(key));
                                                normalField.add(key);
                                            }
                                            list.add(cockpitNormResult);
                                        }
                                    }
                                }
                            }
                            else {
                                for (CockpitNormResultHistory cockpitNormResultHistory : historyList) {
                                    // The new row is filled from the history row's columns, then
                                    // fieldcount gets the same whole number formatting as in the
                                    // current table branch.
                                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                    cockpitNormResult.setRowguid(cockpitNormResultHistory.getRowguid());
                                    cockpitNormResult.setColumns(cockpitNormResultHistory);
                                    if (!cockpitNormResult.getFieldCount().isNaN()) {
                                        double num = cockpitNormResult.getFieldCount().doubleValue();
                                        BigDecimal a = BigDecimal.valueOf(Math.round(num));
                                        BigDecimal b = BigDecimal.valueOf(num);
                                        BigDecimal c = BigDecimal.valueOf(0);
                                        if (a.subtract(b).compareTo(c) == 0) {
                                            cockpitNormResult.set("fieldcount", String.valueOf((long) num));
                                        }
                                    }
                                    list.add(cockpitNormResult);
                                }
                            }
                        }

                        // theList is not reassigned on this path; the full history set is
                        // converted the same way as the page rows and appended to it.
                        List<CockpitNormResultHistory> theHistoryList = cockpitNormResultHistoryService
                                .getCockpitNormResultHistoryList(-1, -1, sortField, sortOrder, normGuid, batchGuid,
                                        ouGuid);
                        if (EpointCollectionUtils.isNotEmpty(theHistoryList)) {
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResultHistory cockpitNormResultHistory : theHistoryList) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResultHistory
                                            .getResultjson());
                                    if (resultJson != null) {
                                        CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                        cockpitNormResult.setRowguid(cockpitNormResultHistory.getRowguid());
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                cockpitNormResult.put(key, resultJson.get(key));
                                                normalField.add(key);
                                            }
                                            theList.add(cockpitNormResult);
                                        }
                                    }
                                }
                            }
                            else {
                                for (CockpitNormResultHistory cockpitNormResultHistory : theHistoryList) {
                                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                    cockpitNormResult.setRowguid(cockpitNormResultHistory.getRowguid());
                                    cockpitNormResult.setColumns(cockpitNormResultHistory);
                                    if (!cockpitNormResult.getFieldCount().isNaN()) {
                                        double num = cockpitNormResult.getFieldCount().doubleValue();
                                        BigDecimal a = BigDecimal.valueOf(Math.round(num));
                                        BigDecimal b = BigDecimal.valueOf(num);
                                        BigDecimal c = BigDecimal.valueOf(0);
                                        if (a.subtract(b).compareTo(c) == 0) {
                                            cockpitNormResult.set("fieldcount", String.valueOf((long) num));
                                        }
                                    }
                                    theList.add(cockpitNormResult);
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

    /**
     * 生成指标结果（生成指标并保存）
     */
    public void runNorm() {
        // Regenerates results for normGuid, which pageLoad sets from the request. Every outcome is
        // reported through msg: a missing norm, a missing data source, a field mapping mismatch
        // and any exception each get their own text, otherwise success.
        CockpitNorm cockpitNorm1 = cockpitNormService.getNormByGuid(normGuid);
        if (cockpitNorm1 != null) {
            // 取得数据源的配置
            DataSource ds = cockpitNormService.getDatasourceByTableid(cockpitNorm1.getDatatableguid());
            if (ds == null) {
                addCallbackParam("msg", "指标对应的数据源不存在！");
                return;
            }
            // Reads the norm's current rows; the first row's batch guid is taken as the batch of
            // the whole set and later feeds the new batch guid.
            List<CockpitNormResult> historyResultList = cockpitNormResultService.getNormResultByDimData(
                    cockpitNorm1.getRowguid(), null, null, null, null);
            String historyBatchGuid = "";
            if (historyResultList.size() > 0) {
                historyBatchGuid = historyResultList.get(0).getBatchGuid();
                // 历史数据保存到历史表（一个批次只保存一次，同 saveResult）
                if (!cockpitNormResultHistoryService.hasHistory(historyBatchGuid, cockpitNorm1.getRowguid())) {
                    cockpitNormResultHistoryService.addBatchNormResultHistoryList(historyResultList);
                }
                // 删除历史数据
                cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
            }

            // Declared outside try so finally can close the connection, also when a return inside
            // try leaves early.
            CommonDao querydao = null;
            try {
                // The DAO is built from the norm's own data source configuration, so generatesql
                // runs against that source.
                querydao = CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(ds));
                // 列表指标处理
                if ("4".equals(cockpitNorm1.getStr("normtype"))) {
                    // 操作时间
                    Date now = new Date();

                    // For any configtype other than "1", every column of each returned record is
                    // stored in resultjson under its own column name.
                    if (!"1".equals(cockpitNorm1.getStr("configtype"))) {

                        List<Record> resultlist = querydao.findList(cockpitNorm1.getGeneratesql(), Record.class);
                        if (resultlist != null && !resultlist.isEmpty()) {
                            for (Record result : resultlist) {
                                JSONObject resultJSON = new JSONObject();
                                Set<String> keySet = result.keySet();
                                for (String key : keySet) {
                                    resultJSON.put(key, result.get(key));
                                }
                                CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                // List rows are inserted one at a time, each with a new UUID and
                                // the shared operate time; no batch guid is set on them here.
                                cockpitNormResult.setRowguid(UUID.randomUUID().toString());
                                cockpitNormResult.setOperateDate(now);
                                cockpitNormResult.setNormGuid(normGuid);
                                cockpitNormResult.setNormtype(cockpitNorm1.getStr("normtype"));
                                cockpitNormResult.setResultjson(resultJSON.toJSONString());
                                cockpitNormResultService.getDao().insert(cockpitNormResult);
                            }
                        }
                    }
                    else {

                        String datafieldnameen = cockpitNorm1.getStr("datafieldnameen");
                        String datafieldnamecn = cockpitNorm1.getStr("datafieldnamecn");
                        String datafieldnameen2 = cockpitNorm1.getStr("datafieldnameen2");
                        String datafieldnamecn2 = cockpitNorm1.getStr("datafieldnamecn2");
                        // The English and Chinese name lists are parallel. With datafieldnameen
                        // "a,b" and datafieldnamecn "名称,数量", each record's a and b values are
                        // stored under 名称 and 数量. A length mismatch in either pair stops with
                        // 指标字段异常！ before the query runs.
                        String[] tableFields1 = datafieldnameen.split(",");
                        String[] tableFields2 = datafieldnameen2.split(",");
                        String[] tableFieldNames1 = datafieldnamecn.split(",");
                        String[] tableFieldNames2 = datafieldnamecn2.split(",");
                        if (tableFields1 != null && tableFields2 != null && tableFieldNames1 != null
                                && tableFieldNames2 != null && tableFieldNames1.length == tableFields1.length
                                && tableFieldNames2.length == tableFields2.length) {
                            List<Record> resultlist = querydao.findList(cockpitNorm1.getGeneratesql(), Record.class);

                            if (resultlist != null && !resultlist.isEmpty()) {
                                for (Record result : resultlist) {
                                    JSONObject resultJSON = new JSONObject();
                                    for (int i = 0; i < tableFields1.length; i++) {
                                        String field = tableFields1[i];
                                        String fieldName = tableFieldNames1[i];
                                        // Blank field names are skipped, so an empty slot such as
                                        // the middle of "a,,b" writes nothing.
                                        if (!StringUtil.isBlank(field)) {
                                            resultJSON.put(fieldName, result.getStr(field));
                                        }
                                    }

                                    for (int i = 0; i < tableFields2.length; i++) {
                                        String field = tableFields2[i];
                                        String fieldName = tableFieldNames2[i];
                                        if (!StringUtil.isBlank(field)) {
                                            resultJSON.put(fieldName, result.getStr(field));
                                        }
                                    }

                                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                                    cockpitNormResult.setRowguid(UUID.randomUUID().toString());
                                    cockpitNormResult.setOperateDate(now);
                                    cockpitNormResult.setNormGuid(normGuid);
                                    cockpitNormResult.setNormtype(cockpitNorm1.getStr("normtype"));
                                    cockpitNormResult.setResultjson(resultJSON.toJSONString());
                                    cockpitNormResultService.getDao().insert(cockpitNormResult);
                                }
                            }
                        }
                        else {
                            addCallbackParam("msg", "指标字段异常！");
                            return;
                        }

                    }

                }
                else {
                    // Non-list norms map query rows straight onto CockpitNormResult and insert
                    // them as one batch.
                    List<CockpitNormResult> resultlist = querydao.findList(cockpitNorm1.getGeneratesql(),
                            CockpitNormResult.class);
                    log.info("查询结果：" + resultlist);
                    // 批次号
                    String batchGuid = JobCommonUtil.getBatchGuid(historyBatchGuid);
                    cockpitNormResultService.addBatchNormResultList(resultlist, normGuid, cockpitNorm1.getStr("normtype"),
                            batchGuid);
                }
            }
            catch (Exception e) {
                // Any failure in the query or the inserts is reported as 指标生成失败！, and finally
                // still closes the connection.
                e.printStackTrace();
                addCallbackParam("msg", "指标生成失败！");
                return;
            }
            finally {
                if (querydao != null) {
                    querydao.close();
                }
            }
            addCallbackParam("msg", "success");
        }
        else {
            addCallbackParam("msg", "指标不存在！");
        }
    }

    /**
     * 保存
     */
    public void saveResult() {
        // Re-reads guid into normGuid so the grid model and the checks use the posted norm. The
        // norm lookup only decides whether to continue; later steps read cockpitNorm as pageLoad
        // loaded it.
        normGuid = this.getRequestParameter("guid");
        CockpitNorm norm = cockpitNormService.getNormByGuid(normGuid);
        // 指标不存在时不保存
        if (norm == null) {
            addCallbackParam("error", "指标已经不存在");
            return;

        }
        // Validates the page rows held by the grid model: for every norm type except "4", a blank
        // fieldcount on any row returns 请输入结果！ before anything is written.
        List<CockpitNormResult> cockpitNormResultList = getDataGridData().getWrappedData();
        for (CockpitNormResult result : cockpitNormResultList) {
            if (!"4".equals(norm.getNormtype())) {
                if (!(StringUtil.isNotBlank(result.getStr("fieldcount")))) {
                    addCallbackParam("error", "请输入结果！");
                    return;
                }
            }

            // Removes from theList any row whose rowguid matches this page row, so after the loop
            // theList holds only rows that are not on the page.
            Iterator<CockpitNormResult> iterator = theList.iterator();
            while (iterator.hasNext()) {
                CockpitNormResult cockpitNormResult = iterator.next();
                if (result.getRowguid().equals(cockpitNormResult.getRowguid())) {
                    iterator.remove();
                }
            }
        }
        // Appending the remaining rows keeps unedited data: with 25 stored rows and a 10 row page,
        // the 10 edited rows plus 15 untouched rows are saved.
        if (theList.size() > 0) {
            cockpitNormResultList.addAll(theList);
        }

        // Same archiving step as runNorm, so the batch being replaced reaches the history table
        // exactly once before the current rows are deleted.
        List<CockpitNormResult> historyResultList = cockpitNormResultService.getNormResultByDimData(
                cockpitNorm.getRowguid(), null, null, null, null);
        String historyBatchGuid = "";
        if (historyResultList.size() > 0) {
            historyBatchGuid = historyResultList.get(0).getBatchGuid();
            // 一个批次的数据只会保存到历史表中一次，这里需要一个判断
            if (!cockpitNormResultHistoryService.hasHistory(historyBatchGuid, cockpitNorm.getRowguid())) {
                // 历史数据保存到历史表
                cockpitNormResultHistoryService.addBatchNormResultHistoryList(historyResultList);
            }
            // 删除历史数据
            cockpitNormResultService.deleteResultByNormguid(cockpitNorm.getRowguid());
        }

        // 列表类型需要特殊处理
        if ("4".equals(cockpitNorm.getNormtype())) {
            List<CockpitNormResult> resultList = new ArrayList<CockpitNormResult>();
            // For configtype "1", resultjson is rebuilt from the configured datafieldnameen
            // columns, and a blank or missing value is written as an empty string.
            if ("1".equals(cockpitNorm.getConfigtype())) {
                String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
                for (int i = 0; i < cockpitNormResultList.size(); i++) {
                    CockpitNormResult result = cockpitNormResultList.get(i);
                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                    JSONObject resultJSON = new JSONObject();
                    for (String tableField : tableFields) {
                        resultJSON.put(tableField, StringUtil.isBlank(result.getStr(tableField)) ? "" : result
                                .getStr(tableField));
                    }
                    cockpitNormResult.setResultjson(resultJSON.toJSONString());
                    resultList.add(cockpitNormResult);
                }

            }
            else {
                // Other list norms keep only the keys collected in normalField, so row attributes
                // that did not come from resultjson are dropped.
                for (int i = 0; i < cockpitNormResultList.size(); i++) {
                    CockpitNormResult result = cockpitNormResultList.get(i);
                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                    JSONObject resultJSON = new JSONObject();
                    Set<String> keySet = result.keySet();
                    for (String key : keySet) {
                        if (normalField.contains(key)) {
                            resultJSON.put(key, StringUtil.isBlank(result.getStr(key)) ? "" : result.getStr(key));
                        }
                    }
                    cockpitNormResult.setResultjson(resultJSON.toJSONString());
                    resultList.add(cockpitNormResult);
                }
            }
            // The converted rows replace the originals only when at least one was built.
            if (resultList.size() > 0) {
                cockpitNormResultList.clear();
                cockpitNormResultList.addAll(resultList);
            }
        }

        // 批次号
        String newBatchGuid = JobCommonUtil.getBatchGuid(historyBatchGuid);
        cockpitNormResultService.addBatchNormResultList(cockpitNormResultList, cockpitNorm.getRowguid(),
                cockpitNorm.getNormtype(), newBatchGuid);

        // Each mobile card bound to the norm gets a new pending check with status "0" and summary
        // "[]", an operation log entry, and a copy of the saved rows stored under that check guid
        // and the card's cardNormGuid.
        List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(cockpitNorm.getRowguid());
        Date now = new Date();
        for (CockpitMobileCard card : cardList) {
            CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
            String checkguid = UUID.randomUUID().toString();
            cardNormResultCheck.setRowGuid(checkguid);
            cardNormResultCheck.setCardareasummary("[]");
            cardNormResultCheck.setCardGuid(card.getRowguid());
            cardNormResultCheck.setCreateDate(now);
            cardNormResultCheck.setApplyStatus("0");
            cardNormResultCheckService.insert(cardNormResultCheck);
            insertOperateLog("增加", subsystem_type, "新增，标识:" + cardNormResultCheck.getRowGuid(),
                    "Cockpit_Card_Norm_Result_check", null, moduleName, moduleUrl);

            cardNormResultService.addBatchCockpitCardNormResultList(cockpitNormResultList, checkguid,
                    cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String) card.get("cardNormGuid"));
        }
        addCallbackParam("msg", "结果更新成功");

    }

    /**
     * 提交审核
     */
    public void submitApply() {
        // Validates and merges the page rows as saveResult does, but files them under a new check
        // record instead of replacing the stored results.
        List<CockpitNormResult> cockpitNormResultList = getDataGridData().getWrappedData();
        for (CockpitNormResult result : cockpitNormResultList) {
            // Every page row must have a fieldcount that fully matches NONNEGATIVE_NUMERICAL. List
            // norm rows may leave it blank, as in saveResult. For example, "12", "+3.5" and "7."
            // pass, while "-1", ".5" and "1e3" fail. Rows merged in from theList afterwards are
            // not checked.
            if (StringUtil.isNotBlank(result.getStr("fieldcount"))) {
                if (!result.getStr("fieldcount").toString().matches(NONNEGATIVE_NUMERICAL)) {
                    addCallbackParam("error", "指标结果列必须要是非负数值型");
                    return;
                }
            }
            else if (!"4".equals(cockpitNorm.getNormtype())) {
                addCallbackParam("error", "请输入结果！");
                return;
            }

        }

        // Same merge as in saveResult: page rows win, and rows of theList not on the page are
        // appended.
        for (CockpitNormResult result : cockpitNormResultList) {

            Iterator<CockpitNormResult> iterator = theList.iterator();
            while (iterator.hasNext()) {
                CockpitNormResult cockpitNormResult = iterator.next();
                if (result.getRowguid().equals(cockpitNormResult.getRowguid())) {
                    iterator.remove();
                }
            }
        }
        if (theList.size() > 0) {
            cockpitNormResultList.addAll(theList);
        }

        // 列表类型需要特殊处理
        if ("4".equals(cockpitNorm.getNormtype())) {
            List<CockpitNormResult> resultList = new ArrayList<CockpitNormResult>();
            if ("1".equals(cockpitNorm.getConfigtype())) {
                // Unlike saveResult, each configured field is read by its lower-cased name and
                // written under the configured spelling; with datafieldnameen "Name", the value
                // under row key name is stored as Name.
                String[] tableFields = cockpitNorm.getDatafieldnameen().split(",");
                for (int i = 0; i < cockpitNormResultList.size(); i++) {
                    CockpitNormResult result = cockpitNormResultList.get(i);
                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                    JSONObject resultJSON = new JSONObject();
                    for (String tableField : tableFields) {
                        resultJSON.put(tableField,
                                StringUtil.isBlank(result.getStr(StringUtil.toLowerCase(tableField))) ? "" : result
                                        .getStr(StringUtil.toLowerCase(tableField)));
                    }
                    cockpitNormResult.setResultjson(resultJSON.toJSONString());
                    resultList.add(cockpitNormResult);
                }

            }
            else {
                // Other list norms copy every row key into resultjson, not only the keys in
                // normalField.
                for (int i = 0; i < cockpitNormResultList.size(); i++) {
                    CockpitNormResult result = cockpitNormResultList.get(i);
                    CockpitNormResult cockpitNormResult = new CockpitNormResult();
                    JSONObject resultJSON = new JSONObject();
                    Set<String> keySet = result.keySet();
                    for (String key : keySet) {
                        resultJSON.put(key, StringUtil.isBlank(result.getStr(key)) ? "" : result.getStr(key));
                    }
                    cockpitNormResult.setResultjson(resultJSON.toJSONString());
                    resultList.add(cockpitNormResult);
                }
            }
            if (resultList.size() > 0) {
                cockpitNormResultList.clear();
                cockpitNormResultList.addAll(resultList);
            }
        }

        // The new check's rowguid doubles as the batch guid for the relation rows and is returned
        // to the client as batchGuid; its apply status starts at "0".
        CockpitNormResultCheck check = new CockpitNormResultCheck();
        String batchGuid = UUID.randomUUID().toString();
        check.setRowguid(batchGuid);
        check.setCreateDate(new Date());
        // normGuid here is the value pageLoad read from the request, as this method does not read
        // guid itself.
        check.setNormGuid(normGuid);
        check.setApplyStatus("0");
        checkService.insert(check);
        checkRelationService.addBatchNormResultCheckRelationList(cockpitNormResultList, cockpitNorm.getRowguid(),
                cockpitNorm.getNormtype(), batchGuid);
        addCallbackParam("batchGuid", batchGuid);
    }

}
