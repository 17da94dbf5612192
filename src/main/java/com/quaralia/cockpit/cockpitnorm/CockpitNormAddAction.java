/*
 * Backs the request-scoped page for creating and editing a cockpit norm. pageLoad fills dataBean
 * either from the stored record named by the guid request parameter or with defaults for a new
 * record, and sends display names and module labels to the page. saveTemp and save check the name,
 * assign an apicode when it is blank, insert or update the norm row, store a history version when
 * a stored norm differs, and rebuild the norm's links to norm sets. save first branches on
 * normtype and configtype to resolve table, field and tag names, rebuild the filter and relate
 * JSON and produce SQL, and it registers or renames an xxl-job task. The other public methods feed
 * dropdowns, trees and grids from the bean, request parameters, metadata services, a dxp flow
 * service and a remote label service. The save paths read moduleName, moduleUrl and
 * subsystem_type, which pageLoad sets.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormHistoryVersion;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormResult;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormHistoryVersionService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.job.HttpClientUtil;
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
import com.quaralia.frame.service.organ.ou.api.IOuService;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each HTTP request its own instance, so moduleName, moduleUrl and
 * subsystem_type are not kept in the object between requests; pageLoad puts them in view data on
 * the first load and reads them back on postbacks.
 */
@RightRelation(CockpitNormListAction.class)
@RestController("cockpitnormaddaction")
@Scope("request")
public class CockpitNormAddAction extends CockpitBaseAction
{
    private static Logger logger = LogCreater.createLog(CockpitNormAddAction.class);
    /**
     * 用户服务对象
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    /**
     * 数据库信息对象
     */
    private DataSourceService9 dataSourceService9 = new DataSourceService9();

    /**
     * 历史版本
     */
    private CockpitNormHistoryVersionService historyversionservice = new CockpitNormHistoryVersionService();

    /**
     * Finds the menu module whose URL matches the page path; pageLoad uses it to label
     * operation-log entries.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Reads system parameters; pageLoad uses it for maxDimNum, with a default when the parameter
     * is absent.
     */
    private FrameConfigService9 frameConfigService = new FrameConfigService9();

    /**
     * 指标-指标集关联
     */
    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();

    /**
     * 指标结果
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    /**
     * 指标结果历史数据
     */
    private CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService();

    /**
     * 指标数据更新记录
     */
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
    /**
     * Injected, unlike the services above, which are created with new; pageLoad uses it to turn an
     * OU guid into a display name for a new norm opened from the set or OU tree.
     */
    @Autowired
    private IOuService ouservice;

    /**
     * 树对象
     */
    private TreeModel ouSetTreeModel;
    /**
     * 用户树对象
     */
    private TreeModel userAllTreeModel;
    /**
     * 指标对象
     */
    private CockpitNorm dataBean = null;
    /**
     * 选择指标数据表树对象
     */
    private TreeModel dataexTreeModel;
    /**
     * 选择指标组合方式标列表模型
     */
    private DataGridModel<Record> relatelistModel;
    /**
     * 选择指标过滤条件表列表模型
     */
    private DataGridModel<Record> filterlistModel;
    /**
     * xxl-job工具类
     */
    private EpointJobClient jobClient = EpointJobUtil.getJobClient();
    /**
     * 生成的组合方式SQL
     */
    private String generatesql = null;

    /**
     * Type code passed to listDatasource by getDataSourceList; it starts as "1", and pageLoad
     * switches it to "2" on the first load of an existing norm whose normtype is "5".
     */
    private String dataSourceType = "1";

    /**
     * 选择的维度表英文名
     */
    private String dimFieldNameEN;
    /**
     * 模块菜单名称
     */
    private String moduleName;
    /**
     * 子系统类型
     */
    private String subsystem_type = "";
    /**
     * 模块菜单URL
     */
    private String moduleUrl = "";

    /**
     * Prepares the page on every request: it restores or computes the module labels used in logs,
     * then loads either the stored norm named by the guid parameter or a new bean with defaults.
     * Each configtype copies some stored columns into the alias keys the page edits. A final step
     * forces non-admin users onto their own OU and user, whichever branch ran.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void pageLoad() {
        // maxDimNum falls back to "5" when the system parameter is not configured, and it is sent
        // on every request, postback or not.
        addCallbackParam("maxDimNum", frameConfigService.getFrameConfigValueByNameWithDefault("maxDimNum", "5"));
        String guid = getRequestParameter("guid");
        if (!isPostback()) {
            // 返回模块域
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // With no matching module, a fixed Chinese label is used both as the module name
                // and as the subsystem path, and the stripped request URL stands in for the module
                // URL.
                moduleName = "指标工厂-指标管理-自建指标-新增指标";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-新增指标";
            }
            // Kept in view data so that later postbacks, which skip this branch, can restore the
            // same labels at 192 without another module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        //是否为管理员
        addCallbackParam("isAdmin", userSession.isAdmin());

        // A non-blank guid means edit mode; the norm is read from the database, so a guid with no
        // stored row would leave dataBean null for the calls that follow.
        if (StringUtil.isNotBlank(guid)) {
            //判断，修改画面
            dataBean = cockpitNormService.getNormByGuid(guid);
            // The three stored table ids (data table and two dimension tables) are turned into
            // table names only for display; the bean keeps the ids.
            String datatableText = cockpitNormService.getTableNameByTableId(dataBean.getDatatableguid());
            String dimtableText = cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid());
            String dimtableText2 = cockpitNormService.getTableNameByTableId(dataBean.getDimtableguid2());
            addCallbackParam("datatableText", datatableText);
            addCallbackParam("dimtableText", dimtableText);
            addCallbackParam("dimtableText2", dimtableText2);

            // configtype "3" keeps its API settings in separate columns; they are sent as callback
            // parameters for the page's API editor instead of being bound through dataBean.
            if ("3".equals(dataBean.getConfigtype())) {
                String matchMap = dataBean.getMatchmap();
                addCallbackParam("matchtext", matchMap);

                addCallbackParam("apiparams", dataBean.getApiparams());
                addCallbackParam("apifilter", dataBean.getApifilter());
                addCallbackParam("apiguid", dataBean.getApiguid());
                addCallbackParam("apiresult", dataBean.getApiresult());
                addCallbackParam("headers", dataBean.getHeaders());
            }
            else if ("4".equals(dataBean.getConfigtype())) {
                // Copies datasourceid into the psdatasourceid key, which the page binds for
                // configtype "4"; save reads psdatasourceid back and writes it into datasourceid,
                // so the two steps must stay in step.
                dataBean.set("psdatasourceid", dataBean.getDatasourceid());
            }
            else if ("5".equals(dataBean.getConfigtype())) {
                // For tag configuration the persisted table, field and dimension columns are
                // exposed under the alias keys entityalias, tagalias and dimtagalias; save's
                // configtype "5" branch copies these keys back into the same columns.
                dataBean.set("entityalias", dataBean.getDataTableNameEN());
                dataBean.set("tagalias", dataBean.getDatafieldnameen());
                dataBean.set("dimtagalias", dataBean.getDimfieldnameen());
                // tagResultCount is only set when a result count is stored, so an empty count
                // leaves the key absent and save's containsKey check skips it.
                if (StringUtil.isNotBlank(dataBean.getResultCount())) {
                    dataBean.set("tagResultCount", dataBean.getResultCount());
                }
                dataBean.set("tagSortOrder", dataBean.getSortOrder());
                dataBean.set("tagSortColumn", dataBean.getSortColumn());
            }

            addCallbackParam("liablePerName", frameUserService9.getUserNameByUserGuid(dataBean.getLiableperson()));
            addCallbackParam("operationpersonname", frameUserService9.getUserNameByUserGuid(dataBean.getOperationperson()));
            // Only on the first load, so a postback does not reset dataSourceType; kylinType tells
            // the page to switch to the normtype "5" data-source mode.
            if (!isPostback() && "5".equals(dataBean.getNormtype())) {
                dataSourceType = "2";
                addCallbackParam("kylinType", "true");
            }
            if (StringUtil.isNotBlank(dataBean.getSetguid())) {
                CockpitNormSet cockpitNormSet = cockpitNormSetService.getCockpitNormSet(dataBean.getSetguid());
                if (cockpitNormSet != null) {
                    addCallbackParam("setName", cockpitNormSet.getNormSetname());
                }
            }

            if (StringUtil.isNotBlank(dataBean.getLiableou())) {
                FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getLiableou());
                if (frameOu != null) {
                    addCallbackParam("liableOuName", frameOu.getOuname());
                }
            }
            // The norm's set links come from the relation table, not the setguid column, because
            // both save methods clear setguid before writing the norm row. For example, links to
            // sets A and B give "A,B", while a link whose set no longer exists adds its guid but
            // not its name, so the two lists may differ in length.
            List<CockpitNormSetRelate> relate = relateservice.findbynormguid(guid);
            String setguid = "";
            String setname = "";
            if (relate.size() > 0) {
                for (CockpitNormSetRelate r : relate) {
                    setguid += r.getSetguid() + ",";
                    CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(r.getSetguid());
                    if (set != null) {
                        setname += set.getNormSetname() + ",";
                    }
                }
                if (StringUtil.isNotBlank(setguid)) {
                    // Removes the trailing comma left by the loop; the isNotBlank check keeps an
                    // empty string from being cut.
                    setguid = setguid.substring(0, setguid.length() - 1);
                }
                if (StringUtil.isNotBlank(setname)) {
                    setname = setname.substring(0, setname.length() - 1);
                }
                // The comma list is put back on the bean so that the save methods can split it
                // again and recreate the relations.
                dataBean.setSetguid(setguid);
                addCallbackParam("setName", setname);
            }
            else {
                dataBean.setSetguid("");
                addCallbackParam("setName", "");
            }
        }
        else {
            //新增画面
            dataBean = new CockpitNorm();
            dataBean.setConfigtype("1");//默认配置式
            dataBean.setNormtype("1");//默认单值
            dataBean.setStatus("1");//默认启用
            dataBean.setGroupbytype("2");//默认计数
            dataBean.setIsNeedWarning("1");
            dataBean.setSubscribeCount(0);
            dataBean.setLikeCount(0);
            dataBean.setSubscribeCount(0);
            dataBean.setCollectCount(0);
            dataBean.setCommentCount(0);
            dataBean.setShareCount(0);
            dataBean.setSearchCount(0);
            dataBean.setDetailCount(0);
            dataBean.setRightControl("0");
            dataBean.setNormSource("自建");
            dataBean.setOrderNum(0);
            String operationpersonname = "";
            String liableOuGuid = userSession.getOuGuid();
            String liableOuName = userSession.getOuName();
            // Opening from a norm-set node presets that set and takes the liable OU from the set's
            // belonging OU; opening from an OU node uses that OU directly. Otherwise the user's
            // own OU stays.
            if ("set".equals(getRequestParameter("treetype"))) {
                String setguid = getRequestParameter("treeid");
                CockpitNormSet cockpitNormSet = cockpitNormSetService.getCockpitNormSet(setguid);
                if (cockpitNormSet != null) {
                    dataBean.setSetguid(setguid);
                    addCallbackParam("setName", cockpitNormSet.getNormSetname());
                    liableOuGuid = cockpitNormSet.getBelongOuGuid();
                    liableOuName = ouservice.getOuByOuGuid(liableOuGuid).getOuname();
                }
            }
            else if ("ou".equals(getRequestParameter("treetype"))) {
                liableOuGuid = getRequestParameter("treeid");
                liableOuName = ouservice.getOuByOuGuid(liableOuGuid).getOuname();
            }
            dataBean.setLiableou(liableOuGuid);
            addCallbackParam("liableOuName", liableOuName);
            // The operator name is only prefilled when the liable OU is the user's own OU;
            // otherwise it is sent as an empty string.
            if (liableOuGuid.equals(userSession.getOuGuid())) {
                operationpersonname = userSession.getDisplayName();
            }
            addCallbackParam("operationpersonname", operationpersonname);
            // normDomain is taken as given from the request and may be null when the parameter is
            // missing.
            String normDomain = getRequestParameter("normDomain");
            dataBean.setNormdomain(normDomain);
            addCallbackParam("isAdd", "true");
        }
        // For SQL-based modes (configtype "2" or "4") and normtype "5", the stored SQL is copied
        // into the generatesql field, which the page edits and save writes back to the bean.
        if ("2".equals(dataBean.getConfigtype()) || "5".equals(dataBean.getNormtype()) || "4".equals(dataBean.getConfigtype())) {//sql方式
            generatesql = dataBean.getGeneratesql();
        }
        // Runs after both branches, so for non-admins it overrides any OU chosen from the tree or
        // stored on the norm, and the operator becomes the current user.
        if (!userSession.isAdmin()) {
            dataBean.setLiableou(userSession.getOuGuid());
            addCallbackParam("liableOuName", userSession.getOuName());
            dataBean.setOperationperson(userSession.getUserGuid());
        }
    }

    /**
     * 重写修改按钮权限判断
     */
    @Override
    public String authorize(String cmd) {
        // Blocks non-admins from any command on a norm whose liable OU is not their own OU and
        // returns the refusal text instead of delegating. A missing guid or a norm without a
        // liable OU skips the check and leaves the decision to the base class.
        String guid = getRequestParameter("guid");
        CockpitNorm info = cockpitNormService.getNormByGuid(guid);
        if (info != null && StringUtil.isNotBlank(info.getLiableou())) {
            if (!userSession.isAdmin() && !userSession.getOuGuid().equals(info.getLiableou())) {
                //非管理员且指标非本单位指标,不能操作
                return "此账号无权限操作";
            }
        }
        return super.authorize(cmd);
    }

