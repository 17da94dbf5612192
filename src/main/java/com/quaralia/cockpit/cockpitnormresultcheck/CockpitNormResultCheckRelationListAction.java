/*
 * Backs a request-scoped page that shows the result rows attached to one indicator result-check
 * record and saves them back. pageLoad finds the menu module for the page URL, loads the check
 * named by the checkGuid request parameter and its indicator, and sends a JSON column layout for
 * the grid that depends on the indicator's type and config type. getDataGridData lazily builds a
 * paging model that counts and fetches the rows for checkGuid, picks sort and optional unit
 * filtering from the indicator, and reshapes values for display. saveResult updates each row the
 * model holds and logs it with the module fields pageLoad filled in.
 */
package com.quaralia.cockpit.cockpitnormresultcheck;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheck;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResultCheckRelation;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckRelationService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormresultcheckrelationlistaction")
@Scope("request")
public class CockpitNormResultCheckRelationListAction extends BaseController
{

    /**
     * Shared by pageLoad and the grid model's fetchData to look up the indicator behind the check.
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();

    private CockpitNormResultCheckRelationService checkRelationService = new CockpitNormResultCheckRelationService();

    /**
     * Built once by getDataGridData and reused for the rest of the request, since the bean is
     * request-scoped.
     */
    private DataGridModel<CockpitNormResultCheckRelation> model;

    /**
     * Set from the request in pageLoad and read by fetchData, so pageLoad must run before the grid
     * fetches data.
     */
    private String checkGuid = null;

    private CockpitNorm cockpitNorm = null;

    /**
     * Loaded in pageLoad; fetchData dereferences it to find the indicator, so it must be non-null
     * by then.
     */
    private CockpitNormResultCheck check = null;

    private String moduleName;

