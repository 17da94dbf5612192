/*
 * Serves the cockpit norm (indicator) management page: a paged grid of norms with derived display
 * columns, import and export through an Excel template, batch enable, disable and delete,
 * registering and triggering scheduled jobs, and one-off backfills of old data. On import,
 * DataImportModel9 calls saveExcelData once per spreadsheet row. The two header rows are checked
 * against fixed column titles. A row with a name in column 0 creates a norm through
 * handleMainData, which stores the new guid in the rowguid field. Later rows with dimension or
 * filter cells append to that norm through handleRelateData and handleFilterData, and both rebuild
 * its SQL in updateNorm. pageLoad keeps the module name, URL and subsystem path in view data so
 * the operate-log calls still have them on postbacks. The batch actions read their targets from
 * the grid model's selected keys.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.dataimport.DataImportModel9;
import com.quaralia.basic.faces.dataimport.ImportExcelHandler;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultCheckService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningrule;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.cockpit.job.HttpClientUtil;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.CronUtil;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.dxp.doman.DataSourceExtendInfo;
import com.quaralia.eiAnalyse.bizlogic.EiaTableBasicInfoService;
import com.quaralia.eianalyse.task.service.EiAnalyseXxlJobUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.sdk.EpointJobClient;
import com.quaralia.util.EpointJobUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormsetbaselistaction")
@Scope("request")
public class CockpitNormSetBaseListAction extends CockpitBaseAction
{

    private CockpitNormApplyService applyService = new CockpitNormApplyService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameUserService9 frameUserService9 = new FrameUserService9();
    private EiaTableBasicInfoService eiaTableBasicInfoService = new EiaTableBasicInfoService();
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();
    /**
     * Used only by deleteSelect to remove warning rules. The grid reads rules through the separate
     * ruleService field of the same type.
     */
    private CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();

    private CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();

    private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();
    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();
    /**
     * Used by fetchData to list the warning rules bound to each norm, so their names can be shown
     * in the grid.
     */
    private CockpitWarningruleService ruleService = new CockpitWarningruleService();
    private CockpitApiInfoService apiInfoService = new CockpitApiInfoService();
    /**
     * One job client is taken per instance and shared by updateHistoryData (start and stop),
     * executeJob (trigger) and deleteSelect (remove).
     */
    private EpointJobClient jobClient = EpointJobUtil.getJobClient();
    private CockpitNormResultCheckService checkService = new CockpitNormResultCheckService();
    private CockpitCardNormService cardnormService = new CockpitCardNormService();

    /**
     * Built lazily and only once by getDataGridData. executeJobs, deleteSelect, stopSelect and
     * startSelect read the user's selected row keys from it.
     */
    @SuppressWarnings("unused")
    private DataGridModel<CockpitNorm> model = null;

    /**
     * Created on first use by getDataImportModel9. Its handler holds the per-row import logic.
     */
    private DataImportModel9 dataImportModel9;
    /**
     * Handed to the upload model as extra data on every call to getDataImportModel9. Nothing in
     * this class puts entries into it.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Guid of the norm created by the most recent accepted main row of an import. Continuation
     * rows with dimension or filter cells attach to this norm. saveExcelData clears it when a row
     * fails, so later rows cannot attach to a norm that was never inserted.
     */
    private String rowguid;
    /**
     * Holds the expected titles of the first header row. It is filled only while that row is being
     * checked.
     */
    private String row1;

    /**
     * Search criteria bound from the page. fetchData writes the grid's sort field and order into
     * it, so listMyNorm and countMyNorm see the same filters.
     */
    private CockpitNorm dataBean;
    private String moduleName;
    /**
     * These three start empty, are filled in pageLoad, and are passed to every insertOperateLog
     * call.
     */
    private String subsystem_type = "";
    private String moduleUrl = "";
    private FrameRoleService9 roleservice = new FrameRoleService9();

    /**
     * On every request, the isShowModelSyncButton system setting is returned to the client. Module
     * details are looked up only on the first load and cached in view data. Postbacks read them
     * back from view data.
     */
    @Override
    public void pageLoad() {
        String isShowModelSyncButton = new FrameConfigService9().getFrameConfigValue("isShowModelSyncButton");
        addCallbackParam("isShowModelSyncButton", isShowModelSyncButton);
        if (!isPostback()) {
            // split takes a regex, so the "?" is escaped. For example, "norm/list.html?x=1"
            // becomes "norm/list.html", which is then used to look up the registered module.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = this.frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                this.moduleName = module.getModuleName();
                this.moduleUrl = module.getModuleUrl();
                this.subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback when no module is registered for the URL. Fixed labels are used for the
                // name and the subsystem path, and the bare URL is used for the module URL.
                this.moduleName = "移动驾驶舱-指标管理-指标配置";
                this.moduleUrl = url;
                this.subsystem_type = "移动驾驶舱-指标管理-指标配置";
            }
            addViewData("moduleName", this.moduleName);
            addViewData("moduleUrl", this.moduleUrl);
            addViewData("subsystem_type", this.subsystem_type);
        }
        else {
            this.moduleName = getViewData("moduleName");
            this.moduleUrl = getViewData("moduleUrl");
            this.subsystem_type = getViewData("subsystem_type");
        }
    }

    @SuppressWarnings("unused")
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (this.model == null) {
            this.model = new DataGridModel<CockpitNorm>()
            {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {

                    // Sorting is passed through dataBean rather than as separate arguments. Both
                    // the list query and the count query therefore read the same bean.
                    dataBean.set("sortField", sortField);
                    dataBean.set("sortOrder", sortOrder);
                    String ouguid = "";
                    String baseouguid = "";
                    //如果没有该字段数据则按原逻辑执行
                    if (StringUtil.isBlank(userSession.getBaseOUGuid())) {
                        ouguid = userSession.getOuGuid();
                    }
                    else {
                        //更新为基层组织数据,如果不是管理员则按照原来的去查询，否则可以直接查询出来
                        if (roleservice.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员")
                                || roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员")) {
                            baseouguid = userSession.getBaseOUGuid();
                        }
                        else {
                            ouguid = userSession.getOuGuid();
                        }
                    }
                    List<CockpitNorm> list = cockpitNormService.listMyNorm(first, pageSize, dataBean, ouguid,
                            baseouguid, userSession.isAdmin());
                    for (CockpitNorm cn : list) {
                        // "1" maps to 启用 and "2" to 暂存. Any other value, including null, shows as
                        // 停用.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "2".equals(cn.getStatus()) ? "暂存"
                                : "停用");
                        cn.put("isneedwarningText", "1".equals(cn.getIsNeedWarning()) ? "是" : "否");
                        if (StringUtil.isNotBlank(cn.getNormtype())) {
                            cn.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype()));
                        }
                        // Admins get no isApply flag. Only non-admin users are checked for an
                        // existing application on each norm.
                        if (!userSession.isAdmin()) {
                            cn.put("isApply", applyService.isApply(userSession.getUserGuid(), cn.getRowguid()));
                        }
                        // Set names are joined with commas and the trailing comma is cut off. For
                        // example, sets "A" and "B" give "A,B," and then "A,B". normsetname is put
                        // only when relation rows exist, and relations whose set can no longer be
                        // found are skipped.
                        List<CockpitNormSetRelate> relate = relateservice.findbynormguid(cn.getRowguid());
                        String setname = "";
                        if (relate.size() > 0) {
                            for (CockpitNormSetRelate r : relate) {
                                CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(r.getSetguid());
                                if (set != null) {
                                    setname += set.getNormSetname() + ",";
                                }
                            }
                            if (StringUtil.isNotBlank(setname)) {
                                setname = setname.substring(0, setname.length() - 1);
                            }
                            cn.put("normsetname", setname);
                        }
                        String warningtext = "";
                        CockpitWarningrule rule = new CockpitWarningrule();
                        rule.setNormguid(cn.getRowguid());
                        // Lists the warning rules whose normguid matches this norm. Their names
                        // are then joined with commas in the same way as the set names.
                        List<CockpitWarningrule> rulelist = ruleService.listAll(0, -1, rule);
                        if (rulelist.size() > 0) {
                            for (CockpitWarningrule r : rulelist) {
                                warningtext += r.getRulename() + ",";
                            }
                        }
                        if (StringUtil.isNotBlank(warningtext)) {
                            warningtext = warningtext.substring(0, warningtext.length() - 1);
                        }
                        else {
                            warningtext = "无";
                        }
                        // This put replaces the 是/否 value stored under the same key earlier in the
                        // loop. The column therefore ends up holding the rule names, or 无 when the
                        // norm has no rules.
                        cn.put("isneedwarningText", warningtext);
                    }
                    // The count uses the same dataBean and the same organisation scope as the page
                    // query, so the pager total matches the rows that can be listed.
                    int count = cockpitNormService.countMyNorm(dataBean, ouguid, baseouguid, userSession.isAdmin());
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * A blank status only returns an error message. Otherwise, a new scheduled job is registered
     * for every norm, using a cron built from the norm, the handler name "cockpitNormWarningJob"
     * and the norm guid as parameter. With status "1", the job is started only for enabled norms
     * whose tasktiming is not "0". Any other non-blank status stops every job.
     */
    public void updateHistoryData(String status) {
        if (StringUtil.isNotBlank(status)) {
            StringBuilder errorMsg = new StringBuilder();
            List<CockpitNorm> cockpitNormList = cockpitNormService.listAllCockpitNorm();
            for (CockpitNorm cockpitNorm : cockpitNormList) {
                try {
                    // 往任务调度中心添加任务，并且获取任务的id
                    String xxlJobId = new EiAnalyseXxlJobUtil().addXxlJob(cockpitNorm.getNormname(),
                            CronUtil.getCronByCockpitNorm(cockpitNorm), "cockpitNormWarningJob",
                            cockpitNorm.getRowguid(), userSession.getDisplayName());
                    // The job id is saved before start or stop is called. If starting or stopping
                    // throws, the norm still keeps the new id.
                    cockpitNormService.updateXxlJobIdByRowguid(cockpitNorm.getRowguid(), xxlJobId);
                    if ("1".equals(status)) {
                        if ("1".equals(cockpitNorm.getStatus()) && !"0".equals(cockpitNorm.getTasktiming())) {
                            jobClient.startJob(xxlJobId);
                        }
                    }
                    else {
                        jobClient.stopJob(xxlJobId);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // A failing norm does not stop the loop. The messages are appended and
                    // returned together, for example "A指标任务添加失败;B指标任务添加失败;". "同步完成" is returned
                    // only when no norm failed.
                    errorMsg.append(cockpitNorm.getNormname() + "指标任务添加失败;");
                }
            }
            if (StringUtil.isNotBlank(errorMsg.toString())) {
                addCallbackParam("msg", errorMsg);
            }
            else {
                addCallbackParam("msg", "同步完成");
            }
        }
        else {
            addCallbackParam("msg", "请选择正确的更新方式");
        }
    }

    /**
     * Runs three backfills over existing data and reports 同步完成 at the end. Each step only fills
     * gaps, so running it again changes nothing that was already filled.
     */
    public void updateHistoryOu() {

        // 1、责任人、责任单位 - 为空时，更新为创建人及其所在单位
        CockpitNorm cockpitNorm = new CockpitNorm();
        List<CockpitNorm> cockpitNormList = cockpitNormService.listAllNorm(cockpitNorm);
        // update is called for every norm, even when neither field was blank. The liable
        // organisation is filled only when the creator's user record is found.
        for (CockpitNorm norm : cockpitNormList) {
            if (StringUtil.isBlank(norm.getLiableperson())) {
                norm.setLiableperson(norm.getCreateUserGuid());
            }
            if (StringUtil.isBlank(norm.getLiableou())) {
                FrameUser frameUser = frameUserService9.getUserByUserField("userguid", norm.getCreateUserGuid());
                if (frameUser != null) {
                    norm.setLiableou(frameUser.getOuGuid());
                }
            }
            cockpitNormService.update(norm);
        }

        // 2、指标来源 - 为空时，更新为自建
        ICommonDao dao = frameUserService9.getDao();
        // Plain SQL through the shared dao. It touches only rows where normsource is null, so
        // empty-string values are left as they are.
        dao.execute("update cockpit_norm set normsource = '自建' where normsource is null ");

        // 3、原则上是一个数据源需要指定一个默认的展示单位
        List<DataSource> dbList = new DataSourceService9().listDataSource("");
        for (DataSource record : dbList) {
            // A data source gets a new extension row only when it has none yet. The new row takes
            // the source's owning organisation and conType "1". Sources that already have a row
            // are left unchanged.
            int i = dao.queryInt("select count(*) from DataSourceExtendInfo where DataSourceId = ?",
                    record.getDsID());
            if (i < 1) {
                DataSourceExtendInfo extendInfo = new DataSourceExtendInfo();
                extendInfo.setRowGuid(UUID.randomUUID().toString());
                extendInfo.setDataSourceId(record.getDsID());
                extendInfo.setOuGuid(record.getBelongOuGuid());
                extendInfo.setConType("1");
                dao.insert(extendInfo);
            }
        }

        addCallbackParam("msg", "同步完成");
    }

    /**
     * Reassigns apicode to every norm in creation-time order. Numbering continues from the last
     * stored code, or starts at "zb001" when none exists. For example, with no stored code and
     * three norms, the first gets "zb001", and each following norm gets getNextApiCode of the
     * previous code.
     */
    public void updateApiCode() {
        // 获取指标数据
        List<CockpitNorm> cockpitNormList = cockpitNormService.getAllOrderByCreateTime();
        String msg = "";
        String lastApiCode = cockpitNormService.getLastApiCode();
        for (CockpitNorm norm : cockpitNormList) {
            if (StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zb001";
            }
            else {
                try {
                    lastApiCode = getNextApiCode(lastApiCode);
                }
                catch (Exception e) {
                    msg = e.getMessage();
                    e.printStackTrace();
                }
            }
            norm.setApicode(lastApiCode);
            cockpitNormService.update(norm);
        }
        if (StringUtil.isNotBlank(msg)) {
            addCallbackParam("msg", msg);
        }
        else {
            addCallbackParam("msg", "生成成功");
        }
    }

    /**
     * The handler is created once per instance. setExtraDatas runs on every call, so the upload
     * model always refers to the current map.
     */
    public DataImportModel9 getDataImportModel9() {
        if (dataImportModel9 == null) {
            dataImportModel9 = new DataImportModel9(new ImportExcelHandler()
            {
                private static final long serialVersionUID = 8499528870945337591L;

                @SuppressWarnings("unused")
                @Override
                public String saveExcelData(String fileName, String sheetName, int sheet, int curRow, int totalRows,
                        Object[] data) {
                    String message = "";

                    // 校验表头是否符合模板
                    if (sheet == 0 && StringUtil.isNotBlank(data[0]) && curRow == 0) {

                        // Each ";" entry reads letter, column index, expected title. For example,
                        // "c,2,指标类型（必填）" means data[2] must equal "指标类型（必填）". Only the index and
                        // title are compared. Indexes 8, 9, 14 to 16, 18 and 19 are absent because
                        // the second header row holds those titles.
                        row1 = "a,0,指标名称（必填）;b,1,指标分类;c,2,指标类型（必填）;d,3,是否预警;e,4,是否启用（必填）;f,5,聚合方式;g,6,配置类型;h,7,数据来源;k,10,维度表;l,11,维度值字段;"
                                + "m,12,显示字段;n,13,维表过滤条件;r,17,过滤条件;u,20,时间字段;v,21,时间窗口;w,22,统计周期;x,23,是否累加;y,24,结果数量;z,25,排序方式;"
                                + "aa,26,排序字段;ab,27,权限控制;ac,28,权限控制字段;ad,29,sql语句;ae,30,数据责任部门;af,31,数据责任人;ag,32,单位;ah,33,排序号;ai,34,备注";

                        String[] cells1 = row1.split(";");
                        for (int i = 0; i < cells1.length; i++) {
                            String[] tempCell = cells1[i].split(",");
                            // The first mismatching title sets the error and stops the check. The
                            // remaining columns are not examined.
                            if (!tempCell[2].equals(data[Integer.parseInt(tempCell[1])].toString())) {
                                message = "文档不符合模版要求！";
                                break;
                            }
                        }
                    }
                    else if (sheet == 0 && StringUtil.isNotBlank(data[7]) && curRow == 1) {
                        String row2 = "h,7,库名;i,8,表名;j,9,来源字段;n,13,维度字段;o,14,维表过滤字段;p,15,过滤条件;q,16,维表过滤值;r,17,数据表字段;s,18,过滤条件;t,19,过滤值";
                        String[] cells2 = row2.split(";");
                        for (int i = 0; i < cells2.length; i++) {
                            String[] tempCell = cells2[i].split(",");
                            if (!tempCell[2].equals(data[Integer.parseInt(tempCell[1])].toString())) {
                                message = "文档不符合模版要求！";
                                break;
                            }
                        }
                    }
                    else {
                        // A filled column 0 starts a new norm. handleMainData returns "" on
                        // success, so message stays blank and rowguid holds the new norm's guid.
                        if (sheet == 0 && StringUtil.isNotBlank(data[0]) && curRow > 1) {
                            message += handleMainData(data, curRow);
                            if (StringUtil.isNotBlank(message)) {
                                rowguid = null;
                            }
                        }
                        else if (sheet == 0 && curRow > 1 && StringUtil.isBlank(rowguid)
                                && (StringUtil.isNotBlank(data[13]) || StringUtil.isNotBlank(data[17]))) {
                            message = "第" + curRow + "行没有对应的指标，请检查！";
                        }

                        // This also runs for a main row. handleMainData stores an empty relate
                        // list, so the main row's own column 13 to 16 cells are appended here in
                        // the same way as a continuation row's.
                        if (StringUtil.isBlank(message) && sheet == 0 && StringUtil.isNotBlank(data[13])
                                && curRow > 1) {
                            // 处理维表关系数据
                            message += handleRelateData(data, curRow);
                        }

                        // Filters are added only when the dimension step left no error. A row with
                        // both kinds of data stops at its first failure.
                        if (StringUtil.isBlank(message) && sheet == 0 && StringUtil.isNotBlank(data[17])
                                && curRow > 1) {
                            // 处理过滤条件数据
                            message += handleFilterData(data, curRow);
                        }

                        // A sheet with fewer than two rows has no data beyond the headers. This
                        // message replaces any earlier one for the row.
                        if (sheet == 0 && totalRows < 2) {
                            message = "模板内无数据";
                        }
                        // Once the row is clean, the current norm is reloaded. If it still has no
                        // generated SQL, SQL is built and saved. The return value of generateSql
                        // is not used here.
                        if (StringUtil.isBlank(message) && StringUtil.isNotBlank(rowguid)) {
                            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
                            if (StringUtil.isBlank(cockpitNorm.getGeneratesql())) {
                                cockpitNormService.generateSql(cockpitNorm);
                                cockpitNormService.update(cockpitNorm);
                            }
                        }
                    }
                    return StringUtil.isBlank(message) ? null : message;
                }

                @Override
                public void refreshTable() {
                }
            });
        }
        dataImportModel9.getUploadModel().setExtraDatas(map);
        return dataImportModel9;
    }

    /**
     * Reloads the current norm by rowguid and replaces only the lists passed as non-blank. It then
     * regenerates SQL (tag SQL when configtype is "5"), saves the norm and writes an operate log.
     * Both callers ignore the returned message and return an empty string.
     */
    private String updateNorm(String relateList, String filterList) {
        String message = "";
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
        if (StringUtil.isNotBlank(relateList)) {
            cockpitNorm.setRelatelist(relateList);
        }
        if (StringUtil.isNotBlank(filterList)) {
            cockpitNorm.setFilterlist(filterList);
        }
        if ("5".equals(cockpitNorm.getConfigtype())) {
            message = cockpitNormService.generateTagSql(cockpitNorm);
        }
        else {
            message = cockpitNormService.generateSql(cockpitNorm);
        }
        cockpitNormService.update(cockpitNorm);
        insertOperateLog("修改", subsystem_type, "修改了指标，指标名称：" + cockpitNorm.getNormname(), "cockpit_norm", null,
                moduleName, moduleUrl);
        return message;
    }

    /**
     * Reads field, operator and value from columns 17 to 19 and appends one filter object to the
     * norm's filter JSON, but only when all three cells are filled. The list is written back
     * through updateNorm even when nothing was appended. The only error it returns is for a data
     * field that cannot be found.
     */
    private String handleFilterData(Object[] data, int curRow) {

        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);

        String filterDataField = data[17].toString();
        String filterType = data[18].toString();
        String filterValue = data[19].toString();

        String filterList = cockpitNorm.getFilterlist();
        // A blank stored list starts a new array. Otherwise new entries are appended after the
        // existing ones, so rows add up in file order.
        JSONArray filterArray = StringUtil.isNotBlank(filterList) ? JSONArray.parseArray(filterList) : new JSONArray();
        if (StringUtil.isNotBlank(filterDataField) && StringUtil.isNotBlank(filterType)
                && StringUtil.isNotBlank(filterValue)) {
            // 配置类型为5时从标签服务取字段，否则去字段表找
            if ("5".equals(cockpitNorm.getConfigtype())) {
                List<SelectItem> tagsList = new ArrayList<>();
                String entityGuid = cockpitNorm.getDataTableNameEN();
                String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
                if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(entityGuid)) {
                    JSONObject jsonObject = new JSONObject();
                    Map<String, Object> tagparams = new HashMap<>();
                    tagparams.put("subAlias", entityGuid);
                    tagparams.put("ouGuid", userSession.getOuGuid());
                    jsonObject.put("params", tagparams);
                    String result = HttpClientUtil.requestJsonPost(labelAddress + "/rest/portrait/getTagList",
                            jsonObject);
                    JSONObject resultJsonObject = JSONObject.parseObject(result);
                    JSONArray resultArray = resultJsonObject == null ? null
                            : JSONArray.parseArray(resultJsonObject.getString("custom"));
                    for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                        JSONObject t = resultArray.getJSONObject(i);
                        SelectItem selectItem = new SelectItem();
                        selectItem.setText(t.getString("name"));
                        selectItem.setValue(t.getString("alias"));
                        tagsList.add(selectItem);
                    }
                }
                JSONObject obj = new JSONObject();
                // The alias is looked up by the tag's display name. If no tag matches,
                // DataFieldNameEN is left out of the entry. If several match, the last one wins.
                for (SelectItem selectItem : tagsList) {
                    if (selectItem.getText().equals(filterDataField)) {
                        obj.put("DataFieldNameEN", selectItem.getValue().toString());
                    }
                }
                obj.put("DataFieldNameCN", filterDataField);
                obj.put("FilterType", filterType);
                obj.put("FilterValue", filterValue);
                filterArray.add(obj);
            }
            else if (!"4".equals(cockpitNorm.getConfigtype())) {
                TableStruct filterDataFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDatatableguid(),
                        filterDataField);
                if (filterDataFieldTableStruct == null) {
                    return "第" + curRow + "行填写的过滤条件数据来源字段不存在，请检查！";
                }
                JSONObject obj = new JSONObject();
                obj.put("DataFieldGuid", filterDataFieldTableStruct.getFieldid());
                obj.put("DataFieldNameCN", filterDataFieldTableStruct.getFieldchinesename());
                obj.put("DataFieldNameEN", filterDataFieldTableStruct.getFieldname());
                obj.put("FilterType", filterType);
                obj.put("FilterValue", filterValue);
                filterArray.add(obj);
            }
        }
        filterList = filterArray.toString();
        updateNorm(null, filterList);
        return "";
    }

    /**
     * Builds one dimension entry from columns 11 and 13 to 16 and appends it to the norm's relate
     * JSON. An entry is built only for normtype "2" with configtype "1" and a filled column 13. On
     * the first failed lookup it returns an error and saves nothing. Otherwise it saves through
     * updateNorm.
     */
    private String handleRelateData(Object[] data, int curRow) {

        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);

        String dimFieldValue = data[11].toString();
        String relateDataField = data[13].toString();
        String relateDimField = data[14].toString();

        String relateList = cockpitNorm.getRelatelist();

        String relateFilterType = data[15].toString();
        String relateFilterValue = data[16].toString();

        JSONArray relateArray = StringUtil.isNotBlank(relateList) ? JSONArray.parseArray(relateList) : new JSONArray();

        // Once the list has an entry, the dimension value field is taken from the first entry's
        // DimFieldNameCN and column 11 is ignored. For example, a continuation row with an empty
        // column 11 still reuses the main row's value field.
        if (relateArray.size() > 0) {
            JSONObject object = relateArray.getJSONObject(0);
            dimFieldValue = object.getString("DimFieldNameCN");
        }
        if ("2".equals(cockpitNorm.getNormtype())
                && StringUtil.isNotBlank(relateDataField)) {
            // The data field is looked up in the norm's data table. The value field and filter
            // field are looked up in its dimension table.
            if ("1".equals(cockpitNorm.getConfigtype())) {
                JSONObject obj = new JSONObject();
                TableStruct dimFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDatatableguid(),
                        relateDataField);
                if (dimFieldTableStruct == null) {
                    return "第" + curRow + "行填写的维表字段不存在，请检查！";
                }
                obj.put("DataFieldGuid", dimFieldTableStruct.getFieldid().toString());
                obj.put("DataFieldNameCN", dimFieldTableStruct.getFieldchinesename());
                obj.put("DataFieldNameEN", dimFieldTableStruct.getFieldname());

                TableStruct dimValueFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid(),
                        dimFieldValue);
                if (dimValueFieldTableStruct == null) {
                    return "第" + curRow + "行填写的维表值字段不存在，请检查！";
                }
                obj.put("DimFieldGuid", dimValueFieldTableStruct.getFieldid().toString());
                obj.put("DimFieldNameCN", dimValueFieldTableStruct.getFieldchinesename());
                obj.put("DimFieldNameEN", dimValueFieldTableStruct.getFieldname());
                // The dimension filter is optional. Once a filter field is given, the operator and
                // value become mandatory.
                if (StringUtil.isNotBlank(relateDimField)) {
                    TableStruct dimFilterFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid(),
                            relateDimField);
                    if (dimFilterFieldTableStruct == null) {
                        return "第" + curRow + "行填写的维表过滤字段不存在，请检查！";
                    }
                    obj.put("DimFilterFieldGuid", dimFilterFieldTableStruct.getFieldid().toString());
                    obj.put("DimFilterFieldNameCN", dimFilterFieldTableStruct.getFieldchinesename());
                    obj.put("DimFilterFieldNameEN", dimFilterFieldTableStruct.getFieldname());
                    if (StringUtil.isBlank(relateFilterType)) {
                        return "第" + curRow + "行的维表过滤条件未填，请检查！";
                    }
                    // Only "=" is accepted as the dimension filter operator. ">" or "like" is
                    // rejected with this row's number.
                    if (!"=".equals(relateFilterType)) {
                        return "第" + curRow + "行填写的维表过滤条件不是‘=’，请检查！";
                    }
                    obj.put("RelateType", relateFilterType);

                    if (StringUtil.isBlank(relateFilterValue)) {
                        return "第" + curRow + "行的维表过滤值未填，请检查！";
                    }
                    obj.put("DimFilterValue", relateFilterValue);
                }
                relateArray.add(obj);
                relateList = relateArray.toString();
            }
        }
        // 更新指标
        updateNorm(relateList, null);
        return "";
    }

    /***
     * 功能描述: <br>
     * 处理主表数据
     * 
     * @param data
     *            当前行数据
     * @param curRow
     *            当前行号
     * @return 错误信息，成功时为空串
     */
    private String handleMainData(Object[] data, int curRow) {

        // The required cells are checked first, and the first failing check returns its message.
        // rowguid is assigned part-way through. If a later check fails, saveExcelData clears it
        // because the message is non-blank. The set relations and the norm itself are inserted
        // only at the end, once every check has passed.
        CockpitNorm cockpitNorm = new CockpitNorm();
        cockpitNorm.setNormSource("自建"); // 导入的都是自建指标

        // 指标名称校验
        String normName = data[0].toString();
        if (StringUtil.isBlank(normName)) {
            return "第" + curRow + "行指标名称未填，请检查！";
        }
        // 指标类型校验
        String normType = data[2].toString();
        if (StringUtil.isBlank(normType)) {
            return "第" + curRow + "行指标类型未填，请检查！";
        }
        // The display text of column 2 is turned into its stored key through NormTypeEnum. The
        // comparisons below use that key.
        normType = CockpitConstant.NormTypeEnum.getKeyByValue(normType);

        String configType = data[6].toString();
        // Norm type "5" needs no configuration type. In that case configType keeps the raw text of
        // column 6, unconverted.
        if (!"5".equals(normType)) {
            if (StringUtil.isBlank(configType)) {
                return "第" + curRow + "行配置类型未填，请检查！";
            }
            else {
                // 配置类型，如数据库、对接Api等
                configType = CockpitConstant.ConfigTypeEnum.getKeyByValue(configType);
                if (StringUtil.isBlank(configType)) {
                    return "第" + curRow + "行配置类型不正确，请检查！";
                }
            }
        }

        String isNeedWarning = data[3].toString();
        // The warning flag is required only for norm types "1" and "2" when the configuration type
        // is not "3". "是" becomes "1" and any other text becomes "0". Otherwise the raw cell text
        // is stored.
        if (("1".equals(normType) || "2".equals(normType)) && !"3".equals(configType)) {
            if (StringUtil.isBlank(isNeedWarning)) {
                return "第" + curRow + "行是否预警未填，请检查！";
            }
            else {
                isNeedWarning = "是".equals(isNeedWarning) ? "1" : "0";
            }
        }
        // 是否启用
        String status = data[4].toString();
        if (StringUtil.isBlank(status)) {
            return "第" + curRow + "行是否启用未填，请检查！";
        }
        else {
            // "是" becomes "1" and any other non-blank text becomes "0". An import can therefore
            // never produce the 暂存 status "2".
            status = "是".equals(status) ? "1" : "0";
        }

        // 聚合方式
        String groupByType = data[5].toString();
        // Same condition as the warning flag. The aggregation text must map to a GroupTypeEnum
        // key, otherwise the row is rejected.
        if (("1".equals(normType) || "2".equals(normType)) && !"3".equals(configType)) {
            if (StringUtil.isBlank(groupByType)) {
                return "第" + curRow + "行聚合方式未填，请检查！";
            }
            else {
                groupByType = CockpitConstant.GroupTypeEnum.getKeyByValue(groupByType);
                if (StringUtil.isBlank(groupByType)) {
                    return "第" + curRow + "行填写的聚合方式不存在，请检查！";
                }
            }
        }

        // The guid is generated here and published to the rowguid field right away. Continuation
        // rows use it, and it is cleared if a later check in this method fails.
        rowguid = UUID.randomUUID().toString();
        cockpitNorm.setRowguid(rowguid);
        cockpitNorm.setCreateTime(new Date());
        cockpitNorm.setCreateUserGuid(userSession.getUserGuid());
        cockpitNorm.setLastupdatetime(new Date());
        cockpitNorm.setNormname(normName);
        cockpitNorm.setNormtype(normType);
        cockpitNorm.setIsNeedWarning(isNeedWarning);
        cockpitNorm.setStatus(status);
        cockpitNorm.setConfigtype(configType); // 配置类型，如数据库、对接Api等

        /*-----------来源属性-----------*/
        // 数据来源库
        String dataLibraryName = data[7].toString();
        // 数据来源表
        String dataTableName = data[8].toString();
        // 数据来源字段
        String dataField = data[9].toString();

        String dataTableGuid = "";
        TableBasicInfo dataTableBasicInfo = null;
        TableStruct dataFieldTableStruct = null;

        /*-----------维度属性-----------*/
        // 数据来源维度表
        String dimTableName = data[10].toString();
        // 维度值字段
        String dimValueField = data[11].toString();
        // 显示字段
        String showField = data[12].toString();

        String dimTableGuid = "";
        TableBasicInfo dimTableBasicInfo = null;
        TableStruct dimValueFieldTableStruct = null;
        TableStruct showFieldTableStruct = null;
        TableStruct dimFieldTableStruct = null;
        String dimField = data[13].toString();
        String dimFilterField = data[14].toString();
        TableStruct dimFilterFieldTableStruct = null;
        String dimFilterRelate = data[15].toString();
        String dimFilterValue = data[16].toString();

        /*-----------时间属性-----------*/
        String timeField = data[20].toString();
        TableStruct timeFieldTableStruct = null;
        // 时间窗口
        String timeWindow = data[21].toString();
        // 统计周期
        String statisticsCycle = data[22].toString();
        // 是否累加
        String isCumsum = data[23].toString();

        /*-----------其他属性-----------*/
        // 结果数量
        String resultCount = data[24].toString();
        // 排序方式
        String sortOrder = data[25].toString();
        TableStruct sortFieldTableStruct = null;
        // 排序字段
        String sortColumn = data[26].toString();
        // 权限控制
        String rightControl = data[27].toString();
        // 权限控制字段
        String rightContorlField = data[28].toString();
        TableStruct rightFieldTableStruct = null;
        // sql语句
        String generatesql = data[29].toString();

        // The liable department is matched by organisation name. The liable person is matched by
        // login id first and then by user name, and must belong to that same department. For
        // example, a valid user from another department fails with the "不是数据责任部门人员" message.
        String liableou = data[30].toString();
        if (StringUtil.isBlank(liableou)) {
            return "第" + curRow + "行的数据责任部门未填写，请检查！";
        }
        else {
            FrameOu liableOu = frameOuService9.getOuByOuField("ouname", liableou);
            if (liableOu != null) {
                cockpitNorm.setLiableou(liableOu.getOuguid()); // 责任单位

                String liableperson = data[31].toString();
                if (StringUtil.isBlank(liableperson)) {
                    return "第" + curRow + "行的数据责任人未填写，请检查！";
                }
                else {
                    FrameUser liableUser = frameUserService9.getUserByUserField("loginId", liableperson);
                    if (liableUser == null) {
                        // The export writes the person's display name.
                        liableUser = frameUserService9.getUserByUserField("username", liableperson);
                    }
                    if (liableUser != null) {
                        cockpitNorm.setLiableperson(liableUser.getUserGuid()); // 责任人

                        if (!liableUser.getOuGuid().equals(liableOu.getOuguid())) {
                            return "第" + curRow + "行填写的数据责任人不是数据责任部门人员，请检查！";
                        }
                    }
                    else {
                        return "第" + curRow + "行填写的数据责任人不存在，请检查！";
                    }
                }
            }
            else {
                return "第" + curRow + "行填写的数据责任部门不存在，请检查！";
            }
        }

        // 单位
        String unit = data[32].toString();

        // 排序号
        if (StringUtil.isNotBlank(data[33])) {
            // A non-numeric order number makes parseInt throw instead of producing a row message.
            cockpitNorm.setOrderNum(Integer.parseInt(data[33].toString()));
        }
        // 备注
        String remark = data[34].toString();

        // 标签属性
        String entity = data[35].toString();
        // Columns 35 to 37 hold the entity, source tags and dimension tags. Only tag-based norms
        // (configtype "5") read them.
        String tag = data[36].toString();
        String dimtagalias = data[37].toString();

        List<SelectItem> tagsList = new ArrayList<>();
        // 配置类型为3时，不需要数据源等字段
        if (!"3".equals(configType)) {
            // 数据来源库
            if (StringUtil.isBlank(dataLibraryName)) {
                return "第" + curRow + "行填写的数据来源库为空，请检查！";
            }
            else {
                DataSource dataSource = dataSourceService9.getDataSourceByName(dataLibraryName);
                if (dataSource != null) {

                    // Configuration type "4" is accepted only with a data source whose type is
                    // "presto".
                    if ("4".equals(configType)
                            && !"presto".equals(dataSource.getDsType())) {
                        return "第" + curRow + "行填写的建模类型必须选择presto类型数据源，请检查！";
                    }

                    // The dimension source is always set to the same data source as the facts, so
                    // the dimension table below is looked up in that same source.
                    cockpitNorm.setDatasourceid(dataSource.getDsID().toString());
                    cockpitNorm.setDimdatasourceid(dataSource.getDsID().toString());

                    if ("1".equals(configType)) {
                        dataTableBasicInfo = eiaTableBasicInfoService
                                .getTableBasicInfoByDsIdAndTableName(dataSource.getDsID().toString(), dataTableName);
                        if (dataTableBasicInfo == null) {
                            // 数据源存在但表不存在，说明表是手写的，不符合需求
                            return "第" + curRow + "行填写的数据来源表不存在，请检查！";
                        }
                        if (dataTableBasicInfo != null) {
                            cockpitNorm.setDatatableguid(dataTableBasicInfo.getTableID().toString());
                            cockpitNorm.setDataTableNameCN(dataTableBasicInfo.getTableName());
                            cockpitNorm.setDataTableNameEN(dataTableBasicInfo.getSqlTableName());

                        }
                        dataTableGuid = dataTableBasicInfo.getTableID().toString();

                        // Norm type "4" accepts several comma-separated source fields. Every
                        // missing name is collected before failing. For example, "a,b,c" with b
                        // and c unknown at row 5 gives "第5行填写的b,c,数据来源字段不存在，请检查！".
                        if ("4".equals(normType)) {
                            String[] datafieldArray = dataField.split(",");
                            StringBuilder msg = new StringBuilder();
                            List<TableStruct> fieldTableStructList = new ArrayList<>();
                            for (String datafieldname : datafieldArray) {
                                TableStruct fieldTableStruct = tableStructService9.getDetail(dataTableGuid,
                                        datafieldname);
                                if (fieldTableStruct == null) {
                                    msg.append(datafieldname + ",");
                                }
                                else {
                                    fieldTableStructList.add(fieldTableStruct);
                                }
                            }
                            if (StringUtil.isNotBlank(msg.toString())) {
                                return "第" + curRow + "行填写的" + msg + "数据来源字段不存在，请检查！";
                            }
                            else {
                                // The id, Chinese name and column name of each field are joined in
                                // the same order. Index i of each stored list therefore refers to
                                // the same field.
                                String fieldguids = "";
                                String fieldnamecns = "";
                                String fieldnameens = "";
                                for (TableStruct struct : fieldTableStructList) {
                                    fieldguids += struct.getFieldid() + ",";
                                    fieldnamecns += struct.getFieldchinesename() + ",";
                                    fieldnameens += struct.getFieldname() + ",";
                                }
                                if (StringUtil.isNotBlank(fieldguids)) {
                                    fieldguids = fieldguids.substring(0, fieldguids.length() - 1);
                                    fieldnamecns = fieldnamecns.substring(0, fieldnamecns.length() - 1);
                                    fieldnameens = fieldnameens.substring(0, fieldnameens.length() - 1);
                                }
                                cockpitNorm.setDatafieldguid(fieldguids);
                                cockpitNorm.setDatafieldnamecn(fieldnamecns);
                                cockpitNorm.setDatafieldnameen(fieldnameens);
                            }
                        }
                        else {
                            dataFieldTableStruct = tableStructService9.getDetail(dataTableGuid, dataField);
                            if (dataFieldTableStruct == null) {
                                return "第" + curRow + "行填写的数据来源字段不存在，请检查！";
                            }
                            if (dataFieldTableStruct != null) {
                                cockpitNorm.setDatafieldguid(dataFieldTableStruct.getFieldid().toString());
                                cockpitNorm.setDatafieldnamecn(dataFieldTableStruct.getFieldchinesename());
                                cockpitNorm.setDatafieldnameen(dataFieldTableStruct.getFieldname());
                            }

                            // The time field is optional. When it is given, the time window must
                            // map to a key. The statistics cycle is optional, but once it is set
                            // the cumulative flag must also be filled. With a blank cycle, the
                            // cycle and flag cells are stored as they are.
                            if (StringUtil.isNotBlank(timeField)) {
                                timeFieldTableStruct = tableStructService9.getDetail(dataTableGuid, timeField);
                                if (timeFieldTableStruct == null) {
                                    return "第" + curRow + "行填写的时间字段不存在，请检查！";
                                }
                                cockpitNorm.setTimefieldguid(timeFieldTableStruct.getFieldid().toString());
                                cockpitNorm.setTimeFieldNameCN(timeFieldTableStruct.getFieldchinesename());
                                cockpitNorm.setTimeFieldNameEN(timeFieldTableStruct.getFieldname());
                                timeWindow = CockpitConstant.TimeWindowEnum.getKeyByValue(timeWindow);
                                if (StringUtil.isBlank(timeWindow)) {
                                    return "第" + curRow + "行填写的时间窗口不存在，请检查！";
                                }

                                // 统计周期与是否累加有联动关系
                                if (StringUtil.isNotBlank(statisticsCycle)) {
                                    statisticsCycle = CockpitConstant.StatisticsEnum.getKeyByValue(statisticsCycle);
                                    if (StringUtil.isBlank(statisticsCycle)) {
                                        return "第" + curRow + "行填写的统计周期不存在，请检查！";
                                    }
                                    if (StringUtil.isBlank(isCumsum)) {
                                        return "第" + curRow + "行填写统计周期后需要同时填写是否累加";
                                    }
                                    isCumsum = "是".equals(isCumsum) ? "1" : "0";

                                }

                                cockpitNorm.setTimewindow(timeWindow);
                                cockpitNorm.setStatisticsCycle(statisticsCycle);
                                cockpitNorm.setIsCumsum(isCumsum);
                            }
                            cockpitNorm.setGroupbytype(groupByType);

                            // For norm type "2", the dimension field (column 13) must exist in the
                            // data table. The dimension table and its value, display and filter
                            // fields are processed only when a dimension table name is given.
                            if ("2".equals(normType)) {
                                JSONArray relateArray = new JSONArray();
                                JSONObject obj = new JSONObject();
                                dimFieldTableStruct = tableStructService9.getDetail(dataTableGuid, dimField);

                                if (dimFieldTableStruct == null) {
                                    return "第" + curRow + "行填写的维表字段不存在，请检查！";
                                }
                                obj.put("DataFieldGuid", dimFieldTableStruct.getFieldid().toString());
                                obj.put("DataFieldNameCN", dimFieldTableStruct.getFieldchinesename());
                                obj.put("DataFieldNameEN", dimFieldTableStruct.getFieldname());

                                if (StringUtil.isNotBlank(dimTableName)) {
                                    dimTableBasicInfo = eiaTableBasicInfoService.getTableBasicInfoByDsIdAndTableName(
                                            dataSource.getDsID().toString(), dimTableName);
                                    if (dimTableBasicInfo == null) {
                                        // 数据源存在但表不存在，说明表是手写的，不符合需求
                                        return "第" + curRow + "行填写的维度表不存在，请检查！";
                                    }

                                    cockpitNorm.setDimtableguid(dimTableBasicInfo.getTableID().toString());
                                    cockpitNorm.setDimTableNameCN(dimTableBasicInfo.getTableName());
                                    cockpitNorm.setDimTableNameEN(dimTableBasicInfo.getSqlTableName());
                                    dimTableGuid = dimTableBasicInfo.getTableID().toString();

                                    if (StringUtil.isBlank(dimValueField)) {
                                        return "第" + curRow + "行的维表值字段未填，请检查！";
                                    }
                                    dimValueFieldTableStruct = tableStructService9.getDetail(dimTableGuid,
                                            dimValueField);
                                    if (dimValueFieldTableStruct == null) {
                                        return "第" + curRow + "行填写的维表值字段不存在，请检查！";
                                    }
                                    obj.put("DimFieldGuid", dimValueFieldTableStruct.getFieldid().toString());
                                    obj.put("DimFieldNameCN", dimValueFieldTableStruct.getFieldchinesename());
                                    obj.put("DimFieldNameEN", dimValueFieldTableStruct.getFieldname());

                                    if (StringUtil.isBlank(showField)) {
                                        return "第" + curRow + "行的显示字段未填，请检查！";
                                    }
                                    showFieldTableStruct = tableStructService9.getDetail(dimTableGuid, showField);
                                    if (showFieldTableStruct == null) {
                                        return "第" + curRow + "行填写的显示字段不存在，请检查！";
                                    }
                                    cockpitNorm.setDimfieldguid(showFieldTableStruct.getFieldid().toString());
                                    cockpitNorm.setDimfieldnamecn(showFieldTableStruct.getFieldchinesename());
                                    cockpitNorm.setDimfieldnameen(showFieldTableStruct.getFieldname());
                                    if (StringUtil.isNotBlank(dimFilterField)) {
                                        dimFilterFieldTableStruct = tableStructService9
                                                .getDetail(dimTableGuid, dimFilterField);
                                        if (dimFilterFieldTableStruct == null) {
                                            return "第" + curRow + "行填写的维表过滤字段不存在，请检查！";
                                        }
                                        obj.put("DimFilterFieldGuid", dimFilterFieldTableStruct.getFieldid().toString());
                                        obj.put("DimFilterFieldNameCN", dimFilterFieldTableStruct.getFieldchinesename());
                                        obj.put("DimFilterFieldNameEN", dimFilterFieldTableStruct.getFieldname());
                                        if (StringUtil.isBlank(dimFilterRelate)) {
                                            return "第" + curRow + "行的维表过滤条件未填，请检查！";
                                        }
                                        if (!"=".equals(dimFilterRelate)) {
                                            return "第" + curRow + "行填写的维表过滤条件不是‘=’，请检查！";
                                        }
                                        obj.put("RelateType", dimFilterRelate);

                                        if (StringUtil.isBlank(dimFilterValue)) {
                                            return "第" + curRow + "行的维表过滤值未填，请检查！";
                                        }
                                        obj.put("DimFilterValue", dimFilterValue);
                                    }
                                    relateArray.add(obj);
                                    cockpitNorm.setRelatelist(relateArray.toString());
                                }
                            }
                        }
                    }
                    else if ("2".equals(configType)) {
                        // config 为自定义
                        if (StringUtil.isBlank(generatesql)) {
                            return "第" + curRow + "行的sql语句未填，请检查！";
                        }
                        else {
                            cockpitNorm.setGeneratesql(generatesql);
                        }
                    }
                    else if ("5".equals(configType)) {
                        // 来源主体
                        if (StringUtil.isBlank(entity)) {
                            return "第" + curRow + "行的来源主体未填，请检查！";
                        }
                        else {
                            // 标签属性
                            cockpitNorm.setDataTableNameCN(entity);
                            List<SelectItem> entityList = getEntityList();
                            for (SelectItem e : entityList) {
                                if (e.getText().equals(cockpitNorm.getDataTableNameCN())) {
                                    cockpitNorm.setDataTableNameEN(e.getValue().toString());
                                }
                            }
                        }
                        if (StringUtil.isBlank(tag)) {
                            return "第" + curRow + "行的来源标签未填，请检查！";
                        }
                        else {
                            cockpitNorm.setDatafieldnamecn(tag);
                            // 复杂指标可填写多个标签
                            String entityGuid = cockpitNorm.getDataTableNameEN();
                            String labelAddress = new FrameConfigService9().getFrameConfigValue("labelAddress");
                            if (StringUtil.isNotBlank(labelAddress) && StringUtil.isNotBlank(entityGuid)) {
                                JSONObject jsonObject = new JSONObject();
                                Map<String, Object> tagparams = new HashMap<>();
                                tagparams.put("subAlias", entityGuid);
                                tagparams.put("ouGuid", userSession.getOuGuid());
                                jsonObject.put("params", tagparams);
                                String result = HttpClientUtil
                                        .requestJsonPost(labelAddress + "/rest/portrait/getTagList", jsonObject);
                                JSONObject resultJsonObject = JSONObject.parseObject(result);
                                JSONArray resultArray = resultJsonObject == null ? null
                                        : JSONArray.parseArray(resultJsonObject.getString("custom"));
                                for (int i = 0; resultArray != null && i < resultArray.size(); i++) {
                                    JSONObject t = resultArray.getJSONObject(i);
                                    SelectItem selectItem = new SelectItem();
                                    selectItem.setText(t.getString("name"));
                                    selectItem.setValue(t.getString("alias"));
                                    tagsList.add(selectItem);
                                }
                            }
                            if ("4".equals(normType)) {
                                // Several tag names are translated to aliases, and unmatched names
                                // are dropped. For example, "A,B" where only A is known gives just
                                // A's alias.
                                String[] datafieldArray = cockpitNorm.getDatafieldnamecn().split(",");
                                StringBuilder fieldEnglishName = new StringBuilder();
                                for (String datafieldname : datafieldArray) {
                                    for (SelectItem selectItem : tagsList) {
                                        if (selectItem.getText().equals(datafieldname)) {
                                            fieldEnglishName.append(selectItem.getValue() + ",");
                                        }
                                    }
                                }
                                if (StringUtil.isNotBlank(fieldEnglishName.toString())) {
                                    fieldEnglishName = new StringBuilder(
                                            fieldEnglishName.substring(0, fieldEnglishName.length() - 1));
                                }
                                cockpitNorm.setDatafieldnameen(fieldEnglishName.toString());
                            }
                            else {
                                // Norm types other than "4" accept exactly one source tag.
                                if (cockpitNorm.getDatafieldnamecn().contains(",")) {
                                    return "第" + curRow + "行的来源标签只能填写一个，请检查！";
                                }
                                for (SelectItem selectItem : tagsList) {
                                    if (selectItem.getText().equals(cockpitNorm.getDatafieldnamecn())) {
                                        cockpitNorm.setDatafieldnameen(selectItem.getValue().toString());
                                    }
                                }
                            }
                        }

                        // 维度标签
                        if ("2".equals(normType)) {
                            // Dimension tag names are translated to aliases with the same tag
                            // list. Unmatched names are dropped and the rest are joined with
                            // commas.
                            if (StringUtil.isBlank(dimtagalias)) {
                                return "第" + curRow + "行的维度标签未填，请检查！";
                            }
                            else {
                                cockpitNorm.setDimfieldnamecn(dimtagalias);
                            }
                            String[] dimfieldArray = cockpitNorm.getDimfieldnamecn().split(",");
                            StringBuilder fieldEnglishName = new StringBuilder();
                            for (String dimfieldname : dimfieldArray) {
                                for (SelectItem selectItem : tagsList) {
                                    if (selectItem.getText().equals(dimfieldname)) {
                                        fieldEnglishName.append(selectItem.getValue() + ",");
                                    }
                                }
                            }
                            if (StringUtil.isNotBlank(fieldEnglishName.toString())) {
                                fieldEnglishName = new StringBuilder(
                                        fieldEnglishName.substring(0, fieldEnglishName.length() - 1));
                            }
                            cockpitNorm.setDimfieldnameen(fieldEnglishName.toString());
                        }
                    }

                    if (StringUtil.isNotBlank(resultCount)) {
                        cockpitNorm.setResultCount(Integer.parseInt(resultCount));
                    }
                    // The sort order is required for every configuration type except "3". Any text
                    // other than 升序 or 正序 is stored as "desc".
                    if (StringUtil.isBlank(sortOrder)) {
                        return "第" + curRow + "行的数据排序方式未填写，请检查！";
                    }
                    // The export writes 正序 for ascending.
                    cockpitNorm.setSortOrder("升序".equals(sortOrder) || "正序".equals(sortOrder) ? "asc" : "desc");
                    // 复杂指标的排序字段
                    if ("4".equals(normType)) {
                        if ("5".equals(configType)) {
                            if (StringUtil.isBlank(sortColumn)) {
                                return "第" + curRow + "行填写的数据排序字段不存在，请检查！";
                            }
                            for (SelectItem selectItem : tagsList) {
                                if (selectItem.getText().equals(sortColumn)) {
                                    cockpitNorm.setSortColumn(selectItem.getValue().toString());
                                }
                            }
                        }
                        else {
                            if (StringUtil.isNotBlank(sortColumn)) {
                                sortFieldTableStruct = tableStructService9.getDetail(dataTableGuid, sortColumn);
                                if (sortFieldTableStruct == null) {
                                    return "第" + curRow + "行填写的数据排序字段不存在，请检查！";
                                }
                                cockpitNorm.setSortColumn(sortFieldTableStruct.getFieldid().toString());
                            }
                        }
                    }
                    // Row-level permission is recorded only when the cell is exactly "是". The
                    // control field is then required and must exist in the data table.
                    if ("是".equals(rightControl)) {
                        cockpitNorm.setRightControl("是".equals(rightControl) ? "1" : "0");
                        if (StringUtil.isBlank(rightContorlField)) {
                            return "第" + curRow + "行的权限控制字段未填写，请检查！";
                        }
                        else {
                            rightFieldTableStruct = tableStructService9.getDetail(dataTableGuid, rightContorlField);
                            if (rightFieldTableStruct == null) {
                                return "第" + curRow + "行填写的权限控制字段不存在，请检查！";
                            }
                            cockpitNorm.setRightControlField(rightFieldTableStruct.getFieldid().toString());
                            cockpitNorm.setRightControlFieldFieldNameCn(rightFieldTableStruct.getFieldchinesename());
                            cockpitNorm.setRightControlFieldNameEn(rightFieldTableStruct.getFieldname());
                        }
                    }
                }
                else {
                    return "第" + curRow + "行填写的数据来源库不存在，请检查！";
                }
            }

        }
        cockpitNorm.setLastupdatetime(new Date());

        // Both lists are reset to empty JSON arrays. This discards the relate array built above
        // for norm type "2". saveExcelData then rebuilds both lists from the row through
        // handleRelateData and handleFilterData.
        cockpitNorm.setFilterlist(new JSONArray().toString());
        cockpitNorm.setRelatelist(new JSONArray().toString());
        cockpitNorm.setRemark(remark);
        cockpitNorm.setUnit(unit);

        // 生成指标编码—apicode
        String lastApiCode = cockpitNormService.getLastApiCode();
        // Numbering follows the same rule as updateApiCode. If getNextApiCode throws, the norm
        // gets the current last code unchanged.
        if (StringUtil.isBlank(lastApiCode)) {
            lastApiCode = "zb001";
        }
        else {
            try {
                lastApiCode = getNextApiCode(lastApiCode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        cockpitNorm.setApicode(lastApiCode);

        // 指标分类绑定
        String normSet = data[1].toString();
        // Every named set must exist before any relation is written. For example, "A,B" where B is
        // unknown returns an error with nothing inserted, and no rowguid remains for later rows.
        if (StringUtil.isNotBlank(normSet)) {
            String[] sets = normSet.split(",");
            Date now = new Date();
            List<CockpitNormSetRelate> relates = new ArrayList<>();
            for (String set : sets) {
                CockpitNormSet cockpitNormSet = cockpitNormSetService.getCockpitNormSetBySetName(set);
                if (cockpitNormSet != null) {
                    CockpitNormSetRelate relate = new CockpitNormSetRelate();
                    relate.setRowguid(UUID.randomUUID().toString());
                    relate.setNormguid(cockpitNorm.getRowguid());
                    relate.setSetguid(cockpitNormSet.getRowguid());
                    relate.setNormname(cockpitNorm.getNormname());
                    relate.setNormSetname(cockpitNormSet.getNormSetname());
                    relate.setCreateUserGuid(userSession.getUserGuid());
                    relate.setCreateTime(now);
                    relates.add(relate);
                }
                else {
                    return "第" + curRow + "行填写的指标分类不存在，请检查！";
                }
            }
            for (CockpitNormSetRelate setRelate : relates) {
                relateservice.insert(setRelate);
            }
        }

        cockpitNormService.insert(cockpitNorm);
        return "";
    }

    /***
     * 功能描述: <br> 
     * 从标签服务获取主体列表
     * @return 主体下拉项列表
     */
    public List<SelectItem> getEntityList() {
        // Posts an empty parameter map to the tag service's entity endpoint. Each name and alias
        // pair in "custom" becomes a select item. The result is an empty list when labelAddress is
        // not configured.
        List<SelectItem> entityList = new ArrayList<>();
        // ==========================================================获取标签服务==========================================================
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
     * Streams the blank import template from the deployed application's download folder with the
     * xlsx content type.
     */
    public void downloadModel()
            throws Exception {
        String paths = ClassPathUtil.getDeployWarPath();
        String oss = System.getProperty("os.name");
        // On Windows, a path such as "/C:/app/" loses its leading slash and becomes "C:/app/", so
        // FileInputStream can open it.
        if (StringUtil.toLowerCase(oss).contains("win") && paths.startsWith("/")) {
            paths = paths.substring(1);
        }
        InputStream in = new FileInputStream(paths + "download/normImportTemplate.xlsx");
        sendRespose(in, "normImportTemplate.xlsx",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    /**
     * Fills the export template with the norms whose guids arrive in the allnormguid request
     * parameter and writes the workbook straight to the response. Each norm takes a block of rows.
     * Dimension and filter entries are spread one per row, in the same columns the importer reads.
     */
    public void exportNormExcel() {
        String guids = this.getRequestParameter("allnormguid");

        // 读取模板文件
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).startsWith("win") && path.startsWith("/")) {
            path = path.substring(1) + "";
        }
        path += "download/normExportTemplate.xlsx";
        File file = FileManagerUtil.createFile(path);

        InputStream is = null;
        HSSFWorkbook workbook = null;
        XSSFWorkbook xssfWorkbook = null;
        OutputStream outputStream = null;
        CockpitNormService cockpitNormService = new CockpitNormService();
        List<CockpitNorm> normList = cockpitNormService.getNormsByGuidList(guids);
        try {
            is = new FileInputStream(file);
            if (path.endsWith("xlsx")) {
                xssfWorkbook = new XSSFWorkbook(is);
                XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
                // Rows 0 and 1 hold the template's two header rows, which the importer checks.
                // Data therefore starts at row 2.
                int rowIndex = 2;
                for (CockpitNorm norm : normList) {
                    // Here curRow is the height of the current norm's block, not a row number. It
                    // starts at 1 and grows to the larger of the relate and filter counts.
                    int curRow = 1;
                    XSSFRow row = sheet.createRow(rowIndex);
                    XSSFCell cell = row.createCell(0);
                    cell.setCellValue(norm.getNormname());

                    cell = row.createCell(1);

                    List<CockpitNormSetRelate> relate = relateservice.findbynormguid(norm.getRowguid());
                    String setname = "";
                    if (relate.size() > 0) {
                        for (CockpitNormSetRelate r : relate) {
                            CockpitNormSet set = cockpitNormSetService.getCockpitNormSet(r.getSetguid());
                            if (set != null) {
                                setname += set.getNormSetname() + ",";
                            }
                        }
                        if (StringUtil.isNotBlank(setname)) {
                            setname = setname.substring(0, setname.length() - 1);
                        }
                    }
                    cell.setCellValue(setname);

                    cell = row.createCell(2);
                    cell.setCellValue(CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));

                    // Column 3 is written only under the same condition the importer uses to
                    // require it: norm types "1" and "2" with a configuration type other than "3".
                    if (("1".equals(norm.getNormtype()) || "2".equals(norm.getNormtype()))
                            && !"3".equals(norm.getConfigtype())) {
                        cell = row.createCell(3);
                        cell.setCellValue("1".equals(norm.getIsNeedWarning()) ? "是" : "否");
                    }

                    cell = row.createCell(4);
                    cell.setCellValue("1".equals(norm.getStatus()) ? "是" : "否");

                    cell = row.createCell(5);
                    cell.setCellValue(CockpitConstant.GroupTypeEnum.getValueByKey(norm.getGroupbytype()));

                    cell = row.createCell(6);
                    cell.setCellValue(CockpitConstant.ConfigTypeEnum.getValueByKey(norm.getConfigtype()));

                    // Tag-based norms (configtype "5") leave the data source, table and field
                    // columns empty. Their source data goes into columns 35 to 37 instead.
                    if (!"5".equals(norm.getConfigtype())) {
                        cell = row.createCell(7);
                        DataSource dataSource = dataSourceService9.getDataSourceByID(norm.getDatasourceid());
                        cell.setCellValue(dataSource == null ? "数据来源库不存在" : dataSource.getDsName());

                        cell = row.createCell(8);
                        cell.setCellValue(norm.getDataTableNameEN());

                        cell = row.createCell(9);
                        cell.setCellValue(norm.getDatafieldnameen());
                    }

                    cell = row.createCell(10);
                    cell.setCellValue(norm.getDimTableNameCN());
                    cell = row.createCell(11);

                    // Column 11 takes the dimension value field from the first relate entry only,
                    // because one norm has a single value field.
                    if (StringUtil.isNotBlank(norm.getRelatelist())) {

                        JSONArray relateArray = JSONArray.parseArray(norm.getRelatelist());
                        String relateDimfieldnameen = "";
                        if (relateArray != null && !relateArray.isEmpty()) {
                            JSONObject oneJson = relateArray.getJSONObject(0);
                            relateDimfieldnameen = oneJson.getString("DimFieldNameEN");
                        }

                        cell.setCellValue(relateDimfieldnameen);
                    }

                    if (!"5".equals(norm.getConfigtype())) {
                        cell = row.createCell(12);
                        cell.setCellValue(norm.getDimfieldnameen());
                    }

                    cell = row.createCell(20);
                    cell.setCellValue(norm.getTimeFieldNameEN());

                    cell = row.createCell(21);
                    cell.setCellValue(CockpitConstant.TimeWindowEnum.getValueByKey(norm.getTimewindow()));

                    cell = row.createCell(22);
                    cell.setCellValue(CockpitConstant.StatisticsEnum.getValueByKey(norm.getStatisticsCycle()));

                    if (StringUtil.isNotBlank(norm.getIsCumsum())) {
                        cell = row.createCell(23);
                        cell.setCellValue("1".equals(norm.getIsCumsum()) ? "是" : "否");
                    }

                    cell = row.createCell(24);
                    cell.setCellValue(norm.getResultCount() == null ? null : norm.getResultCount().toString());

                    if (StringUtil.isNotBlank(norm.getSortOrder())) {
                        cell = row.createCell(25);
                        // "asc" is written as 正序 and anything else as 倒序. Read back, the importer
                        // turns 正序 into "asc" and 倒序 into "desc", so the order survives a round
                        // trip.
                        cell.setCellValue("asc".equals(norm.getSortOrder()) ? "正序" : "倒序");
                    }

                    cell = row.createCell(26);
                    cell.setCellValue(cockpitNormService.getTableNameByTableId(norm.getSortColumn()));

                    if (StringUtil.isNotBlank(norm.getRightControl())) {
                        cell = row.createCell(27);
                        cell.setCellValue("1".equals(norm.getRightControl()) ? "是" : "否");
                    }

                    cell = row.createCell(28);
                    cell.setCellValue(norm.getRightControlFieldNameEn());

                    cell = row.createCell(29);
                    cell.setCellValue(norm.getGeneratesql());

                    FrameOu ou = new FrameOuService9().getOuByOuGuid(norm.getLiableou());
                    if (ou != null) {
                        cell = row.createCell(30);
                        cell.setCellValue(ou.getOuname());
                    }

                    FrameUser user = new FrameUserService9().getUserByUserField("userguid", norm.getLiableperson());
                    if (user != null) {
                        cell = row.createCell(31);
                        cell.setCellValue(user.getDisplayName());
                    }

                    cell = row.createCell(32);
                    cell.setCellValue(norm.getUnit());

                    cell = row.createCell(33);
                    cell.setCellValue(norm.getOrderNum() == null ? null : norm.getOrderNum().toString());

                    cell = row.createCell(34);
                    cell.setCellValue(norm.getRemark());

                    if ("5".equals(norm.getConfigtype())) {
                        cell = row.createCell(35);
                        cell.setCellValue(norm.getDataTableNameCN());

                        cell = row.createCell(36);
                        cell.setCellValue(norm.getDatafieldnamecn());

                        cell = row.createCell(37);
                        cell.setCellValue(norm.getDimfieldnamecn());
                    }

                    // 处理关联关系表
                    String relateList = norm.getRelatelist();
                    if (StringUtil.isNotBlank(relateList)) {
                        JSONArray jsonArray = JSONArray.parseArray(relateList);
                        // 单个指标占用的行数，下一个指标从rowIndex+curRow开始写
                        curRow = Integer.max(curRow, jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // The first row of a block already exists from createRow above, so it
                            // is reused to keep its cells. The extra rows are created when
                            // missing.
                            row = sheet.getRow(rowIndex + i) == null ? sheet.createRow(rowIndex + i)
                                    : sheet.getRow(rowIndex + i);
                            JSONObject oneJson = (JSONObject)jsonArray.get(i);

                            cell = row.createCell(13);
                            cell.setCellValue(oneJson.getString("DataFieldNameCN"));

                            cell = row.createCell(14);
                            cell.setCellValue(oneJson.getString("DimFilterFieldNameCN"));

                            cell = row.createCell(15);
                            cell.setCellValue(oneJson.getString("RelateType"));

                            cell = row.createCell(16);
                            cell.setCellValue(oneJson.getString("DimFilterValue"));
                        }
                    }

                    // 处理过滤条件
                    String filterlist = norm.getFilterlist();
                    if (StringUtil.isNotBlank(filterlist)) {
                        JSONArray jsonArray = JSONArray.parseArray(filterlist);
                        curRow = Integer.max(curRow, jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            row = sheet.getRow(rowIndex + i) == null ? sheet.createRow(rowIndex + i)
                                    : sheet.getRow(rowIndex + i);
                            JSONObject oneJson = (JSONObject)jsonArray.get(i);

                            cell = row.createCell(17);
                            cell.setCellValue(oneJson.getString("DataFieldNameCN"));

                            cell = row.createCell(18);
                            cell.setCellValue(oneJson.getString("FilterType"));

                            cell = row.createCell(19);
                            String filterValue = oneJson.getString("FilterValue");
                            String filterValueNameCN = oneJson.getString("FilterValueNameCN");
                            // When a filter has no raw FilterValue, its FilterValueNameCN is
                            // exported instead.
                            cell.setCellValue(StringUtil.isNotBlank(filterValue) ? filterValue : filterValueNameCN);
                        }
                    }

                    rowIndex += curRow;
                }

                // 直接写入到输出流
                HttpServletResponse response = this.getRequestContext().getRes();
                // reset clears anything already buffered in the response, so the xlsx headers and
                // bytes go out alone. The download is named resourceTemplate.xlsx.
                response.reset();
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                response.setHeader("Content-disposition", "attachment;filename=resourceTemplate.xlsx");
                outputStream = response.getOutputStream();
                xssfWorkbook.write(outputStream);
                outputStream.flush();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Each non-null resource is closed in the finally block, whether the export succeeded
            // or not. An IOException from closing is only printed.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (workbook != null) {
                    workbook.close();
                }
                if (xssfWorkbook != null) {
                    xssfWorkbook.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggers the selected norms in order and stops at the first one whose result is not "true",
     * reporting that message. Norms triggered before it stay triggered.
     */
    public void executeJobs() {
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            String msg = executeJob(sel);
            if (!"true".equals(msg)) {
                addCallbackParam("msg", msg);
                return;
            }
        }
        addCallbackParam("msg", "指标任务执行成功！");
    }

    /**
     * Returns the string "true" on success and a readable message otherwise. The batch loop in
     * executeJobs relies on that exact text. Norm type "5" and norms without a stored job id are
     * refused without contacting the scheduler.
     */
    public String executeJob(String guid) {
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
        if (cockpitNorm != null) {
            if ("5".equals(cockpitNorm.getNormtype())) {
                return cockpitNorm.getNormname() + "是kylin指标，无需执行！";
            }
            else {
                if (StringUtil.isBlank(cockpitNorm.getXxlJobId())) {
                    return "执行失败，指标已接入xxl-job，请联系管理员处理历史数据！";
                }
                // The norm guid is passed as the job parameter. The job therefore runs for this
                // norm only.
                ReturnT<?> xxlJobResult = jobClient.triggerJob(cockpitNorm.getXxlJobId(), cockpitNorm.getRowguid());
                if (!xxlJobResult.success()) {
                    return "执行失败：" + xxlJobResult.getMsg();
                }
                else {
                    return "true";
                }
            }
        }
        else {
            return "执行失败：指标可能被删除,请联系管理员!";
        }
    }

    /**
     * 删除选中项
     */
    public void deleteSelect() {
        // Checks each selected norm in turn: not under review, never applied for, and not bound to
        // a card. The first blocked norm stops the loop with an error, but norms earlier in the
        // selection have already been deleted.
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            boolean canDelete = checkService.canDelete(sel);
            if (!canDelete) {
                addCallbackParam("error", "存在正在审核的指标，无法删除！");
                return;
            }

            // 存在已被申请过的指标，无法删除
            boolean existApply = applyService.isExistApply(sel, "");
            if (existApply) {
                addCallbackParam("error", "存在已被申请过的指标，无法删除！");
                return;
            }

            // 存在已被卡片关联的指标，无法删除
            boolean isCardRelate = cardnormService.isRelate(sel);
            if (isCardRelate) {
                addCallbackParam("error", "存在已被卡片关联的指标，无法删除！");
                return;
            }

            CockpitNorm cn = cockpitNormService.getNormByGuid(sel);
            // The scheduled job is removed before any database row is touched. If removal fails,
            // the RuntimeException leaves this norm's records intact.
            if (StringUtil.isNotBlank(cn.getXxlJobId())) {
                // 在xxl-job定时任务调度中删除该任务
                ReturnT<?> xxlJobResult = jobClient.removeJob(cn.getXxlJobId());
                if (xxlJobResult.getCode() == ReturnT.FAIL_CODE) {
                    throw new RuntimeException(cn.getNormname() + "删除失败：" + xxlJobResult.getMsg());
                }
            }
            cockpitNormService.deleteByGuid(sel);
            cockpitJobLogService.deleteJobLogByNormGuid(sel);
            // 1.预警规则、计算规则、结果、关联删除
            cockpitWarningruleService.deleteByRowguid(sel);
            cockpitWarningruleComputeService.deleteByRuleRowguid(sel);
            cockpitWarningruleComputeRelationService.deleteByRuleguid(sel);
            cockpitNormResultService.deleteResultByNormguid(sel);
            cockpitNormResultService.deleteWarningResultByNormGuid(sel);
            // 2.记录操作日志
            insertOperateLog("删除", subsystem_type, "删除了指标关联信息，指标标识：" + sel, "cockpit_norm", null, moduleName,
                    moduleUrl);
        }
        addCallbackParam("msg", "删除成功！");
    }

    /**
     * 停用指标
     */
    public void stopSelect() {
        // Two passes: first every selected norm is checked, then the changes are made. A single 暂存
        // (status "2") norm therefore blocks the whole batch before anything is changed.
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitNorm cn = cockpitNormService.getNormByGuid(sel);
            if ("2".equals(cn.getStatus())) {
                addCallbackParam("msg", "暂存的指标不能改为停用状态");
                return;
            }

        }
        for (String sel : select) {
            cockpitNormService.stopNormByGuid(sel);
            // 记录操作日志
            insertOperateLog("修改", subsystem_type, "停用了指标，指标标识：" + sel, "cockpit_norm", null, moduleName,
                    moduleUrl);
        }
        addCallbackParam("msg", "批量停用指标成功！");
    }

    /**
     * 启用指标
     */
    public void startSelect() {
        // Same two-pass rule as stopSelect. Any 暂存 norm in the selection leaves every norm
        // unchanged.
        List<String> select = this.getDataGridData().getSelectKeys();

        for (String sel : select) {
            CockpitNorm cn = cockpitNormService.getNormByGuid(sel);
            if ("2".equals(cn.getStatus())) {
                addCallbackParam("msg", "暂存的指标不能改为启用状态");
                return;
            }
        }
        for (String sel : select) {
            cockpitNormService.startNormByGuid(sel);
            // 记录操作日志
            insertOperateLog("修改", subsystem_type, "启用了指标，指标标识：" + sel, "cockpit_norm", null, moduleName,
                    moduleUrl);
        }
        addCallbackParam("msg", "批量启用指标成功！");
    }

    /**
     * isopen is the norm's current setting, and the method flips it. Any non-blank value other
     * than "false" makes the norm not public, unless it has been applied for. A blank value or
     * "false" makes it public. For example, "true" becomes "false".
     */
    public void changeStatus(String id, String isopen) {
        CockpitNorm norm = cockpitNormService.getNormByGuid(id);
        if (norm == null) {
            addCallbackParam("msg", "指标不存在！");
            return;
        }
        if (!"false".equals(isopen) && !StringUtil.isBlank(isopen)) {
            boolean isExistApply = new CockpitNormApplyService().isExistApply(id, "");
            if (isExistApply) {
                addCallbackParam("msg", "已被申请，不能设置为不公开！");
                return;
            }
            norm.setIsOpen("false");
            cockpitNormService.update(norm);
            // 记录操作日志
            insertOperateLog("修改", subsystem_type, "修改指标，指标名称:" + norm.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "指标设置不公开成功！");
        }
        else {
            norm.setIsOpen("true");
            cockpitNormService.update(norm);
            // 记录操作日志
            insertOperateLog("修改", subsystem_type, "修改指标，指标名称:" + norm.getNormname(), "cockpit_norm", null,
                    moduleName, moduleUrl);
            addCallbackParam("msg", "指标设置公开成功！");
        }
    }

    public List<SelectItem> getDataSourceList() {
        List<DataSource> listDatasource = cockpitNormService.listDatasource(null);
        List<SelectItem> result = new ArrayList<>();
        if (listDatasource != null && !listDatasource.isEmpty()) {
            for (DataSource dataSource : listDatasource) {
                // A data source is hidden only when all four conditions hold: it is not open, the
                // user is not admin, it is not owned by the user's organisation, and its owner
                // string is null or does not contain that organisation's guid. Open sources and
                // admins always see the entry.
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

    public List<SelectItem> getApiList() {
        // All API entries visible under the user's admin flag become options, with the rowguid as
        // value and the service name as text.
        List<CockpitApiInfo> list = apiInfoService.listAll(0, -1, null, null, userSession.isAdmin());
        List<SelectItem> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (CockpitApiInfo apiInfo : list) {
                result.add(new SelectItem(apiInfo.getRowguid(), apiInfo.getServiceName()));
            }
        }
        return result;
    }

    /**
     * @return the dataBean
     */
    public CockpitNorm getDataBean() {
        // Created on first access so the page binding and fetchData always have a criteria bean to
        // read and write.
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
}