    /**
     * 暂存
     */
    public void saveTemp() {
        //指标名称
        CockpitNorm cn = cockpitNormService.getCockpitNormByNormname(dataBean.getNormname());
        // Saves the bean as a draft. A stored norm with the same name is a conflict unless it is
        // this very row; a new bean has no rowguid, so any existing norm with its name is
        // rejected.
        if (cn != null && !cn.getRowguid().equals(dataBean.getRowguid())) {
            addCallbackParam("msg", "指标名称重复");
            return;
        }
        // Drafts get status "2"; save always replaces the status with "1" or "0".
        dataBean.setStatus("2");

        // apicode rule: when no norm has a code yet and the bean has none, the first code "zb001"
        // is used; when the bean has none but others exist, getNextApiCode derives one from the
        // last code; a code already on the bean is kept. An exception from getNextApiCode is
        // printed and the bean is saved with a blank code.
        String lastApiCode = cockpitNormService.getLastApiCode();
        if (StringUtil.isBlank(lastApiCode) && StringUtil.isBlank(dataBean.getApicode())) {
            lastApiCode = "zb001";
            dataBean.setApicode(lastApiCode);
        }
        else if (StringUtil.isBlank(dataBean.getApicode())) {
            try {
                dataBean.setApicode(getNextApiCode(lastApiCode));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Insert path. The chosen set list is held in a local and the norm row is written with an
        // empty setguid, because set membership is stored as relation rows. No xxl-job task is
        // registered here, so xxlJobId stays unset on a draft inserted by this method.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            String setguid = dataBean.getSetguid();
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setCreateTime(new Date());
            dataBean.setCreateUserGuid(userSession.getUserGuid());
            dataBean.setIsOpen("false");
            dataBean.setSetguid("");
            cockpitNormService.insert(dataBean);
            //新增操作日志
            insertOperateLog("增加", subsystem_type, "新增了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null, moduleName, moduleUrl);
            if (StringUtil.isNotBlank(setguid)) {
                Date now = new Date();
                // Each comma-separated set guid becomes one relation row; guids whose set cannot
                // be found are skipped without an error.
                String[] normsetGuidArray = setguid.split(",");
                for (String normsetGuid : normsetGuidArray) {
                    CockpitNormSet cockpitNormset = cockpitNormSetService.getCockpitNormSet(normsetGuid);
                    if (cockpitNormset != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(dataBean.getRowguid());
                        relate.setNormname(dataBean.getNormname());
                        relate.setNormSetname(cockpitNormset.getNormSetname());
                        relate.setSetguid(normsetGuid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());
                        relateservice.insert(relate);
                        insertOperateLog("修改", subsystem_type, "新增了指标关联指标分类信息，指标标识：" + dataBean.getRowguid(), "cockpit_norm_set_relate", null,
                                moduleName, moduleUrl);
                    }
                }
            }
        }
        else {
            // Update path: the stored row is compared with the bean before the update, so
            // saveNormHistory can still read and store the previous values.
            CockpitNorm old = cockpitNormService.getNormByGuid(dataBean.getRowguid());
            if (isChanged(old, dataBean)) {
                saveNormHistory();
            }
            String setguid = dataBean.getSetguid();//指标关联指标集
            dataBean.setSetguid("");
            cockpitNormService.update(dataBean);
            //修改操作日志
            insertOperateLog("修改", subsystem_type, "修改了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null, moduleName, moduleUrl);
            // All existing links are deleted before the current list is re-inserted, so a set
            // removed on the page loses its link, and an empty list leaves the norm in no set.
            relateservice.deletebynormguid(dataBean.getRowguid());
            if (StringUtil.isNotBlank(setguid)) {
                Date now = new Date();
                String[] normsetGuidArray = setguid.split(",");
                for (String normsetGuid : normsetGuidArray) {
                    CockpitNormSet cockpitNormset = cockpitNormSetService.getCockpitNormSet(normsetGuid);
                    if (cockpitNormset != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(dataBean.getRowguid());
                        relate.setNormname(dataBean.getNormname());
                        relate.setNormSetname(cockpitNormset.getNormSetname());
                        relate.setSetguid(normsetGuid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());
                        relateservice.insert(relate);
                        //修改操作日志
                        insertOperateLog("修改", subsystem_type, "新增了指标关联指标分类信息，指标标识：" + dataBean.getRowguid(), "cockpit_norm_set_relate", null,
                                moduleName, moduleUrl);
                    }
                }
            }
        }
        addCallbackParam("msg", "暂存成功！");
    }

    /**
     * 保存或更新方法
     * 
     * @param filterGridData
     */
    @SuppressWarnings("unchecked")
    public void save(String filterGridData, String relateGridData, String relateGridData2, String params, String filter, String matchmap, String apiresult,
            String headers) {
        // Grid JSON arrives with angle brackets HTML-escaped, so operators are restored before
        // parsing; for example "&lt;=" becomes "<=". filterGridData must not be null, since
        // replace is called on it before any check.
        filterGridData = filterGridData.replace("&lt;", "<");
        filterGridData = filterGridData.replace("&gt;", ">");
        //指标名称
        CockpitNorm cn = cockpitNormService.getCockpitNormByNormname(dataBean.getNormname());
        // Same name rule as in saveTemp: another norm with this name stops the save, but the row
        // being edited may keep its name.
        if (cn != null && !cn.getRowguid().equals(dataBean.getRowguid())) {
            addCallbackParam("msg", "指标名称重复");
            return;
        }
        // Turns checkbox values into flags: "true" or "1" become "1", and anything else, including
        // null, becomes "0".
        dataBean.setStatus("true".equals(dataBean.getStatus()) || "1".equals(dataBean.getStatus()) ? "1" : "0");
        dataBean.setNormSource("自建");
        dataBean.setIsNeedWarning(
                "true".equals(dataBean.getIsNeedWarning()) || "1".equals(dataBean.getIsNeedWarning()) ? "1" : "0");
        // Same apicode assignment as in saveTemp: "zb001" when nothing exists, the next code after
        // the last one when only the bean is blank, and a failure leaves the code blank.
        String lastApiCode = cockpitNormService.getLastApiCode();
        if (StringUtil.isBlank(lastApiCode) && StringUtil.isBlank(dataBean.getApicode())) {
            lastApiCode = "zb001";
            dataBean.setApicode(lastApiCode);
        }
        else if (StringUtil.isBlank(dataBean.getApicode())) {
            try {
                dataBean.setApicode(getNextApiCode(lastApiCode));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 如果是Kylin数据源，先检查来源库是否存在
        if ("5".equals(dataBean.getNormtype())) {
            // normtype "5" is checked before configtype, so it overrides whatever configtype the
            // page sent: the data source must exist, the SQL comes from the generatesql field,
            // configtype is forced to "2" and warnings are turned off.
            DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getDatasourceid());
            if (dataSource == null) {
                addCallbackParam("error", "来源库不存在！");
                return;
            }
            dataBean.setGeneratesql(generatesql);
            dataBean.setConfigtype("2");
            dataBean.setIsNeedWarning("0");
        }
        else if ("1".equals(dataBean.getConfigtype())) {
            // Configured mode. The aggregation type is checked for every normtype except "4",
            // which takes several fields and no aggregation choice.
            if (!"4".equals(dataBean.getNormtype()) && !validateGroupby(dataBean.getGroupbytype())) {
                addCallbackParam("error", "聚合方式类型错误！");
                return;
            }
            //判断配置式中的各项是否可读取出来
            //数据来源表
            String datatableguid = dataBean.getDatatableguid();
            // The data table must exist in the metadata; its display name and SQL table name are
            // copied onto the bean for later SQL generation and display.
            TableBasicInfo dataTable = tableBasicInfoService9.getTableBytableId(datatableguid);
            if (dataTable == null) {
                addCallbackParam("error", "数据来源表未找到！");
                return;
            }
            dataBean.setDataTableNameCN(dataTable.getTableName());
            dataBean.setDataTableNameEN(dataTable.getSqlTableName());
            if ("4".equals(dataBean.getNormtype())) {
                // normtype "4" takes a comma-separated list of fields, each of which must exist in
                // the data table. Their Chinese names are joined with a comma after each one, for
                // example "a,b" gives "nameA,nameB,", with the final comma kept.
                String[] datafieldArray = dataBean.getDatafieldnameen().split(",");
                StringBuilder fieldChineseName = new StringBuilder();
                for (String datafieldname : datafieldArray) {
                    TableStruct dataField = tableStructService9.getDetail(datatableguid, datafieldname);
                    if (dataField == null) {
                        addCallbackParam("error", "数据来源字段未找到！");
                        return;
                    }
                    fieldChineseName.append(dataField.getFieldchinesename() + ",");
                }
                dataBean.setDatafieldnamecn(fieldChineseName.toString());
            }
            else {
                //数据来源字段
                String datafieldname = dataBean.getDatafieldnameen();
                // Single-field norms: the field must exist in the data table, and its Chinese name
                // is stored next to the English name.
                TableStruct dataField = tableStructService9.getDetail(datatableguid, datafieldname);
                if (dataField == null) {
                    addCallbackParam("error", "数据来源字段未找到！");
                    return;
                }
                //聚合方式其他方式都改为数字类型或数字字段
                if (!"2".equals(dataBean.getGroupbytype())) {
                    // Every aggregation other than "2" (count, by the default in pageLoad) needs a
                    // numeric column; the type name is lowercased, so "INTEGER" and "Numeric" pass
                    // while "varchar" is rejected.
                    String fieldType = dataField.getFieldtype().toLowerCase();
                    if (!"integer".equals(fieldType) && !"numeric".equals(fieldType)) {
                        addCallbackParam("error", "非计数方式的聚合方式只能选择整数或数字类型的字段！");
                        return;
                    }
                }
                dataBean.setDatafieldnamecn(dataField.getFieldchinesename());
            }
            // When rights control is "1", the control field must also exist in the data table, and
            // its Chinese name is stored.
            if ("1".equals(dataBean.getRightControl())) {
                //权限控制字段
                String controlField = dataBean.getRightControlFieldNameEn();
                TableStruct dataField = tableStructService9.getDetail(datatableguid, controlField);
                if (dataField == null) {
                    addCallbackParam("error", "权限控制字段未找到！");
                    return;
                }
                dataBean.setRightControlFieldFieldNameCn(dataField.getFieldchinesename());
            }

            //过滤条件处理
            JSONArray filterArray = JSONArray.parseArray(filterGridData);
            // Each filter row is rebuilt from the metadata instead of being copied from the page:
            // type and value must both be filled in, the field must exist, and its guid and names
            // come from the table structure.
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject oneJson = (JSONObject) filterArray.get(i);
                String filterDatafieldnameen = oneJson.getString("DataFieldNameEN");
                String filterFiltertype = oneJson.getString("FilterType");
                String filterFiltervalue = oneJson.getString("FilterValue");
                //过滤条件，各项不能为空
                if (StringUtil.isBlank(filterFiltertype)) {
                    addCallbackParam("error", "过滤条件里存在过滤条件未选择！");
                    return;
                }
                if (StringUtil.isBlank(filterFiltervalue)) {
                    addCallbackParam("error", "过滤条件里存在阈值未填写！");
                    return;
                }
                //验证过滤条件选择的字段是否存在
                TableStruct filterDataField = tableStructService9.getDetail(datatableguid, filterDatafieldnameen);
                if (filterDataField == null) {
                    addCallbackParam("error", "过滤条件里存在数据来源字段未找到！" + filterDatafieldnameen);
                    return;
                }

                // The filter value is also looked up as a column of the same table. When it names
                // a column, that column's names are stored, marking a field-to-field comparison;
                // otherwise FilterValueNameEN is left empty. For example "100" gets no Chinese
                // name, while "now()" in any case gets the current-time label.
                TableStruct filterValueField = tableStructService9.getDetail(datatableguid, filterFiltervalue);

                JSONObject obj = new JSONObject();
                obj.put("DataFieldGuid", filterDataField.getFieldid());
                obj.put("DataFieldNameCN", filterDataField.getFieldchinesename());
                obj.put("DataFieldNameEN", filterDataField.getFieldname());
                obj.put("FilterType", filterFiltertype);
                obj.put("FilterValue", filterFiltervalue);
                //填入阈值的字段名称，如果是非字段，英文名置空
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
            // The whole filter list is stored as one JSON array string, which getFilterlistModel
            // parses back into grid rows.
            dataBean.setFilterlist(jsonarray.toString());
            logger.info("过滤条件配置：" + dataBean.getFilterlist());
            //时间窗口要求，如果选择了时间字段，则时间窗口必选，且时间字段必在数据来源库中存在
            String timefieldguid = dataBean.getTimefieldguid();
            // Choosing a time field makes a valid time window required, and the field is looked up
            // by its guid alone, not within the data table.
            if (StringUtil.isNotBlank(timefieldguid)) {
                if (!validateTimewindow(dataBean.getTimewindow())) {
                    addCallbackParam("error", "请选择时间窗口！");
                    return;
                }
                TableStruct timeField = tableStructService9.getDetail(timefieldguid);
                if (timeField == null) {
                    addCallbackParam("error", "时间字段未找到！");
                    return;
                }
                dataBean.setTimeFieldNameCN(timeField.getFieldchinesename());
                dataBean.setTimeFieldNameEN(timeField.getFieldname());
            }

            //多值指标要求
            if ("2".equals(dataBean.getNormtype())) {
                //维度表：维度表可为空，但选择了维度表的话，维度值字段必填
                boolean hasDimTable = false;
                //维度表
                String dimtableguid = dataBean.getDimtableguid();
                // Multi-value norms may have no dimension table; when one is given it must exist,
                // and hasDimTable then makes the dimension value field and the dimension side of
                // each relate row required.
                if (StringUtil.isNotBlank(dimtableguid)) {
                    TableBasicInfo dimTable = tableBasicInfoService9.getTableBytableId(dimtableguid);
                    if (dimTable == null) {
                        addCallbackParam("error", "维度表未找到！");
                        return;
                    }
                    dataBean.setDimTableNameCN(dimTable.getTableName());
                    dataBean.setDimTableNameEN(dimTable.getSqlTableName());
                    hasDimTable = true;
                }

                //是否选择了维度表
                if (hasDimTable) {
                    //维度值字段
                    String dimfield = dataBean.getDimfieldnameen();
                    // The dimension value field is looked up in the dimension table, not in the
                    // data table.
                    TableStruct dimField = tableStructService9.getDetail(dimtableguid, dimfield);
                    if (dimField == null) {
                        addCallbackParam("error", "维度值字段未找到！");
                        return;
                    }
                    dataBean.setDimfieldnamecn(dimField.getFieldchinesename());
                }

                //组合方式（relate）
                JSONArray relateArray = JSONArray.parseArray(relateGridData);
                // Relate rows are rebuilt like the filters. A blank RelateType defaults to "=",
                // and the data-side field must exist in the data table. DimFilterValue is stored
                // as sent, without any check.
                JSONArray jsonarray2 = new JSONArray();
                for (int i = 0; i < relateArray.size(); i++) {
                    JSONObject oneJson = (JSONObject) relateArray.get(i);
                    String relateDatafieldnameen = oneJson.getString("DataFieldNameEN");
                    String relateRelatetype = oneJson.getString("RelateType");
                    String relateDimDatafieldnameen = oneJson.getString("DimFieldNameEN");
                    //组合方式中维表过滤字段
                    String relateDimFilterfieldnameen = oneJson.getString("DimFilterFieldNameEN");
                    //组合方式中维表过滤条件的值
                    String relateDimFilterValue = oneJson.getString("DimFilterValue");
                    relateRelatetype = StringUtil.isBlank(relateRelatetype) ? "=" : relateRelatetype;

                    JSONObject obj = new JSONObject();
                    //验证数据来源字段是否正确
                    TableStruct relateDataField = tableStructService9.getDetail(datatableguid, relateDatafieldnameen);
                    if (relateDataField == null) {
                        addCallbackParam("error", "维度字段未找到！" + relateDimDatafieldnameen);
                        return;
                    }
                    //验证维度值字段是否正确
                    if (hasDimTable) {
                        // The dimension-side field and the optional dimension filter field are
                        // checked against the dimension table only when one was chosen; without a
                        // dimension table, only the data-side keys are stored.
                        TableStruct relateDimField = tableStructService9.getDetail(dimtableguid, relateDimDatafieldnameen);
                        if (relateDimField == null) {
                            addCallbackParam("error", "维度值字段未找到！" + relateDimDatafieldnameen);
                            return;
                        }
                        TableStruct relateFilterDimField = null;
                        if (StringUtil.isNotBlank(relateDimFilterfieldnameen)) {
                            relateFilterDimField = tableStructService9.getDetail(dimtableguid, relateDimFilterfieldnameen);
                            if (relateFilterDimField == null) {
                                addCallbackParam("error", "组合方式里维表过滤条件的字段未找到！" + relateDimFilterfieldnameen);
                                return;
                            }
                        }
                        obj.put("DimDataFieldGuid", relateDimField.getFieldid());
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
                dataBean.setRelatelist(jsonarray2.toString());
                logger.info("组合方式配置：" + dataBean.getRelatelist());
            }
            //生成SQL
            String error = cockpitNormService.generateSql(dataBean);
            // generateSql reports problems as text: a blank result means success, and any text
            // stops the save before anything is written.
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }
        }
        else if ("2".equals(dataBean.getConfigtype())) {//sql方式
            //如果是sql方式，先验证来源库是否存在，再验证sql中是否包含fieldcount，多值指标还需包含fielddim
            DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getDatasourceid());
            // SQL mode: the data source must exist, then the SQL is checked by plain substring
            // search. For example, a multi-value query that returns fieldcount but no fielddim
            // column fails. The search is case-sensitive, so "FIELDCOUNT" does not count.
            if (dataSource == null) {
                addCallbackParam("error", "来源库不存在！");
                return;
            }
            String error = null;
            if ("2".equals(dataBean.getNormtype())) {
                //多值指标
                if (!generatesql.contains("fieldcount"))
                    error = "多值指标缺少fieldcount字段，请检查sql";
                if (!generatesql.contains("fielddim"))
                    error = "多值指标缺少fielddim字段，请检查sql";
            }
            if ("1".equals(dataBean.getNormtype())) {
                //单值指标
                if (!generatesql.contains("fieldcount"))
                    error = "单值指标缺少fieldcount字段，请检查sql";
            }
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }
            dataBean.setGeneratesql(generatesql);
        }
        else if ("4".equals(dataBean.getConfigtype())) {
            //先验证来源库是否存在，再验证sql中是否包含fieldcount，如果是多值指标，需要有fielddim
            DataSource dataSource = dataSourceService9.getDataSourceByID(dataBean.getStr("psdatasourceid"));
            // Same checks as the SQL mode, except that the source id is read from the
            // psdatasourceid key the page binds and is copied into datasourceid before saving.
            if (dataSource == null) {
                addCallbackParam("error", "来源库不存在！");
                return;
            }
            dataBean.setDatasourceid(dataBean.getStr("psdatasourceid"));
            String error = null;
            if ("2".equals(dataBean.getNormtype())) {
                //多值指标
                if (!generatesql.contains("fieldcount"))
                    error = "多值指标缺少fieldcount字段，请检查sql";
                if (!generatesql.contains("fielddim"))
                    error = "多值指标缺少fielddim字段，请检查sql";
            }
            if ("1".equals(dataBean.getNormtype())) {
                //单值指标
                if (!generatesql.contains("fieldcount"))
                    error = "单值指标缺少fieldcount字段，请检查sql";
            }
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }
            dataBean.setGeneratesql(generatesql);
        }
        //标签配置
        else if ("5".equals(dataBean.getConfigtype())) {

            // Tag configuration. The aggregation type is checked as in configured mode, except for
            // normtype "4".
            if (!"4".equals(dataBean.getNormtype()) && !validateGroupby(dataBean.getGroupbytype())) {
                addCallbackParam("error", "聚合方式类型错误！");
                return;
            }
            //页面获取到的标签处理
            dataBean.setDataTableNameEN(dataBean.getStr("entityalias"));//实体别名
            // Reverses pageLoad's configtype "5" mapping: the alias keys the page edited are
            // written back into the persisted table, field and dimension columns.
            dataBean.setDatafieldnameen(dataBean.getStr("tagalias"));//标签标识
            dataBean.setDimfieldnameen(dataBean.getStr("dimtagalias"));//维索引标签
            // The result count is only copied when the key is present and holds a value, so an
            // empty input keeps the bean's current count.
            if (dataBean.containsKey("tagResultCount") && StringUtil.isNotBlank(dataBean.getInt("tagResultCount"))) {
                dataBean.setResultCount(dataBean.getInt("tagResultCount"));
            }
            dataBean.setSortOrder(dataBean.getStr("tagSortOrder"));//排序
            dataBean.setSortColumn(dataBean.getStr("tagSortColumn"));//排序字段
            //实体名称，标签名称
            List<SelectItem> entityList = getEntityList();
            // The entity's display name is looked up in the remote entity list by alias; if
            // several entries match, the last one wins, and no match leaves the previous name.
            for (SelectItem entity : entityList) {
                if (entity.getValue().equals(dataBean.getDataTableNameEN())) {
                    dataBean.setDataTableNameCN(entity.getText());
                }
            }
            // Tags come from the label service at labelAddress plus the getTagList path, filtered
            // by entity alias and the user's OU. A missing address or entity, or an unreadable
            // response, leaves the list empty, and field names then cannot be resolved.
            String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
            String entityGuid = dataBean.getDataTableNameEN();
            List<SelectItem> tagsList = new ArrayList<>();
            if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(entityGuid)) {
                JSONObject jsonObject = new JSONObject();
                Map<String, Object> tagparams = new HashMap<>();
                tagparams.put("subAlias", entityGuid);
                tagparams.put("ouGuid", userSession.getOuGuid());
                jsonObject.put("params", tagparams);
                String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getTagList", jsonObject);
                JSONObject resultJsonObject = JSONObject.parseObject(result);
                JSONArray resultArray = resultJsonObject == null ? null
                        : JSONArray.parseArray(resultJsonObject.getString("custom"));
                for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                    JSONObject tag = resultArray.getJSONObject(i);
                    SelectItem selectItem = new SelectItem();
                    selectItem.setText(tag.getString("name"));
                    selectItem.setValue(tag.getString("alias"));
                    tagsList.add(selectItem);
                }
            }
            if ("4".equals(dataBean.getNormtype())) {
                // For normtype "4" each chosen alias is matched against the tag list, and aliases
                // with no match are dropped. With tags a and b named "A" and "B", "a,c" gives "A".
                // The trailing comma is removed here, unlike in the configured branch.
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
                    fieldChineseName = new StringBuilder(fieldChineseName.substring(0, fieldChineseName.length() - 1));
                }
                dataBean.setDatafieldnamecn(fieldChineseName.toString());
            }
            else {
                // Single-tag norms take the Chinese name of the matching tag; with no match, the
                // previous Chinese name stays on the bean.
                for (SelectItem selectItem : tagsList) {
                    if (selectItem.getValue().equals(dataBean.getDatafieldnameen())) {
                        dataBean.setDatafieldnamecn(selectItem.getText());
                    }
                }
            }
            if ("2".equals(dataBean.getNormtype())) {
                // Multi-value norms resolve the dimension tag names the same way, keeping only the
                // matches and dropping the final comma.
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
                    fieldChineseName = new StringBuilder(fieldChineseName.substring(0, fieldChineseName.length() - 1));
                }
                dataBean.setDimfieldnamecn(fieldChineseName.toString());
            }

