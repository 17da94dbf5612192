/*
 * Shows and edits the result rows produced for one card norm within one check record, identified
 * by the checkGuid and normGuid request parameters. pageLoad restores module info for logging and
 * loads the check and the norm. It also reports whether the current user holds a status 10 work
 * item on the check's process, and builds a grid column definition shaped by the norm type and
 * config type. getDataGridData pages results for the same norm and check and reshapes each row for
 * display, and saveResult writes the grid's rows back, logging each one. pageLoad must run first
 * in a request, because it sets checkGuid, normGuid and cockpitNorm, which the grid model reads.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResult;
import com.quaralia.cockpit.cockpitmobilecard.domain.CockpitCardNormResultCheck;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultCheckService;
import com.quaralia.cockpit.cockpitmobilecard.service.CockpitCardNormResultService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.workflow.bizlogic.api.impl.WFInstanceAPI;
import com.quaralia.workflow.bizlogic.service.execute.WorkflowWorkItemService9;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobilecardresultlistaction")
@Scope("request")
public class CockpitMobileCardResultListAction extends BaseController
{
    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitCardNormResultCheckService checkService = new CockpitCardNormResultCheckService();

    private CockpitCardNormResultService cardNormResultService = new CockpitCardNormResultService();

    private DataGridModel<CockpitCardNormResult> model;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private String checkGuid = null;

    private String normGuid = null;

    /**
     * Set in pageLoad and read by fetchData to choose its normtype branch.
     */
    private CockpitNorm cockpitNorm = null;

    private CockpitCardNormResultCheck check = null;

    private String moduleName;
    private String subsystem_type = ""; // 系统类型
    private String moduleUrl = "";

    public void pageLoad() {
        if (!this.isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            //通过url获取模块信息
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl(); // url
                subsystem_type = frameModuleService.getFullUrl(module); // 系统类型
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

        // Read on every request, postback included, because these values are not kept in view
        // data.
        checkGuid = getRequestParameter("checkGuid");
        normGuid = getRequestParameter("normGuid");
        check = checkService.getCockpitCardNormResultCheckByRowGuid(checkGuid);
        // Without a check there is nothing to show, so the page gets an error message and no
        // columns.
        if (check == null) {
            addCallbackParam("msg", "error");
            return;
        }
        addCallbackParam("applyStatus", check.getApplyStatus());

        // When the instance lookup returns null, isHandlerUser is not sent at all.
        ProcessVersionInstance pvi = new WFInstanceAPI().getProcessVersionInstance(check.getPviGuid());
        if (pvi != null) {
            // 判断当前用户是否办件处理人
            List<WorkflowWorkItem> wfwiList = new WorkflowWorkItemService9().selectByProcessVersionInstanceGuid(pvi,
                    " and TRANSACTOR='" + userSession.getUserGuid() + "' and status = 10");
            // True only when the current user is transactor of at least one work item with status
            // 10 on this process.
            addCallbackParam("isHandlerUser", wfwiList != null && wfwiList.size() > 0);
        }

        cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
        // The placeholder keeps cockpitNorm non-null, so a later grid fetch in this request can
        // still call getNormtype instead of failing.
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
            addCallbackParam("msg", "error");
            return;
        }
        if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
            addCallbackParam("msg", "error");
            return;
        }
        // Sets a display label for the norm type key and the norm's name on the check bean.
        check.set("normtype", CockpitConstant.NormTypeEnum.getValueByKey(cockpitNorm.getNormtype()));
        check.set("normname", cockpitNorm.getNormname());

        // columns信息
        JSONArray columns = new JSONArray();

        // Every column set starts with an index column 50 wide.
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("header", "序");
        jsonObject1.put("width", 50);
        jsonObject1.put("type", "indexcolumn");
        columns.add(jsonObject1);

        JSONObject headerJson = new JSONObject();
        String normType = cockpitNorm.getNormtype();
        // Single-value norms show only the fieldcount result column.
        if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
        }
        // Multi-value norms add the result column, then dimension columns named fielddim,
        // fielddim2 and so on, chosen by config type.
        if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
            headerJson.put("field", "fieldcount");
            headerJson.put("width", "150");
            headerJson.put("header", "结果");
            headerJson.put("headerAlign", "center");
            headerJson.put("align", "center");
            columns.add(headerJson);
            // 维表字段
            if ("3".equals(cockpitNorm.getConfigtype())) {
                JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                for (int i = 0; i < 5; i++) {
                    // The first suffix is empty and later ones are i + 1, so i = 0 gives fielddim
                    // and i = 1 gives fielddim2; there is no fielddim1.
                    String index = i == 0 ? "" : Integer.toString(i + 1);
                    String fieldname = "fielddim" + index;
                    if (matchMap != null && matchMap.containsKey(fieldname)) {
                        // Each column needs a fresh object, because the previous one is already in
                        // the array and changing it would alter that column.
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
            // 关联的字段配置
            else if ("1".equals(cockpitNorm.getConfigtype())) {
                // Adds one dimension column per relatelist entry, in order. A null list adds none,
                // and a sixth entry would produce fielddim6.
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
                // 其它字段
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
        // List norms take their columns from the keys of the first result's JSON, fetched as a
        // one-row page. Keys present only in later rows get no column, and with no results only
        // the index column remains.
        if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)) {
            // 取第一条结果的键作为列头
            List<CockpitCardNormResult> list = cardNormResultService
                    .getCockpitCardNormResultListByNormGuid(0, 1, normGuid, checkGuid);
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
        // A time window column is added for any norm type when config type 3's match map has
        // fieldtimewindow, or when the generate SQL text contains that name.
        boolean apiHasTimeWindow = false;
        if ("3".equals(cockpitNorm.getConfigtype()) && StringUtil.isNotBlank(cockpitNorm.getMatchmap())) {
            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
            if (matchMap != null && matchMap.containsKey("fieldtimewindow")) {
                apiHasTimeWindow = true;
            }
        }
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

        addCallbackParam("columns", columns);

    }

    /**
     * Built once per request; fetchData relies on normGuid, checkGuid and cockpitNorm having been
     * set by pageLoad.
     */
    public DataGridModel<CockpitCardNormResult> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardNormResult>() {

                @Override
                public List<CockpitCardNormResult> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 分页获取该指标下的结果数据
                    int count = cardNormResultService.getCockpitCardNormResultCountyNormGuid(normGuid, checkGuid);
                    // The count uses the same norm and check guids as the page query, so paging
                    // covers only this check's results.
                    this.setRowCount(count);
                    List<CockpitCardNormResult> list = cardNormResultService
                            .getCockpitCardNormResultListByNormGuid(first, pageSize, normGuid, checkGuid);
                    if (list != null && !list.isEmpty()) {
                        // For norm type 4, each key of a row's result JSON is copied onto the row,
                        // so columns built from those keys find their values. A null JSON leaves
                        // the row unchanged.
                        if ("4".equals(cockpitNorm.getNormtype())) {
                            for (CockpitCardNormResult cockpitNormResult : list) {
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
                            // 整数结果去掉小数部分显示
                            for (CockpitCardNormResult cockpitNormResult : list) {
                                // Other types show whole-number counts without decimals. For 12.0,
                                // Math.round gives 12, and compareTo treats 12 and 12.0 as equal
                                // regardless of scale, so fieldcount becomes the string 12. For
                                // 12.5 the rounded value 13 differs, so the value is left alone.
                                // NaN is skipped first because BigDecimal.valueOf rejects it.
                                if (!cockpitNormResult.getFieldCount().isNaN()) {
                                    double num = cockpitNormResult.getFieldCount();
                                    BigDecimal rounded = BigDecimal.valueOf(Math.round(num));
                                    BigDecimal original = BigDecimal.valueOf(num);
                                    BigDecimal zero = BigDecimal.valueOf(0L);
                                    if (rounded.subtract(original).compareTo(zero) == 0) {
                                        cockpitNormResult.set("fieldcount", String.valueOf((long) num));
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

    public void saveResult() {
        // Takes the rows held by the grid model, updates each one separately and writes one log
        // entry per row with the module values from pageLoad. The success message is sent only
        // after the loop finishes.
        List<CockpitCardNormResult> cockpitCardNormResultList = this.getDataGridData().getWrappedData();
        for (CockpitCardNormResult cardNormResult : cockpitCardNormResultList) {
            cardNormResultService.update(cardNormResult);
            insertOperateLog("修改", subsystem_type, "修改，标识:" + cardNormResult.getRowguid(), "Cockpit_Card_Norm_Result", null,
                    moduleName, moduleUrl); // 插入系统日志
        }
        addCallbackParam("msg", "结果更新成功");
    }
}
