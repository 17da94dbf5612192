/*
 * Serves the page that creates and edits a cockpit indicator (CockpitNorm) and the side requests
 * that page makes. pageLoad reads the guid request parameter and either loads the stored indicator
 * or builds a new one with defaults. For a new one it keeps a freshly generated rowguid, plus the
 * module names, in view data so later postbacks reuse them. saveBasicInfo and saveRuleInfo follow
 * one pattern: check role and duplicate name, then insert (after creating a scheduling job and an
 * api code) or update (after syncing the job description and snapshotting a history version
 * through isChanged and saveNormHistory). saveRuleInfo then validates and enriches the rule
 * settings by configtype and writes the record again. The remaining methods feed the page's
 * dropdowns, trees and grids, or call the label service, the flow service and configured APIs, all
 * reading the shared dataBean, so pageLoad must run first in each request.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitjoblog.domain.CockpitJobLog;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormHistoryVersion;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormHistoryVersionService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.job.HttpClientUtil;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.dxp.platform.sdk.domain.ModelFlowType;
import com.quaralia.dxp.platform.sdk.impl.DxpFlowSdk;
import com.quaralia.eianalyse.task.service.EiAnalyseXxlJobUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.util.EpointJobUtil;
import com.quaralia.util.LogCreater;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope means a fresh action, with fresh field values, on every request. Anything that
 * must survive a postback (the reserved rowguid and the module names for the operation log) is
 * kept in view data rather than in fields.
 */
@RightRelation(CockpitNormListAction.class)
@RestController("cockpitnormaddnewaction")
@Scope("request")
public class CockpitNormAddNewAction extends CockpitBaseAction {

    private static Logger logger = LogCreater.createLog(CockpitNormAddAction.class);
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private DataSourceService9 dataSourceService9 = new DataSourceService9();
    private CockpitNormHistoryVersionService historyversionservice = new CockpitNormHistoryVersionService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameConfigService9 frameConfigService = new FrameConfigService9();
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
    private CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();
    /**
     * Separate CockpitNormService instance used by getNormData and isPresto; the other methods
     * call cockpitNormService instead.
     */
    private CockpitNormService normService = new CockpitNormService();;
    /**
     * Built lazily by getOuSetTreeModel and reused for the rest of the request.
     */
    private TreeModel ouSetTreeModel;
    /**
     * The indicator being edited. pageLoad fills it from the database or with defaults, the page
     * binds form values into it through setDataBean, and nearly every other method reads it, so it
     * must be set before they run.
     */
    private CockpitNorm dataBean = null;//获取或编辑初始化数据
    private TreeModel dataexTreeModel;//数据库列表树形控件
    private DataGridModel<Record> relatelistModel;//维表组合条件表格控件
    private DataGridModel<Record> filterlistModel;//过滤条件表格控件
    /**
     * Scheduling-job client used only on the edit path of the two save methods to look up the job
     * whose id is stored in XxlJobId.
     */
    private EpointJobClient jobClient = EpointJobUtil.getJobClient();

    /**
     * Custom SQL text shared between the page and saveRuleInfo: pageLoad copies it out of dataBean
     * for the custom-SQL config types, and the configtype 6 branch of saveRuleInfo validates it
     * and writes it back into dataBean.
     */
    private String generatesql = null;//自定义sql
    /**
     * Passed to listDatasource by getDataSourceList; pageLoad switches it from "1" to "2" on first
     * load of an indicator whose normtype is "5".
     */
    private String dataSourceType = "1";//数据源的类型 1关系型数据库2kylin
    private String dimFieldNameEN;
    private String moduleName;
    /**
     * Module path text written into every operation log entry; pageLoad sets it on first load and
     * restores it from view data on postbacks.
     */
    private String subsystem_type = "";
    private String moduleUrl = "";

    private TreeModel userAllTreeModel;
    /**
     * Address of the indicator test endpoint, reloaded from the NORM_APITESTURL setting on every
     * pageLoad and used by getNormData.
     */
    private String testapiurl;
    private DataGridModel<Record> model;
    private FrameRoleService9 roleservice = new FrameRoleService9();

    /**
     * Mirrors dataBean's configtype when that is "2", "4" or "6", so the page can tell which
     * custom SQL form to show.
     */
    private String customtype;// 自定义sql配置类型

    /**
     * Bound from the page; in the configtype 6 branch of saveRuleInfo, equality with generatesql
     * decides which data source id is checked.
     */
    private String modelsql;

    /**
     * Read from system settings each time the action is created; when blank, getFlowGuid refuses
     * to run and getConfigtype hides the "4" option.
     */
    String dxpRestUrl = new FrameConfigService9().getFrameConfigValue("dxpRestUrl");