            //过滤条件处理
            JSONArray filterArray = JSONArray.parseArray(relateGridData2);
            // Tag filters come from relateGridData2, not filterGridData. Their names are taken
            // from the page as sent, without any lookup; only type and value are required.
            JSONArray jsonarray = new JSONArray();
            for (int i = 0; i < filterArray.size(); i++) {
                JSONObject oneJson = (JSONObject) filterArray.get(i);
                String alias = oneJson.getString("DataFieldNameEN");
                String tagname = oneJson.getString("DataFieldNameCN");
                String filterFiltertype = oneJson.getString("FilterType");
                String filterFiltervalue = oneJson.getString("FilterValue");
                //过滤条件，各项不能为空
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
            dataBean.setFilterlist(jsonarray.toString());
            //生成SQL
            String error = cockpitNormService.generateTagSql(dataBean);
            // generateTagSql reports errors as text in the same way as generateSql; any text stops
            // the save.
            if (StringUtil.isNotBlank(error)) {
                addCallbackParam("error", error);
                return;
            }
        }
        else {
            // Every other configtype, including "3", which pageLoad treats as API configuration,
            // stores the API parameters, filter, field mapping, result path and headers exactly as
            // passed, without checks.
            dataBean.setApiparams(params);
            dataBean.setApifilter(filter);
            dataBean.setMatchmap(matchmap);
            dataBean.setApiresult(apiresult);
            dataBean.setHeaders(headers);
        }