    /**
     * Holds the module's full URL from getFullUrl and is passed as the subsystem argument of each
     * operation log in saveResult.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    @Override
    public void pageLoad() {
        // 根据页面URL查询模块信息
        if (!this.isPostback()) {
            // 查询当前页面菜单信息
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // With no matching module the fields keep their initial values (moduleName null, the
            // other two empty), and those values are still stored below.
            if (module != null) {

                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Storing the module data in view data lets postbacks restore it in the else branch
            // without repeating the lookup.
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }

        checkGuid = this.getRequestParameter("checkGuid");
        check = checkService.getCockpitNormResultCheckByRowguid(checkGuid);
        // A missing check ends loading with msg "error", so no columns are sent and the client
        // gets no applyStatus.
        if (check == null) {
            this.addCallbackParam("msg", "error");
            return;
        }
        else {
            this.addCallbackParam("applyStatus", check.getApplyStatus());
        }
        // The same error path applies when the check's indicator cannot be found or has a blank
        // type, since the column layout depends on that type.
        cockpitNorm = cockpitNormService.getNormByGuid(check.getNormGuid());
        if (cockpitNorm == null) {
            cockpitNorm = new CockpitNorm();
            this.addCallbackParam("msg", "error");
            return;
        }
        if (StringUtil.isBlank(cockpitNorm.getNormtype())) {
            this.addCallbackParam("msg", "error");
            return;
        }
        if (StringUtil.isNotBlank(checkGuid)) {
            check = this.checkService.getCockpitNormResultCheckByRowguid(checkGuid);
            if (check != null) {
                if (StringUtil.isNotBlank(check.getNormGuid())) {
                    CockpitNorm checkNorm = this.cockpitNormService.getNormByGuid(check.getNormGuid());
                    // The stored type key is replaced with the enum's display value and the
                    // indicator name is copied, so the check carries both for display.
                    check.set("normtype", CockpitConstant.NormTypeEnum.getValueByKey(checkNorm.getNormtype()));
                    check.set("normname", checkNorm.getNormname());
                    // The column list always starts with a 50-wide sequence-number column; further
                    // columns depend on the indicator type.
                    JSONArray columns = new JSONArray();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("header", "序");
                    jsonObject1.put("width", 50);
                    jsonObject1.put("type", "indexcolumn");
                    columns.add(jsonObject1);
                    JSONObject headerJson = new JSONObject();
                    String normType = checkNorm.getNormtype();
                    // A SINGLE indicator gets just one centered result column bound to fieldcount.
                    if (CockpitConstant.NormTypeEnum.SINGLE.getKey().equals(normType)) {
                        headerJson.put("field", "fieldcount");
                        headerJson.put("width", "150");
                        headerJson.put("header", "结果");
                        headerJson.put("headerAlign", "center");
                        headerJson.put("align", "center");
                        columns.add(headerJson);
                    }
                    // A SEVERAL indicator gets the result column plus dimension columns named
                    // fielddim, fielddim2 … fielddim5: index 0 has an empty suffix and index i
                    // uses i+1, so i=4 gives "5".
                    if (CockpitConstant.NormTypeEnum.SEVERAL.getKey().equals(normType)) {
                        headerJson.put("field", "fieldcount");
                        headerJson.put("width", "150");
                        headerJson.put("header", "结果");
                        headerJson.put("headerAlign", "center");
                        headerJson.put("align", "center");
                        columns.add(headerJson);
                        String index;
                        String fieldname;
                        // For config type "3", only dimension fields present as keys in matchmap
                        // get a column; a matchmap with fielddim and fielddim3 yields exactly
                        // those two columns.
                        if ("3".equals(cockpitNorm.getConfigtype())) {//接口指标
                            JSONObject matchMap = JSON.parseObject(cockpitNorm.getMatchmap());
                            for (int i = 0; i < 5; i++) {
                                index = i == 0 ? "" : Integer.toString(i + 1);
                                fieldname = "fielddim" + index;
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
                        else if ("1".equals(cockpitNorm.getConfigtype())) {//数据指标
                            // For config type "1", one dimension column is added per relatelist
                            // entry in order, so three entries give fielddim, fielddim2 and
                            // fielddim3; a null array adds none.
                            JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
                            for (int i = 0; relateArray != null && i < relateArray.size(); i++) {
                                index = i == 0 ? "" : Integer.toString(i + 1);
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
                            // Any other config type gets all five dimension columns
                            // unconditionally.
                            for (int i = 0; i < 5; i++) {
                                index = i == 0 ? "" : Integer.toString(i + 1);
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
                    if (CockpitConstant.NormTypeEnum.LIST.getKey().equals(normType)) {
                        // A LIST indicator takes its columns from the keys of the first row's
                        // resultjson, fetched as page 0 with size 1, no sort and no unit filter;
                        // columns follow the key set's iteration order.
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

                    //拼装时间字段列
                    boolean apiHasTimeWindow = false;
                    // A time column is added when an interface indicator's matchmap has a
                    // fieldtimewindow key, or when the generated SQL text contains
                    // fieldtimewindow.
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
                    // Columns are sent only when the check was found again and has a non-blank
                    // indicator guid.
                    this.addCallbackParam("columns", columns);
                }
            }
            else {
                // These two messages cover a check that cannot be reloaded and a blank checkGuid
                // parameter.
                this.addCallbackParam("msg", "指标结果审核记录不存在");
            }
        }
        else {
            this.addCallbackParam("msg", "指标结果审核标识为空");
        }
    }

    public DataGridModel<CockpitNormResultCheckRelation> getDataGridData() {
        if (model == null) {
            // Each page request from the grid calls fetchData with the paging window and the
            // client's sort, which is largely overridden below.
            model = new DataGridModel<CockpitNormResultCheckRelation>() {
                @Override
                public List<CockpitNormResultCheckRelation> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 指标指定列表展示内容
                    CockpitNorm norm = cockpitNormService.getNormByGuid(check.getNormGuid());
                    // Sorting is always on fieldcount whatever the grid asked for; the indicator's
                    // own sortOrder replaces the requested direction when set.
                    sortField = "fieldcount";
                    if (StringUtil.isNotBlank(norm.getSortOrder())) {
                        sortOrder = norm.getSortOrder();
                    }
                    // 指标类型为4时按sortnum排序
                    if ("4".equals(norm.getNormtype())) {
                        // Type "4" indicators sort by sortnum with an empty direction instead.
                        sortField = "sortnum";
                        sortOrder = "";
                    }
                    String ouGuid = "";//单位权限控制
                    // Non-admin users are limited to their base unit only when the indicator's
                    // rightControl is "1"; otherwise an empty ouGuid goes to the service.
                    if (!userSession.isAdmin() && "1".equals(norm.getRightControl())) {//开启权限控制
                        ouGuid = userSession.getBaseOUGuid();
                    }

                    // The total is set before the page fetch so the pager can show the full row
                    // count with the same unit filter.
                    int count = checkRelationService.getCockpitNormResultCountByCheckguid(checkGuid, ouGuid);
                    this.setRowCount(count);

                    List<CockpitNormResultCheckRelation> list = checkRelationService.getCockpitNormResultList(first,
                            pageSize, sortField, sortOrder, checkGuid, ouGuid);
                    if (list != null && !list.isEmpty()) {
                        // For type "4" every key of a row's resultjson is copied onto the row as
                        // its own field, so grid columns named by those keys can bind to it.
                        if ("4".equals(norm.getNormtype())) {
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
                                // NaN results are left untouched and skip the integer formatting
                                // below.
                                if (cockpitNormResult.getFieldCount().isNaN()) {
                                    continue;
                                }
                                double num = cockpitNormResult.getFieldCount();

                                // 整数结果去掉小数部分显示
                                BigDecimal roundedValue = BigDecimal.valueOf(Math.round(num));
                                BigDecimal value = BigDecimal.valueOf(num);
                                BigDecimal zero = BigDecimal.valueOf(0L);
                                if (roundedValue.subtract(value).compareTo(zero) == 0) {
                                    // Casting to long turns a whole value like 12.0 into the
                                    // string "12", replacing the numeric fieldcount shown in the
                                    // grid.
                                    cockpitNormResult.set("fieldcount", String.valueOf((long) (num)));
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
        // Uses whatever rows the model currently wraps; getDataGridData creates the model first if
        // this request has not yet done so.
        List<CockpitNormResultCheckRelation> cockpitNormResultCheckRelationList = this.getDataGridData()
                .getWrappedData();
        for (CockpitNormResultCheckRelation checkRelation : cockpitNormResultCheckRelationList) {
            // Each row is updated one at a time and then logged with its rowguid, the table name
            // and the module data restored in pageLoad.
            this.checkRelationService.update(checkRelation);
            insertOperateLog("更新", subsystem_type, "更新:" + checkRelation.getRowguid(),
                    "cockpit_norm_result_check_relation", null, moduleName, moduleUrl);
        }
        // The success message is sent after the loop whatever the row count, so an empty list
        // still reports success.
        this.addCallbackParam("msg", "结果更新成功");
    }

}