    /**
     * Prepares the form for both new and existing indicators. The first (non-postback) request
     * reserves an id and resolves the module names; every request then loads or rebuilds dataBean,
     * pushes display names to the client and, for non-admins, locks the responsible unit to the
     * user's own unit.
     */
    @Override
    public void pageLoad() {

        //获取最大维度限制
        String maxDimNum = frameConfigService.getFrameConfigValueByNameWithDefault("maxDimNum", "5");
        // Upper bound for dimensions sent to the client; when the maxDimNum setting is missing,
        // "5" is used.
        addCallbackParam("maxDimNum", maxDimNum);
        // A blank guid means the page is adding a new indicator; the two save methods and
        // getNormData use this field to tell add from edit.
        guid = this.getRequestParameter("guid");
        if (!isPostback()) {
            // 指标唯一标识
            if (StringUtil.isBlank(guid)) {
                // Reserving the UUID only on the first load means every postback, save and test
                // call for this new indicator uses the same id, before and after the row is
                // inserted.
                addViewData("rowguid", UUID.randomUUID().toString());
            }
            // Strips the query string so the module lookup matches on the path alone, e.g.
            // "/cockpit/add?treeid=3" becomes "/cockpit/add".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module is registered for this path, fixed text for the add-indicator
                // page is used for the name and path, and the bare URL as module URL.
                moduleName = "指标工厂-指标管理-自建指标-新增指标";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-新增指标";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks skip the module lookup and reuse the values saved in view data on first
            // load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        addCallbackParam("isAdmin", userSession.isAdmin());

        if (!StringUtil.isBlank(guid)) {//编辑已有指标
            // Editing: the stored indicator replaces any page-bound bean, and the table, domain
            // and person names below are resolved so the client can show text instead of ids.
            dataBean = cockpitNormService.getNormByGuid(guid);
            addCallbackParam("normdomainName", cockpitNormDomainService9.getPastCateName(dataBean.getNormdomain()));
            String datatableText = cockpitNormService.getTableNameByTableId(dataBean.getDatatableguid());
            String dimtableText = cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid());
            String dimtableText2 = cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid2());
            addCallbackParam("datatableText", datatableText);
            addCallbackParam("dimtableText", dimtableText);
            addCallbackParam("dimtableText2", dimtableText2);
            addCallbackParam("gensql", dataBean.getGeneratesql());
            // Interface-configured indicators (configtype "3") also send their API settings,
            // filter, match map, result and headers to the client.
            if ("3".equals(dataBean.getConfigtype())) {//接口
                String matchMap = dataBean.getMatchmap();
                addCallbackParam("matchtext", matchMap);
                addCallbackParam("apiparams", dataBean.getApiparams());
                addCallbackParam("apifilter", dataBean.getApifilter());
                addCallbackParam("apiguid", dataBean.getApiguid());
                addCallbackParam("apiresult", dataBean.getApiresult());
                addCallbackParam("headers", dataBean.getHeaders());
            }
            else if ("6".equals(dataBean.getConfigtype())) {
                dataBean.set("datasourceid", dataBean.getDatasourceid());
            }
            else if ("5".equals(dataBean.getConfigtype())) {
                // Tag indicators (configtype "5") copy the stored table name, field names, result
                // count and sort settings into the alias keys that the tag form binds;
                // saveRuleInfo copies them back under the same keys.
                dataBean.set("entityalias", dataBean.getDataTableNameEN());
                dataBean.set("tagalias", dataBean.getDatafieldnameen());
                dataBean.set("dimtagalias", dataBean.getDimfieldnameen());
                if (StringUtil.isNotBlank(dataBean.getResultCount())) {
                    dataBean.set("tagResultCount", dataBean.getResultCount());
                }
                dataBean.set("tagSortOrder", dataBean.getSortOrder());
                dataBean.set("tagSortColumn", dataBean.getSortColumn());
            }
            addCallbackParam("liablePerName", frameUserService9.getUserNameByUserGuid(dataBean.getLiableperson()));
            addCallbackParam("operationpersonname", frameUserService9.getUserNameByUserGuid(dataBean.getOperationperson()));
            //原始数据库表类型
            if (!isPostback() && "5".equals(dataBean.getNormtype())) {
                dataSourceType = "2";
                addCallbackParam("kylinType", "true");
            }
            // 单位及部门名称
            if (StringUtil.isNotBlank(dataBean.getLiableou())) {
                // Looks up the responsible unit so its name can be shown; a missing unit simply
                // leaves the name out.
                FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getLiableou());
                if (frameOu != null) {
                    addCallbackParam("liableOuName", frameOu.getOuname());
                }
            }
            //自定义sql配置
            if ("2".equals(dataBean.getConfigtype()) || "4".equals(dataBean.getConfigtype())
                    || "6".equals(dataBean.getConfigtype())) {
                // Custom SQL config types "2", "4" and "6" expose their stored SQL through the
                // generatesql and customtype fields.
                customtype = dataBean.getConfigtype();
                generatesql = dataBean.getGeneratesql();
            }
            if ("4".equals(dataBean.getConfigtype())) {
                dataBean.set("datasourceid", dataBean.getDatasourceid());
            }
        }
        else {
            // New indicator: built with defaults; the domain comes from the treeid request
            // parameter, i.e. the tree node the user added from.
            dataBean = new CockpitNorm();
            dataBean.setNormdomain(this.getRequestParameter("treeid"));
            addCallbackParam("normdomainName", cockpitNormDomainService9.getPastCateName(this.getRequestParameter("treeid")));
            //单位及部门guid
            CockpitNormDomain cockpitNormDomain = cockpitNormDomainService9.getDomainByNum(dataBean.getNormdomain());
            // When the domain exists, its owning unit guid is sent so the page can preselect the
            // responsible unit.
            if (cockpitNormDomain != null) {
                addCallbackParam("normdomainGuid", cockpitNormDomain.getBelongOuGuid());
            }
            dataBean.setConfigtype("1");//配置类型-页面配置，1
            dataBean.setNormtype("1");//指标类型-单指标，1
            dataBean.setStatus("1");//指标状态-启用，1
            dataBean.setGroupbytype("2");//聚合方式-计数，2
            dataBean.setIsNeedWarning("1");//新增指标是否需要预警 是,1
            dataBean.setSubscribeCount(0);//订阅数量
            dataBean.setLikeCount(0);//点赞数量
            dataBean.setSubscribeCount(0);//订阅量
            dataBean.setCollectCount(0);//收藏量
            dataBean.setCommentCount(0);//评论量
            dataBean.setShareCount(0);//分享量
            dataBean.setSearchCount(0);//搜索量
            dataBean.setDetailCount(0);//详情量
            dataBean.setRightControl("0");//是否使用权限控制 否,0
            dataBean.setNormSource("自建");//来源
            dataBean.setOrderNum(0);//顺序号
            dataBean.setSharetype("0");//共享资源类型
            //操作人
            UserSession us = UserSession.getInstance();
            // The current user is recorded as operator and their display name is shown
            // immediately.
            dataBean.setOperationperson(us.getUserGuid());
            addCallbackParam("operationpersonname", us.getDisplayName());
            addCallbackParam("isAdd", "true");
            dataBean.setIsApifilter("0");
        }
        // Builds the JSON input parameters shown on the page for the indicator's API, e.g.
        // {"normGuid":"<rowguid>","userGuid":"<user guid>"}; a new indicator has no rowguid yet,
        // so the id reserved in view data is used.
        HashMap<String, String> map = new HashMap<>();
        if (StringUtil.isNotBlank(dataBean.getRowguid())) {
            map.put("normGuid", dataBean.getRowguid());
        }
        else {
            map.put("normGuid", getViewData("rowguid"));
        }
        map.put("userGuid", userSession.getUserGuid());
        String result = JSONObject.toJSONString(map);
        dataBean.put("inputparam", result);
        // Also copies the SQL for configtype "2" or "4" or normtype "5", for both new and existing
        // indicators.
        if ("2".equals(dataBean.getConfigtype()) || "5".equals(dataBean.getNormtype())
                || "4".equals(dataBean.getConfigtype())) {
            generatesql = dataBean.getGeneratesql();

        }

        // Non-admins cannot pick the responsible unit: it is forced to the session's unit, and the
        // base department comes from the session too (empty when the session has none).
        if (!userSession.isAdmin()) {
            if (StringUtil.isBlank(userSession.getBaseOUGuid())) {
                dataBean.setLiableou(userSession.getOuGuid());
                dataBean.setBaseOuguid("");
                addCallbackParam("liableOuName", userSession.getOuName());
            }
            else {
                // When the session has a base department, its name rather than the unit name is
                // shown as the responsible unit.
                dataBean.setLiableou(userSession.getOuGuid());
                dataBean.setBaseOuguid(userSession.getBaseOUGuid());
                FrameOu ou = frameOuService9.getOuByOuField("ouguid", userSession.getBaseOUGuid());
                if (ou != null) {
                    addCallbackParam("liableOuName", ou.getOuname());
                }
            }
        }

        // Both endpoint settings are reloaded on every request because the action holds no state
        // across requests.
        testapiurl = new FrameConfigService9().getFrameConfigValue("NORM_APITESTURL");
        addCallbackParam("dxpresturl", dxpRestUrl);
    }

    private String guid = "";//接收修改指标的guid参数

    /**
     * Saves the basic form. New indicators get an api code and a scheduling job and are inserted;
     * existing ones have their job description synced, a history snapshot taken when anything
     * tracked changed, and are updated. Each outcome is reported to the client through the "msg"
     * callback parameter.
     */
    public void saveBasicInfo() {

        // Only admins, or users holding the cockpit administrator or operations staff role, may
        // save; others receive a message and nothing is written.
        if (!userSession.isAdmin()
                && !(roleservice.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                        || roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员"))) {
            addCallbackParam("msg", "此账号无权限操作");
            return;
        }
        // Names must be unique: a stored indicator with this name and a different rowguid is a
        // clash, while the same rowguid means the indicator kept its own name.
        CockpitNorm cn = cockpitNormService.getCockpitNormByNormname(dataBean.getNormname());
        if (cn != null && !cn.getRowguid().equals(dataBean.getRowguid())) {
            addCallbackParam("msg", "指标名称重复");
            return;
        }

        // Normalises the checkbox value: "true" or "1" becomes "1", anything else, null included,
        // becomes "0"; the warning flag below gets the same treatment.
        dataBean.setStatus("true".equals(dataBean.getStatus()) || "1".equals(dataBean.getStatus()) ? "1" : "0");
        dataBean.setNormSource("自建");//来源
        dataBean.setIsNeedWarning("true".equals(dataBean.getIsNeedWarning()) || "1".equals(dataBean.getIsNeedWarning()) ? "1" : "0");
        // Set on every save so list pages that sort by this date show the latest edited indicator
        // first.
        dataBean.setLastupdatedate(new Date());//最新修改时间，仅用于页面排序

        // Admins choose the responsible unit freely, so its base department is taken from that
        // unit's record; when the unit is not found the bound base department stays as it was.
        if (userSession.isAdmin()) {
            //管理员新增默认填充单位guid和基础部门guid到数据库

            String liableouguid = dataBean.getLiableou();
            FrameOu ou = frameOuService9.getOuByOuGuid(liableouguid);
            if (ou != null) {
                if (StringUtil.isBlank(ou.getBaseOuguid())) {
                    dataBean.setBaseOuguid("");
                }
                else {
                    dataBean.setBaseOuguid(ou.getBaseOuguid());
                }
            }
        }

        // Insert only when there is no guid parameter, a reserved rowguid exists, and nothing is
        // stored under it yet; the last check sends a second save of a freshly added indicator to
        // the update branch, since guid stays blank for the whole page.
        if (StringUtil.isBlank(guid) && StringUtil.isNotBlank(getViewData("rowguid"))
                && cockpitNormService.getNormByGuid(getViewData("rowguid")) == null) {//新增指标
            // The first indicator ever gets api code "zb001"; later ones get getNextApiCode
            // applied to the last stored code, and if that throws the api code is left unset and
            // the insert continues.
            String lastApiCode = cockpitNormService.getLastApiCode();
            if (StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zb001";
                dataBean.setApicode(lastApiCode);
            }
            else {
                try {
                    dataBean.setApicode(getNextApiCode(lastApiCode));
                }
                catch (Exception e) {

                    e.printStackTrace();
                }

            }
            // The reserved view-data id becomes the row key, so calls made before saving already
            // referenced the right indicator.
            dataBean.setRowguid(getViewData("rowguid"));
            dataBean.setCreateTime(new Date());
            dataBean.setCreateUserGuid(userSession.getUserGuid());
            // The warning job is created before the insert, with the rowguid as its parameter; if
            // creation throws, the method returns and no indicator row is written.
            try {
                String xxlJobId = new EiAnalyseXxlJobUtil().addXxlJob(dataBean.getNormname(), "",
                        "cockpitNormWarningJob", dataBean.getRowguid(), userSession.getDisplayName());
                dataBean.setXxlJobId(xxlJobId);
                //初始化为定时
                dataBean.setTasktiming("0");
            }
            catch (Exception e) {
                e.printStackTrace();
                addCallbackParam("msg", "指标任务添加失败，请检查xxl-job配置!");
                return;
            }

            dataBean.setIsOpen("false");
            // New indicators are stored with status "2" whatever the form said, overriding the
            // normalised value computed above.
            dataBean.setStatus("2");
            cockpitNormService.insert(dataBean);
            // Logged against the cockpit_norm table with the module info resolved by pageLoad.
            insertOperateLog("增加", subsystem_type, "新增了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "保存成功!");
            // Returning the id and job id lets the page keep editing the same record.
            addCallbackParam("rowguid", dataBean.getRowguid());
            addCallbackParam("xxljobid", dataBean.getXxlJobId());
        }
        else {
            //编辑时判断job中此项是否存在
            if (StringUtil.isBlank(dataBean.getXxlJobId())) {
                // Editing requires a stored job id; without one the save stops with a message and
                // the record is left unchanged.
                addCallbackParam("msg", "修改失败，指标已接入xxl-job，请联系管理员处理历史数据！");
                return;
            }

            // Any non-success code from the job service stops the save and passes that service's
            // message on to the user.
            ReturnT<JobInfoVO> xxlJobReturn = jobClient.findJob(dataBean.getXxlJobId());
            if (xxlJobReturn.getCode() != ReturnT.SUCCESS_CODE) {
                addCallbackParam("msg", "指标信息获取异常，请联系管理员！(" + xxlJobReturn.getMsg() + ")");
                return;
            }
            JobInfoVO xxlJobInfo = xxlJobReturn.getContent();
            // When the name differs from the job description, the job is updated with the new name
            // while keeping its cron, handler and parameter; an exception stops the save before
            // the indicator is updated.
            if (!dataBean.getNormname().equals(xxlJobInfo.getJobDesc())) {
                try {
                    new EiAnalyseXxlJobUtil().updateXxlJob(xxlJobInfo.getJobGuid(), dataBean.getNormname(),
                            xxlJobInfo.getJobCron(), xxlJobInfo.getExecutorHandler(), xxlJobInfo.getExecutorParam(),
                            userSession.getDisplayName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    addCallbackParam("msg", "指标信息修改失败，请联系管理员！");
                    return;
                }
            }

            // The stored row is re-read and compared before the update so the history snapshot
            // captures the previous values; with no tracked difference no version is written.
            CockpitNorm old = cockpitNormService.getNormByGuid(dataBean.getRowguid());
            if (isChanged(old, dataBean)) {
                saveNormHistory();
            }
            cockpitNormService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
        }

        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 保存规则配置
     */
    public void saveRuleInfo(String filterGridData, String relateGridData, String relateGridData2, String params,
            String filter, String matchmap, String apiresult) {

        // The grid JSON arrives with angle brackets HTML-escaped; restoring them keeps comparison
        // operators intact, e.g. "&lt;=" becomes "<=".
        filterGridData = filterGridData.replace("&lt;", "<");
        filterGridData = filterGridData.replace("&gt;", ">");

        if (!userSession.isAdmin()
                && !(roleservice.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                        || roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员"))) {
            addCallbackParam("error", "此账号无权限操作");
            return;
        }
        // Stamped before the checks, so the stored edit date changes even if the rule validation
        // later fails.
        dataBean.setLastupdatedate(new Date());
        CockpitNorm cn = cockpitNormService.getCockpitNormByNormname(dataBean.getNormname());
        if (cn != null && !cn.getRowguid().equals(dataBean.getRowguid())) {
            addCallbackParam("error", "指标名称重复");
            return;
        }

        dataBean.setStatus("true".equals(dataBean.getStatus()) || "1".equals(dataBean.getStatus()) ? "1" : "0");
        dataBean.setNormSource("自建");//来源
        dataBean.setIsNeedWarning("true".equals(dataBean.getIsNeedWarning()) || "1".equals(dataBean.getIsNeedWarning()) ? "1" : "0");

        if (userSession.isAdmin()) {
            //管理员新增默认填充单位guid和基础部门guid到数据库

            String liableouguid = dataBean.getLiableou();
            FrameOu ou = frameOuService9.getOuByOuGuid(liableouguid);
            if (ou != null) {
                if (StringUtil.isBlank(ou.getBaseOuguid())) {
                    dataBean.setBaseOuguid("");
                }
                else {
                    dataBean.setBaseOuguid(ou.getBaseOuguid());
                }
            }
        }

        // Unlike saveBasicInfo, add versus edit is decided only by whether a row exists under the
        // reserved id (or the guid parameter), so saving rules first on a new indicator also
        // creates it.
        CockpitNorm norm = cockpitNormService.getNormByGuid(StringUtil.isNotBlank(getViewData("rowguid"))
                ? getViewData("rowguid")
                : guid);

        if (norm == null) {//新增指标
            String lastApiCode = cockpitNormService.getLastApiCode();
            if (StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zb001";
                dataBean.setApicode(lastApiCode);
            }
            else {
                try {
                    dataBean.setApicode(getNextApiCode(lastApiCode));
                }
                catch (Exception e) {

                    e.printStackTrace();
                }

            }
            // Same insert steps as saveBasicInfo except that status keeps its normalised value
            // instead of being forced to "2".
            dataBean.setRowguid(getViewData("rowguid"));
            dataBean.setCreateTime(new Date());
            dataBean.setCreateUserGuid(userSession.getUserGuid());
            try {
                String xxlJobId = new EiAnalyseXxlJobUtil().addXxlJob(dataBean.getNormname(), "",
                        "cockpitNormWarningJob", dataBean.getRowguid(), userSession.getDisplayName());
                dataBean.setXxlJobId(xxlJobId);
                //初始化为定时
                dataBean.setTasktiming("0");
            }
            catch (Exception e) {
                e.printStackTrace();
                addCallbackParam("error", "指标任务添加失败，请检查xxl-job配置!");
                return;
            }

            dataBean.setIsOpen("false");
            cockpitNormService.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "保存成功!");
            addCallbackParam("rowguid", dataBean.getRowguid());
            addCallbackParam("xxljobid", dataBean.getXxlJobId());
        }
        else {//修改标记
            //编辑时判断job中此项是否存在
            if (StringUtil.isBlank(dataBean.getXxlJobId())) {
                // Error texts here use the "error" key, which the page treats as a failure,
                // instead of "msg".
                addCallbackParam("error", "修改失败，指标已接入xxl-job，请联系管理员处理历史数据！");
                return;
            }

            ReturnT<JobInfoVO> xxlJobReturn = jobClient.findJob(dataBean.getXxlJobId());
            if (xxlJobReturn.getCode() != ReturnT.SUCCESS_CODE) {
                addCallbackParam("error", "指标信息获取异常，请联系管理员！(" + xxlJobReturn.getMsg() + ")");
                return;
            }
            JobInfoVO xxlJobInfo = xxlJobReturn.getContent();
            if (!dataBean.getNormname().equals(xxlJobInfo.getJobDesc())) {
                try {
                    new EiAnalyseXxlJobUtil().updateXxlJob(xxlJobInfo.getJobGuid(), dataBean.getNormname(),
                            xxlJobInfo.getJobCron(), xxlJobInfo.getExecutorHandler(), xxlJobInfo.getExecutorParam(),
                            userSession.getDisplayName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    addCallbackParam("error", "指标信息修改失败，请联系管理员！");
                    return;
                }
            }

            // As in saveBasicInfo, the snapshot is taken from the stored row before the update
            // overwrites it.
            CockpitNorm old = cockpitNormService.getNormByGuid(dataBean.getRowguid());
            if (isChanged(old, dataBean)) {
                saveNormHistory();
            }
            cockpitNormService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
        }

        // Page configuration (configtype "1"): every referenced table and field is checked against
        // the metadata tables and their display names are copied into the bean.
        if ("1".equals(dataBean.getConfigtype())) {//页面配置

            // For every normtype except "4", the aggregation type must pass validateGroupby before
            // anything else is checked.
            if (!"4".equals(dataBean.getNormtype()) && !validateGroupby(dataBean.getGroupbytype())) {
                //非多值指标，且非计数方式聚合，则检测是否合法
                addCallbackParam("error", "聚合方式类型错误！");
                return;//聚合方式类型错误；
            }

            //主表检测
            String datatableguid = dataBean.getDatatableguid();
            // The main table is looked up by its id so both its display name and its SQL table
            // name can be stored.
            TableBasicInfo dataTable = tableBasicInfoService9.getTableBytableId(datatableguid);
            if (dataTable == null) {
                addCallbackParam("error", "数据来源表未找到！");
                return;//表没找到，应该不会走到这里，此处冗余判断
            }
            dataBean.setDataTableNameCN(dataTable.getTableName());//主表 中文名称
            dataBean.setDataTableNameEN(dataTable.getSqlTableName());//主表 英文名称

            if ("4".equals(dataBean.getNormtype())) {
                //多个数据字段，逐个检测并拼接中文名称

                String[] datafieldArray = dataBean.getDatafieldnameen().split(",");
                // Normtype "4" holds a comma-separated field list; each field must exist, and
                // their Chinese names are joined keeping a trailing comma, e.g. "a,b" gives
                // "NameA,NameB,".
                StringBuilder fieldChineseName = new StringBuilder();
                for (String datafieldname : datafieldArray) {
                    TableStruct dataField = tableStructService9.getDetail(datatableguid, datafieldname);//主表 字段
                    if (dataField == null) {
                        addCallbackParam("error", "数据来源字段未找到！");
                        return;
                    }
                    fieldChineseName.append(dataField.getFieldchinesename() + ",");
                }

                dataBean.setDatafieldnamecn(fieldChineseName.toString());

            }
            else {
                String datafieldname = dataBean.getDatafieldnameen();
                TableStruct dataField = tableStructService9.getDetail(datatableguid, datafieldname);//主表 字段
                if (dataField == null) {
                    addCallbackParam("error", "数据来源字段未找到！");
                    return;
                }

                // Aggregation type "2" counts rows, so any field type is accepted; other
                // aggregations require the lower-cased field type to be "integer" or "numeric",
                // e.g. "INTEGER" passes and "varchar" fails.
                if (!"2".equals(dataBean.getGroupbytype())) {
                    // 2-count 计数方式聚合时，不检测字段类型
                    // 非计数方式聚合 检测是否为 数据类型  
                    String fieldType = dataField.getFieldtype().toLowerCase();
                    if (!"integer".equals(fieldType) && !"numeric".equals(fieldType)) {
                        addCallbackParam("error", "非计数方式的聚合方式只能选择整数或数字类型的字段！");
                        return;
                    }
                }
                dataBean.setDatafieldnamecn(dataField.getFieldchinesename());

            }
            // With permission control on ("1"), the control field must be a column of the main
            // table and its Chinese name is stored.
            if ("1".equals(dataBean.getRightControl())) {
                //权限控制字段 是否为数据表中的字段
                String controlField = dataBean.getRightControlFieldNameEn();
                TableStruct dataField = tableStructService9.getDetail(datatableguid, controlField);
                if (dataField == null) {
                    addCallbackParam("error", "权限控制字段未找到！");
                    return;
                }
                dataBean.setRightControlFieldFieldNameCn(dataField.getFieldchinesename());
            }

            //检测过滤条件字段是否存在
            JSONArray filterArray = JSONArray.parseArray(filterGridData);
            // Each filter row needs a filter type, a threshold and an existing main-table field.
            // The threshold may itself name a main-table field, whose names are then stored;
            // otherwise it is a literal and "now()" is labelled as current time.
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject one_json = (JSONObject) filterArray.get(i);
                String filterDatafieldnameen = one_json.getString("DataFieldNameEN");
                String filterFiltertype = one_json.getString("FilterType");
                String filterFiltervalue = one_json.getString("FilterValue");//阈值

                if (StringUtil.isBlank(filterFiltertype)) {
                    addCallbackParam("error", "过滤条件里存在过滤条件未选择！");
                    return;
                }

                if (StringUtil.isBlank(filterFiltervalue)) {
                    addCallbackParam("error", "过滤条件里存在阈值未填写！");
                    return;
                }
                TableStruct filterDataField = tableStructService9.getDetail(datatableguid, filterDatafieldnameen);//主表 字段
                if (filterDataField == null) {
                    addCallbackParam("error", "过滤条件里存在数据来源字段未找到！" + filterDatafieldnameen);
                    return;
                }

                // Null here means the threshold is not a field name; the row then keeps an empty
                // English value name.
                TableStruct filterValueField = tableStructService9.getDetail(datatableguid, filterFiltervalue);//主表 字段

                JSONObject obj = new JSONObject();
                obj.put("DataFieldGuid", filterDataField.getFieldid());
                obj.put("DataFieldNameCN", filterDataField.getFieldchinesename());
                obj.put("DataFieldNameEN", filterDataField.getFieldname());
                obj.put("FilterType", filterFiltertype);
                obj.put("FilterValue", filterFiltervalue);
                // Example:
                // {"DataFieldNameEN":"create_time","FilterType":">","FilterValue":"now()"} stores
                // FilterValueNameCN as the current-time label and FilterValueNameEN as "".
                if (filterValueField == null) {
                    if ("now()".equalsIgnoreCase(filterFiltervalue)) {
                        obj.put("FilterValueNameCN", "当前时间");
                    }
                    obj.put("FilterValueNameEN", "");
                }
                else {
                    obj.put("FilterValueNameCN", filterValueField.getFieldchinesename());
                    obj.put("FilterValueNameEN", filterValueField.getFieldname());
                }
                jsonarray.add(obj);
            }
            //存过滤条件串
            dataBean.setFilterlist(jsonarray.toString());
            // The stored filter list is the rebuilt array, so only the keys put above survive,
            // whatever extra keys the grid sent.
            logger.info("过滤条件配置：" + dataBean.getFilterlist());

            // A time field is optional; once one is chosen, the time window must pass
            // validateTimewindow and the field is looked up by its guid alone.
            String timefieldguid = dataBean.getTimefieldguid();//结果表时间字段
            if (StringUtil.isNotBlank(timefieldguid)) {//选择了时间字段
                if (!validateTimewindow(dataBean.getTimewindow())) {
                    addCallbackParam("error", "请选择时间窗口！");
                    return;
                }
                TableStruct timeField = tableStructService9.getDetail(timefieldguid);
                if (timeField == null) {
                    addCallbackParam("error", "时间字段未找到！");
                    return;
                }
                else {
                    dataBean.setTimeFieldNameCN(timeField.getFieldchinesename());
                    dataBean.setTimeFieldNameEN(timeField.getFieldname());
                }
            }

            // Multi-value indicators (normtype "2") may group by a dimension table; if one is
            // chosen it must exist and its value field must be one of its columns.
            if ("2".equals(dataBean.getNormtype())) {//normtype 2-多值指标

                //是否选择了维度表
                boolean hasDimTable = false;
                String dimtableguid = dataBean.getDimtableguid();
                if (StringUtil.isNotBlank(dimtableguid)) {
                    TableBasicInfo dimTable = tableBasicInfoService9.getTableBytableId(dimtableguid);
                    if (dimTable == null) {
                        addCallbackParam("error", "维度表未找到！");
                        return;//维度表没找到，应该不会走到这里:数据库有可能删除表
                    }
                    dataBean.setDimTableNameCN(dimTable.getTableName());//维度表 中文名称
                    dataBean.setDimTableNameEN(dimTable.getSqlTableName());//维度表 英文名称
                    hasDimTable = true;
                }

                if (hasDimTable) {
                    String dimfield = dataBean.getDimfieldnameen();
                    TableStruct dimField = tableStructService9.getDetail(dimtableguid, dimfield);//维度表 字段
                    if (dimField == null) {
                        addCallbackParam("error", "维度值字段未找到！");
                        return;
                    }
                    dataBean.setDimfieldnamecn(dimField.getFieldchinesename());
                }

                // Each combination row links a main-table field to an optional dimension-table
                // field, with RelateType defaulting to "=" when blank.
                JSONArray relateArray = JSONArray.parseArray(relateGridData);

                JSONArray jsonarray2 = new JSONArray();
                for (int i = 0; i < relateArray.size(); i++) {
                    JSONObject one_json = (JSONObject) relateArray.get(i);
                    String relateDatafieldnameen = one_json.getString("DataFieldNameEN");
                    String relateRelatetype = one_json.getString("RelateType");
                    String relateDimDatafieldnameen = one_json.getString("DimFieldNameEN");
                    String relateDimFilterfieldnameen = one_json.getString("DimFilterFieldNameEN");
                    String relateDimFilterValue = one_json.getString("DimFilterValue");
                    relateRelatetype = StringUtil.isBlank(relateRelatetype) ? "=" : relateRelatetype;
                    JSONObject obj = new JSONObject();

                    TableStruct relateDataField = tableStructService9.getDetail(datatableguid, relateDatafieldnameen);//主表 字段
                    if (relateDataField == null) {
                        addCallbackParam("error", "维度字段未找到！" + relateDimDatafieldnameen);
                        return;
                    }

                    // Dimension columns are resolved only when a dimension table is chosen and the
                    // row names a dimension field; a named dimension filter field must also exist,
                    // while its filter value is stored as sent.
                    if (hasDimTable && StringUtil.isNotBlank(relateDimDatafieldnameen)) {
                        TableStruct relateDimField = tableStructService9.getDetail(dimtableguid, relateDimDatafieldnameen);
                        if (relateDimField == null) {
                            addCallbackParam("error", "组合方式里维表字段未找到！" + relateDimDatafieldnameen);
                            return;
                        }
                        TableStruct relateFilterDimField = null;
                        if (StringUtil.isNotBlank(relateDimFilterfieldnameen)) {
                            relateFilterDimField = tableStructService9.getDetail(dimtableguid, relateDimFilterfieldnameen);
                            if (relateFilterDimField == null) {//验证非空
                                addCallbackParam("error", "组合方式里维表过滤条件的字段未找到！" + relateDimFilterfieldnameen);
                                return;
                            }
                        }

                        obj.put("DimDataFieldGuid", relateDimField.getFieldid());//Fieldid 等价于 DataFieldGuid
                        obj.put("DimFieldNameCN", relateDimField.getFieldchinesename());
                        obj.put("DimFieldNameEN", relateDimField.getFieldname());
                        if (relateFilterDimField != null) {
                            obj.put("DimFilterFieldGuid", relateFilterDimField.getFieldid());
                            obj.put("DimFilterFieldNameCN", relateFilterDimField.getFieldchinesename());
                            obj.put("DimFilterFieldNameEN", relateFilterDimField.getFieldname());
                        }

                    }

                    obj.put("DataFieldGuid", relateDataField.getFieldid());
                    obj.put("DataFieldNameCN", relateDataField.getFieldchinesename());
                    obj.put("DataFieldNameEN", relateDataField.getFieldname());
                    obj.put("RelateType", relateRelatetype);
                    obj.put("DimFilterValue", relateDimFilterValue);

                    jsonarray2.add(obj);
                }

                //存组合方式维表过滤条件
                dataBean.setRelatelist(jsonarray2.toString());
                logger.info("组合方式配置：" + dataBean.getRelatelist());
            }
            // 测试sql
            String error = cockpitNormService.generateSql(dataBean);
            // generateSql returns error text; a non-blank result means the generated SQL failed
            // its test and the save stops.
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }

        }
        else if ("5".equals(dataBean.getConfigtype())) {//标签指标
            // Tag indicators (configtype "5") take field names from the tag service instead of the
            // metadata tables, so existence is not checked here.
            if (!"4".equals(dataBean.getNormtype()) && !validateGroupby(dataBean.getGroupbytype())) {
                //非多值指标，且非计数方式聚合，则检测是否合法
                addCallbackParam("error", "聚合方式类型错误！");
                return;//聚合方式类型错误；
            }

            // Moves the tag form's alias keys back into the real columns, reversing the copy made
            // in pageLoad.
            dataBean.setDataTableNameEN(dataBean.getStr("entityalias"));
            dataBean.setDatafieldnameen(dataBean.getStr("tagalias"));
            dataBean.setDimfieldnameen(dataBean.getStr("dimtagalias"));
            // The result count is copied only when the key exists and is non-blank, so a blank
            // entry keeps the stored count.
            if (dataBean.containsKey("tagResultCount") && StringUtil.isNotBlank(dataBean.getInt("tagResultCount"))) {
                dataBean.setResultCount(dataBean.getInt("tagResultCount"));
            }
            dataBean.setSortOrder(dataBean.getStr("tagSortOrder"));
            dataBean.setSortColumn(dataBean.getStr("tagSortColumn"));

            // The entity's display name comes from the label service's entity list; when several
            // entries match, the last one wins.
            List<SelectItem> entityList = getEntityList();
            for (SelectItem entity : entityList) {
                if (entity.getValue().equals(dataBean.getDataTableNameEN())) {
                    dataBean.setDataTableNameCN(entity.getText());
                }
            }
            String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
            String entityGuid = dataBean.getDataTableNameEN();
            List<SelectItem> tagsList = new ArrayList<>();
            // Asks the label service for the entity's tags, scoped to the user's unit, to map tag
            // aliases to names; with no labelAddress or entity the list stays empty and no names
            // are found.
            if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(entityGuid)) {
                JSONObject jsonObject = new JSONObject();
                Map<String, Object> tagparams = new HashMap<>();
                tagparams.put("subAlias", entityGuid);
                tagparams.put("ouGuid", userSession.getOuGuid());
                jsonObject.put("params", tagparams);
                String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getTagList", jsonObject);
                com.alibaba.fastjson.JSONObject resultJsonObject = com.alibaba.fastjson.JSONObject
                        .parseObject(result);
                JSONArray resultArray = resultJsonObject == null ? null
                        : JSONArray.parseArray(resultJsonObject.getString("custom"));
                for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                    com.alibaba.fastjson.JSONObject tag = resultArray.getJSONObject(i);
                    SelectItem selectItem = new SelectItem();
                    selectItem.setText(tag.getString("name"));
                    selectItem.setValue(tag.getString("alias"));
                    tagsList.add(selectItem);
                }
            }

            // For normtype "4" each listed tag alias is replaced by its tag name; unknown aliases
            // are skipped and the final comma is trimmed, e.g. "a,b" gives "NameA,NameB".
            if ("4".equals(dataBean.getNormtype())) {
                //多个标签，拼接中文名称

                String[] datafieldArray = dataBean.getDatafieldnameen().split(",");
                StringBuilder fieldChineseName = new StringBuilder();
                for (String datafieldname : datafieldArray) {
                    for (SelectItem selectItem : tagsList) {
                        if (selectItem.getValue().equals(datafieldname)) {
                            fieldChineseName.append(selectItem.getText() + ",");
                        }
                    }
                }
                if (StringUtil.isNotBlank(fieldChineseName.toString())) {
                    fieldChineseName = new StringBuilder(
                            fieldChineseName.substring(0, fieldChineseName.length() - 1));
                }
                dataBean.setDatafieldnamecn(fieldChineseName.toString());
            }
            else {
                for (SelectItem selectItem : tagsList) {
                    if (selectItem.getValue().equals(dataBean.getDatafieldnameen())) {
                        dataBean.setDatafieldnamecn(selectItem.getText());
                    }
                }
            }

            // Multi-value tag indicators resolve their comma-separated dimension tags the same
            // way.
            if ("2".equals(dataBean.getNormtype())) {

                String[] dimfieldArray = dataBean.getDimfieldnameen().split(",");
                StringBuilder fieldChineseName = new StringBuilder();
                for (String dimfieldname : dimfieldArray) {
                    for (SelectItem selectItem : tagsList) {
                        if (selectItem.getValue().equals(dimfieldname)) {
                            fieldChineseName.append(selectItem.getText() + ",");
                        }
                    }
                }
                if (StringUtil.isNotBlank(fieldChineseName.toString())) {
                    fieldChineseName = new StringBuilder(
                            fieldChineseName.substring(0, fieldChineseName.length() - 1));
                }
                dataBean.setDimfieldnamecn(fieldChineseName.toString());
            }

            // Tag filters come from the third grid; only filter type and threshold are required,
            // and the tag names are stored as sent without lookup.
            JSONArray filterArray = JSONArray.parseArray(relateGridData2);
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject one_json = (JSONObject) filterArray.get(i);
                String alias = one_json.getString("DataFieldNameEN");
                String tagname = one_json.getString("DataFieldNameCN");

                String filterFiltertype = one_json.getString("FilterType");
                String filterFiltervalue = one_json.getString("FilterValue");//阈值

                if (StringUtil.isBlank(filterFiltertype)) {
                    addCallbackParam("error", "过滤条件里存在过滤条件未选择！");
                    return;
                }

                if (StringUtil.isBlank(filterFiltervalue)) {
                    addCallbackParam("error", "过滤条件里存在阈值未填写！");
                    return;
                }

                JSONObject obj = new JSONObject();
                obj.put("DataFieldNameEN", alias);
                obj.put("DataFieldNameCN", tagname);
                obj.put("FilterType", filterFiltertype);
                obj.put("FilterValue", filterFiltervalue);
                jsonarray.add(obj);

            }
            //存过滤条件串
            dataBean.setFilterlist(jsonarray.toString());
            // 测试sql
            String error = cockpitNormService.generateTagSql(dataBean);
            // generateTagSql reports a problem as non-blank text, which stops the save.
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }
        }
        else if ("6".equals(dataBean.getConfigtype())) {//presto
            // When modelsql matches generatesql, the data source id comes from the page's
            // "datasourceid" key and is copied into the column; otherwise the stored column value
            // is checked.
            if (modelsql.equals(generatesql)) {
                DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getStr("datasourceid"));//presto
                if (dataSource == null) {
                    addCallbackParam("error", "来源库不存在！");
                    return;
                }
                dataBean.setDatasourceid(dataBean.getStr("datasourceid"));
                String error = null;
                // The SQL is checked only by substring: multi-value indicators need both
                // "fieldcount" and "fielddim" (when both are missing the fielddim message wins),
                // single-value ones need "fieldcount", e.g. "select count(1) fieldcount from t".
                if ("2".equals(dataBean.getNormtype())) {//多值指标需满足要求：fieldcount/fielddim
                    if (!generatesql.contains("fieldcount")) {
                        error = "多值指标缺少fieldcount字段，请检查sql";
                    }
                    if (!generatesql.contains("fielddim")) {
                        error = "多值指标缺少fielddim字段，请检查sql";
                    }
                }
                if ("1".equals(dataBean.getNormtype()) && !generatesql.contains("fieldcount")) {//单值指标需满足要求：fieldcount
                    error = "单值指标缺少fieldcount字段，请检查sql";
                }
                if (StringUtil.isNotBlank(error)) {
                    addCallbackParam("error", error);
                    return;
                }
                dataBean.setGeneratesql(generatesql);

            }
            else {
                // presto模型判断指标类型是否满足要求

                DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getDatasourceid());
                // Same checks as the other branch, but against the data source id already in the
                // column.
                if (dataSource == null) {
                    addCallbackParam("error", "来源库不存在！");
                    return;
                }

                String error = null;
                if ("2".equals(dataBean.getNormtype())) {//多值指标需满足要求：fieldcount/fielddim
                    if (!generatesql.contains("fieldcount")) {
                        error = "多值指标缺少fieldcount字段，请检查sql";
                    }
                    if (!generatesql.contains("fielddim")) {
                        error = "多值指标缺少fielddim字段，请检查sql";
                    }
                }
                if ("1".equals(dataBean.getNormtype()) && !generatesql.contains("fieldcount")) {//单值指标需满足要求：fieldcount
                    error = "单值指标缺少fieldcount字段，请检查sql";
                }
                if (StringUtil.isNotBlank(error)) {
                    addCallbackParam("error", error);
                    return;
                }
                dataBean.setGeneratesql(generatesql);
            }
        }
        else {//接口

            // Every other configtype, interface type "3" included, stores the API parameters,
            // filter, match map and result strings passed from the page.
            dataBean.setApiparams(params);
            dataBean.setApifilter(filter);
            dataBean.setMatchmap(matchmap);
            dataBean.setApiresult(apiresult);
        }

        // Second write of the record, carrying the names and lists resolved above.
        cockpitNormService.update(dataBean);
        addCallbackParam("msg", "保存成功");
    }

    /**
     * Returns the flow id and JDBC URL of the data flow that backs a presto or GaussDB200
     * indicator, creating the flow in the flow service when none exists yet or when the data
     * source URL has changed.
     */
    public void getFlowGuid() {
        // Without the flow service address no flow can be created, so the request stops with an
        // error.
        if (StringUtil.isBlank(dxpRestUrl)) {
            addCallbackParam("error", "请配置dxpRestUrl");
            return;
        }

        String nodeGuid = new FrameConfigService9().getFrameConfigValue("dxpNodeGuid");

        DataSource ds = new DataSource();
        // The data source comes from the page-bound "datasourceid" key rather than the stored
        // column.
        ds = dataSourceService9.getDataSourceByID(dataBean.getStr("datasourceid"));
        if (ds == null) {
            addCallbackParam("msg", "presto数据源不存在！");
            return;
        }

        //查询本地库jdbc
        DataSourceConfig dsfg = IDataSourceService.changeDsToDatasourceConfig(ds);

        // The current JDBC URL is compared with the one recorded when the flow was last built.
        String jdbcUrl = dsfg.getUrl();
        boolean dbIsChanged = false;
        String flowJdbcUrl = dataBean.getFlowJdbcUrl();
        // A changed database is detected only when a URL was recorded before and it differs; a
        // blank recorded URL never counts as a change.
        if (StringUtil.isNotBlank(flowJdbcUrl)) {
            //有新的流程jdbcurl
            if (!jdbcUrl.equals(flowJdbcUrl)) {
                dbIsChanged = true;
            }
        }
        // A new id is generated only when the flow is missing; a changed database reuses the
        // existing id, e.g. flow "g1" built on jdbc:a with the source now on jdbc:b is recreated
        // as "g1" on jdbc:b.
        if (dbIsChanged || StringUtil.isBlank(dataBean.getFlowguid())) {
            //数据库有改动或流程guid为空，需要重构流程
            String flowGuid = dataBean.getFlowguid();
            if (!dbIsChanged) {
                flowGuid = UUID.randomUUID().toString();
            }
            DxpFlowSdk sdk = new DxpFlowSdk();
            // The flow model is named after the indicator with the prefix "eia_".
            String modelname = "eia_" + dataBean.getNormname();
            String dsName = "";
            String dbName = "";
            String dsUserName = "";
            String dsPwd = "";
            String schema = "";
            if (StringUtil.isNotBlank(dataBean.getStr("datasourceid"))) {

                // Only presto and GaussDB200 sources create a job; other types skip creation,
                // leave the bean untouched, and still return flowGuid and jdbcUrl below.
                if (ds != null && ("presto".equals(ds.getDsType()) || "GaussDB200".equals(ds.getDsType()))) {
                    String dsType = ds.getDsType();
                    dsName = ds.getDsName();
                    dbName = ds.getDbname();
                    // GaussDB200 keeps its schema in the database name, so "db?currentSchema=s1"
                    // yields dbName "db" and schema "s1" (everything after the first "=").
                    if ("GaussDB200".equals(dsType) && dbName.contains("?")) {
                        schema = dbName.substring(dbName.indexOf("=") + 1);
                        dbName = dbName.substring(0, dbName.indexOf("?"));
                    }
                    //业务数据库用户名/密码
                    dsUserName = ds.getLoginUser();
                    dsPwd = ds.getLoginPwd();
                    // For presto the stored login is not sent; the user name and password passed
                    // to the flow service are set to a fixed string.
                    if ("presto".equals(dsType)) {
                        dsUserName = "***empty***";
                        dsPwd = "***empty***";
                    }
                    dsfg = IDataSourceService.changeDsToDatasourceConfig(ds);

                    String result = sdk.createJob(dxpRestUrl, modelname, flowGuid, dsName, jdbcUrl, schema,
                            dsUserName, dsPwd, nodeGuid, dbName, ModelFlowType.EIANALYSE,
                            userSession.getUserGuid(), userSession.getOuGuid(), userSession.getBaseOUGuid());
                    logger.info(result);
                    // Success is recognised by the success wording appearing in the response text;
                    // any other response is returned as the error and the bean keeps its old flow
                    // values.
                    if (!result.contains("成功")) {
                        addCallbackParam("error", result);
                        return;
                    }
                    // Only the in-memory bean is updated here; this method writes nothing to the
                    // database.
                    dataBean.setFlowguid(flowGuid);
                    dataBean.setFlowJdbcUrl(jdbcUrl);
                }
            }
            else {
                addCallbackParam("msg", "presto数据源不存在！");
                return;
            }
            addCallbackParam("flowGuid", flowGuid);
            addCallbackParam("jdbcUrl", jdbcUrl);
        }
        else {
            // Nothing to rebuild, so the recorded flow id and URL are returned as they are.
            addCallbackParam("flowGuid", dataBean.getFlowguid());
            addCallbackParam("jdbcUrl", dataBean.getFlowJdbcUrl());
        }
        addCallbackParam("dxpRestUrl", dxpRestUrl);
    }

    /**
     * Returns the SQL that the flow service holds for the model with this flow id.
     */
    public String getPrestoSql(String flowGuid) {
        DxpFlowSdk sdk = new DxpFlowSdk();
        return sdk.getFlowSqlByModelGuid(dxpRestUrl, flowGuid);
    }

    /**
     * 历史版本
     */
    private void saveNormHistory() {
        // Writes a history version from the stored indicator (falling back to dataBean when none
        // is stored), then moves the indicator's current results into the history result table
        // tagged with that version. Callers run it before the update so the copied values are the
        // old ones.
        String guid = this.getRequestParameter("guid");
        CockpitNorm oldnorm = cockpitNormService.getNormByGuid(StringUtil.isNotBlank(guid) ? guid : dataBean.getRowguid());
        if (null == oldnorm) {
            oldnorm = dataBean;
        }
        // The version row gets its own id and points back to the indicator through normguid.
        CockpitNormHistoryVersion version = new CockpitNormHistoryVersion();
        version.setRowguid(UUID.randomUUID().toString());

        version.setNormguid(oldnorm.getRowguid());
        version.setNormdomain(oldnorm.getNormdomain());
        version.setNormname(oldnorm.getNormname());
        version.setNormtype(oldnorm.getNormtype());
        version.setLastupdatetime(oldnorm.getLastupdatetime());
        version.setStatus(oldnorm.getStatus());
        version.setRemark(oldnorm.getRemark());
        version.setDatatableguid(oldnorm.getDatatableguid());
        version.setDatafieldguid(oldnorm.getDatafieldguid());
        version.setDatafieldnamecn(oldnorm.getDatafieldnamecn());
        version.setDatafieldnameen(oldnorm.getDatafieldnameen());
        version.setGroupbytype(oldnorm.getGroupbytype());
        version.setTimefieldguid(oldnorm.getTimefieldguid());
        version.setDimtableguid(oldnorm.getDimtableguid());
        version.setDimfieldnamecn(oldnorm.getDimfieldnamecn());
        version.setDimfieldnameen(oldnorm.getDimfieldnameen());
        version.setRelatelist(oldnorm.getRelatelist());//维表组合条件json字符串
        version.setFilterlist(oldnorm.getFilterlist());//过滤条件json字符串
        version.setGeneratesql(oldnorm.getGeneratesql());
        version.setTimewindow(oldnorm.getTimewindow());//时间窗口
        version.setNormboid(oldnorm.getNormboid());
        version.setNormurl(oldnorm.getNormurl());
        version.setNormcharttype(oldnorm.getNormcharttype());
        version.setDataTableNameCN(oldnorm.getDataTableNameCN());
        version.setDataTableNameEN(oldnorm.getDataTableNameEN());
        version.setDimTableNameCN(oldnorm.getDimTableNameCN());
        version.setDimTableNameEN(oldnorm.getDimTableNameEN());
        version.setIsNeedWarning(oldnorm.getIsNeedWarning());//是否需要预警
        // A blank raw ordernum is stored as 0 instead of going through the typed getter;
        // resultcount below is handled the same way.
        version.setOrderNum(StringUtil.isBlank(oldnorm.getStr("ordernum")) ? 0 : oldnorm.getOrderNum());
        version.setCreateTime(oldnorm.getCreateTime());
        version.setCreateUserGuid(oldnorm.getCreateUserGuid());
        version.setSubscribeCount(oldnorm.getSubscribeCount());
        version.setCollectCount(oldnorm.getCollectCount());
        version.setLikeCount(oldnorm.getLikeCount());
        version.setShareCount(oldnorm.getShareCount());
        version.setDetailCount(oldnorm.getDetailCount());
        version.setTimeFieldNameCN(oldnorm.getTimeFieldNameCN());
        version.setTimeFieldNameEN(oldnorm.getTimeFieldNameEN());
        version.setNormanchor(oldnorm.getNormanchor());
        version.setDatasourcesys(oldnorm.getDatasourcesys());
        version.setLiableperson(oldnorm.getLiableperson());
        version.setLiableou(oldnorm.getLiableou());
        //入库版本排序时间
        version.setLastupdatedate(oldnorm.getLastupdatedate());

        version.setDatasourceid(oldnorm.getDatasourceid());
        version.setDimdatasourceid(oldnorm.getDimdatasourceid());
        //定时任务相关字段
        version.setTasktiming(oldnorm.getTasktiming());
        version.setIntervalseconds(oldnorm.getIntervalseconds());
        version.setIntervalMinutes(oldnorm.getIntervalMinutes());
        version.setHour(oldnorm.getHour());
        version.setMinutes(oldnorm.getMinutes());
        version.setWeekDay(oldnorm.getWeekDay());
        version.setDayOfMonth(oldnorm.getDayOfMonth());
        version.setXxlJobId(oldnorm.getXxlJobId());
        //第二维表相关字段
        version.setConfigtype(oldnorm.getConfigtype());
        version.setDimtableguid2(oldnorm.getDimtableguid2());
        version.setDimfieldguid2(oldnorm.getDimfieldguid2());
        version.setDimfieldnamecn2(oldnorm.getDimfieldnamecn2());
        version.setDimfieldnameen2(oldnorm.getDimfieldnameen2());
        version.setDimTableNameEN2(oldnorm.getDimTableNameEN2());
        version.setDimTableNameCN2(oldnorm.getDimTableNameCN2());
        version.setSortOrder(oldnorm.getSortOrder());
        version.setStatisticsCycle(oldnorm.getStatisticsCycle());
        version.setIsCumsum(oldnorm.getIsCumsum());
        version.setResultCount(StringUtil.isBlank(oldnorm.getStr("resultcount")) ? 0 : oldnorm.getResultCount());
        version.setSortColumn(oldnorm.getSortColumn());

        version.setRightControl(oldnorm.getRightControl());
        version.setRightControlField(oldnorm.getRightControlField());
        version.setRightControlFieldNameEn(oldnorm.getRightControlFieldNameEn());
        version.setRightControlFieldFieldNameCn(oldnorm.getRightControlFieldNameCn());

        version.setIsOpen(oldnorm.getIsOpen());

        version.setApiguid(oldnorm.getApiguid());
        version.setApiparams(oldnorm.getApiparams());
        version.setApifilter(oldnorm.getApifilter());
        version.setMatchmap(oldnorm.getMatchmap());
        version.setApiresult(oldnorm.getApiresult());
        version.setUnit(oldnorm.getUnit());

        // Operate type is 0 when the bean has no rowguid and 1 otherwise.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            version.setOperateType(0);
        }
        else {
            version.setOperateType(1);
        }
        // Version numbers are "V", today's date as yyyyMMdd, and a three-digit sequence: the first
        // version of a day ends in "001", and if the latest version already carries today's date
        // its last three digits are incremented, e.g. "…007" becomes "…008".
        String dataVersion = EpointDateUtil.convertDate2String(new Date(), "yyyyMMdd");
        String maxVersion = historyversionservice.getMaxVersion(oldnorm.getRowguid());//该指标对应的最新版本号
        String historyVersion = null;
        if (StringUtil.isBlank(maxVersion) || maxVersion.length() == 0) {
            historyVersion = "V" + dataVersion + "001";
        }
        else {
            if (!maxVersion.substring(1, 9).equals(dataVersion)) {
                historyVersion = "V" + dataVersion + "001";
            }
            else {
                int length = maxVersion.length();
                historyVersion = "V" + dataVersion + String.format("%03d",
                        Integer.parseInt(maxVersion.substring(length - 3, length)) + 1);
            }
        }
        version.setHistoryVersion(historyVersion);

        historyversionservice.insert(version);
        insertOperateLog("增加", subsystem_type,
                "新增了指标历史版本，指标名称:" + version.getNormname(), "cockpit_norm_history_version", null,
                moduleName, moduleUrl);

        //指标结果表结果
        int count = cockpitNormResultService.getResultCountByNormGuid(dataBean.getRowguid());
        // Only when current results exist are earlier history results for this indicator deleted,
        // the current rows copied into history under the new version and then removed; job logs
        // are re-tagged with the same version.
        int historyCount = cockpitNormResultHistoryService.getResultCountByNormGuid(dataBean.getRowguid());
        if (count > 0) {//将结果表结果迁移到历史结果表
            if (historyCount > 0) {
                cockpitNormResultHistoryService.deleteResultByNormguid(dataBean.getRowguid());
            }
            List<CockpitNormResult> historyResultList = cockpitNormResultService
                    .getResultListByNormGuid(dataBean.getRowguid());
            for (CockpitNormResult historyResult : historyResultList) {
                historyResult.set("historyVersion", historyVersion);

            }
            cockpitNormResultHistoryService.addBatchNormResultHistoryList(historyResultList);//新增到历史结果表
            cockpitNormResultService.deleteResultByNormguid(dataBean.getRowguid());

            //更新任务日志的历史版本号
            List<CockpitJobLog> cockpitJobLogList = cockpitJobLogService.getJobLogListByNormGuid(dataBean.getRowguid());
            for (CockpitJobLog cockpitJobLog : cockpitJobLogList) {
                cockpitJobLog.setHistoryVersion(historyVersion);
            }
            cockpitJobLogService.updateCockpitJobLogList(cockpitJobLogList);//更新
        }
    }

    /**
     * 保存历史版本时，对指标是否改变进行验证
     * 
     * @param old
     * @param databean
     * @return
     */
    private boolean isChanged(CockpitNorm old, CockpitNorm databean) {
        // Returns true as soon as any listed property differs between the two indicators. Each
        // name is turned into a getter by reflection ("Status" calls getStatus); null reads as "",
        // so null and empty are equal, and values are compared as strings, e.g. Status "1" versus
        // "0" is a change. A name whose getter fails is printed and skipped, and a null old makes
        // every call fail, giving false.
        boolean flag = false;
        List<String> compareFields = Arrays.asList("Normdomain", "Normname", "Normtype", "Lastupdatetime", "Status",
                "Remark", "Datatableguid", "Datafieldguid", "Datafieldnamecn", "Datafieldnameen", "Groupbytype",
                "Timefieldguid", "Dimtableguid", "Dimfieldguid", "Dimfieldnamecn", "Dimfieldnameen", "Dimtableguid2",
                "DimTableNameCN2", "DimTableNameEN2", "Dimfieldguid2", "Dimfieldnamecn2", "Dimfieldnameen2",
                "Relatelist", "Filterlist", "Generatesql", "Timewindow", "Normboid", "Normurl", "Normcharttype",
                "Rowguid", "DataTableNameCN", "DataTableNameEN", "DimTableNameCN", "DimTableNameEN", "IsNeedWarning",
                "TimeFieldNameCN", "TimeFieldNameEN", "Normanchor", "OrderNum", "Liableperson", "Liableou",
                "Datasourcesys", "Dimdatasourceid", "Datasourceid", "Configtype", "StatisticsCycle", "IsCumsum",
                "ResultCount", "SortOrder", "SortColumn", "RightControl", "RightControlField",
                "RightControlFieldNameEn", "RightControlFieldNameCn", "Apiguid", "Apiparams", "Apifilter", "Matchmap",
                "Apiresult", "Unit");

        for (int i = 0; i < compareFields.size(); i++) {
            try {
                Method getMethod = CockpitNorm.class.getMethod("get" + compareFields.get(i));
                String oldStr = getMethod.invoke(old) == null ? "" : getMethod.invoke(old).toString();
                String newStr = getMethod.invoke(databean) == null ? "" : getMethod.invoke(databean).toString();
                if (!oldStr.equals(newStr)) {
                    flag = true;
                    return flag;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return flag;
    }

    /**
     * Returns an error message, or "" when the SQL looks acceptable. Only the first failing rule
     * is reported: shorter than 20 characters, no "select", then no "fieldcount", all checked
     * case-insensitively; "select 1 as fieldcount from t" (29 characters) passes.
     */
    private String validateSql(String sql) {
        String error = "";
        sql = StringUtil.toLowerCase(sql);
        int sqllen = sql.length();
        if (sqllen < 20) {
            error = "请输入合理的SQL！";
        }
        else if (!sql.contains("select")) {
            error = "SQL里请包含select！";
        }
        else if (!sql.contains("fieldcount")) {
            error = "SQL里请包含fieldcount！";
        }

        return error;
    }

    /**
     * Lazy tree for picking a table: the first request (no tree data) lists the mysql sources
     * among data sources of type "1" as expandable nodes, and expanding a source lists its tables
     * as leaves.
     */
    public TreeModel getDataexTreeModel() {
        if (dataexTreeModel == null) {
            dataexTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    if (treeData == null) {//根目录
                        List<DataSource> listDatasource = cockpitNormService.listDatasource("1");
                        for (DataSource datasource : listDatasource) {
                            if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
                                TreeNode node = new TreeNode();
                                node.setId(String.valueOf(datasource.getDsID()));
                                node.setText(datasource.getDsName());
                                node.setPid("f9root");
                                node.setLeaf(false);
                                node.setImg(
                                        getRequestContextPath() + "/frame/pages/eianalysemis/cockpit/image/db.png");
                                list.add(node);
                            }
                        }
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<TableBasicInfo> tableTist = cockpitNormService.listTableBasicInfoByDsid(objectGuid);
                        for (TableBasicInfo tbi : tableTist) {
                            TreeNode node = new TreeNode();
                            node.setId(tbi.getTableID() + "");
                            node.setText(tbi.getTableName());
                            node.setPid(tbi.getDsID() + "");
                            node.setLeaf(true);
                            node.setImg(getRequestContextPath()
                                    + "/frame/pages/eianalysemis/cockpit/image/table.png");
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return dataexTreeModel;
    }

    /**
     * 获得关系型数据库数据源列表
     * 
     * @return
     */
    public List<SelectItem> getDataSourceList() {

        // Lists data sources of the current dataSourceType that the user may use: open ones
        // ("true") or every one for admins; otherwise the source's owner string must equal or
        // contain the user's unit guid, e.g. owner "ouA,ouB" admits a user of ouB.
        List<DataSource> listDatasource = cockpitNormService.listDatasource(dataSourceType);
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (listDatasource != null && !listDatasource.isEmpty()) {
            for (DataSource dataSource : listDatasource) {
                if ("true".equals(dataSource.getIsOpen()) || userSession.isAdmin()) {
                    result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
                }
                else {
                    if (userSession.getOuGuid().equals(dataSource.getBelongOuGuid())
                            || (dataSource.getBelongOuGuid() != null
                                    && dataSource.getBelongOuGuid().contains(userSession.getOuGuid()))) {
                        result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
                    }
                }

            }
        }
        return result;
    }

    /**
     * Same visibility rules as getDataSourceList, for data sources of type "3".
     */
    public List<SelectItem> getPsDataSourceList() {
        List<DataSource> listDatasource = cockpitNormService.listDatasource("3");
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (listDatasource != null && !listDatasource.isEmpty()) {
            for (DataSource dataSource : listDatasource) {
                if ("true".equals(dataSource.getIsOpen()) || userSession.isAdmin()) {
                    result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
                }
                else {
                    if (userSession.getOuGuid().equals(dataSource.getBelongOuGuid())
                            || (dataSource.getBelongOuGuid() != null
                                    && dataSource.getBelongOuGuid().contains(userSession.getOuGuid()))) {
                        result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 基础表 下拉选项
     * 
     * @return
     */
    public List<SelectItem> getTableBasicList() {

        // Tables of the main data source; the label format is set by getTableBasicInfoList.
        return getTableBasicInfoList(dataBean.getDatasourceid());
    }

    /**
     * 维表：基础表下拉选项
     * 
     * @return
     */
    public List<SelectItem> getDimtableBasicList() {

        // Tables of the dimension data source, which may differ from the main one.
        return getTableBasicInfoList(dataBean.getDimdatasourceid());
    }

    /**
     * 根据数据源获取表列表
     * 
     * @param dsid
     * @return
     */
    public List<SelectItem> getTableBasicInfoList(String dsid) {
        // Each option's value is the table id and its label is "name（sql table name）".
        List<TableBasicInfo> tableTist = cockpitNormService.listTableBasicInfoByDsid(dsid);
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (tableTist != null && !tableTist.isEmpty()) {
            for (TableBasicInfo tableBasicInfo : tableTist) {

                result.add(new SelectItem(tableBasicInfo.getTableID(),
                        tableBasicInfo.getTableName() + "（" + tableBasicInfo.getSqlTableName() + "）"));
            }
        }
        return result;
    }

    /**
     * Columns of the main table, keyed by column name.
     */
    public List<SelectItem> getFieldList() {
        return listStructByTableid(dataBean.getDatatableguid());
    }

    public List<SelectItem> getFieldList2() {

        // Columns of the first dimension table.
        return listStructByTableid(dataBean.getDimtableguid());
    }

    public List<SelectItem> getFilterFieldList() {//过滤条件里

        // Only multi-value indicators (normtype "2") have dimension filter fields; for other types
        // the method returns null, not an empty list.
        if ("2".equals(dataBean.getNormtype())) {//组合方式里
            return listStructByTableid(dataBean.getDimtableguid());
        }
        else {

            return null;
        }

    }

    /**
     * 组合条件行数据
     * 
     * @param index
     *            从0开始
     * @return
     */
    public String getDimFilter(String index, String row) {
        // Returns one stored combination row as JSON with the page's row id added; index is
        // zero-based, so "1" gives the second row. With no stored list only the row id is
        // returned.
        String relatelist = dataBean.getRelatelist();
        if (StringUtil.isBlank(relatelist)) {
            JSONObject obj = new JSONObject();
            obj.put("rowid", row);
            return obj.toString();
        }
        else {
            JSONArray jsonarray = JSONArray.parseArray(relatelist);

            JSONObject obj = jsonarray.getJSONObject(Integer.parseInt(index));
            obj.put("rowid", row);
            return obj.toString();
        }

    }

    /**
     * 时间字段列表
     * 
     * @return
     */
    public List<SelectItem> getTimeFieldList() {
        // Offers only main-table columns whose type is timestamp or DateTime (case-insensitive),
        // keyed by column name.
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (dataBean.getDatatableguid() != null) {
            List<TableStruct> tableStrList = tableStructService9.listTableStruct(dataBean.getDatatableguid());
            for (TableStruct ts : tableStrList) {//这里只校验字段类型
                if ("timestamp".equalsIgnoreCase(ts.getFieldtype()) || "DateTime".equalsIgnoreCase(ts.getFieldtype())) {
                    result.add(new SelectItem(ts.getFieldname(),
                            ts.getFieldchinesename() + "（" + ts.getFieldname() + "）"));
                }
            }
        }
        return result;
    }

    /**
     * 获取接口信息
     * 
     * @param rowguid
     * @return
     */
    public String getApiInfo(String rowguid) {
        // The id is returned even when the API is unknown, with the descriptive fields then left
        // out.
        CockpitApiInfoService apiService = new CockpitApiInfoService();
        CockpitApiInfo api = apiService.getCockpitApiInfo(rowguid);
        JSONObject apiObject = new JSONObject();
        apiObject.put("id", rowguid);
        if (api != null) {
            apiObject.put("name", api.getServiceName());
            apiObject.put("url", api.getApiUrl());
            apiObject.put("requestType", api.getRequestType());
            apiObject.put("urlType", api.getApiUrlType());
            apiObject.put("contentType", api.getContentType());
        }
        return apiObject.toString();
    }

    /**
     * 排序顺序
     * 
     * @return
     */
    public List<SelectItem> getSortOrderList() {
        List<SelectItem> result = new ArrayList<SelectItem>();

        result.add(new SelectItem("asc", "升序"));
        result.add(new SelectItem("desc", "降序"));

        return result;
    }

    /**
     * 排序字段
     * 
     * @return
     */
    public List<SelectItem> getSortColumnList() {
        // Keeps main-table columns whose name occurs in the comma-joined data field list; this is
        // a substring test, so a column whose name is part of a listed name also qualifies.
        List<SelectItem> result = new ArrayList<SelectItem>();
        List<SelectItem> allResult = listStructByTableid(dataBean.getDatatableguid());
        for (SelectItem selectItem : allResult) {
            if ((dataBean.getDatafieldnameen() != null)
                    && (dataBean.getDatafieldnameen().contains(selectItem.getValue().toString()))) {
                result.add(selectItem);
            }
        }

        return result;
    }

    public List<SelectItem> getFields() {
        // Columns of the table named by the "tableid" request parameter.
        return listFields("tableid");
    }

    /**
     * 获取某字段的选项值
     * 
     * @return
     */
    public List<SelectItem> getFieldValues() {

        // A date, dateTime or timestamp field (looked up by its guid) gets a "now()" current-time
        // option ahead of the table's columns.
        String dataFieldGuid = this.getRequestParameter("dataFieldGuid");
        List<SelectItem> fieldList = new ArrayList<>();
        if (!StringUtil.isBlank(dataFieldGuid)) {
            TableStruct dataTableStruct = tableStructService9.getDetail(dataFieldGuid);
            if (dataTableStruct != null && ("dateTime".equalsIgnoreCase(dataTableStruct.getFieldtype())
                    || "date".equalsIgnoreCase(dataTableStruct.getFieldtype())
                    || "timestamp".equalsIgnoreCase(dataTableStruct.getFieldtype()))) {
                fieldList.add(new SelectItem("now()", "当前时间"));
            }
        }
        fieldList.addAll(listFields("tableid"));
        return fieldList;
    }

    public List<SelectItem> getFields2() {
        // Same as getFields but reads the "tableid2" request parameter.
        return listFields("tableid2");
    }

    public List<SelectItem> listFields(String tableidParam) {
        // The table id is read from the request parameter whose name is passed in.
        String tableid = WebUtil.getRequestParameter(request, tableidParam);
        return listStructByTableid(tableid);

    }

    public List<SelectItem> listStructByTableid(String tableid) {
        List<SelectItem> result = new ArrayList<SelectItem>();
        // A null table id gives an empty list; labels follow the "Chinese name（column name）"
        // format.
        if (tableid != null) {
            List<TableStruct> tableStrList = tableStructService9.listTableStruct(tableid);
            for (TableStruct ts : tableStrList) {
                result.add(new SelectItem(ts.getFieldname(),
                        ts.getFieldchinesename() + "（" + ts.getFieldname() + "）"));
            }
        }

        return result;
    }

    public List<SelectItem> getEntityList() {
        List<SelectItem> entityList = new ArrayList<>();
        // Reads the entity list from the label service; with no labelAddress setting the list is
        // empty.
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        if (StringUtil.isNotBlank(labelAddress)) {
            Map<String, Object> params = new HashMap<>();
            String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getEntityList", params);
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
            if (jsonObject != null) {
                // Entities are read from the response's "custom" array, using "name" as text and
                // "alias" as value; a response that does not parse leaves the list empty.
                JSONArray resultArray = JSONArray.parseArray(jsonObject.getString("custom"));
                if (resultArray != null) {
                    for (int i = 0; i < resultArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject tag = resultArray.getJSONObject(i);
                        SelectItem selectItem = new SelectItem();
                        selectItem.setText(tag.getString("name"));
                        selectItem.setValue(tag.getString("alias"));
                        entityList.add(selectItem);
                    }
                }
            }
        }
        return entityList;
    }

    public List<SelectItem> getTagList() {
        List<SelectItem> tagsList = new ArrayList<>();
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        // An entity chosen on the page through the entityGuid parameter fills the entity alias
        // only when the bean has none yet.
        String entityGuid = WebUtil.getRequestParameter(request, "entityGuid");
        if (StringUtil.isNotBlank(entityGuid) && StringUtil.isBlank(dataBean.getStr("entityalias"))) {
            dataBean.set("entityalias", entityGuid);
        }
        // Tag lists are scoped to the user's unit, and an unparseable response gives an empty
        // list.
        if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(dataBean.getStr("entityalias"))) {
            JSONObject jsonObject = new JSONObject();
            Map<String, Object> params = new HashMap<>();
            params.put("subAlias", dataBean.getStr("entityalias"));
            params.put("ouGuid", userSession.getOuGuid());
            jsonObject.put("params", params);
            String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getTagList", jsonObject);
            com.alibaba.fastjson.JSONObject resultJsonObject = com.alibaba.fastjson.JSONObject
                    .parseObject(result);
            JSONArray resultArray = resultJsonObject == null ? null
                    : JSONArray.parseArray(resultJsonObject.getString("custom"));
            for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                com.alibaba.fastjson.JSONObject tag = resultArray.getJSONObject(i);
                SelectItem selectItem = new SelectItem();
                selectItem.setText(tag.getString("name"));
                selectItem.setValue(tag.getString("alias"));
                tagsList.add(selectItem);
            }
        }
        return tagsList;
    }

    /**
     * 责任人单位选择
     */
    @SuppressWarnings("serial")
    public TreeModel getOuUserTreeModel() {
        // Lazy tree of units and users for choosing the person responsible. The first request
        // builds its root and immediately fetches that root's children, so the first level arrives
        // in one response; later expansions list child units and the unit's users.
        if (userTreeModel == null) {
            userTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String liableou = dataBean.getLiableou();
                    if (treeData == null) {
                        // With no responsible unit yet the root is a virtual all-users node
                        // "f9root"; otherwise the root is the responsible unit itself.
                        if (StringUtil.isBlank(liableou)) {
                            // 获取树根节点
                            TreeNode root = new TreeNode();
                            root.setText("所有用戶");
                            root.setId("f9root");
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(this.fetch(root));
                        }
                        else {
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(liableou);
                            TreeNode root = new TreeNode();
                            root.setText(frameOu.getOuname());
                            root.setId(liableou);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(this.fetch(root));
                        }

                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // A unit is a leaf unless some unit in the fetched list has it as parent
                        // or it has users.
                        List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null, false,
                                true, false, 1);
                        for (int i = 0; i < listRootOu.size(); i++) {
                            // At the virtual root (blank guid) units without a parent are matched;
                            // deeper down, units whose parent is the expanded unit.
                            if ((listRootOu.get(i).getParentOuguid() == null && objectGuid.equals(""))
                                    || listRootOu.get(i).getParentOuguid().equals(objectGuid)) {
                                TreeNode node = new TreeNode();
                                node.setId(listRootOu.get(i).getOuguid());
                                node.setText(listRootOu.get(i).getOuname());
                                node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                node.getColumns().put("isOU", "true");
                                node.setLeaf(true);
                                node.setCkr(false);
                                int Usercount = userService.getUserCountByOuGuid(listRootOu.get(i).getOuguid(), null,
                                        null, null, false, true, false, 3);
                                for (int j = 0; j < listRootOu.size(); j++) {
                                    if (listRootOu.get(i).getOuguid().equals(listRootOu.get(j).getParentOuguid())
                                            || Usercount != 0) {
                                        node.setLeaf(false);
                                        break;
                                    }
                                }
                                list.add(node);
                            }
                        }
                        // Users are leaves placed under their own unit, marked isOU "false" so the
                        // page can tell them from units.
                        for (int j = 0; j < listRootUser.size(); j++) {
                            TreeNode node = new TreeNode();
                            node.setId(listRootUser.get(j).getUserGuid());
                            node.setText(listRootUser.get(j).getDisplayName());
                            node.setPid(listRootUser.get(j).getOuGuid());
                            node.setLeaf(true);
                            node.getColumns().put("isOU", "false");
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return userTreeModel;
    }

    /*
     * 自定义sql配置页的表格数据
     */
    public DataGridModel<Record> getRelatelistModel() {
        // Rebuilds the combination grid from the relate list stored on the indicator named by the
        // guid request parameter, so unsaved edits are not shown; paging arguments are ignored and
        // the row count is the list size.
        if (relatelistModel == null) {
            relatelistModel = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();
                    String guid = getRequestParameter("guid");
                    if (StringUtil.isNotBlank(guid)) {
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {
                            String relateList = cockpitNorm.getRelatelist();
                            if (StringUtil.isNotBlank(relateList)) {
                                JSONArray jsonArray = JSONArray.parseArray(relateList);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject one_json = (JSONObject) jsonArray.get(i);
                                    //表格数据展示用例字段名称：[英文名称（中文名称）]
                                    Record record = new Record();
                                    record.put("DataFieldNameEN", one_json.getString("DataFieldNameEN"));
                                    // Display columns join English and Chinese names as "EN（CN）".
                                    record.put("DataFieldName",
                                            one_json.getString("DataFieldNameEN") + "（"
                                                    + one_json.getString("DataFieldNameCN") + "）");
                                    record.put("DimFieldNameEN", one_json.getString("DimFieldNameEN"));
                                    record.put("DimFieldName",
                                            one_json.getString("DimFieldNameEN") + "（"
                                                    + one_json.getString("DimFieldNameCN") + "）");
                                    record.put("RelateType", one_json.getString("RelateType"));
                                    // Dimension filter columns appear only for rows that named a
                                    // filter field, and their relation is shown as "=".
                                    if (StringUtil.isNotBlank(one_json.getString("DimFilterFieldNameEN"))) {
                                        record.put("DimFilterFieldNameEN",
                                                one_json.getString("DimFilterFieldNameEN"));
                                        record.put("DimFilterFieldName",
                                                one_json.getString("DimFilterFieldNameEN") + "（"
                                                        + one_json.getString("DimFilterFieldNameCN") + "）");
                                        record.put("DimFilterValue", one_json.getString("DimFilterValue"));
                                        record.put("DimFilterRelateType", "=");
                                    }
                                    list.add(record);
                                }
                            }
                        }
                    }
                    setRowCount(list.size());
                    return list;
                }
            };
        }
        return relatelistModel;
    }

    /**
     * 调用外部api接口
     * 
     * @param apiguid
     * @param params
     */
    public void callApi(String apiguid, String params) {
        // Calls the chosen API with the page's JSON parameters, which must be a JSON object. The
        // request type "1" means GET, where the parameters are not sent; otherwise content type
        // "0" posts a form and any other value posts JSON with the bean's headers.
        System.out.println("----" + params);
        CockpitApiInfoService cockpitApiInfoService = new CockpitApiInfoService();
        CockpitApiInfo api = cockpitApiInfoService.getCockpitApiInfo(apiguid);
        if (api == null) {
            addCallbackParam("error", "api来源出错");
            return;
        }

        String headers = dataBean.getHeaders();

        String result = "";
        try {
            // The headers are parsed from the JSON stored on the bean.
            JSONObject headersObject = JSONObject.parseObject(headers);
            // 0-post；1-get；
            if ("1".equals(api.getRequestType())) {
                result = HttpClientUtil.requestGet(api.getApiUrl());
            }
            else {

                // 0-form；1-json
                if ("0".equals(api.getContentType())) {
                    result = HttpClientUtil.requestFormPost(api.getApiUrl(), (Map<String, Object>) JSON.parse(params));
                }
                else {
                    result = HttpClientUtil.requestJsonPost(api.getApiUrl(), (Map<String, Object>) JSON.parse(params),
                            headersObject);
                }

            }
        }
        catch (Exception e) {
            // After an exception the error is returned, but the result (empty) and the
            // call-succeeded message are still sent below.
            logger.info(e);
            addCallbackParam("error", e.getMessage());
        }
        addCallbackParam("result", result);
        addCallbackParam("msg", "调用成功");
    }

    /*
     * 页面配置页的表格数据
     */
    public DataGridModel<Record> getFilterlistModel() {
        // Rebuilds the filter grid from the stored filter list of the indicator in the guid
        // parameter; paging is ignored.
        if (filterlistModel == null) {
            filterlistModel = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();
                    String guid = getRequestParameter("guid");

                    if (StringUtil.isNotBlank(guid)) {
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
                        if (cockpitNorm != null) {
                            String filterlist = cockpitNorm.getFilterlist();
                            if (StringUtil.isNotBlank(filterlist)) {
                                JSONArray jsonArray = JSONArray.parseArray(filterlist);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject one_json = (JSONObject) jsonArray.get(i);
                                    String DataFieldGuid = one_json.getString("DataFieldGuid");
                                    String DataFieldNameCN = one_json.getString("DataFieldNameCN");
                                    String DataFieldNameEN = one_json.getString("DataFieldNameEN");
                                    String FilterType = one_json.getString("FilterType");
                                    String FilterValue = one_json.getString("FilterValue");
                                    String FilterValueNameCN = one_json.getString("FilterValueNameCN");
                                    String FilterValueNameEN = one_json.getString("FilterValueNameEN");
                                    Record record = new Record();
                                    record.put("DataFieldGuid", DataFieldGuid);
                                    record.put("DataFieldNameCN", DataFieldNameCN);
                                    record.put("DataFieldNameEN", DataFieldNameEN);
                                    record.put("FilterType", FilterType);
                                    record.put("FilterValue", FilterValue);
                                    // A literal threshold has no Chinese value name, so the raw
                                    // value is shown instead, e.g. "100" displays as "100".
                                    if (StringUtil.isNotBlank(FilterValueNameCN)) {
                                        record.put("FilterValueNameCN", FilterValueNameCN);
                                    }
                                    else
                                        record.put("FilterValueNameCN", FilterValue);
                                    if (StringUtil.isNotBlank(FilterValueNameEN)) {
                                        record.put("FilterValueNameEN", FilterValueNameEN);
                                    }
                                    list.add(record);
                                }
                            }
                        }
                    }
                    setRowCount(list.size());
                    return list;
                }
            };
        }
        return filterlistModel;
    }

    /**
     * Lazy tree of indicator sets under one unit. The unit comes from the request: treetype "ou"
     * uses treeid (treeparentid when treeid is "default"), treetype "set" uses the set's owning
     * unit, and an edit with no unit falls back to the indicator's responsible unit. Without a
     * unit the tree stays empty.
     */
    @Override
    public TreeModel getOuSetTreeModel() {
        if (ouSetTreeModel == null) {
            ouSetTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String ouguid = "";
                    String treetype = getRequestParameter("treetype");
                    String treeid = getRequestParameter("treeid");
                    String treeparentid = getRequestParameter("treeparentid");

                    if ("ou".equals(treetype)) {
                        ouguid = treeid;
                        if ("default".equals(treeid)) {
                            ouguid = treeparentid;
                        }
                    }
                    else if ("set".equals(treetype)) {
                        CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(treeid);
                        if (set != null) {
                            ouguid = set.getBelongOuGuid();
                        }
                        else {
                            ouguid = treeparentid;
                        }
                    }
                    if (StringUtil.isBlank(ouguid) && "isedit".equals(getRequestParameter("isedit"))) {
                        CockpitNorm norm = cockpitNormService.getNormByGuid(getRequestParameter("guid"));
                        ouguid = norm.getLiableou();
                    }

                    // The root is the unit itself, fetched recursively so its first level of sets
                    // comes with it.
                    if (treeData == null) {
                        if (StringUtil.isNotBlank(ouguid)) {
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            //获取树根节点
                            TreeNode root = new TreeNode();
                            root.setText(frameOu.getOuname());
                            root.setId(ouguid);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(this.fetch(root));
                        }
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<CockpitNormSet> setlist = new ArrayList<>();
                        // Under the unit node the unit's top-level sets are listed; under a set
                        // node, its child sets.
                        if (StringUtil.isNotBlank(ouguid) && ouguid.equals(objectGuid)) {
                            setlist = cockpitNormSetService.getNormSetTreeList(objectGuid, "");
                        }
                        else {
                            setlist = cockpitNormSetService.getNormSetTreeList("", objectGuid);
                        }
                        for (CockpitNormSet set : setlist) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(set.getRowguid());
                            node2.setText(set.getNormSetname());
                            node2.setPid(objectGuid);
                            // A set is a leaf when it has no child sets.
                            List<CockpitNormSet> plist = cockpitNormSetService.getNormSetTreeList("",
                                    set.getRowguid());
                            node2.setLeaf(plist.size() == 0 ? true : false);
                            node2.getColumns().put("isOU", "false");
                            list.add(node2);
                        }
                    }
                    return list;
                }
            };
        }
        return ouSetTreeModel;
    }

    public List<SelectItem> getChartType() {
        List<SelectItem> items = new ArrayList<SelectItem>();
        items.add(new SelectItem("1", "数值"));
        items.add(new SelectItem("2", "饼图"));
        items.add(new SelectItem("3", "柱状图"));
        items.add(new SelectItem("4", "折线图"));
        items.add(new SelectItem("5", "排行"));
        return items;
    }

    @Override
    public List<SelectItem> getNormtypeList() {
        List<SelectItem> result = new ArrayList<>();
        for (CockpitConstant.NormTypeEnumNew type : CockpitConstant.NormTypeEnumNew.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    @Override
    public List<SelectItem> getConfigtype() {
        // Offers the configuration types, hiding "4" when the flow service address or node setting
        // is blank and "5" when no labelAddress is set, since those types depend on those
        // services.
        List<SelectItem> result = new ArrayList<>();
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        String nodeGuid = new FrameConfigService9().getFrameConfigValue("dxpNodeGuid");
        for (CockpitConstant.ConfigTypeEnumNew type : CockpitConstant.ConfigTypeEnumNew.values()) {
            if ("4".equals(type.getKey()) && (StringUtil.isBlank(dxpRestUrl) || StringUtil.isBlank(nodeGuid))) {
                continue;
            }
            if ("5".equals(type.getKey()) && StringUtil.isBlank(labelAddress)) {
                continue;
            }
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    public List<SelectItem> getSafeLevel() {
        List<SelectItem> result = new ArrayList<>();
        result.add(new SelectItem("0", "公开级"));
        result.add(new SelectItem("1", "普通秘密级 "));
        result.add(new SelectItem("2", "核心秘密级"));
        result.add(new SelectItem("4", "国家秘密级"));
        return result;
    }

    /*
     * 查看用户树（所有用户)
     */
    public TreeModel getAllUserTreeModel() {
        // Lazy tree of all units and users from a virtual "f9root" root; it works like
        // getOuUserTreeModel except that it always starts at the virtual root and units point to
        // their real parent.
        if (userAllTreeModel == null) {
            userAllTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    if (treeData == null) {
                        //获取树根节点
                        TreeNode root = new TreeNode();
                        root.setText("所有用戶");
                        root.setId("f9root");
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(this.fetch(root));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null, false,
                                true, false, 1);
                        for (int i = 0; i < listRootOu.size(); i++) {
                            if ((listRootOu.get(i).getParentOuguid() == null && objectGuid.equals(""))
                                    || listRootOu.get(i).getParentOuguid().equals(objectGuid)) {
                                TreeNode node = new TreeNode();
                                node.setId(listRootOu.get(i).getOuguid());
                                node.setText(listRootOu.get(i).getOuname());
                                // Units without a parent hang under the virtual root.
                                node.setPid(
                                        StringUtil.isNotBlank(listRootOu.get(i).getParentOuguid()) ? listRootOu.get(i)
                                                .getParentOuguid() : "f9root");
                                node.getColumns().put("isOU", "true");
                                node.setLeaf(true);
                                node.setCkr(false);
                                int Usercount = userService.getUserCountByOuGuid(listRootOu.get(i).getOuguid(), null,
                                        null, null, false, true, false, 3);
                                for (int j = 0; j < listRootOu.size(); j++) {
                                    if (listRootOu.get(i).getOuguid().equals(listRootOu.get(j).getParentOuguid())
                                            || Usercount != 0) {
                                        node.setLeaf(false);
                                        break;
                                    }
                                }
                                list.add(node);
                            }
                        }
                        for (int j = 0; j < listRootUser.size(); j++) {
                            TreeNode node = new TreeNode();
                            node.setId(listRootUser.get(j).getUserGuid());
                            node.setText(listRootUser.get(j).getDisplayName());
                            node.setPid(listRootUser.get(j).getOuGuid());
                            node.setLeaf(true);
                            node.getColumns().put("isOU", "false");
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return userAllTreeModel;
    }

    /**
     * 查看接口中参数配置
     * 
     * @return
     */
    public DataGridModel<Record> getDataGridData() {
        // Fixed two-row grid describing the indicator API's parameters with the current values,
        // the same pair pageLoad puts into inputparam.
        if (model == null) {
            model = new DataGridModel<Record>() {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> list = new ArrayList<Record>();

                    Record r = new Record();
                    r.set("paramname", "normGuid");
                    r.set("paramtype", "字符型");
                    r.set("isneed", "是");
                    r.set("paramvalue", dataBean.getRowguid());
                    list.add(r);

                    r = new Record();
                    r.set("paramname", "userGuid");
                    r.set("paramtype", "字符型");
                    r.set("isneed", "是");
                    r.set("paramvalue", userSession.getUserGuid());
                    list.add(r);
                    this.setRowCount(2);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 调用指标api地址测试
     */
    public void getNormData() {
        // Test-calls the indicator API for this indicator as the current user and returns the raw
        // response. The indicator must be saved first; the id is the guid parameter, or the
        // reserved view-data id for a new indicator.
        String rowguid = "";
        if (StringUtil.isBlank(guid)) {
            rowguid = getViewData("rowguid");
        }
        else {
            rowguid = guid;
        }
        CockpitNorm norm = normService.getNormByGuid(rowguid);
        if (norm == null) {
            addCallbackParam("error", "指标未保存，请保存后再测试！");
            return;
        }
        // Request body example: {"normGuid":"<rowguid>","userGuid":"<user guid>"}, posted as JSON
        // with no extra headers.
        String params = "{\"normGuid\":\"" + rowguid + "\",\"userGuid\":\"" + userSession.getUserGuid() + "\"}";
        System.out.println("+++" + params);
        String result = HttpClientUtil.requestJsonPost(testapiurl, (Map<String, Object>) JSON.parse(params),
                new JSONObject());
        System.out.println("调用结果：" + result);
        addCallbackParam("result", result);
    }

    /**
     * 通过数据源，判断是否为presto类型
     * 
     * @param dsid
     */
    public void isPresto(String dsid) {
        // Reports isopen=1 for presto or GaussDB200 sources and sends nothing for other types.
        boolean isPresto = normService.isPresto(dsid);
        boolean isGaussDB200 = normService.isGaussDB200(dsid);
        if (isPresto || isGaussDB200) {
            addCallbackParam("isopen", 1);
        }
    }

    /**
     * Tree for choosing an indicator's domain, built in full on the first request (null node);
     * requests for a given node return an empty list, so every node must come from that first
     * call. Descendants are added to the list before their parent node.
     */
    public TreeModel getNormDomainSelectTreeModel() {
        if (normDomainTreeModel == null) {
            normDomainTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> listNode = new ArrayList<>();
                    if (treeNode == null) {
                        // Admins get an all-departments root plus the responsible unit (or the
                        // current domain's owning unit), but only when that unit is a base
                        // department, with its categories nested underneath.
                        if (userSession.isAdmin()) {
                            TreeNode parentnode = new TreeNode();
                            parentnode.setPid("-1");
                            parentnode.setId("f9root");
                            parentnode.setText("所有部门");
                            parentnode.setLeaf(false);
                            parentnode.setExpanded(true);
                            parentnode.setCkr(false);
                            parentnode.getColumns().put("type", "ou");
                            listNode.add(parentnode);
                            String ouGuid = "";
                            if (StringUtil.isNotBlank(dataBean.getLiableou())) {
                                ouGuid = dataBean.getLiableou();
                            }
                            else {
                                CockpitNormDomain cockpitNormDomain = cockpitNormDomainService9
                                        .getDomainByNum(dataBean.getNormdomain());
                                if (cockpitNormDomain != null) {
                                    ouGuid = cockpitNormDomain.getBelongOuGuid();
                                }

                            }
                            FrameOu ou = frameOuService9.getOuByOuGuid(ouGuid);
                            // A base department is a unit whose guid equals its own base
                            // department guid.
                            if (ou != null && ou.getOuguid().equals(ou.getBaseOuguid()))//基础部门
                            {
                                TreeNode node = new TreeNode();
                                node.setText(ou.getOuname());
                                node.setId(ou.getOuguid());
                                node.setPid("f9root");
                                node.setLeaf(true);
                                node.getColumns().put("type", "ou");
                                // The department stays expandable when any sub-unit is itself a
                                // base department or when it owns top-level categories.
                                List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                                for (FrameOu frameOu : suboulist) {
                                    if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                        node.setLeaf(false);
                                        break;
                                    }
                                }
                                List<CockpitNormDomain> listRoot = cockpitNormDomainService9
                                        .getFirstMenu(ou.getOuguid());
                                if (listRoot != null && listRoot.size() > 0) {
                                    node.setLeaf(false);
                                    //添加所有子节点
                                    List<TreeNode> newNode = new ArrayList<>();
                                    List<TreeNode> leafNodes = getAllLeafNodesByParentGuid(newNode, node);
                                    listNode.addAll(leafNodes);
                                }
                                listNode.add(node);

                            }
                            //获取树根下的子节点ouname展示
                            listNode.addAll(this.fetch(parentnode));
                        }
                        else {
                            // Non-admins see only the categories of their base department, or of
                            // their unit when the session has no base department, under a root
                            // labelled as indicator categories.
                            String ouguid = userSession.getBaseOUGuid();
                            if (StringUtil.isBlank(ouguid)) {
                                ouguid = userSession.getOuGuid();
                            }
                            // 获取树根节点
                            TreeNode root = new TreeNode();
                            root.setText("指标分类");
                            root.setId("f9root");
                            root.setPid("-1");
                            root.getColumns().put("type", "ou");
                            root.setLeaf(true);
                            root.setExpanded(true);

                            List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(ouguid);//父节点指标分类
                            if (listRoot != null && listRoot.size() > 0) {
                                root.setLeaf(false);
                                for (int i = 0; i < listRoot.size(); i++) {
                                    TreeNode node = new TreeNode();
                                    node.setId(listRoot.get(i).getNormdomainNum());
                                    node.setText(listRoot.get(i).getNormdomainName());
                                    node.setPid("f9root");
                                    // Whether a category is a leaf is decided by the domain
                                    // service for this unit.
                                    node.setLeaf(cockpitNormDomainService9
                                            .getLeafState(listRoot.get(i).getNormdomainNum(), ouguid));
                                    node.getColumns().put("type", "cate");
                                    //添加所有子节点
                                    List<TreeNode> newNode = new ArrayList<>();
                                    List<TreeNode> leafNodes = getAllLeafNodesByParentGuid(newNode, node);
                                    listNode.addAll(leafNodes);
                                    listNode.add(node);
                                }
                            }
                            listNode.add(root);
                        }
                    }

                    return listNode;
                }
            };
        }
        return normDomainTreeModel;
    }

    /**
     * Recursively collects the descendants of a tree node into the given list and returns it;
     * callers pass a fresh list and add the result before the node itself.
     */
    public List<TreeNode> getAllLeafNodesByParentGuid(List<TreeNode> listNode, TreeNode treeNode) {
        String pid = treeNode.getId();
        // For admins a blank node id yields nothing.
        if (userSession.isAdmin()) {
            if (StringUtil.isNotBlank(pid)) {
                // Department nodes ("ou") get their top-level categories, each expanded
                // recursively, followed by their sub-units.
                if ("ou".equals(treeNode.getColumns().get("type")))//部门列表递归
                {
                    List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu(pid);
                    if (listRoot != null && listRoot.size() > 0) {
                        for (int i = 0; i < listRoot.size(); i++) {
                            TreeNode pnode = new TreeNode();
                            pnode.setId(listRoot.get(i).getNormdomainNum());
                            pnode.setText(listRoot.get(i).getNormdomainName());
                            pnode.setPid(pid);
                            pnode.setLeaf(
                                    cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum(), pid));
                            pnode.getColumns().put("type", "cate");
                            pnode.getColumns().put("ouguid", pid);
                            // The category the indicator currently belongs to is pre-checked.
                            if (listRoot.get(i).getNormdomainNum().equals(dataBean.getNormdomain())) {
                                pnode.setChecked(true);
                            }
                            //递归添加所有子节点
                            List<TreeNode> newNode = new ArrayList<>();
                            List<TreeNode> leafNodes = getAllLeafNodesByParentGuid(newNode, pnode);
                            listNode.addAll(leafNodes);
                            listNode.add(pnode);
                        }
                    }
                    // Base-department sub-units are added as department nodes but not expanded;
                    // they are expandable when they own sub-departments or categories.
                    List<FrameOu> oulist = frameOuService9.listOUByGuid(pid, 5);
                    for (FrameOu ou : oulist) {
                        //非公共部门
                        if (ou.getOuguid().equals(ou.getBaseOuguid())) {
                            TreeNode node = new TreeNode();
                            node.setText(ou.getOuname());
                            node.setId(ou.getOuguid());
                            node.setPid(StringUtil.isBlank(pid) ? "f9root" : pid);
                            node.setLeaf(true);
                            node.getColumns().put("type", "ou");
                            List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                            for (FrameOu frameOu : suboulist) {
                                if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                    node.setLeaf(false);
                                    break;
                                }
                            }
                            listRoot = cockpitNormDomainService9.getFirstMenu(ou.getOuguid());
                            if (listRoot != null && listRoot.size() > 0) {
                                node.setLeaf(false);

                            }
                            listNode.add(node);
                        }
                        else {
                            // A unit that is not a base department is not shown itself; its
                            // base-department children are added directly, with the skipped unit's
                            // guid as their parent.
                            oulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                            for (FrameOu ou1 : oulist) {
                                if (ou1.getOuguid().equals(ou1.getBaseOuguid())) {
                                    TreeNode fnode = new TreeNode();
                                    fnode.setText(ou1.getOuname());
                                    fnode.setId(ou1.getOuguid());
                                    fnode.setPid(ou.getOuguid());
                                    fnode.setLeaf(true);
                                    fnode.getColumns().put("type", "ou");
                                    List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou1.getOuguid(), 5);
                                    for (FrameOu frameOu : suboulist) {
                                        if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                                            fnode.setLeaf(false);
                                            break;
                                        }
                                    }
                                    listRoot = cockpitNormDomainService9.getFirstMenu(ou1.getOuguid());
                                    if (listRoot != null && listRoot.size() > 0) {
                                        fnode.setLeaf(false);
                                        for (CockpitNormDomain cockpitNormDomain : listRoot) {
                                            TreeNode treeNode1 = new TreeNode();
                                            treeNode1.setId(cockpitNormDomain.get("cockpitNormDomain"));
                                            treeNode1.getColumns().put("type", "cate");
                                        }

                                    }
                                    listNode.add(fnode);
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Category nodes are expanded through their second-level categories, passing
                    // the node's search condition and carrying the owning unit down so leaf state
                    // is computed for that unit.
                    List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getSecondMenu(pid,
                            treeNode.getSearchCondition());
                    for (int j = 0; j < listRoot.size(); j++) {
                        TreeNode node = new TreeNode();
                        node.setId(listRoot.get(j).getNormdomainNum());
                        node.setText(listRoot.get(j).getNormdomainName());
                        node.setPid(pid);
                        node.getColumns().put("type", "cate");
                        node.getColumns().put("ouguid", treeNode.getColumns().get("ouguid"));
                        //递归添加所有子节点
                        List<TreeNode> newNode = new ArrayList<>();
                        List<TreeNode> leafNodes = getAllLeafNodesByParentGuid(newNode, node);
                        listNode.addAll(leafNodes);
                        if (listRoot.get(j).getNormdomainNum().equals(dataBean.getNormdomain())) {

                        }
                        node.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(j).getNormdomainNum(),
                                (String) treeNode.getColumns().get("ouguid")));
                        listNode.add(node);
                    }

                }
            }
        }
        else {
            // Non-admins always expand by category, with leaf state computed against the user's
            // unit; recursion ends when a category has no sub-categories.
            List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getSecondMenu(pid,
                    treeNode.getSearchCondition());
            for (int j = 0; j < listRoot.size(); j++) {
                TreeNode node = new TreeNode();
                node.setId(listRoot.get(j).getNormdomainNum());
                node.setText(listRoot.get(j).getNormdomainName());
                node.setPid(pid);
                node.getColumns().put("type", "cate");
                //有效子节点
                node.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(j).getNormdomainNum(),
                        userSession.getOuGuid()));
                //递归添加所有子节点
                List<TreeNode> newNode = new ArrayList<>();
                List<TreeNode> leafNodes = getAllLeafNodesByParentGuid(newNode, node);
                listNode.addAll(leafNodes);
                listNode.add(node);
            }
        }
        return listNode;
    }

    // region Getters and Setters

    public CockpitNorm getDataBean() {
        // Never returns null: a bean is created on demand so page bindings made before pageLoad
        // still have a target.
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

    public String getGeneratesql() {
        return generatesql;
    }

    public void setGeneratesql(String generatesql) {
        this.generatesql = generatesql;
    }

    public String getDimFieldNameEN() {
        return dimFieldNameEN;
    }

    public void setDimFieldNameEN(String dimFieldNameEN) {
        this.dimFieldNameEN = dimFieldNameEN;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getTestapiurl() {
        return testapiurl;
    }

    public void setTestapiurl(String testapiurl) {
        this.testapiurl = testapiurl;
    }

    // endregion

    public String getCustomtype() {
        return customtype;
    }

    public void setCustomtype(String customtype) {
        this.customtype = customtype;
    }

    public String getModelsql() {
        return modelsql;
    }

    public void setModelsql(String modelsql) {
        this.modelsql = modelsql;
    }
}
