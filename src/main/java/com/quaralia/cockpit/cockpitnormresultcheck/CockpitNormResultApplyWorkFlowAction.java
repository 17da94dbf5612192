/*
 * Backs a workflow page where a pending check of norm results is reviewed and moved through its
 * process. pageLoad reads the work item, process-instance and check identifiers from the request.
 * It resolves the check record and its norm, turns the norm's coded settings into display labels,
 * and builds the result grid's column layout. The three grid models then load, on demand, the
 * check's result rows and the norm's relation and filter configuration. submit, saveForm and
 * saveResult store edits, and getPageUrlOfOperate and getoperate drive the workflow engine; these
 * page methods rely on pageLoad having set dataBean, checkGuid and pvi earlier in the same
 * request, while the OutJarMethod hooks reload dataBean from a process-instance guid and update
 * its apply status, with finishApply also publishing the checked results.
 */
package com.quaralia.cockpit.cockpitnormresultcheck;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitMobileCard;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitMobileCardService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.job.JobCommonUtil;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.controller.execute.WorkflowBaseController;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;
import com.quaralia.workflow.service.core.api.IWFDefineAPI9;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;
import com.quaralia.workflow.service.core.api.IWFInstanceAPI9;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标结果流程处理页面对应的后台
 */
@RestController("cockpitnormresultapplyworkflowaction")
@Scope("request")
public class CockpitNormResultApplyWorkFlowAction extends WorkflowBaseController
{
    /**
     * Services are created with new rather than injected; since the controller is request scoped,
     * each request gets a fresh set.
     */
    private CockpitNormService normService = new CockpitNormService();
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();
    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();
    private CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService();
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
    private CockpitMobileCardService cardService = new CockpitMobileCardService();
    private CockpitCardNormResultCheckService cardNormResultCheckService = new CockpitCardNormResultCheckService();
    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private DataSourceService9 dataSourceService9 = new DataSourceService9();
    /**
     * Built lazily by getDataGridData and reused for the rest of the request.
     */
    private DataGridModel<CockpitNormResultCheckRelation> model;
    /**
     * Used with String.matches, so the whole string must fit: an optional plus sign, one or more
     * digits, an optional dot, then any digits. For example "12", "+3.5" and "7." pass, while
     * "-1", ".5" and "1e3" fail.
     */
    private static final String NONNEGATIVE_NUMERICAL = "[+]?[0-9]+[.]?[0-9]*";

    private DataGridModel<Record> relatelistModel;
    private DataGridModel<Record> filterlistModel;

    /**
     * The workflow APIs are injected by Spring, unlike the service fields above.
     */
    @Autowired
    private IWFInstanceAPI9 instanceapi;

    @Autowired
    private IWFInitPageAPI9 initapi;

    @Autowired
    private IWFDefineAPI9 defineapi;

    @Autowired
    IWFEngineAPI9 engineapi;

    /**
     * Loaded in pageLoad from processVersionInstanceGuid and needed later by submit and
     * getPageUrlOfOperate.
     */
    private ProcessVersionInstance pvi = null;

    /**
     * The check record; pageLoad and every OutJarMethod hook reload it from the process-instance
     * guid before use.
     */
    private CockpitNormResultCheck dataBean = null;
    /**
     * After pageLoad, several coded fields here hold display labels instead of codes, so the grid
     * models fetch a fresh norm whenever they need to compare codes.
     */
    private CockpitNorm cockpitNorm = null;

    /**
     * Table name passed to singlematerialSubmit, with checkGuid as the row key.
     */
    private String SQLTableName = "cockpit_norm_result_check";

    private String workitemGuid;

    private String processVersionInstanceGuid;

    /**
     * Starts as the request parameter and is replaced in pageLoad by the check linked to the
     * process instance, when there is one.
     */
    private String checkGuid = "";

    private String moduleName;