        // lastupdatedate is refreshed before the insert/update split, so it changes on every
        // successful save.
        dataBean.setLastupdatedate(new Date());
        // Insert path. The rowguid is created first because it is the parameter of the new xxl-job
        // task.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            String setguid = dataBean.getSetguid();
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setCreateTime(new Date());
            dataBean.setCreateUserGuid(userSession.getUserGuid());
            //需要插入xxl-job任务并返回jobId
            try {
                // The norm is registered as an xxl-job task named after the norm, with the
                // cockpitNormWarningJob handler and the norm's rowguid as parameter. Any failure
                // stops the save before the insert, so no norm row is written without a job id.
                // New tasks are marked as manually timed with "0".
                String xxlJobId = new EiAnalyseXxlJobUtil().addXxlJob(dataBean.getNormname(), "", "cockpitNormWarningJob", dataBean.getRowguid(),
                        userSession.getDisplayName());
                dataBean.setXxlJobId(xxlJobId);
                dataBean.setTasktiming("0");//默认手动
            }
            catch (Exception e) {
                e.printStackTrace();
                addCallbackParam("msg", "指标任务添加失败，请检查xxl-job配置!");
                return;
            }
            // As in saveTemp, the set list is kept aside and the row is written with an empty
            // setguid; the relation rows below hold the membership.
            dataBean.setIsOpen("false");
            dataBean.setSetguid("");
            cockpitNormService.insert(dataBean);
            //新增操作日志
            insertOperateLog("增加", subsystem_type, "新增了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null, moduleName, moduleUrl);
            if (StringUtil.isNotBlank(setguid)) {
                Date now = new Date();
                String[] normsetGuidArray = setguid.split(",");
                for (String normsetGuid : normsetGuidArray) {
                    CockpitNormSet cockpitNormset = cockpitNormSetService.getCockpitNormSet(normsetGuid);
                    if (cockpitNormset != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(dataBean.getRowguid());
                        relate.setNormname(dataBean.getNormname());
                        relate.setNormSetname(cockpitNormset.getNormSetname());
                        relate.setSetguid(normsetGuid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());
                        relateservice.insert(relate);
                        insertOperateLog("修改", subsystem_type, "新增了指标关联指标分类信息，指标标识：" + dataBean.getRowguid(), "cockpit_norm_set_relate", null,
                                moduleName, moduleUrl);
                    }
                }
            }
        }
        else {
            //先查询xxl-job任务是否还存在
            if (StringUtil.isBlank(dataBean.getXxlJobId())) {
                // Update path. A norm with no stored job id cannot be updated here; the message
                // asks for an administrator to handle it.
                addCallbackParam("msg", "修改失败，指标已接入xxl-job，请联系管理员处理历史数据！");
                return;
            }
            // The job must still be found by the scheduler client; any non-success code stops the
            // save and shows the scheduler's message.
            ReturnT<JobInfoVO> xxlJobReturn = jobClient.findJob(dataBean.getXxlJobId());
            if (xxlJobReturn.getCode() != ReturnT.SUCCESS_CODE) {
                addCallbackParam("msg", "指标信息获取异常，请联系管理员！(" + xxlJobReturn.getMsg() + ")");
                return;
            }
            //重命名xxl-job任务名称
            JobInfoVO xxlJobInfo = xxlJobReturn.getContent();
            // The task is renamed only when the norm name differs from the job description. The
            // cron, handler and parameter are passed back unchanged, and a failure stops the save
            // before the norm row is updated.
            if (!dataBean.getNormname().equals(xxlJobInfo.getJobDesc())) {
                try {
                    new EiAnalyseXxlJobUtil().updateXxlJob(xxlJobInfo.getJobGuid(), dataBean.getNormname(), xxlJobInfo.getJobCron(),
                            xxlJobInfo.getExecutorHandler(), xxlJobInfo.getExecutorParam(), userSession.getDisplayName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    addCallbackParam("msg", "指标信息修改失败，请联系管理员！");
                    return;
                }
            }
            // As in saveTemp, the history snapshot is taken from the stored row before the update
            // overwrites it.
            CockpitNorm old = cockpitNormService.getNormByGuid(dataBean.getRowguid());
            if (isChanged(old, dataBean)) {
                saveNormHistory();
            }
            String setguid = dataBean.getSetguid();//指标关联指标集
            dataBean.setSetguid("");
            cockpitNormService.update(dataBean);
            //修改操作日志
            insertOperateLog("修改", subsystem_type, "修改了指标，指标名称:" + dataBean.getNormname(), "cockpit_norm", null, moduleName, moduleUrl);
            // Links are replaced in full: deleted first, then re-created from the bean's comma
            // list.
            relateservice.deletebynormguid(dataBean.getRowguid());
            if (StringUtil.isNotBlank(setguid)) {
                Date now = new Date();
                String[] normsetGuidArray = setguid.split(",");
                for (String normsetGuid : normsetGuidArray) {
                    CockpitNormSet cockpitNormset = cockpitNormSetService.getCockpitNormSet(normsetGuid);
                    if (cockpitNormset != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(dataBean.getRowguid());
                        relate.setNormname(dataBean.getNormname());
                        relate.setNormSetname(cockpitNormset.getNormSetname());
                        relate.setSetguid(normsetGuid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());
                        relateservice.insert(relate);
                        //修改操作日志
                        insertOperateLog("修改", subsystem_type, "新增了指标关联指标分类信息，指标标识：" + dataBean.getRowguid(), "cockpit_norm_set_relate", null,
                                moduleName, moduleUrl);
                    }
                }
            }
        }
        // Reached only when no check or scheduler call returned early; each failure above sets its
        // own callback message and returns.
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 调用dxp创建数据流任务并返回flowGuid
     */
    @SuppressWarnings("unused")
    public void getFlowGuid() {
        // Makes sure a dxp data-flow task exists for the bean's data source and returns its guid.
        // A norm with no flow guid gets a new random one; a norm whose stored flow JDBC URL
        // differs from the source's current URL keeps its flow guid and has the job created again
        // with the new URL. Otherwise the stored guid and URL are returned unchanged.
        String dxpRestUrl = new FrameConfigService9().getFrameConfigValue("dxpRestUrl");
        if (StringUtil.isBlank(dxpRestUrl)) {
            addCallbackParam("error", "请配置dxpRestUrl");
            return;
        }
        //获取配置好的dxp数据源nodeguid、jdbc连接地址
        String nodeGuid = new FrameConfigService9().getFrameConfigValue("dxpNodeGuid");
        DataSource ds = new DataSource();
        // The data-source id is read from the datasourceid key of the bean; a missing source stops
        // here with a message, before any flow work.
        ds = dataSourceService9.getDataSourceByID(dataBean.getStr("datasourceid"));
        if (ds == null) {
            addCallbackParam("msg", "presto数据源不存在！");
            return;
        }
        // The JDBC URL from the current data-source settings is what is compared with the URL
        // recorded when the flow was last created.
        DataSourceConfig dsfg = IDataSourceService.changeDsToDatasourceConfig(ds);

        String jdbcUrl = dsfg.getUrl();

        boolean dbIsChanged = false;
        String flowJdbcUrl = dataBean.getFlowJdbcUrl();
        //判断是否修改过数据源。
        if (StringUtil.isNotBlank(flowJdbcUrl) && !jdbcUrl.equals(flowJdbcUrl)) {
            dbIsChanged = true;
        }
        if (dbIsChanged || StringUtil.isBlank(dataBean.getFlowguid())) {
            String flowGuid = dataBean.getFlowguid();
            if (!dbIsChanged) {
                flowGuid = UUID.randomUUID().toString();
            }
            DxpFlowSdk sdk = new DxpFlowSdk();
            String modelname = "eia_" + dataBean.getNormname();
            String dsName = "";
            String dbName = "";
            String dsUserName = "";
            String dsPwd = "";
            String schema = "";
            if (!StringUtil.isNotBlank(dataBean.getStr("datasourceid"))) {
                addCallbackParam("msg", "presto数据源不存在！");
                return;
            }
            // Only data sources whose type is "presto" or "GaussDB200" create a job. Other types
            // skip createJob and leave the bean unchanged, but still return the computed flowGuid
            // and jdbcUrl below.
            if (ds != null && ("presto".equals(ds.getDsType()) || "GaussDB200".equals(ds.getDsType()))) {
                String dsType = ds.getDsType();
                dsName = ds.getDsName();
                dbName = ds.getDbname();
                // A GaussDB200 database name may carry a schema as "db?schema=s1": the text after
                // the first "=" becomes the schema ("s1") and the text before "?" becomes the
                // database name ("db").
                if ("GaussDB200".equals(dsType) && dbName.contains("?")) {
                    //格式：库名?schema=模式名
                    schema = dbName.substring(dbName.indexOf("=") + 1);
                    //库名
                    dbName = dbName.substring(0, dbName.indexOf("?"));
                }
                dsUserName = ds.getLoginUser();
                dsPwd = ds.getLoginPwd();
                // presto sources send a fixed placeholder user name and password instead of the
                // stored login.
                if ("presto".equals(dsType)) {
                    dsUserName = "***empty***";
                    dsPwd = "***empty***";
                }
                dsfg = IDataSourceService.changeDsToDatasourceConfig(ds);
                String result = sdk.createJob(dxpRestUrl, modelname, flowGuid, dsName, jdbcUrl, schema, dsUserName, dsPwd, nodeGuid, dbName,
                        ModelFlowType.EIANALYSE, userSession.getUserGuid(), userSession.getOuGuid(), userSession.getBaseOUGuid());
                logger.info(result);
                // Success is recognised only by the Chinese word for success in the returned text;
                // any other text is shown to the user as the error.
                if (!result.contains("成功")) {
                    addCallbackParam("error", result);
                    return;
                }
                // Only the in-memory bean is updated; this method writes nothing to the database,
                // so a later save is what stores the flow guid and URL.
                dataBean.setFlowguid(flowGuid);
                dataBean.setFlowJdbcUrl(jdbcUrl);
            }
            addCallbackParam("flowGuid", flowGuid);
            addCallbackParam("jdbcUrl", jdbcUrl);
        }
        else {
            addCallbackParam("flowGuid", dataBean.getFlowguid());
            addCallbackParam("jdbcUrl", dataBean.getFlowJdbcUrl());
        }
        // dxpRestUrl is returned on both paths so the page can call the dxp service directly.
        addCallbackParam("dxpRestUrl", dxpRestUrl);
    }

    /**
     * 获取presto sql
     * 
     * @param flowGuid
     * @return
     */
    @SuppressWarnings("unused")
    public String getPrestoSql(String flowGuid) {
        // Asks the dxp service at the configured dxpRestUrl for the SQL of the given flow model.
        DxpFlowSdk sdk = new DxpFlowSdk();
        String dxpRestUrl = new FrameConfigService9().getFrameConfigValue("dxpRestUrl");
        return sdk.getFlowSqlByModelGuid(dxpRestUrl, flowGuid);
    }

    /**
     * Stores the previous state of a norm as a history version and moves its current results into
     * the history tables. It reads the stored row by the request's guid, or else by the bean's
     * rowguid; both callers run it before the update, so the row still holds the old values. With
     * no stored row, the bean itself is copied.
     */
    private void saveNormHistory() {
        String guid = getRequestParameter("guid");
        CockpitNorm oldnorm = cockpitNormService.getNormByGuid(StringUtil.isNotBlank(guid) ? guid : dataBean.getRowguid());
        if (null == oldnorm) {
            oldnorm = dataBean;
        }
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
        version.setRelatelist(oldnorm.getRelatelist());
        version.setFilterlist(oldnorm.getFilterlist());
        version.setGeneratesql(oldnorm.getGeneratesql());
        version.setTimewindow(oldnorm.getTimewindow());
        version.setNormboid(oldnorm.getNormboid());
        version.setNormurl(oldnorm.getNormurl());
        version.setNormcharttype(oldnorm.getNormcharttype());
        version.setDataTableNameCN(oldnorm.getDataTableNameCN());
        version.setDataTableNameEN(oldnorm.getDataTableNameEN());
        version.setDimTableNameCN(oldnorm.getDimTableNameCN());
        version.setDimTableNameEN(oldnorm.getDimTableNameEN());
        version.setIsNeedWarning(oldnorm.getIsNeedWarning());
        // The raw ordernum column is checked first, so a missing value is recorded as 0.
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
        version.setLastupdatedate(oldnorm.getLastupdatedate());

        version.setDatasourceid(oldnorm.getDatasourceid());
        version.setDimdatasourceid(oldnorm.getDimdatasourceid());
        version.setTasktiming(oldnorm.getTasktiming());
        version.setIntervalseconds(oldnorm.getIntervalseconds());
        version.setIntervalMinutes(oldnorm.getIntervalMinutes());
        version.setHour(oldnorm.getHour());
        version.setMinutes(oldnorm.getMinutes());
        version.setWeekDay(oldnorm.getWeekDay());
        version.setDayOfMonth(oldnorm.getDayOfMonth());
        version.setXxlJobId(oldnorm.getXxlJobId());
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
        // Same handling for resultcount: a blank stored value is recorded as 0.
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

        // Operation type is 0 for a bean without rowguid and 1 otherwise; both callers only run
        // this on their update paths, where the rowguid is set.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            version.setOperateType(0);
        }
        else {
            version.setOperateType(1);
        }
        // Version label is "V", the date as yyyyMMdd and a three-digit counter. The first version
        // of a day gets 001. When the latest stored version has today's date, its last three
        // digits are increased by one, so 009 becomes 010.
        String dataVersion = EpointDateUtil.convertDate2String(new Date(), "yyyyMMdd");
        String maxVersion = historyversionservice.getMaxVersion(oldnorm.getRowguid());
        String historyVersion = null;
        if (StringUtil.isBlank(maxVersion) || maxVersion.length() == 0) {
            historyVersion = "V" + dataVersion + "001";
        }
        else {
            // substring(1, 9) takes the eight date digits after the leading "V" for comparison
            // with today's date.
            if (!maxVersion.substring(1, 9).equals(dataVersion)) {
                historyVersion = "V" + dataVersion + "001";
            }
            else {
                int length = maxVersion.length();
                historyVersion = "V" + dataVersion + String.format("%03d", Integer.parseInt(maxVersion.substring(length - 3, length)) + 1);
            }

        }
        version.setHistoryVersion(historyVersion);
        historyversionservice.insert(version);
        //新增历史数据添加操作日志
        insertOperateLog("增加", subsystem_type, "新增了指标历史版本，指标名称:" + version.getNormname(), "cockpit_norm_history_version", null,
                moduleName, moduleUrl);

        // When the norm has current results, any earlier history results for it are deleted first,
        // the current results are tagged with the new version and copied to history, and then
        // removed from the current table. History therefore keeps only the results of the latest
        // snapshot. With no current results, the job logs are not retagged.
        int count = cockpitNormResultService.getResultCountByNormGuid(dataBean.getRowguid());
        int historyCount = cockpitNormResultHistoryService.getResultCountByNormGuid(dataBean.getRowguid());
        if (count > 0) {
            if (historyCount > 0) {
                cockpitNormResultHistoryService.deleteResultByNormguid(dataBean.getRowguid());
            }
            List<CockpitNormResult> historyResultList = cockpitNormResultService.getResultListByNormGuid(dataBean.getRowguid());
            for (CockpitNormResult historyResult : historyResultList) {
                historyResult.set("historyVersion", historyVersion);
            }
            cockpitNormResultHistoryService.addBatchNormResultHistoryList(historyResultList);
            cockpitNormResultService.deleteResultByNormguid(dataBean.getRowguid());
            List<CockpitJobLog> cockpitJobLogList = cockpitJobLogService.getJobLogListByNormGuid(dataBean.getRowguid());
            for (CockpitJobLog cockpitJobLog : cockpitJobLogList) {
                cockpitJobLog.setHistoryVersion(historyVersion);
            }
            cockpitJobLogService.updateCockpitJobLogList(cockpitJobLogList);
        }
    }

