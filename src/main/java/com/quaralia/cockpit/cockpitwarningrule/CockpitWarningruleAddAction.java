/*
 * Backs a request-scoped page that creates or edits a warning rule for a norm, along with the
 * rule's compute conditions and the users and roles each condition notifies. pageLoad runs first
 * on every request. It resolves the module labels used in operation logs, keeps them and the rule
 * rowguid in view data across postbacks, and loads the norm that decides which warning types
 * apply. The grid model reads the stored conditions and unpacks each one's JSON computecontent
 * into display columns. add does the reverse: it replaces every stored condition of the rule with
 * the submitted grid rows, writes their user and role relation rows, then inserts or updates the
 * rule itself.
 */
package com.quaralia.cockpit.cockpitwarningrule;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleCompute;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningruleComputeRelation;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request a fresh instance, so fields such as dataBean, normtype and
 * model last only for one request; anything that must survive a postback is carried in view data
 * instead.
 */
@RightRelation(CockpitWarningRuleListAction.class)
@RestController("cockpitwarningruleaddaction")
@Scope("request")
public class CockpitWarningruleAddAction extends CockpitBaseAction
{
    private CockpitWarningruleService ruleService = new CockpitWarningruleService();

    private CockpitWarningruleComputeService computeService = new CockpitWarningruleComputeService();
    
    private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

    private CockpitNormService normService = new CockpitNormService();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * The rule being edited: built or loaded in pageLoad, replaceable through setDataBean, and set
     * back to null after a successful save so that getDataBean then hands out an empty rule.
     */
    private CockpitWarningrule dataBean = null;

    /**
     * Built lazily by getDataGridData and reused for the rest of the request.
     */
    private DataGridModel<CockpitWarningruleCompute> model;

    /**
     * Filled on the first getDimFieldValue call in a request and returned unchanged by later
     * calls.
     */
    private List<SelectItem> dimFieldValue = null;

    private List<SelectItem> dimFieldValue2 = null;

    /**
     * Copied from the loaded norm in pageLoad; add branches on whether it equals "1", and
     * getWarningTypeList offers type "3" only when it is "2".
     */
    private String normtype = "";

    private String normguid;

    /**
     * Holds the "guid" request parameter when editing; for a new rule pageLoad replaces it with
     * the rule's generated rowguid.
     */
    private String ruleguid;
    
    /**
     * moduleName, moduleUrl and subsystem_type are passed to every insertOperateLog call and are
     * restored from view data on postbacks.
     */
    private String moduleName;
    