    /**
     * These three module values label every insertOperateLog entry and survive postbacks through
     * view data.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // The request parameters are read on every load, postbacks included.
        workitemGuid = getRequestParameter("WorkItemGuid");
        processVersionInstanceGuid = getRequestParameter("ProcessVersionInstanceGuid");
        checkGuid = getRequestParameter("checkGuid");
        // On first load, the module is looked up by the visit URL without its query string; for
        // example ".../apply?x=1" becomes ".../apply". The result goes into view data so postbacks
        // skip the lookup.
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module is registered for the URL, this fixed label serves as both the
                // module name and the subsystem, and the bare URL serves as the module URL.
                moduleName = "移动驾驶舱-指标管理-指标结果审核";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标结果审核";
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
        pvi = instanceapi.getProcessVersionInstance(processVersionInstanceGuid);

        // A check linked to the process instance takes precedence over the request's checkGuid; if
        // none is linked, the request value is kept.
        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            checkGuid = dataBean.getRowguid();
        }

        if (StringUtil.isNotBlank(checkGuid)) {
            // Whichever guid won, the record is read again by rowguid. A null here ends in the
            // missing-record message, and no columns are sent.
            dataBean = checkService.getCockpitNormResultCheckByRowguid(checkGuid);
            if (dataBean != null) {

                if (StringUtil.isNotBlank(dataBean.getNormGuid())) {
                    cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
                    // A missing norm ends the load with only a message, so the client receives no
                    // column layout.
                    if (cockpitNorm == null) {
                        addCallbackParam("msg", "指标配置不存在，请检查");
                        return;
                    }
                    // The label is stored as an extra attribute here; normtype itself is
                    // overwritten with the same label a few lines below.
                    cockpitNorm.set("normtypeText",
                            CockpitConstant.NormTypeEnum.getValueByKey(cockpitNorm.getNormtype()));

                    // User guids are replaced by user names for display, and the liable OU guid is
                    // replaced by its name when the OU exists.
                    cockpitNorm.setOperationperson(
                            frameUserService9.getUserNameByUserGuid(cockpitNorm.getOperationperson()));
                    cockpitNorm.setLiableperson(frameUserService9.getUserNameByUserGuid(cockpitNorm.getLiableperson()));

                    FrameOu frameOu = frameOuService9.getOuByOuGuid(cockpitNorm.getLiableou());
                    if (frameOu != null) {
                        cockpitNorm.setLiableou(frameOu.getOuname());
                    }

                    // The raw config code is kept before the setter overwrites it with a label,
                    // because the column logic below tests the raw values "1" and "3".
                    String configType = cockpitNorm.getConfigtype();
                    cockpitNorm.setConfigtype(
                            CockpitConstant.ConfigTypeEnum.getValueByKey(configType));
                    cockpitNorm.setNormtype(CockpitConstant.NormTypeEnum.getValueByKey(cockpitNorm.getNormtype()));
                    // Only "1" becomes 是; any other value, null included, becomes 否.
                    cockpitNorm.setIsNeedWarning("1".equals(cockpitNorm.getIsNeedWarning()) ? "是" : "否");
                    cockpitNorm.setStatus("1".equals(cockpitNorm.getStatus()) ? "是" : "否");
                    cockpitNorm.setGroupbytype(
                            CockpitConstant.GroupTypeEnum.getValueByKey(cockpitNorm.getGroupbytype()));

                    DataSource dataSource = dataSourceService9.getDataSourceByID(cockpitNorm.getDatasourceid());
                    if (dataSource != null) {
                        // The data source id is replaced by the data source name for display; if
                        // no data source is found, the id stays.
                        cockpitNorm.put("datasourceid", dataSource.getDsName());
                    }

                    cockpitNorm.setTimewindow(
                            CockpitConstant.TimeWindowEnum.getValueByKey(cockpitNorm.getTimewindow()));
                    cockpitNorm.setStatisticsCycle(CockpitConstant.StatisticsEnum.getValueByKey(cockpitNorm.getStatisticsCycle()));
                    cockpitNorm.setIsCumsum("1".equals(cockpitNorm.getIsCumsum()) ? "是" : "否");
                    
                    
                    // 排序字段配置的是guid，转换为名称显示
                    cockpitNorm.setSortOrder("asc".equals(cockpitNorm.getSortOrder()) ? "正序" : "倒序");
                    // Only "asc" shows as 正序; any other value, empty included, shows as 倒序.
                    cockpitNorm.setSortColumn(normService.getTableNameByTableId(cockpitNorm.getSortColumn()));
                    // 时间字段配置的也是guid，转换为名称显示
                    cockpitNorm.setTimefieldguid(normService.getTableNameByTableId(cockpitNorm.getTimefieldguid()));

                    
                    // Column definitions for the client grid. The layout always starts with an
                    // index column, followed by type-specific columns and possibly one time
                    // column.
                    JSONArray columns = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("header", "序");
                    jsonObject1.put("width", 50);
                    jsonObject1.put("type", "indexcolumn");
                    columns.add(jsonObject1);

                    JSONObject headerJson = new JSONObject();
                    // At this point normtype already holds the label, so it is compared with the
                    // enum's getValue and not its key.
                    String normType = cockpitNorm.getNormtype();
                    // Single and several types both get a centered result column bound to
                    // fieldcount.
                    if (CockpitConstant.NormTypeEnum.SINGLE.getValue().equals(normType)) {
                        headerJson.put("field", "fieldcount");
                        headerJson.put("width", "150");
                        headerJson.put("header", "结果");
                        headerJson.put("headerAlign", "center");
                        headerJson.put("align", "center");
                        columns.add(headerJson);
                    }
                    if (CockpitConstant.NormTypeEnum.SEVERAL.getValue().equals(normType)) {
                        headerJson.put("field", "fieldcount");
                        headerJson.put("width", "150");
                        headerJson.put("header", "结果");
                        headerJson.put("headerAlign", "center");
                        headerJson.put("align", "center");
                        columns.add(headerJson);
                        if ("3".equals(configType)) {
                            // 接口value类型下，要判断matchMap的fielddim字段是否存在
                            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                            // The loop yields the names fielddim, fielddim2, fielddim3, fielddim4
                            // and fielddim5, because i=0 uses an empty suffix and i=1 gives "2".
                            // Only names present as keys in matchMap become columns.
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
                        else if ("1".equals(configType)) {
                            // 下钻value类型下，要根据关联配置来决定显示多少个fielddim字段
                            JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
                            // One column is added per relation entry; for example, three entries
                            // give fielddim, fielddim2 and fielddim3. A null array adds none.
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
                            // Every other config type always gets all five dimension columns.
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
                    // For list norms, the columns are the keys of the first result row's
                    // resultjson, fetched as a one-row page. Keys that appear only in later rows
                    // get no column.
                    if (CockpitConstant.NormTypeEnum.LIST.getValue().equals(normType)) {
                        List<CockpitNormResultCheckRelation> list = checkRelationService
                                .getCockpitNormResultList(0, 1, null, null, checkGuid, "");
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
                    
                    // 接口模式下，matchmap中配置了时间字段时需要显示时间字段列
                    boolean apiHasTimeWindow = false;
                    // In interface mode, a fieldtimewindow key in the matchmap turns on the time
                    // column.
                    if ("3".equals(configType) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {
                        JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                        if (matchMap != null && matchMap.containsKey("fieldtimewindow")) {
                            apiHasTimeWindow = true;
                        }
                    }

                    // 添加时间字段列;或者生成sql里有时间字段也显示
                    if (apiHasTimeWindow) {
                        headerJson = new JSONObject();
                        headerJson.put("field", "fieldtimewindow");
                        headerJson.put("width", "100%");
                        headerJson.put("header", "时间字段");
                        headerJson.put("align", "center");
                        headerJson.put("headerAlign", "center");
                        columns.add(headerJson);
                    }
                    else if (StringUtil.isNotBlank(cockpitNorm.getGeneratesql())
                            && cockpitNorm.getGeneratesql().contains("fieldtimewindow")) {
                        headerJson = new JSONObject();
                        headerJson.put("field", "fieldtimewindow");
                        headerJson.put("width", "100%");
                        headerJson.put("header", "时间字段");
                        headerJson.put("align", "center");
                        headerJson.put("headerAlign", "center");
                        columns.add(headerJson);
                    }
                    
                    // Columns are sent only when the check has a norm guid and that norm exists.
                    addCallbackParam("columns", columns);

                }

            }
            else {
                addCallbackParam("msg", "指标结果审核记录不存在");
            }
        }
        else {
            addCallbackParam("msg", "指标结果审核标识为空");
        }

    }

    /**
     * The model is created on first use. Each fetch reloads the norm so that it sees codes rather
     * than the labels that pageLoad wrote.
     */
    public DataGridModel<CockpitNormResultCheckRelation> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormResultCheckRelation>() {

                @Override
                public List<CockpitNormResultCheckRelation> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 分页排序获取列表数据
                    List<CockpitNormResultCheckRelation> list = new ArrayList<CockpitNormResultCheckRelation>();

                    CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
                    if (cockpitNorm != null) {
                        // The client's sort field is ignored: rows sort by fieldcount, using the
                        // norm's sortOrder when it is set and the client's order otherwise.
                        sortField = "fieldcount";

                        if (StringUtil.isNotBlank(cockpitNorm.getSortOrder())) {
                            sortOrder = cockpitNorm.getSortOrder();
                        }

                        // 如果是列表模式，先进行编号升序
                        if ("4".equals(cockpitNorm.getNormtype())) {
                            sortField = "sortnum";
                            sortOrder = "";
                        }
                        String ouGuid = "";
                        // Non-admins see only their base OU's rows when the norm's rightControl is
                        // "1"; otherwise an empty ouGuid is passed.
                        if (!userSession.isAdmin() && "1".equals(cockpitNorm.getRightControl())) {
                            ouGuid = userSession.getBaseOUGuid();
                        }

                        // The count uses the same check and OU filter as the page query, so the
                        // pager total matches the rows shown.
                        int count = checkRelationService.getCockpitNormResultCountByCheckguid(checkGuid, ouGuid);

                        this.setRowCount(count);

                        list = checkRelationService.getCockpitNormResultList(first, pageSize, sortField, sortOrder,
                                checkGuid, ouGuid);

                        if (list != null && !list.isEmpty()) {
                            // For list norms, each resultjson key is copied onto its row so the
                            // dynamic columns built in pageLoad can bind to it.
                            if ("4".equals(cockpitNorm.getNormtype())) {
                                for (CockpitNormResultCheckRelation cockpitNormResult : list) {
                                    JSONObject resultJson = JSONObject.parseObject(cockpitNormResult.getResultjson());
                                    if (resultJson != null) {
                                        Set<String> keySet = resultJson.keySet();
                                        if (keySet != null && !keySet.isEmpty()) {
                                            for (String key : keySet) {
                                                cockpitNormResult.put(key, resultJson.get(key));
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                for (CockpitNormResultCheckRelation cockpitNormResult : list) {
                                    // Whole numbers are shown without a fraction. For 12.0,
                                    // Math.round gives 12; BigDecimal compareTo ignores scale, so
                                    // 12 equals 12.0 and the row shows "12". A value of 12.5
                                    // rounds to 13, differs, and is left as it is. NaN values are
                                    // skipped.
                                    if (!Double.valueOf(cockpitNormResult.getFieldCount()).isNaN()) {
                                        double num = cockpitNormResult.getFieldCount();
                                        BigDecimal roundedValue = BigDecimal.valueOf(Math.round(num));
                                        BigDecimal value = BigDecimal.valueOf(num);
                                        BigDecimal zero = BigDecimal.valueOf(0);
                                        if (roundedValue.subtract(value).compareTo(zero) == 0) {
                                            cockpitNormResult.set("fieldcount", String.valueOf((long) num));
                                        }
                                    }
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
     * Lists the norm's field-relation configuration. Every entry goes on one page, the paging
     * arguments are unused, and the row count is the list size.
     */
    public DataGridModel<Record> getRelatelistModel() {
        if (relatelistModel == null) {
            relatelistModel = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();

                    if (StringUtil.isNotBlank(dataBean.getNormGuid())) {
                        CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
                        if (cockpitNorm != null) {
                            String relateList = cockpitNorm.getRelatelist();
                            // 字段关联配置
                            if (StringUtil.isNotBlank(relateList)) {

                                JSONArray jsonArray = JSONArray.parseArray(relateList);

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);

                                    // Display names take the form English name followed by the
                                    // Chinese name in full-width parentheses.
                                    Record record = new Record();
                                    // 数据表字段英文名
                                    record.put("DataFieldNameEN", oneJson.getString("DataFieldNameEN"));
                                    // 数据表字段名称
                                    record.put("DataFieldName", oneJson.getString("DataFieldNameEN") + "（"
                                            + oneJson.getString("DataFieldNameCN") + "）");

                                    // 配置了维表过滤字段时才填充关联维表信息
                                    if (StringUtil.isNotBlank(oneJson.getString("DimFilterFieldNameEN"))) {
                                        // Dimension-table details are filled in only when a
                                        // dimension filter field is configured, and the filter
                                        // relation is always shown as "=".
                                        record.put("DimFieldNameEN", oneJson.getString("DimFieldNameEN"));
                                        record.put("DimFieldName", oneJson.getString("DimFieldNameEN") + "（"
                                                + oneJson.getString("DimFieldNameCN") + "）");

                                        record.put("RelateType", oneJson.getString("RelateType"));

                                        record.put("DimFilterFieldNameEN", oneJson.getString("DimFilterFieldNameEN"));
                                        record.put("DimFilterFieldName", oneJson.getString("DimFilterFieldNameEN") + "（"
                                                + oneJson.getString("DimFilterFieldNameCN") + "）");
                                        record.put("DimFilterValue", oneJson.getString("DimFilterValue"));
                                        record.put("DimFilterRelateType", "=");
                                    }
                                    list.add(record);
                                }

                            }
                        }
                    }
                    this.setRowCount(list.size());

                    return list;

                }

            };
        }

        return relatelistModel;
    }

    /**
     * Lists the norm's filter conditions, copying five keys from each configured entry; like the
     * relation model, it ignores paging and counts every entry.
     */
    public DataGridModel<Record> getFilterlistModel() {
        if (filterlistModel == null) {
            filterlistModel = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();

                    if (StringUtil.isNotBlank(dataBean.getNormGuid())) {
                        CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
                        if (cockpitNorm != null) {

                            String filterlist = cockpitNorm.getFilterlist();
                            // 过滤条件配置
                            if (StringUtil.isNotBlank(filterlist)) {

                                JSONArray jsonArray = JSONArray.parseArray(filterlist);

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    String DataFieldGuid = oneJson.getString("DataFieldGuid");
                                    String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                                    String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
                                    String FilterType = oneJson.getString("FilterType");
                                    String FilterValue = oneJson.getString("FilterValue");

                                    Record record = new Record();
                                    record.put("DataFieldGuid", DataFieldGuid);
                                    record.put("DataFieldNameCN", DataFieldNameCN);
                                    record.put("DataFieldNameEN", DataFieldNameEN);
                                    record.put("FilterType", FilterType);
                                    record.put("FilterValue", FilterValue);

                                    list.add(record);
                                }

                            }

                        }
                    }
                    this.setRowCount(list.size());

                    return list;

                }

            };
        }

        return filterlistModel;
    }

    /**
     * Submits the process only when save succeeds, which requires a non-blank checkGuid.
     */
    public void submit() {
        // 第一步，保存当前数据
        if (save()) {
            instanceapi.singlematerialSubmit(pvi, SQLTableName, checkGuid, userSession.getUserGuid(), true);
        }
    }
    
    public void saveForm() {
        // 第一步，保存当前数据
        save();
    }
    
    /**
     * Stamps the apply date, links the check to the current process instance, updates it and logs
     * the change. With a blank checkGuid nothing is written and the result is false.
     */
    private boolean save() {
        if (StringUtil.isNotBlank(checkGuid)) {
            dataBean.setApplyDate(new Date());
            dataBean.setPviGuid(processVersionInstanceGuid);
            checkService.update(dataBean);
            insertOperateLog("修改", subsystem_type,
                    "发起了指标结果审核，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                    moduleName, moduleUrl);
            return true;
        }
        return false;
    }

    public void saveResult() {
        // Uses the grid's wrapped data, meaning the rows as edited on the client.
        List<CockpitNormResultCheckRelation> checkRelationList = this.getDataGridData().getWrappedData();
        for (CockpitNormResultCheckRelation checkRelation : checkRelationList) {
            // List-type rows skip the numeric check. The first invalid row stops the loop with an
            // error, but rows before it have already been updated and logged.
            if (!"4".equals(checkRelation.getNormtype())) {
                String fieldCount = checkRelation.getStr("fieldCount");
                if (!fieldCount.matches(NONNEGATIVE_NUMERICAL)) {
                    addCallbackParam("error", "指标结果列必须要是非负数值型");
                    return;
                }
            }
            checkRelationService.update(checkRelation);
            insertOperateLog("修改", subsystem_type,
                    "发起了指标结果审核，申请标识:" + checkRelation.getRowguid(), "cockpit_norm_result_check_relation", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "保存成功");
    }

    /**
     * 获取操作对应的页面地址，默认操作时直接执行
     * 
     * @param data
     * @return
     */
    public String getPageUrlOfOperate(String data) {
        // Adds the current user and the end-activity flag to the client data, and forwards any
        // batchHandleGuid as otherurlparam.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("ishandleendactivity", true);
        if (StringUtil.isNotBlank(getRequestParameter("batchHandleGuid"))) {
            String otherurlparam = "batchHandleGuid=" + getRequestParameter("batchHandleGuid");
            jsonobject.put("otherurlparam", otherurlparam);
        }
        // The client data must contain operationguid; its string value decides whether an
        // operation definition is fetched.
        String operationGuid = jsonobject.get("operationguid").toString();
        JSONObject returnobject = JSONObject.parseObject(initapi.init_getPageUrlOfOperate(jsonobject.toString()));

        // A blank operation guid yields an empty operation object, so its name and type are
        // whatever that object holds by default.
        WorkflowActivityOperation operation = StringUtil.isNotBlank(operationGuid)
                ? defineapi.getActOperation(pvi, operationGuid)
                : new WorkflowActivityOperation();
        if (returnobject.containsKey("isdefoperation")) {
            boolean isdefault = ConvertUtil.convertStringToBoolean(returnobject.get("isdefoperation").toString());
            // A default operation is executed at once instead of returning a page URL, with the
            // operation name and default flag added to the data.
            if (isdefault) {
                jsonobject.put("operationname", operation.getOperationName());
                jsonobject.put("isdefoperation", isdefault);
                return getoperate(jsonobject.toString());
            }
        }
        // For a non-default operation, the engine's response is returned with the operation type
        // added.
        returnobject.put("operationtype", operation.getOperationType());
        return returnobject.toString();
    }

    /**
     * 操作
     *
     * @param data
     * @return
     */
    public String getoperate(String data) {
        // Adds the user guid and display name to the data, runs the operation in the engine, and
        // then checks the resulting activity.
        JSONObject jsonobject = JSONObject.parseObject(data);
        jsonobject.put("userguid", userSession.getUserGuid());
        jsonobject.put("displayname", userSession.getDisplayName());
        String json = jsonobject.toString();

        WorkflowResult9 result = engineapi.operate(json);

        if (StringUtil.isNotBlank(result.getCurrentActIstance().getActivity().getActivityName())) {
            // Only the 创建人审核 activity changes the check: 通过 sets apply status "1" and 退回 sets "3".
            // Other activities and operations leave the status unchanged.
            if ("创建人审核".equals(result.getCurrentActIstance().getActivity().getActivityName())) {
                if ("通过".equals(result.getOperation().getOperationName())) {
                    dataBean.setApplyStatus("1");
                    // This update goes through CommonDao directly rather than checkService.
                    CommonDao.getInstance().update(dataBean);
                    insertOperateLog("修改", subsystem_type,
                            "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                            moduleName, moduleUrl);
                }
                else if ("退回".equals(result.getOperation().getOperationName())) {
                    dataBean.setApplyStatus("3");
                    CommonDao.getInstance().update(dataBean);
                    insertOperateLog("修改", subsystem_type,
                            "修改了指标申请，申请标识:" + dataBean.getRowguid(), "cockpit_norm_apply", null,
                            moduleName, moduleUrl);
                }
            }
        }

        // The reply always carries an empty message, whatever the engine returned.
        JSONObject returnjsonobject = new JSONObject();
        returnjsonobject.put("message", "");
        return returnjsonobject.toString();
    }

    /**
     * Workflow hook that returns the guids of users holding the 分管领导 role in the norm's liable OU,
     * each followed by a semicolon, for example "u1;u2;". It returns an empty string when there is
     * no check, role, norm or matching user.
     */
    @OutJarMethod(methodName = "getLeaderUser", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String getLeaderUser(String processVersionInstanceGuid) {
        String userGuids = "";

        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {

            CockpitNorm cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
            // 获取所涉及部门的分管领导
            String roleGuid = new FrameRoleService9().getRoleGuidByRoleName("分管领导");

            if (StringUtil.isNotBlank(roleGuid) && cockpitNorm != null) {
                List<FrameUser> userList = new FrameUserService9().listUserByOuGuid(cockpitNorm.getLiableou(), roleGuid,
                        null, null, false, false, false, 1);
                if (userList != null && userList.size() > 0) {
                    for (FrameUser user : userList) {
                        userGuids += user.getUserGuid() + ";";
                    }
                }
            }
        }

        return userGuids;
    }

    /**
     * Workflow hook that sets the apply status to "1"; like the other status hooks, it always
     * returns an empty string.
     */
    @OutJarMethod(methodName = "submitApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String submitApply(String processVersionInstanceGuid) {
        String userGuids = "";

        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("1");
            checkService.update(dataBean);
        }

        return userGuids;
    }

    /**
     * Workflow hook that sets the apply status to "3".
     */
    @OutJarMethod(methodName = "backApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String backApply(String processVersionInstanceGuid) {
        String userGuids = "";

        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("3");
            checkService.update(dataBean);
        }

        return userGuids;
    }

    /**
     * Workflow hook for the final step. It sets the status to "2", copies the norm's live results
     * to history and deletes them, then inserts the checked rows under a new batch. Finally it
     * tags the job log with that batch and writes per-card results. The new rows are inserted
     * after the delete, so the delete does not remove them.
     */
    @OutJarMethod(methodName = "finishApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String finishApply(String processVersionInstanceGuid) {
        String userGuids = "";

        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("2");
            checkService.update(dataBean);

            //备份历史表
            List<CockpitNormResult> historyResultList = cockpitNormResultService.getNormResultByDimData(dataBean.getNormGuid(), null, null, null, null);
            String historyBatchGuid = "";
            // The first live row's batch guid seeds the new batch guid; with no live results, an
            // empty string is passed.
            if (historyResultList.size() > 0) {
                historyBatchGuid = historyResultList.get(0).getBatchGuid();
                cockpitNormResultHistoryService.addBatchNormResultHistoryList(historyResultList);
                //删除结果表中对应的指标
                cockpitNormResultService.deleteResultByNormguid(dataBean.getNormGuid());
            }

            //获取批次号
            String batchGuid = JobCommonUtil.getBatchGuid(historyBatchGuid);

            //保存到正式表
            List<CockpitNormResultCheckRelation> resultList = checkRelationService.getCockpitNormResultList(dataBean.getRowguid(), "");
            cockpitNormResultService.addBatchNormResultList(resultList, batchGuid);

            cockpitJobLogService.updateBatchGuid(dataBean.getRowguid(), batchGuid);

            //移动卡片指标结果表
            if (cockpitNorm == null) {
                cockpitNorm = normService.getNormByGuid(dataBean.getNormGuid());
            }
            //为每个关联该指标的卡片新建审核记录，并写入卡片指标结果
            List<CockpitMobileCard> cardList = cardService.getCockpitMobileCardListByNormGuid(cockpitNorm.getRowguid());
            Date now = new Date();
            for (CockpitMobileCard card : cardList) {
                CockpitCardNormResultCheck cardNormResultCheck = new CockpitCardNormResultCheck();
                // Each card gets its own random check guid, shared by its new check record (status
                // "0", empty summary "[]") and its copied result rows.
                String checkguid = UUID.randomUUID().toString();
                cardNormResultCheck.setRowGuid(checkguid);
                cardNormResultCheck.setCardareasummary("[]");
                cardNormResultCheck.setCardGuid(card.getRowguid());
                cardNormResultCheck.setCreateDate(now);
                cardNormResultCheck.setApplyStatus("0");
                
                cardNormResultCheckService.insert(cardNormResultCheck);
                
                // The card-norm guid is read from an extra attribute on the card record.
                cardNormResultService.addBatchCockpitCardNormResultListByRelation(resultList, checkguid, cockpitNorm.getRowguid(), cockpitNorm.getNormtype(), (String)card.get("cardNormGuid"));

            }
        }

        return userGuids;
    }

    /**
     * Workflow hook that sets the apply status to "4".
     */
    @OutJarMethod(methodName = "noPassApply", parameters = { "processVersionInstanceGuid" }, parameterNames = {
            "过程版本实例标识" })
    public String noPassApply(String processVersionInstanceGuid) {
        String userGuids = "";

        dataBean = checkService.getCockpitNormResultCheckByPviGuid(processVersionInstanceGuid);
        if (dataBean != null) {
            dataBean.setApplyStatus("4");
            checkService.update(dataBean);
        }

        return userGuids;
    }

    public String getWorkitemGuid() {
        return workitemGuid;
    }

    public void setWorkitemGuid(String workitemGuid) {
        this.workitemGuid = workitemGuid;
    }

    public String getProcessVersionInstanceGuid() {
        return processVersionInstanceGuid;
    }

    public void setProcessVersionInstanceGuid(String processVersionInstanceGuid) {
        this.processVersionInstanceGuid = processVersionInstanceGuid;
    }

    /**
     * Never returns null; an empty record is created so the page can bind to it.
     */
    public CockpitNormResultCheck getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormResultCheck();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormResultCheck dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * Never returns null; an empty norm is created so the page can bind to it.
     */
    public CockpitNorm getCockpitNorm() {
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
        }
        return cockpitNorm;
    }

    public void setCockpitNorm(CockpitNorm cockpitNorm) {
        this.cockpitNorm = cockpitNorm;
    }

}