    /**
     * Compares the two norms through their getters, called by reflection using "get" plus each
     * listed name; both values are compared as strings, with null read as "". It returns true at
     * the first difference, for example a Remark that was null and is now "x". A getter that
     * cannot be found or called is printed and that field is skipped.
     */
    private boolean isChanged(CockpitNorm old, CockpitNorm databean) {
        boolean flag = false;
        List<String> compareFields = Arrays.asList("Normdomain", "Normname", "Normtype", "Lastupdatetime", "Status", "Remark", "Datatableguid",
                "Datafieldguid", "Datafieldnamecn", "Datafieldnameen", "Groupbytype", "Timefieldguid", "Dimtableguid", "Dimfieldguid", "Dimfieldnamecn",
                "Dimfieldnameen", "Dimtableguid2", "DimTableNameCN2", "DimTableNameEN2", "Dimfieldguid2", "Dimfieldnamecn2", "Dimfieldnameen2",
                "Relatelist", "Filterlist", "Generatesql", "Timewindow", "Normboid", "Normurl", "Normcharttype", "Rowguid", "DataTableNameCN",
                "DataTableNameEN", "DimTableNameCN", "DimTableNameEN", "IsNeedWarning", "TimeFieldNameCN", "TimeFieldNameEN", "Normanchor", "OrderNum",
                "Liableperson", "Liableou", "Datasourcesys", "Dimdatasourceid", "Datasourceid", "Configtype", "StatisticsCycle", "IsCumsum",
                "ResultCount", "SortOrder", "SortColumn", "RightControl", "RightControlField", "RightControlFieldNameEn", "RightControlFieldNameCn",
                "Apiguid", "Apiparams", "Apifilter", "Matchmap", "Apiresult");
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
     * Returns "" for acceptable SQL, or the first failing rule: fewer than 20 characters, no
     * "select", or no "fieldcount". The check runs on a lowercased copy, so "FieldCount" passes;
     * "select 1" fails the length rule.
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
     * getdataexTreeModel:(选择指标数据来源时数据库数据来源表树)
     * 
     */

    public TreeModel getDataexTreeModel() {
        // Built once per instance and loaded lazily. The top level lists the data sources of type
        // "1" whose type is mysql, as expandable nodes under "f9root"; expanding one lists its
        // tables as leaf nodes, keyed by table id.
        if (dataexTreeModel == null) {
            dataexTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        //按照数据库来源类型查询
                        List<DataSource> listDatasource = cockpitNormService.listDatasource("1");
                        for (DataSource datasource : listDatasource) {

                            if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
                                TreeNode node = new TreeNode();
                                node.setId(String.valueOf(datasource.getDsID()));
                                node.setText(datasource.getDsName());
                                // 设置父ID
                                node.setPid("f9root");
                                node.setLeaf(false);
                                node.setImg(getRequestContextPath() + "/frame/pages/eianalysemis/cockpit/image/db.png");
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
                            // 设置父ID
                            node.setPid(tbi.getDsID() + "");
                            node.setLeaf(true);
                            node.setImg(getRequestContextPath() + "/frame/pages/eianalysemis/cockpit/image/table.png");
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
     * getDataSourceList:数据库来源列表查询(选择数据库来源数据库)
     * 
     */
    public List<SelectItem> getDataSourceList() {
        // Lists data sources of the current dataSourceType. A source is shown when it is open, the
        // user is an admin, it belongs to the user's OU, or its belonging-OU text contains the
        // user's OU guid. For example, a belonging value "ouA,ouB" shows the source to users of
        // ouB.
        List<DataSource> listDatasource = cockpitNormService.listDatasource(dataSourceType);
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (listDatasource != null && !listDatasource.isEmpty()) {
            for (DataSource dataSource : listDatasource) {
                if (!"true".equals(dataSource.getIsOpen()) && !userSession.isAdmin()
                        && !userSession.getOuGuid().equals(dataSource.getBelongOuGuid())
                        && (dataSource.getBelongOuGuid() == null
                                || !dataSource.getBelongOuGuid().contains(userSession.getOuGuid()))) {
                    continue;
                }
                result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
            }
        }
        return result;
    }

    public List<SelectItem> getPsDataSourceList() {
        // Same visibility rule as getDataSourceList, for source type "3", which feeds the
        // psdatasourceid choice used by configtype "4".
        List<DataSource> listDatasource = cockpitNormService.listDatasource("3");
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (listDatasource != null && !listDatasource.isEmpty()) {
            for (DataSource dataSource : listDatasource) {
                if (!"true".equals(dataSource.getIsOpen()) && !userSession.isAdmin()
                        && !userSession.getOuGuid().equals(dataSource.getBelongOuGuid())
                        && (dataSource.getBelongOuGuid() == null
                                || !dataSource.getBelongOuGuid().contains(userSession.getOuGuid()))) {
                    continue;
                }
                result.add(new SelectItem(dataSource.getDsID(), dataSource.getDsName()));
            }
        }
        return result;
    }

    /**
     * 查询该数据来源库里的所有来源表
     * 
     * @return
     */
    public List<SelectItem> getTableBasicList() {
        // Tables of the bean's main data source; they reload as the page changes datasourceid.
        return getTableBasicInfoList(dataBean.getDatasourceid());
    }

    public List<SelectItem> getDimtableBasicList() {
        // Tables of the separate dimension data source chosen on the bean.
        return getTableBasicInfoList(dataBean.getDimdatasourceid());
    }

    public List<SelectItem> getTableBasicInfoList(String dsid) {
        // Each option has the table id as value and is labelled "display name（SQL name）", with
        // full-width brackets.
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
     * getFieldList:查询指标字段列表
     * 
     */
    public List<SelectItem> getFieldList() {
        // Fields of the chosen data table, valued by field name; a null table id gives an empty
        // list.
        return listStructByTableid(dataBean.getDatatableguid());
    }

    public List<SelectItem> getFieldList2() {
        // Fields of the chosen dimension table.
        return listStructByTableid(dataBean.getDimtableguid());
    }

    /**
     * 多值指标时返回维度表的字段列表
     * 
     * @return
     */
    public List<SelectItem> getFilterFieldList() {
        // Dimension-table fields are offered only for multi-value norms (normtype "2"); any other
        // type returns null, not an empty list.
        if ("2".equals(dataBean.getNormtype())) {
            return listStructByTableid(dataBean.getDimtableguid());
        }
        return null;
    }

    /**
     * 根据组合方式配置好的维表过滤字段，生成维表过滤的值
     * 
     * @return
     */
    public String getDimFilter(String index, String row) {
        // Returns the stored relate row at the given position with the page's row id added, so the
        // grid can fill that row's dimension filter. With no stored relations, only the row id
        // comes back. index must be a numeric string within the array; "1" selects the second row.
        String relatelist = dataBean.getRelatelist();
        if (StringUtil.isBlank(relatelist)) {
            JSONObject obj = new JSONObject();
            obj.put("rowid", row);
            return obj.toString();
        }
        JSONArray jsonarray = JSONArray.parseArray(relatelist);
        JSONObject obj = jsonarray.getJSONObject(Integer.parseInt(index));
        obj.put("rowid", row);
        return obj.toString();
    }

    /**
     * 选择时间字段的列表值
     * 
     * @return
     */
    public List<SelectItem> getTimeFieldList() {
        // Only timestamp or DateTime columns of the data table are offered, compared without
        // regard to case, and valued by field name.
        List<SelectItem> result = new ArrayList<SelectItem>();
        //数据来源表
        if (dataBean.getDatatableguid() != null) {
            List<TableStruct> tableStrList = tableStructService9.listTableStruct(dataBean.getDatatableguid());
            for (TableStruct ts : tableStrList) {
                if ("timestamp".equalsIgnoreCase(ts.getFieldtype()) || "DateTime".equalsIgnoreCase(ts.getFieldtype())) {
                    result.add(new SelectItem(ts.getFieldname(), ts.getFieldchinesename() + "（" + ts.getFieldname() + "）"));
                }
            }
        }
        return result;
    }

    /**
     * Returns the API's name, URL, request type, URL type and content type as JSON text; an
     * unknown guid gives "{}".
     */
    public String getApiInfo(String rowguid) {
        CockpitApiInfoService apiService = new CockpitApiInfoService();
        CockpitApiInfo api = apiService.getCockpitApiInfo(rowguid);
        JSONObject apiObject = new JSONObject();
        if (api != null) {
            apiObject.put("id", rowguid);
            apiObject.put("name", api.getServiceName());
            apiObject.put("url", api.getApiUrl());
            apiObject.put("requestType", api.getRequestType());
            apiObject.put("urlType", api.getApiUrlType());
            apiObject.put("contentType", api.getContentType());
        }
        return apiObject.toString();
    }

    /**
     * 选择结果排序方式列表值
     * 
     * @return
     */
    public List<SelectItem> getSortOrderList() {
        // Fixed choices: "asc" and "desc".
        List<SelectItem> result = new ArrayList<SelectItem>();
        result.add(new SelectItem("asc", "升序"));
        result.add(new SelectItem("desc", "降序"));
        return result;
    }

    /**
     * 选择排序字段列表值
     * 
     * @return
     */
    public List<SelectItem> getSortColumnList() {
        // Keeps the data-table fields whose name occurs inside the bean's datafieldguid text. This
        // is a substring match, so "amount,total" offers both amount and total, and an empty
        // datafieldguid offers nothing.
        List<SelectItem> result = new ArrayList<SelectItem>();
        List<SelectItem> allResult = listStructByTableid(dataBean.getDatatableguid());
        for (SelectItem selectItem : allResult) {
            if (dataBean.getDatafieldguid() != null && dataBean.getDatafieldguid().contains(selectItem.getValue().toString())) {
                result.add(selectItem);
            }
        }
        return result;
    }

    /**
     * getFields:查询字段列表对象（配置过滤条件时选择）
     * 
     */
    public List<SelectItem> getFields() {
        // The table comes from the tableid request parameter, not from the bean.
        return listFields("tableid");
    }

    /**
     * getFieldValues:查询字段值对象（配置过滤条件时选择）
     * 
     */
    public List<SelectItem> getFieldValues() {
        // For a date, datetime or timestamp field, a "now()" option labelled as the current time
        // is put before the regular fields, matching the label save gives to that value.
        String dataFieldGuid = getRequestParameter("dataFieldGuid");
        List<SelectItem> fieldList = new ArrayList<SelectItem>();
        if (StringUtil.isNotBlank(dataFieldGuid)) {
            TableStruct dataTableStruct = tableStructService9.getDetail(dataFieldGuid);
            if (dataTableStruct != null
                    && ("dateTime".equalsIgnoreCase(dataTableStruct.getFieldtype()) || "date".equalsIgnoreCase(dataTableStruct.getFieldtype())
                            || "timestamp".equalsIgnoreCase(dataTableStruct.getFieldtype()))) {
                fieldList.add(new SelectItem("now()", "当前时间"));
            }
        }
        fieldList.addAll(listFields("tableid"));
        return fieldList;
    }

    /**
     * getFields2:查询字段列表对象（配置组合方式时选择）
     * 
     */
    public List<SelectItem> getFields2() {
        // Same as getFields, but reads the tableid2 parameter used by the relate grid.
        return listFields("tableid2");
    }

    /**
     * listFields:查询字段列表对象
     * 
     */
    public List<SelectItem> listFields(String tableidParam) {
        // Reads the table id from the named request parameter; a missing parameter leaves tableid
        // null and gives an empty list.
        String tableid = WebUtil.getRequestParameter(request, tableidParam);
        return listStructByTableid(tableid);
    }

    /**
     * listStructByTableid:根据表查询字段列表
     * 
     */
    public List<SelectItem> listStructByTableid(String tableid) {
        // One option per field, valued by field name and labelled "Chinese name（field name）"; a
        // null table id returns an empty list without a query.
        List<SelectItem> result = new ArrayList<SelectItem>();
        if (tableid != null) {
            List<TableStruct> tableStrList = tableStructService9.listTableStruct(tableid);
            for (TableStruct ts : tableStrList) {
                result.add(new SelectItem(ts.getFieldname(), ts.getFieldchinesename() + "（" + ts.getFieldname() + "）"));
            }
        }
        return result;
    }

    /**
     * 获取实体列表
     * 
     * @return
     */
    public List<SelectItem> getEntityList() {
        // Calls the label service's getEntityList path with empty parameters and turns the
        // "custom" array into options, with the alias as value and the name as text. With no
        // labelAddress configured, the list is empty.
        List<SelectItem> entityList = new ArrayList<>();
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        if (StringUtil.isNotBlank(labelAddress)) {
            Map<String, Object> params = new HashMap<>();
            String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getEntityList", params);
            JSONObject jsonObject = JSONObject.parseObject(result);
            JSONArray resultArray = JSONArray.parseArray(jsonObject.getString("custom"));
            for (int i = 0; i < resultArray.size(); i++) {
                JSONObject tag = resultArray.getJSONObject(i);
                SelectItem selectItem = new SelectItem();
                selectItem.setText(tag.getString("name"));
                selectItem.setValue(tag.getString("alias"));
                entityList.add(selectItem);
            }
        }
        return entityList;
    }

    /**
     * 获取标签列表
     * 
     * @return
     */
    public List<SelectItem> getTagList() {
        // The entityGuid request parameter only seeds entityalias when the bean has none, so a
        // value already bound from the page takes precedence. The request and parsing then match
        // the tag lookup in save, and an empty or unreadable response gives an empty list.
        List<SelectItem> tagsList = new ArrayList<>();
        String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
        String entityGuid = WebUtil.getRequestParameter(request, "entityGuid");
        if (StringUtil.isNotBlank(entityGuid) && StringUtil.isBlank(dataBean.getStr("entityalias"))) {
            dataBean.set("entityalias", entityGuid);
        }
        if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(dataBean.getStr("entityalias"))) {
            JSONObject jsonObject = new JSONObject();
            Map<String, Object> params = new HashMap<>();
            params.put("subAlias", dataBean.getStr("entityalias"));
            params.put("ouGuid", userSession.getOuGuid());
            jsonObject.put("params", params);
            String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getTagList", jsonObject);
            JSONObject resultJsonObject = JSONObject.parseObject(result);
            JSONArray resultArray = resultJsonObject == null ? null
                    : JSONArray.parseArray(resultJsonObject.getString("custom"));
            for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                JSONObject tag = resultArray.getJSONObject(i);
                SelectItem selectItem = new SelectItem();
                selectItem.setText(tag.getString("name"));
                selectItem.setValue(tag.getString("alias"));
                tagsList.add(selectItem);
            }
        }
        return tagsList;
    }

    /**
     * 用户树（用于责任人选择）
     */

    public TreeModel getAllUserTreeModel() {
        // Built once and loaded lazily. The first request returns a synthetic "all users" root
        // together with its children, because fetch is called on the root directly.
        if (userAllTreeModel == null) {
            userAllTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setText("所有用戶");
                        root.setId("f9root");
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(fetch(root));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null, false, true, false, 1);
                        // An OU is listed when it is a direct child of the expanded node. It
                        // starts as a leaf and becomes expandable when another listed OU has it as
                        // parent or when it has users; the loop breaks at the first match, and
                        // when the OU has users that happens on the first pass.
                        for (int i = 0; i < listRootOu.size(); i++) {
                            // 根据OU的Guid值建立一个树形节点数据对象
                            if (listRootOu.get(i).getParentOuguid() == null && objectGuid.equals("")
                                    || listRootOu.get(i).getParentOuguid().equals(objectGuid)) {
                                TreeNode node = new TreeNode();
                                node.setId(listRootOu.get(i).getOuguid());
                                node.setText(listRootOu.get(i).getOuname());
                                // 设置父ID
                                node.setPid(
                                        StringUtil.isNotBlank(listRootOu.get(i).getParentOuguid()) ? listRootOu.get(i).getParentOuguid() : "f9root");
                                node.getColumns().put("isOU", "true");
                                node.setLeaf(true);
                                node.setCkr(false);
                                int Usercount = userService.getUserCountByOuGuid(listRootOu.get(i).getOuguid(), null, null, null, false, true, false, 3);
                                for (int j = 0; j < listRootOu.size(); j++) {
                                    if (listRootOu.get(i).getOuguid().equals(listRootOu.get(j).getParentOuguid())) {
                                        node.setLeaf(false);
                                        break;
                                    }
                                    else if (Usercount != 0) {
                                        node.setLeaf(false);
                                        break;
                                    }
                                }
                                list.add(node);
                            }
                        }
                        // The users of the expanded OU are added after its child OUs, as leaves
                        // marked isOU "false" with their own OU as parent.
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
     * 用户树（用于节点角色选择）
     */

    public TreeModel getOuUserTreeModel() {
        // Tree for choosing people, rooted at the bean's liable OU when one is set and at "all
        // users" otherwise. With a liable OU, expanding a node lists only that OU's users and no
        // child OUs, so the choice stays inside that OU.
        if (userTreeModel == null) {
            userTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    String liableou = dataBean.getLiableou();
                    if (treeData == null) {
                        if (StringUtil.isBlank(liableou)) {//无所属单位，默认所有用户
                            TreeNode root = new TreeNode();
                            root.setText("所有用戶");
                            root.setId("f9root");
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(fetch(root));
                        }
                        else {//有单位
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(liableou);
                            TreeNode root = new TreeNode();
                            root.setText(frameOu.getOuname());
                            root.setId(liableou);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(fetch(root));
                        }

                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null, false, true, false, 1);
                        //无所属单位
                        if (StringUtil.isBlank(liableou)) {
                            // Without a liable OU, each direct child OU is added and expanded
                            // recursively right away through fetch(node), so the whole OU tree is
                            // loaded in one response. A node is a leaf when listOUByGuid with
                            // argument 1 returns exactly one entry and the OU has no users.
                            for (int i = 0; i < listRootOu.size(); i++) {
                                // 根据OU的Guid值建立一个树形节点数据对象
                                if (listRootOu.get(i).getParentOuguid() == null && "".equals(objectGuid)
                                        || listRootOu.get(i).getParentOuguid().equals(objectGuid)) {
                                    TreeNode node = new TreeNode();
                                    node.setId(listRootOu.get(i).getOuguid());
                                    node.setText(listRootOu.get(i).getOuname());
                                    // 设置父ID
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    node.getColumns().put("isOU", "true");
                                    node.setLeaf(frameOuService9.listOUByGuid(listRootOu.get(i).getOuguid(), 1).size() == 1
                                            && userService.listUserByOuGuid(listRootOu.get(i).getOuguid(), null, null, null, false, true, false, 1)
                                                    .size() == 0);
                                    node.setCkr(false);
                                    list.add(node);
                                    node.setExpanded(true);
                                    list.addAll(fetch(node));

                                }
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
        return userTreeModel;
    }

    /**
     * @return the relatelistModel
     */

    public DataGridModel<Record> getRelatelistModel() {
        // Rebuilds the relate grid from the relatelist stored on the norm named by the guid
        // parameter, not from the bean being edited. Display columns combine the English and
        // Chinese names, for example "code（编码）". Dimension filter columns are only added when a
        // filter field is stored, with a fixed "=" operator. Paging arguments are ignored, and
        // every row is returned.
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
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    Record record = new Record();
                                    record.put("DataFieldNameEN", oneJson.getString("DataFieldNameEN"));
                                    record.put("DataFieldName", oneJson.getString("DataFieldNameEN") + "（" + oneJson.getString("DataFieldNameCN") + "）");
                                    record.put("DimFieldNameEN", oneJson.getString("DimFieldNameEN"));
                                    record.put("DimFieldName", oneJson.getString("DimFieldNameEN") + "（" + oneJson.getString("DimFieldNameCN") + "）");
                                    record.put("RelateType", oneJson.getString("RelateType"));
                                    if (StringUtil.isNotBlank(oneJson.getString("DimFilterFieldNameEN"))) {
                                        record.put("DimFilterFieldNameEN", oneJson.getString("DimFilterFieldNameEN"));
                                        record.put("DimFilterFieldName",
                                                oneJson.getString("DimFilterFieldNameEN") + "（" + oneJson.getString("DimFilterFieldNameCN") + "）");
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
     * Test call for a configured API. Request type "1" sends a GET to the bare URL without params
     * or headers; otherwise content type "0" sends a form POST of params, and any other content
     * type sends a JSON POST of params with headers. params must be JSON object text, because it
     * is cast to a Map; any exception, including a failed parse, is returned as the error.
     */
    public void callApi(String apiguid, String params, String headers) {
        CockpitApiInfoService cockpitApiInfoService = new CockpitApiInfoService();
        CockpitApiInfo api = cockpitApiInfoService.getCockpitApiInfo(apiguid);
        if (api == null) {
            addCallbackParam("error", "api来源出错");
            return;
        }
        String result = "";
        try {

            JSONObject headersObject = JSONObject.parseObject(headers);
            if ("1".equals(api.getRequestType())) {
                result = HttpClientUtil.requestGet(api.getApiUrl());
            }
            else {
                if ("0".equals(api.getContentType())) {

                    result = HttpClientUtil.requestFormPost(api.getApiUrl(), (Map<String, Object>) JSON.parse(params));
                }
                else {
                    result = HttpClientUtil.requestJsonPost(api.getApiUrl(), (Map<String, Object>) JSON.parse(params), headersObject);
                }
            }
        }
        catch (Exception e) {
            logger.info(e);
            addCallbackParam("error", e.getMessage());
            return;
        }
        addCallbackParam("result", result);
        addCallbackParam("msg", "调用成功");
    }

    /**
     * @return the filterlistModel
     */

    public DataGridModel<Record> getFilterlistModel() {
        // Rebuilds the filter grid from the filterlist stored on the norm named by the guid
        // parameter. A value that is not a field has no Chinese name, so the raw value is shown;
        // "100" is displayed as "100". FilterValueNameEN is only added when present.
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
                                    JSONObject oneJson = (JSONObject) jsonArray.get(i);
                                    String DataFieldGuid = oneJson.getString("DataFieldGuid");
                                    String DataFieldNameCN = oneJson.getString("DataFieldNameCN");
                                    String DataFieldNameEN = oneJson.getString("DataFieldNameEN");
                                    String FilterType = oneJson.getString("FilterType");
                                    String FilterValue = oneJson.getString("FilterValue");
                                    String FilterValueNameCN = oneJson.getString("FilterValueNameCN");
                                    String FilterValueNameEN = oneJson.getString("FilterValueNameEN");
                                    Record record = new Record();
                                    record.put("DataFieldGuid", DataFieldGuid);
                                    record.put("DataFieldNameCN", DataFieldNameCN);
                                    record.put("DataFieldNameEN", DataFieldNameEN);
                                    record.put("FilterType", FilterType);
                                    record.put("FilterValue", FilterValue);
                                    if (StringUtil.isNotBlank(FilterValueNameCN)) {
                                        record.put("FilterValueNameCN", FilterValueNameCN);
                                    }
                                    else {
                                        record.put("FilterValueNameCN", FilterValue);
                                    }
                                    if (StringUtil.isNotBlank(FilterValueNameEN)) {
                                        record.put("FilterValueNameEN", FilterValueNameEN);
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
        return filterlistModel;
    }

    /**
     * getOuSetTreeModel:(左侧单位和指标集树)
     * 
     */
    @Override
    public TreeModel getOuSetTreeModel() {
        // Left-hand OU and norm-set tree. The root OU comes from the request: an OU node (or its
        // parent when the id is "default"), a set's belonging OU (or the set's parent when the set
        // is missing), or, in edit mode, the norm's liable OU. When none applies, the tree is
        // empty.
        if (ouSetTreeModel == null) {
            ouSetTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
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
                    if (treeData == null) {
                        if (StringUtil.isNotBlank(ouguid)) {
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            TreeNode root = new TreeNode();
                            root.setText(frameOu.getOuname());
                            root.setId(ouguid);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(fetch(root));
                        }

                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<CockpitNormSet> setlist = new ArrayList<CockpitNormSet>();
                        // Children of the root OU are the sets queried with that OU guid as first
                        // argument; children of any other node come from the query with the node
                        // guid as second argument. A set is a leaf when that second query returns
                        // nothing for it.
                        if (StringUtil.isNotBlank(ouguid) && ouguid.equals(objectGuid)) {
                            //如果此节点是所属单位，则查询有所属单位的指标集列表
                            setlist = cockpitNormSetService.getNormSetTreeList(objectGuid, "");
                        }
                        else {
                            setlist = cockpitNormSetService.getNormSetTreeList("", objectGuid);
                        }
                        for (CockpitNormSet set : setlist) {
                            TreeNode node = new TreeNode();
                            node.setId(set.getRowguid());
                            node.setText(set.getNormSetname());
                            node.setPid(objectGuid);
                            List<CockpitNormSet> plist = cockpitNormSetService.getNormSetTreeList("", set.getRowguid());
                            node.setLeaf(plist.size() == 0 ? true : false);
                            node.getColumns().put("isOU", "false");
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return ouSetTreeModel;
    }

    /**
     * @return the dataBean
     */

    public CockpitNorm getDataBean() {
        // Creates an empty bean when none exists, so page binding and getters never see null
        // before pageLoad has run.
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    /**
     * @param dataBean
     *            the dataBean to set
     */
    public void setDataBean(CockpitNorm dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * @return the generatesql
     */
    public String getGeneratesql() {
        return generatesql;
    }

    /**
     * @param generatesql
     *            the generatesql to set
     */
    public void setGeneratesql(String generatesql) {
        this.generatesql = generatesql;
    }

    /**
     * @return the dimFieldNameEN
     */
    public String getDimFieldNameEN() {
        return dimFieldNameEN;
    }

    /**
     * @param dimFieldNameEN
     *            the dimFieldNameEN to set
     */
    public void setDimFieldNameEN(String dimFieldNameEN) {
        this.dimFieldNameEN = dimFieldNameEN;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }
}