    private String subsystem_type = "";
    
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // A normguid parameter means a new rule is being created for that norm, and a guid
        // parameter means an existing rule is being edited; normguid is checked first when both
        // are present.
        normguid = getRequestParameter("normguid");
        ruleguid = getRequestParameter("guid");
        if (!isPostback()) {
            // Drops the query string so the lookup uses only the path, e.g. ".../add?normguid=x"
            // becomes ".../add".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
            	moduleName = module.getModuleName();
            	moduleUrl = module.getModuleUrl();
            	subsystem_type = frameModuleService.getFullUrl(module);
            }else{
            	// When no module is registered for the URL, the same fixed label serves as both
            	// the module name and the subsystem, and the bare URL serves as the module URL.
            	moduleName = "指标工厂-指标管理-自建指标-配置预警规则-新增预警规则";
            	moduleUrl =  url;
            	subsystem_type = "指标工厂-指标管理-自建指标-配置预警规则-新增预警规则";
            
            }
            // Saved only on the first load; postbacks read these values back from view data
            // instead of repeating the module lookup.
            addViewData("moduleName",moduleName);
            addViewData("moduleUrl",moduleUrl);
            addViewData("subsystem_type",subsystem_type);
        }else {
        	moduleName = getViewData("moduleName");
        	moduleUrl = getViewData("moduleUrl");
        	subsystem_type = getViewData("subsystem_type");
        }
        CockpitNorm cockpitNorm = null;
        if (StringUtil.isNotBlank(normguid)) {
            dataBean = new CockpitWarningrule();
            // The new rule's rowguid is generated once, on the first load, and taken from view
            // data on every postback. Without this, each postback would create a new UUID, and the
            // grid and add would refer to a rule other than the one first shown.
            this.ruleguid = isPostback() ? getViewData("rule_rowguid") : UUID.randomUUID().toString();
            dataBean.setRowguid(this.ruleguid);
        }
        else if (StringUtil.isNotBlank(ruleguid)) {
            // When editing, the norm is taken from the stored rule, and its warning type is sent
            // to the client so the page can show the matching grid columns.
            dataBean = ruleService.getCockpitWarningruleByRowguid(ruleguid);
            this.normguid = dataBean.getNormguid();
            addCallbackParam("type", dataBean.getWarningtype());
        }
        cockpitNorm = normService.getNormByGuid(normguid);
        // Written on every request, so the UUID generated on a first load is what later postbacks
        // and add read back.
        addViewData("rule_rowguid", ruleguid);
        this.normtype = cockpitNorm.getNormtype();
        addCallbackParam("normtype", this.normtype);
        addCallbackParam("timewindow", cockpitNorm.getTimewindow());
        // relatelist holds one JSON entry per dimension relation; dimnum is 0 when parsing gives
        // no array.
        JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
        addCallbackParam("dimnum", relateArray != null ? relateArray.size() : 0);
    }

    @SuppressWarnings("serial")
    public DataGridModel<CockpitWarningruleCompute> getDataGridData() {
        // Returns the same model for the rest of the request instead of building a second one.
        if (model != null) {
            return model;
        }
        model = new DataGridModel<CockpitWarningruleCompute>() {

            // Paging and sort arguments are ignored; every call returns all conditions of the
            // rule, plus one blank row when it has none.
            @Override
            public List<CockpitWarningruleCompute> fetchData(int first, int pageSize, String sortField,
                    String sortOrder) {
                List<CockpitWarningruleCompute> list = new ArrayList<CockpitWarningruleCompute>();
                // Lookup is by dataBean's rowguid, so pageLoad must already have set dataBean for
                // this request.
                list = computeService.listCompute(dataBean.getRowguid());
                // The rule's warning type decides which computecontent keys become grid columns;
                // when it matches none of the three types, rows keep only their stored fields.
                String warningType = dataBean.getWarningtype();
                if (list.size() > 0) {
                    normService.getNormByGuid(dataBean.getNormguid());
                    for (CockpitWarningruleCompute cwrc : list) {
                        String ComputeContent = cwrc.getComputecontent();
                        JSONObject json = JSONObject.parseObject(ComputeContent);
                        // DB type: ComputeType becomes the filter column and ComputeValue becomes
                        // filtervalue, both unchanged.
                        if (CockpitConstant.WarningTypeEnum.DB.getKey().equals(warningType)) {
                            cwrc.put("filter", json.get("ComputeType"));
                            cwrc.put("filtervalue", json.get("ComputeValue"));
                        }
                        else if (CockpitConstant.WarningTypeEnum.ZX.getKey().equals(warningType)) {
                            // ZX type: ComputeZX "tb" is shown as 同比 and any other value as 环比;
                            // ComputeType ">" or "上升" is shown as 上升, and anything else as 下降. For
                            // example, {"ComputeZX":"hb","ComputeType":"<","ComputeValue":"5"}
                            // gives compareWays 环比, filter 下降 and filtervalue "5".
                            String computeWays = "tb".equals(json.get("ComputeZX")) ? "同比" : "环比";
                            cwrc.put("compareWays", computeWays);
                            String computeType = ">".equals(json.get("ComputeType")) || "上升".equals(json.get("ComputeType")) ? "上升" : "下降";
                            cwrc.put("filter", computeType);
                            cwrc.put("filtervalue", json.get("ComputeValue"));
                        }
                        else if (CockpitConstant.WarningTypeEnum.HX.getKey().equals(warningType)) {
                            // HX type: ComputeHX "down" is shown as 下降 and any other value as 上升,
                            // in the rank column.
                            String computeHX = "down".equals(json.getString("ComputeHX")) ? "下降" : "上升";
                            cwrc.put("rank", computeHX);
                            cwrc.put("filtervalue", json.get("ComputeValue"));
                        }
                    }
                }
                else {
                    // With no stored conditions, the grid opens with one blank editable row that
                    // has a fresh rowguid and empty role and user lists; nothing is saved until
                    // add runs.
                    CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
                    compute.setRowguid(UUID.randomUUID().toString());
                    compute.setRoleguids("");
                    compute.setUserguids("");
                    list.add(compute);
                }
                return list;
            }
        };
        return model;
    }

    /**
     * Sends the client a blank condition with the same defaults as the empty-grid row, so a row
     * can be appended; nothing is persisted here.
     */
    public void addCompute() {
        CockpitWarningruleCompute compute = new CockpitWarningruleCompute();
        compute.setRowguid(UUID.randomUUID().toString());
        compute.setRoleguids("");
        compute.setUserguids("");
        addCallbackParam("compute", compute);

    }

    /**
     * gridData is a JSON array of grid rows, each carrying rowguid, roleguids, userguids and the
     * columns for the rule's warning type.
     */
    public void add(String gridData) {
        // Turns escaped angle brackets back into "<" and ">", so comparison operators typed in the
        // filter column are stored as operators; other entities stay as they are.
        gridData = gridData.replace("&lt;", "<");
        gridData = gridData.replace("&gt;", ">");
        // For normtype "1" only warning type "1" and all other types are told apart, and no
        // fieldnameen columns are stored; the else branch handles three condition shapes and
        // copies dimension fields.
        if ("1".equals(normtype)) {
            // The rule guid comes from view data written by pageLoad, so new and edited rules are
            // saved under the guid the page was opened with.
            String ruleRowguid = getViewData("rule_rowguid");
            if ("1".equals(dataBean.getWarningtype())) {
                // Saving replaces conditions rather than merging them: every condition of the rule
                // is deleted first, then each grid row is inserted again with its own rowguid, so
                // rows removed in the grid disappear and kept rows keep their guid.
                computeService.deleteByRuleRowguid(ruleRowguid);
                insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid, "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                JSONArray jsonArray = JSONArray.parseArray(gridData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    // The cast assumes every array element is a JSON object.
                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                    String filter = oneJson.getString("filter");
                    String filtervalue = oneJson.getString("filtervalue");
                    String computeguid = oneJson.getString("rowguid");
                    String roleguids = oneJson.getString("roleguids");
                    String userguids = oneJson.getString("userguids");
                    String computeContent = "";
                    JSONObject json = new JSONObject();
                    json.put("ComputeType", filter);
                    json.put("ComputeValue", filtervalue);
                    computeContent = json.toString();
                    CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                    cwrc.setRowguid(computeguid);
                    cwrc.setWarningruleguid(ruleRowguid);
                    cwrc.setComputecontent(computeContent);
                    // Roles arrive comma-separated but are stored semicolon-separated, the
                    // separator insertRelation splits on; "r1,r2" is stored as "r1;r2". User guids
                    // are stored as received, so they give one relation per user only if already
                    // split by ";".
                    cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
                    cwrc.setUserguids(userguids);
                    computeService.insert(cwrc);
                    insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(), "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                    // Runs after the condition has its rowguid and rule guid set, because each
                    // relation row copies both.
                    insertRelation(cwrc);
                }
            }
            else {
                // For normtype "1", every warning type other than "1" is stored in the ZX shape,
                // with ComputeZX as well as ComputeType and ComputeValue.
                computeService.deleteByRuleRowguid(ruleRowguid);
                insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid, "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                JSONArray jsonArray = JSONArray.parseArray(gridData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                    String filter = oneJson.getString("filter");
                    String filtervalue = oneJson.getString("filtervalue");
                    String computeguid = oneJson.getString("rowguid");
                    String roleguids = oneJson.getString("roleguids");
                    String userguids = oneJson.getString("userguids");
                    String compareWays = oneJson.getString("compareWays");
                    // 环比 becomes "hb", any other non-blank text becomes "tb", and blank text
                    // becomes "".
                    String compareWaysValue = getCompareWaysValueByText(compareWays);
                    String computeContent = "";
                    JSONObject json = new JSONObject();
                    json.put("ComputeZX", compareWaysValue);
                    json.put("ComputeType", filter);
                    json.put("ComputeValue", filtervalue);
                    computeContent = json.toString();
                    CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                    cwrc.setRowguid(computeguid);
                    cwrc.setWarningruleguid(ruleRowguid);
                    cwrc.setComputecontent(computeContent);
                    cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
                    cwrc.setUserguids(userguids);
                    computeService.insert(cwrc);
                    insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(), "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                    insertRelation(cwrc);
                }
            }
            dataBean.setRowguid(ruleRowguid);
            dataBean.setNormguid(normguid);
            // The bound status arrives as "true" or something else and is stored as "1" or "0";
            // for example "true" gives "1", and null or "false" gives "0".
            dataBean.setStatus("true".equals(dataBean.getStatus()) ? "1" : "0");
            // The choice between insert and update depends on whether a rule row with this guid
            // exists. So a new rule is inserted on its first save and updated on later saves from
            // the same page.
            CockpitWarningrule rule = ruleService.getCockpitWarningruleByRowguid(ruleRowguid);
            if (rule != null) {
                ruleService.update(dataBean);
                insertOperateLog("修改", subsystem_type, "修改了预警，预警标识:" + dataBean.getRowguid(), "cockpit_warningrule",null,moduleName,moduleUrl);
            }
            else {
                ruleService.insert(dataBean);
                insertOperateLog("增加", subsystem_type, "新增了预警，预警标识:" + dataBean.getRowguid(), "cockpit_warningrule",null,moduleName,moduleUrl);
            }
            addCallbackParam("msg", "保存成功！");
            // Cleared so that later getDataBean calls in this request start from an empty rule.
            dataBean = null;

        }
        else {
            String ruleRowguid = getViewData("rule_rowguid");
            // Outside normtype "1", conditions are deleted once, before the warning type is
            // checked, and then rebuilt by whichever branch matches.
            computeService.deleteByRuleRowguid(ruleRowguid);
            insertOperateLog("删除", subsystem_type, "删除了预警规则，预警标识:" + ruleRowguid, "cockpit_warningrule_compute",null,moduleName,moduleUrl);
            // Warning type "1" stores only ComputeType and ComputeValue, plus the dimension field
            // columns.
            if ("1".equals(dataBean.getWarningtype())) {
                JSONArray jsonArray = JSONArray.parseArray(gridData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                    String filter = oneJson.getString("filter");
                    String filtervalue = oneJson.getString("filtervalue");
                    String computeguid = oneJson.getString("rowguid");
                    String roleguids = oneJson.getString("roleguids");
                    String userguids = oneJson.getString("userguids");
                    String computeContent = "";
                    JSONObject json = new JSONObject();
                    json.put("ComputeType", filter);
                    json.put("ComputeValue", filtervalue);
                    computeContent = json.toString();
                    CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                    cwrc.setRowguid(computeguid);
                    cwrc.setWarningruleguid(ruleRowguid);
                    cwrc.setComputecontent(computeContent);
                    // Copies up to five dimension field columns: j=0 maps FieldNameEN to
                    // fieldnameen, and j=1..4 map FieldNameEN2..FieldNameEN5 to
                    // fieldnameen2..fieldnameen5; a missing key stores null.
                    for (int j = 0; j < 5; j++) {
                        String index = j == 0 ? "" : String.valueOf(j + 1);
                        cwrc.set("fieldnameen" + index, oneJson.getString("FieldNameEN" + index));
                    }
                    cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
                    cwrc.setUserguids(userguids);
                    computeService.insert(cwrc);
                    insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(), "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                    insertRelation(cwrc);
                }
            }
            else if ("2".equals(dataBean.getWarningtype())) {
                // Warning type "2" stores the ZX shape, ComputeZX, ComputeType and ComputeValue,
                // plus the dimension fields.
                JSONArray jsonArray = JSONArray.parseArray(gridData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                    String filter = oneJson.getString("filter");
                    String filtervalue = oneJson.getString("filtervalue");
                    String compareWays = oneJson.getString("compareWays");
                    String computeguid = oneJson.getString("rowguid");
                    String roleguids = oneJson.getString("roleguids");
                    String userguids = oneJson.getString("userguids");
                    String compareWaysValue = getCompareWaysValueByText(compareWays);
                    String computeContent = "";
                    JSONObject json = new JSONObject();
                    json.put("ComputeZX", compareWaysValue);
                    json.put("ComputeType", filter);
                    json.put("ComputeValue", filtervalue);
                    computeContent = json.toString();
                    CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                    cwrc.setRowguid(computeguid);
                    cwrc.setWarningruleguid(ruleRowguid);
                    cwrc.setComputecontent(computeContent);
                    for (int j = 0; j < 5; j++) {
                        String index = j == 0 ? "" : String.valueOf(j + 1);
                        cwrc.set("fieldnameen" + index, oneJson.getString("FieldNameEN" + index));
                    }
                    cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
                    cwrc.setUserguids(userguids);
                    computeService.insert(cwrc);
                    insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(), "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                    insertRelation(cwrc);
                }
            }
            else {
                // Every other warning type is stored in the rank shape: ComputeHX from
                // getRankValueByText plus ComputeValue, with no ComputeType.
                JSONArray jsonArray = JSONArray.parseArray(gridData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                    String rank = oneJson.getString("rank");
                    String computeguid = oneJson.getString("rowguid");
                    String roleguids = oneJson.getString("roleguids");
                    String userguids = oneJson.getString("userguids");
                    String filtervalue = oneJson.getString("filtervalue");
                    String rankValue = getRankValueByText(rank);
                    String computeContent = "";
                    JSONObject json = new JSONObject();
                    json.put("ComputeHX", rankValue);
                    json.put("ComputeValue", filtervalue);
                    computeContent = json.toString();
                    CockpitWarningruleCompute cwrc = new CockpitWarningruleCompute();
                    cwrc.setRowguid(computeguid);
                    cwrc.setWarningruleguid(ruleRowguid);
                    cwrc.setComputecontent(computeContent);
                    for (int j = 0; j < 5; j++) {
                        String index = j == 0 ? "" : String.valueOf(j + 1);
                        cwrc.set("fieldnameen" + index, oneJson.getString("FieldNameEN" + index));
                    }
                    cwrc.setRoleguids(StringUtil.isNotBlank(roleguids) ? roleguids.replace(",", ";") : "");
                    cwrc.setUserguids(userguids);
                    computeService.insert(cwrc);
                    insertOperateLog("增加", subsystem_type, "新增了预警规则，预警规则标识:" + cwrc.getRowguid(), "cockpit_warningrule_compute",null,moduleName,moduleUrl);
                    insertRelation(cwrc);
                }
            }
            dataBean.setRowguid(ruleRowguid);
            dataBean.setNormguid(normguid);
            dataBean.setStatus("true".equals(dataBean.getStatus()) ? "1" : "0");
            CockpitWarningrule rule = ruleService.getCockpitWarningruleByRowguid(ruleRowguid);
            if (rule != null) {
                ruleService.update(dataBean);
                insertOperateLog("修改", subsystem_type, "修改了预警，预警标识:" + dataBean.getRowguid(), "cockpit_warningrule",null,moduleName,moduleUrl);
            }
            else {
                ruleService.insert(dataBean);
                insertOperateLog("增加", subsystem_type, "新增了预警，预警标识:" + dataBean.getRowguid(), "cockpit_warningrule",null,moduleName,moduleUrl);
            }
            addCallbackParam("msg", "保存成功！");
            dataBean = null;
        }

    }

    /**
     * Maps display text to the stored ComputeZX code: 环比 gives "hb", any other non-blank text
     * gives "tb", and null or blank gives "".
     */
    private String getCompareWaysValueByText(String compareWays) {
        String text = "";
        if (StringUtil.isNotBlank(compareWays)) {
            if ("环比".equals(compareWays)) {
                text = "hb";
            }
            else {
                text = "tb";
            }
        }
        return text;
    }

    /**
     * Maps a stored code back to display text: "hb" gives 环比, any other non-blank code gives 同比,
     * and null or blank gives "".
     */
    private String getCompareWaysTextByValue(String compareWaysValue) {
        String text = "";
        if (StringUtil.isNotBlank(compareWaysValue)) {
            if ("hb".equals(compareWaysValue)) {
                text = "环比";
            }
            else {
                text = "同比";
            }
        }
        return text;
    }

    /**
     * Maps rank text to the stored ComputeHX code: 下降 gives "down", any other non-blank text gives
     * "up", and null or blank gives "".
     */
    private String getRankValueByText(String rank) {
        String text = "";
        if (StringUtil.isNotBlank(rank)) {
            if ("下降".equals(rank)) {
                text = "down";
            }
            else {
                text = "up";
            }
        }
        return text;
    }

    /**
     * Maps a ComputeHX code back to text: "down" gives 下降, any other non-blank code gives 上升, and
     * null or blank gives "".
     */
    private String getRankTextByValue(String rankValue) {
        String text = "";
        if (StringUtil.isNotBlank(rankValue)) {
            if ("down".equals(rankValue)) {
                text = "下降";
            }
            else {
                text = "上升";
            }
        }
        return text;
    }

    public List<SelectItem> getDimFieldValue() {
        // dim is a 1-based index into the norm's relatelist; Integer.parseInt throws if the
        // parameter is missing or not numeric.
        int dim = Integer.parseInt(WebUtil.getRequestParameter(request, "dim"));
        if (this.dimFieldValue == null) {
            this.dimFieldValue = new ArrayList<SelectItem>();
            CockpitNorm cockpitNorm = normService.getNormByGuid(normguid);
            JSONArray relateArray = JSONArray.parseArray(cockpitNorm.getRelatelist());
            // Builds options only when relatelist has at least dim entries, otherwise the list
            // stays empty; for example dim=2 with three relations reads index 1.
            if (relateArray != null && relateArray.size() >= dim) {
                JSONObject relate = relateArray.getJSONObject(dim - 1);
                if (relate != null) {
                    String dimFilterFieldNameEN = relate.getString("DimFilterFieldNameEN");
                    String fieldname, tablename, whereSql = "";
                    // When the relation names a filter field, values come from the norm's
                    // dimension table, limited to that field equal to DimFilterValue. Otherwise
                    // they are the distinct values of the relation's data field in the norm's data
                    // table. DimFilterValue is placed into the SQL text exactly as stored.
                    if (StringUtil.isNotBlank(dimFilterFieldNameEN)) {
                        fieldname = cockpitNorm.getDimfieldnameen();
                        tablename = cockpitNorm.getDimTableNameEN();
                        whereSql = " where " + dimFilterFieldNameEN + "=" + relate.getString("DimFilterValue");
                    }
                    else {
                        fieldname = relate.getString("DataFieldNameEN");
                        tablename = cockpitNorm.getDataTableNameEN();
                    }
                    String sql = "select distinct " + fieldname + " from " + tablename + whereSql;
                    // The query runs against the data source configured on the norm rather than
                    // the application's default connection.
                    DataSource ds = dataSourceService9.getDataSourceByID(cockpitNorm.getDatasourceid());
                    ICommonDao dao = CommonDao.getInstance(IDataSourceService.changeDsToDatasourceConfig(ds));
                    List<String> dimList = dao.findList(sql, String.class);
                    for (String dimname : dimList) {
                        // Each distinct value serves as both the option value and its label.
                        dimFieldValue.add(new SelectItem(dimname, dimname));
                    }
                }
            }
        }
        return dimFieldValue;
    }

    /**
     * Creates an empty rule on demand, so form binding has a target even when pageLoad set none or
     * add has just cleared it.
     */
    public CockpitWarningrule getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitWarningrule();
        }
        return dataBean;
    }

    public void setDataBean(CockpitWarningrule dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * Type "1" is always offered. Type "2" needs the norm to have both a time window and a time
     * field, and type "3" additionally needs normtype "2". For example, a norm with a time window
     * but no time field offers only "1".
     */
    public List<SelectItem> getWarningTypeList() {
        List<SelectItem> result = new ArrayList<SelectItem>();
        result.add(new SelectItem("1", "对标预警"));
        CockpitNorm cockpitNorm = normService.getNormByGuid(normguid);
        if (StringUtil.isNotBlank(cockpitNorm.getTimewindow())
                && StringUtil.isNotBlank(cockpitNorm.getTimeFieldNameEN())) {
            result.add(new SelectItem("2", "纵向预警"));
            if ("2".equals(normtype)) {
                result.add(new SelectItem("3", "横向预警"));
            }
        }
        return result;
    }

    /**
     * Writes one relation row per user guid and one per role guid, each with a fresh rowguid and
     * linked to the condition and its rule. Lists are split on ";" and blank pieces are skipped,
     * so "u1;;u2" gives two user rows.
     */
    private void insertRelation(CockpitWarningruleCompute cockpitWarningruleCompute) {
        String userGuids = cockpitWarningruleCompute.getUserguids();
        String roleGuids = cockpitWarningruleCompute.getRoleguids();
        if (StringUtil.isNotBlank(userGuids)) {
            String[] userGuidArray = userGuids.split(";");
            for (String userGuid : userGuidArray) {
                if (StringUtil.isNotBlank(userGuid)) {
                    CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                    cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                    cockpitWarningruleComputeRelation.setComputeguid(cockpitWarningruleCompute.getRowguid());
                    cockpitWarningruleComputeRelation
                            .setWarningruleguid(cockpitWarningruleCompute.getWarningruleguid());
                    cockpitWarningruleComputeRelation.setUserguid(userGuid);
                    cockpitWarningruleComputeRelationService.insert(cockpitWarningruleComputeRelation);
                }
            }
        }
        // Role rows are written separately from user rows, so a condition with two users and one
        // role gets three relation rows.
        if (StringUtil.isNotBlank(roleGuids)) {
            String[] roleGuidArray = roleGuids.split(";");
            for (String roleGuid : roleGuidArray) {
                if (StringUtil.isNotBlank(roleGuid)) {
                    CockpitWarningruleComputeRelation cockpitWarningruleComputeRelation = new CockpitWarningruleComputeRelation();
                    cockpitWarningruleComputeRelation.setRowguid(UUID.randomUUID().toString());
                    cockpitWarningruleComputeRelation.setComputeguid(cockpitWarningruleCompute.getRowguid());
                    cockpitWarningruleComputeRelation
                            .setWarningruleguid(cockpitWarningruleCompute.getWarningruleguid());
                    cockpitWarningruleComputeRelation.setRoleguid(roleGuid);
                    cockpitWarningruleComputeRelationService.insert(cockpitWarningruleComputeRelation);
                }
            }
        }
    }
}
