/*
 * Serves the cockpit norm list page: it pages and filters norms for the current user, deletes,
 * stops, starts and runs the selected norms, imports norms from an Excel sheet and exports them
 * again in the same column layout, and registers a scheduler job for every stored norm. pageLoad
 * resolves the page URL once into a module name, URL and subsystem text, and every operation log
 * in this class reuses them. The grid model built by getDataGridData supplies the selected keys
 * for all batch actions. During import, saveExcelData receives rows in sheet order. A row with a
 * name creates a norm and records its guid in rowguid, and the combo and filter cells of that row
 * and of the rows after it are merged into that same norm, so the rows of one norm must follow its
 * main row. Export writes the combos and filters onto extra rows below each norm, so the sheet can
 * be imported back.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.dataimport.DataImportModel9;
import com.quaralia.basic.faces.dataimport.ImportExcelHandler;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeRelationService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleComputeService;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningruleService;
import com.quaralia.cockpit.util.CockpitCodeItemsService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.CronUtil;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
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

/**
 * The bean is request-scoped, so each request gets a new instance with fresh fields, and only the
 * module info survives between requests, through view data. cockpitNormService,
 * cockpitPlateCateService, tableStructService9, dataSourceService9 and userSession are inherited
 * members used throughout this class.
 */
@RestController("cockpitnormlistaction")
@Scope("request")
public class CockpitNormListAction extends CockpitBaseAction
{

    /**
     * The import uses it to turn a department name into its ouguid, and the export uses it to turn
     * the stored ouguid back into a name.
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * Same role as frameOuService9, but for the responsible person: a username in the sheet and a
     * user guid in storage.
     */
    private FrameUserService9 frameUserService9 = new FrameUserService9();

    /**
     * Resolves 聚合方式 item text to its stored value during import, and returns the code id of 指标分类
     * for getCodeIDByName.
     */
    private CockpitCodeItemsService cockpitCodeItemsService = new CockpitCodeItemsService();

    /**
     * Finds a table's basic info by data source id and table name. The import uses it for the data
     * table and for both dimension tables.
     */
    private EiaTableBasicInfoService eiaTableBasicInfoService = new EiaTableBasicInfoService();

    /**
     * Only deleteSelect uses it, to refuse deletion of a norm that any card still references.
     */
    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();

    /**
     * Removes the job logs of a deleted norm, found by the norm guid.
     */
    private CockpitJobLogService cockpitJobLogService = new CockpitJobLogService();

    /**
     * This service and the next two drop the warning rule, its compute entries and their
     * relations, each found with the guid of the deleted norm.
     */
    private CockpitWarningruleService cockpitWarningruleService = new CockpitWarningruleService();

    private CockpitWarningruleComputeService cockpitWarningruleComputeService = new CockpitWarningruleComputeService();

    private CockpitWarningruleComputeRelationService cockpitWarningruleComputeRelationService = new CockpitWarningruleComputeRelationService();

    /**
     * Removes the stored results and warning results of a deleted norm.
     */
    private CockpitNormResultService cockpitNormResultService = new CockpitNormResultService();

    /**
     * Client for the job scheduler, fetched when the instance is built. deleteSelect removes jobs
     * through it, executeJob triggers them and updateHistoryData starts or stops them.
     */
    private EpointJobClient jobClient = EpointJobUtil.getJobClient();

    /**
     * Converts the norm category between its stored number and its display name: name to number on
     * import, and number to name on export and in the grid.
     */
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();

    /**
     * Used only by changeStatus, to load a norm and set its public flag.
     */
    private CockpitNormService normService = new CockpitNormService();

    /**
     * Looks up the menu module whose URL matches the page path, and pageLoad turns that module
     * into log context.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Filter criteria bound from the page. The grid passes it to both the list query and the count
     * query, and fetchData may add a categuid entry to it.
     */
    private CockpitNorm dataBean;

    /**
     * Cached grid model, created on first use by getDataGridData.
     */
    private DataGridModel<CockpitNorm> model;

    /**
     * Import model, built lazily by getDataImportModel9 around the row handler.
     */
    private DataImportModel9 dataImportModel9;

    /**
     * Passed to the upload model as its extra data on each call to getDataImportModel9.
     */
    private Map<String, Object> map = new HashMap<>();

    /**
     * Guid of the norm created by the latest main row of the current import. The combo, filter and
     * SQL steps for later rows load the norm through this guid, which is how the rows of one norm
     * are tied together.
     */
    private String rowguid;

    /**
     * Filled with the expected titles of the first header row when that row is validated.
     */
    private String row1;

    /**
     * Module display name written into every operation log. It is set on the first load and
     * restored from view data on postbacks.
     */
    private String moduleName;

    /**
     * Subsystem text for operation logs: the module's full URL, or a fixed label when no module
     * matches.
     */
    private String subsystem_type = "";

    /**
     * Module URL for operation logs, or the raw page path when no module matches.
     */
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Read on every load, postback or not, and passed to the client so the page can decide
        // whether to show the model sync button.
        String isShowModelSyncButton = new FrameConfigService9().getFrameConfigValue("isShowModelSyncButton");
        addCallbackParam("isShowModelSyncButton", isShowModelSyncButton);
        // Fields of this request-scoped bean start fresh on each request. On the first load,
        // module info is taken from the URL and kept in view data. On a postback, it is read back
        // from view data.
        if (!isPostback()) {
            // 获取模块名称
            String url = getVisitUrl().split("\\?")[0];
            // The query string is cut off first, so "/page/list?catecode=x" is looked up as
            // "/page/list".
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // subsystem_type takes the module's full URL as the module service computes it.
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // With no matching module, the same fixed label serves as both the module name and
                // the subsystem text, and the raw path is used as the URL.
                moduleName = "指标工厂-自建指标";
                moduleUrl = url;
                subsystem_type = "指标工厂-自建指标";
            }
            // The postback branch reads these three values back, so they must be stored on the
            // first load for later logs to carry module data.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Restores what the first load stored, so the logs written by this request's actions
            // carry the module context.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public void deleteSelect() {
        // The keys are the guids of the rows checked in the grid.
        List<String> select = getDataGridData().getSelectKeys();
        // The first pass checks every selected norm before any deletion. It stops at the first
        // enabled norm or the first norm linked to a card, so nothing is deleted in either case.
        boolean canDelete = true;
        boolean isRelate = false;
        // Example: if A is linked to a card and B is enabled, the loop stops at A, so the reply is
        // the card message and B's status is never checked. If A itself is enabled, the reply is
        // the enabled message.
        for (String sel : select) {
            CockpitNorm cn = this.cockpitNormService.getNormByGuid(sel);
            List<String> cardGuidList = this.cockpitCardNormService.getCardGuidListByNormguid(sel);
            // For the same norm, the enabled check wins over the card check.
            if (cn != null && "1".equals(cn.getStatus())) {
                canDelete = false;
                break;
            }
            else if (cardGuidList != null && !cardGuidList.isEmpty()) {
                isRelate = true;
                break;
            }
        }

        // Deletion starts only when no checked norm was enabled and none was linked to a card.
        if (canDelete) {
            if (isRelate) {
                addCallbackParam("msg", "关联卡片的指标不能删除！");
            }
            else {
                // Second pass, one norm at a time: the scheduler job goes first, then the norm
                // row, then everything keyed by its guid.
                for (String sel : select) {
                    CockpitNorm cn = this.cockpitNormService.getNormByGuid(sel);
                    // 先删除调度
                    if (cn != null && StringUtil.isNotBlank(cn.getXxlJobId())) {
                        // Removal uses the job id stored on the norm. Norms without a job id skip
                        // this step.
                        ReturnT<?> xxlJobResult = jobClient.removeJob(cn.getXxlJobId());
                        // A failed removal throws, which ends the loop. Norms earlier in the
                        // selection have already gone through their deletion calls, later ones are
                        // not reached, and no success message is sent.
                        if (xxlJobResult.getCode() == ReturnT.FAIL_CODE) {
                            throw new RuntimeException(cn.getNormname() + "删除失败：" + xxlJobResult.getMsg());
                        }
                    }
                    // 删除指标
                    this.cockpitNormService.deleteByGuid(sel);
                    // 再删除指标相关日志
                    this.cockpitJobLogService.deleteJobLogByNormGuid(sel);
                    // 再删除指标配置的规则
                    this.cockpitWarningruleService.deleteByRowguid(sel);
                    // The compute entries and their relations are looked up with the norm guid
                    // passed as the rule guid.
                    this.cockpitWarningruleComputeService.deleteByRuleRowguid(sel);
                    this.cockpitWarningruleComputeRelationService.deleteByRuleguid(sel);
                    // 删除指标结果
                    this.cockpitNormResultService.deleteResultByNormguid(sel);
                    this.cockpitNormResultService.deleteWarningResultByNormGuid(sel);
                    // 操作日志
                    this.insertOperateLog("删除",
                            subsystem_type,
                            "删除了指标关联信息，指标标识：" + sel,
                            "cockpit_norm",
                            null,
                            this.moduleName,
                            this.moduleUrl);
                }
                // Sent once, after every selected norm has been processed.
                addCallbackParam("msg", "成功删除！");
            }
        }
        else {
            // No norm has been deleted when this message is sent.
            addCallbackParam("msg", "启用的指标不能删除！");
        }
    }

    /**
     * Stops each selected norm with no status or card check, and writes one log entry per norm.
     */
    public void stopSelect() {
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            this.cockpitNormService.stopNormByGuid(sel);
            this.insertOperateLog("修改",
                    subsystem_type,
                    "停用了指标，指标标识：" + sel,
                    "cockpit_norm",
                    null,
                    this.moduleName,
                    this.moduleUrl);
        }
        // The reply is the same whatever the number of selected norms, including none.
        addCallbackParam("msg", "批量停用指标成功！");
    }

    /**
     * Mirror of stopSelect: starts each selected norm and logs it.
     */
    public void startSelect() {
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            this.cockpitNormService.startNormByGuid(sel);
            this.insertOperateLog("修改",
                    subsystem_type,
                    "启用了指标，指标标识：" + sel,
                    "cockpit_norm",
                    null,
                    this.moduleName,
                    this.moduleUrl);
        }
        addCallbackParam("msg", "批量启用指标成功！");
    }

    public DataGridModel<CockpitNorm> getDataGridData() {
        // The grid model is built once per request and reused by the select actions for their
        // selected keys.
        if (model == null) {
            // The anonymous model fetches one page per call. The framework supplies the first row
            // index and the page size.
            model = new DataGridModel<CockpitNorm>() {

                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Read on every fetch, so a category passed in the URL narrows the list.
                    String catecode = getRequestParameter("catecode");
                    if (StringUtil.isNotBlank(catecode)) {
                        // An unknown category code leaves the filter as it was.
                        CockpitPlateCate cate = cockpitPlateCateService.getDataBeanByCatecode(catecode);
                        if (cate != null) {
                            // dataBean can still be null when no filter form was bound, and the
                            // category needs a bean to be stored on.
                            if (dataBean == null) {
                                dataBean = new CockpitNorm();
                            }
                            // The category goes onto the shared filter bean, so the count query
                            // below applies the same restriction and the total matches the page.
                            dataBean.put("categuid", cate.getRowguid());
                        }

                    }
                    // The current user's OU guid and admin flag are passed along with the filter
                    // and the page bounds. The service decides which rows these allow.
                    List<CockpitNorm> list = cockpitNormService.listMyNorm(first,
                            pageSize,
                            dataBean,
                            true,
                            userSession.getOuGuid(),
                            userSession.isAdmin());
                    // Each row gets display texts for the grid alongside its stored codes.
                    for (CockpitNorm cn : list) {
                        // Only status "1" is shown as enabled. Any other value is shown as
                        // stopped.
                        cn.put("statusText", "1".equals(cn.getStatus()) ? "启用" : "停用");
                        cn.put("isneedwarningText", "1".equals(cn.getIsNeedWarning()) ? "是" : "否");
                        if (StringUtil.isNotBlank(cn.getNormtype())) {
                            // The type text is looked up only for a non-blank type, so rows
                            // without a type get no normtypeText.
                            cn.put("normtypeText", (CockpitConstant.NormTypeEnum.getValueByKey(cn.getNormtype())));
                        }
                        // normdomain on the returned rows is replaced by its display name, so it
                        // no longer holds the stored number.
                        cn.put("normdomain", domainService.getPastCateName(cn.getNormdomain()));
                        // The config type text is looked up for every row, including rows with a
                        // blank config type.
                        cn.put("configtypeText", CockpitConstant.ConfigTypeEnum.getValueByKey(cn.getConfigtype()));
                    }
                    // The count uses the same filter bean, the same fixed flag and the same user
                    // data as the list, so the paging total agrees with the rows shown.
                    int count = cockpitNormService.countMyNorm(dataBean,
                            true,
                            userSession.getOuGuid(),
                            userSession.isAdmin());
                    // The row count sets how many pages the grid offers.
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public DataImportModel9 getDataImportModel9() {
        // Built once per instance. The anonymous handler below holds all the import logic.
        if (dataImportModel9 == null) {
            dataImportModel9 = new DataImportModel9(new ImportExcelHandler()
            {

                private static final long serialVersionUID = 8499528870945337591L;

                @Override
                public void refreshTable() {
                }

                // The import framework calls this once per sheet row, passing the sheet index, the
                // zero-based row index, the sheet's total row count and the row's cell values.
                // Returning null accepts the row, and returning a text reports that text for the
                // row.
                @Override
                public String saveExcelData(String fileName, String sheetName, int sheet, int curRow, int totalRows,
                        Object[] data) {
                    // Holds the first error met for this row. Each later step runs only while it
                    // is still blank.
                    String message = "";
                    // 校验excel模板标题
                    if (sheet == 0 && StringUtil.isNotBlank(data[0]) && curRow == 0) {
                        // Each entry is "column letter,cell index,expected title". Only the index
                        // and the title are compared. For example, "f,5,聚合方式（必填）" requires data[5]
                        // to equal that title exactly.
                        row1 = "a,0,指标名称（必填）;b,1,指标分类（必填）;c,2,指标类型;d,3,是否预警（必填）;e,4,是否启用（必填）;"
                                + "f,5,聚合方式（必填）;g,6,配置类型（必填）;h,7,数据来源;k,10,维表来源表;l,11,维表字段;m,12,维表来源表2;n,13,维表字段2;o,14,组合方式;r,17,维表过滤条件;"
                                + "t,19,过滤条件;w,22,时间字段;x,23,时间窗口;y,24,统计周期;z,25,是否累加;aa,26,结果数量;ab,27,排序方式;ac,28,排序字段;"
                                + "ad,29,权限控制;ae,30,权限字段;af,31,sql语句;ag,32,预警要求;ah,33,指标服务;ai,34,图表类型;aj,35,检索地址;"
                                + "ak,36,指标锚点;al,37,排序号;am,38,数据来源系统;an,39,数据责任部门;ao,40,数据责任人";
                        // Splitting on ";" gives one entry per checked column. Each entry then
                        // splits on "," into letter, index and title, so "b,1,指标分类（必填）" yields
                        // index 1 and the title 指标分类（必填）.
                        String[] cells1 = row1.split(";");
                        for (int i = 0; i < cells1.length; i++) {
                            String[] tempCell = cells1[i].split(",");
                            // A single mismatch is enough, and the loop breaks at the first title
                            // that differs.
                            if (!tempCell[2].equals(data[Integer.parseInt(tempCell[1])].toString())) {
                                message = "文档不符合模版要求！";
                                break;
                            }
                        }
                    }
                    else if (sheet == 0 && StringUtil.isNotBlank(data[7]) && curRow == 1) {
                        // Titles of the second header row, checked only within columns 7 to 21.
                        // For example, "i,8,表名" requires data[8] to be exactly 表名.
                        String row2 = "h,7,库名;i,8,表名;j,9,来源字段;o,14,数据表字段;p,15,组合方式;q,16,维度表字段;r,17,维度表字段;"
                                + "s,18,值;t,19,数据表字段;u,20,过滤条件;v,21,过滤值";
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
                        // 处理主数据
                        if (sheet == 0 && StringUtil.isNotBlank(data[0]) && curRow > 1) {
                            // A row with a filled name cell creates a new norm and moves rowguid
                            // to it. A row with a blank name keeps adding to the norm above it.
                            message += handleMainData(data, curRow);
                        }

                        // 处理组合方式
                        if (StringUtil.isBlank(message) && sheet == 0 && StringUtil.isNotBlank(data[14])
                                && curRow > 1) {
                            // The row that creates a norm may also carry that norm's first combo.
                            // A later row with a blank name and a filled column 14 adds another
                            // combo to the same norm.
                            message += handleRelateData(data, curRow);
                        }
                        // 处理过滤条件
                        if (StringUtil.isBlank(message) && sheet == 0 && StringUtil.isNotBlank(data[19])
                                && curRow > 1) {
                            // Filters are handled the same way, after combos, so one row can add
                            // both a combo and a filter.
                            message += handleFilterData(data, curRow);
                        }
                        // Fewer than 2 rows means the sheet holds only header rows, so this
                        // message replaces any other message.
                        if (sheet == 0 && totalRows < 2) {
                            message = "模板内无数据";
                        }
                        // An SQL statement taken from the sheet is kept. A statement is generated
                        // only when none is present.
                        if (StringUtil.isBlank(message)) {
                            // Runs for every data row whose steps all passed, including rows that
                            // only added a combo or a filter. Each time, the norm named by rowguid
                            // is reloaded.
                            CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
                            if (StringUtil.isBlank(cockpitNorm.getGeneratesql())) {
                                cockpitNormService.generateSql(cockpitNorm);
                                cockpitNormService.update(cockpitNorm);
                            }
                        }
                    }
                    // A blank message becomes null. An error text is returned only for a row that
                    // failed.
                    return StringUtil.isBlank(message) ? null : message;
                }
            });
        }
        // Extra data is attached again on every call, not only when the model is created.
        dataImportModel9.getUploadModel().setExtraDatas(map);
        // The same model instance is returned on every call within the request.
        return dataImportModel9;
    }

    // 更新组合方式，过滤条件，生成指标sql语句
    private String updateNorm(String relateList, String filterList) {
        // Reloads the norm named by rowguid, overwrites only the lists passed non-blank,
        // regenerates the SQL and saves. Because a null argument keeps the stored list,
        // handleRelateData and handleFilterData each change only their own list.
        String message = "";
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
        if (StringUtil.isNotBlank(relateList)) {
            cockpitNorm.setRelatelist(relateList);
        }
        if (StringUtil.isNotBlank(filterList)) {
            cockpitNorm.setFilterlist(filterList);
        }
        // The SQL is generated after the lists are set, so it covers the new combos and filters.
        message = cockpitNormService.generateSql(cockpitNorm);
        // The new lists and the new SQL are saved in one update.
        cockpitNormService.update(cockpitNorm);

        // Writes one log entry per call, so a norm imported with three combos and two filters
        // writes five entries.
        this.insertOperateLog("修改",
                subsystem_type,
                "修改了指标，指标名称：" + cockpitNorm.getNormname(),
                "cockpit_norm",
                null,
                this.moduleName,
                this.moduleUrl);
        // The text that generateSql returned.
        return message;
    }

    // 处理过滤条件
    private String handleFilterData(Object[] data, int curRow) {
        // Null when no norm was stored under the current rowguid, for example when a main row
        // failed a check after rowguid was assigned, because no norm is inserted in that case.
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
        if (cockpitNorm == null) {
            return "第" + curRow + "行所属指标未导入，请检查！";
        }
        // Column 19 holds the field name, column 20 the filter type and column 21 the value. These
        // are the same columns the export writes.
        String filterDataField = data[19].toString(); // 数据表字段
        String filterType = data[20].toString();      // 过滤类型
        String filterValue = data[21].toString();     // 过滤值
        String filterList = cockpitNorm.getFilterlist();
        // 过滤条件
        JSONArray filterArray = StringUtil.isNotBlank(filterList) ? JSONArray.parseArray(filterList) : new JSONArray();
        // A filter is added only when field, type and value are all filled. Otherwise the existing
        // list is saved back unchanged.
        if (StringUtil.isNotBlank(filterDataField) && StringUtil.isNotBlank(filterType)
                && StringUtil.isNotBlank(filterValue)) {
            // 校验过滤数据表是否存在
            TableStruct filterDataFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDatatableguid(),
                    filterDataField);
            // The field must exist in the norm's own data table, identified by its datatableguid.
            if (filterDataFieldTableStruct == null) {
                return "第" + curRow + "行填写的过滤条件数据来源字段不存在，请检查！";
            }
            JSONObject obj = new JSONObject();
            // These key names are what exportNormExcel reads back (DataFieldNameEN, FilterType,
            // FilterValue). Renaming one breaks the round trip.
            obj.put("DataFieldGuid", filterDataFieldTableStruct.getFieldid());
            obj.put("DataFieldNameCN", filterDataFieldTableStruct.getFieldchinesename());
            obj.put("DataFieldNameEN", filterDataFieldTableStruct.getFieldname());
            obj.put("FilterType", filterType);
            obj.put("FilterValue", filterValue);
            // Each filter row of the same norm appends one entry, in sheet order.
            filterArray.add(obj);
        }
        // The list is serialized again even when nothing was added.
        filterList = filterArray.toString();
        // Passing null for the combo list leaves the stored combos as they are.
        updateNorm(null, filterList);
        // Errors are reported only through the early returns above.
        return "";
    }

    // 处理组合方式
    private String handleRelateData(Object[] data, int curRow) {
        // Same lookup as in handleFilterData. Combos attach to the norm of the latest main row.
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(rowguid);
        if (cockpitNorm == null) {
            return "第" + curRow + "行所属指标未导入，请检查！";
        }
        // Columns 14 to 18 hold the data field, the combo type, the dimension field as
        // table.field, the dimension filter field and its value.
        String relateDataField = data[14].toString();    // 组合方式数据表字段
        String relateType = data[15].toString();    // 组合方式
        String relateDimField = data[16].toString();  // 组合方式维度表字段
        String relateList = cockpitNorm.getRelatelist();
        String relateFilterField = data[17].toString();       // 过滤字段
        String relateFilterValue = data[18].toString();       // 值
        // 组合方式
        JSONArray relateArray = StringUtil.isNotBlank(relateList) ? JSONArray.parseArray(relateList) : new JSONArray();
        // Combos are only recorded for norm type "2", and only when type, data field and dimension
        // field are all filled. Otherwise the stored list is written back unchanged.
        if ("2".equals(cockpitNorm.getNormtype()) && StringUtil.isNotBlank(relateType)
                && StringUtil.isNotBlank(relateDimField)
                && StringUtil.isNotBlank(relateDataField)) {

            // Filled step by step below, and appended only after every field check has passed.
            JSONObject obj = new JSONObject();
            // 校验组数据表字段
            TableStruct relateDataFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDatatableguid(),
                    relateDataField);
            if (relateDataFieldTableStruct == null) {
                return "第" + curRow + "行填写的组合方式数据表字段不存在，请检查！";
            }
            // The dimension cell has the form table.field. For "dim_area.code", "dim_area" is
            // compared with the SQL name of dimension table 1 and then of dimension table 2, and
            // "code" is looked up in whichever table matched.
            TableStruct relateDimFieldTableStruct = null;
            TableStruct relateFilterDimFieldTableStruct = null;
            // 根据表名判断是哪张维度表并校验组合方式维度表字段和组合方式过滤字段
            if (cockpitNorm.getDimTableNameEN().equals(relateDimField.split("\\.")[0])) {
                // 校验组合方式维度表字段
                relateDimFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid(),
                        relateDimField.split("\\.")[1]);
                if (relateDimFieldTableStruct == null) {
                    return "第" + curRow + "行填写的组合方式维度表字段不存在，请检查！";
                }
                // 校验组合方式维度表过滤字段
                if (StringUtil.isNotBlank(relateFilterField)) {
                    // The filter field is looked up in the same dimension table as the dimension
                    // field, by a plain field name with no table prefix.
                    relateFilterDimFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid(),
                            relateFilterField);
                    if (relateFilterDimFieldTableStruct == null) {
                        return "第" + curRow + "行填写的维度表过滤字段不存在，请检查！";
                    }
                }
                // These keys record which dimension table the combo uses. The export writes
                // DimSqlTableName back as the table part of column 16.
                obj.put("DimTableType", "（维表1）");
                obj.put("DimTableName", cockpitNorm.getDimTableNameCN());
                obj.put("DimSqlTableName", cockpitNorm.getDimTableNameEN());
            }
            else if (cockpitNorm.getDimTableNameEN2().equals(relateDimField.split("\\.")[0])) {
                // 校验组合方式维度表字段
                relateDimFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid2(),
                        relateDimField.split("\\.")[1]);
                if (relateDimFieldTableStruct == null) {
                    return "第" + curRow + "行填写的组合方式维度表字段不存在，请检查！";
                }
                // 校验组合方式维度表过滤字段
                if (StringUtil.isNotBlank(relateFilterField)) {
                    relateFilterDimFieldTableStruct = tableStructService9.getDetail(cockpitNorm.getDimtableguid2(),
                            relateFilterField);
                    if (relateFilterDimFieldTableStruct == null) {
                        return "第" + curRow + "行填写的维度表过滤字段不存在，请检查！";
                    }
                }
                obj.put("DimTableType", "（维表2）");
                obj.put("DimTableName", cockpitNorm.getDimTableNameCN2());
                obj.put("DimSqlTableName", cockpitNorm.getDimTableNameEN2());
            }
            else {
                // Neither dimension table matched the table part of the cell.
                return "第" + curRow + "行填写的组合方式维度表名不存在，请检查！";
            }

            // The data field is stored by its id and also by its Chinese and English names.
            obj.put("DataFieldGuid", relateDataFieldTableStruct.getFieldid());
            obj.put("DataFieldNameCN", relateDataFieldTableStruct.getFieldchinesename());
            obj.put("DataFieldNameEN", relateDataFieldTableStruct.getFieldname());

            // The combo type is kept as the raw cell text.
            obj.put("RelateType", relateType);

            obj.put("DimDataFieldGuid", relateDimFieldTableStruct.getFieldid());
            obj.put("DimFieldNameCN", relateDimFieldTableStruct.getFieldchinesename());
            obj.put("DimFieldNameEN", relateDimFieldTableStruct.getFieldname());

            // The filter keys are added only when a dimension filter field was given.
            if (relateFilterDimFieldTableStruct != null) {
                obj.put("DimFilterFieldGuid", relateFilterDimFieldTableStruct.getFieldid());
                obj.put("DimFilterFieldNameCN", relateFilterDimFieldTableStruct.getFieldchinesename());
                obj.put("DimFilterFieldNameEN", relateFilterDimFieldTableStruct.getFieldname());
                obj.put("DimFilterValue", relateFilterValue);
            }
            relateArray.add(obj);
            // relateList changes only here. When the condition above fails, it still holds the
            // stored text.
            relateList = relateArray.toString();
        }
        // Called even when no combo was added. It then writes the stored list back and regenerates
        // the SQL.
        updateNorm(relateList, null);
        return "";
    }

    // 处理主数据
    private String handleMainData(Object[] data, int curRow) {
        // Builds a new norm from one main row. The checks run mostly in column order and return on
        // the first failure, so the norm is inserted only when every check passes.
        CockpitNorm cockpitNorm = new CockpitNorm();
        String normName = data[0].toString();  // 指标名称
        if (StringUtil.isBlank(normName)) {
            return "第" + curRow + "行指标名称未填，请检查！";
        }
        // The category cell must hold a display name that domainService knows. The name is
        // converted to its number just below.
        String normDomain = data[1].toString(); // 指标分类
        if (StringUtil.isBlank(normDomain)) {
            return "第" + curRow + "行指标分类未填，请检查！";
        }
        // The sheet holds the category display name. The stored value is its category number.
        normDomain = domainService.getDomainByName(normDomain).getNormdomainNum();
        if (StringUtil.isBlank(normDomain)) {
            return "第" + curRow + "行填写的指标分类不存在，请检查！";
        }
        String normType = data[2].toString();  // 指标类型
        if (StringUtil.isBlank(normType)) {
            return "第" + curRow + "行指标类型未填，请检查！";
        }
        // The sheet holds the type display text. The stored value is the enum key.
        normType = CockpitConstant.NormTypeEnum.getKeyByValue(normType);
        String isNeedWarning = data[3].toString();  // 是否预警
        if (StringUtil.isBlank(isNeedWarning)) {
            return "第" + curRow + "行是否预警未填，请检查！";
        }
        // Only the exact text "是" gives "1". Any other text, including "否", gives "0".
        isNeedWarning = "是".equals(isNeedWarning) ? "1" : "0";
        String status = data[4].toString(); // 是否启用
        if (StringUtil.isBlank(status)) {
            return "第" + curRow + "行是否启用未填，请检查！";
        }
        // Same rule as the warning flag: "是" gives "1", and any other text gives "0".
        status = "是".equals(status) ? "1" : "0";
        // Kept as raw text unless the config type is "1" and the norm type is not "4". In that
        // case it is converted to a code item value further down.
        String groupByType = data[5].toString(); // 聚合方式
        String configType = data[6].toString(); // 配置类型
        if (StringUtil.isBlank(configType)) {
            return "第" + curRow + "行配置类型未填，请检查！";
        }
        // The config type text must match an enum value. Unknown text yields a blank key and
        // rejects the row.
        configType = CockpitConstant.ConfigTypeEnum.getKeyByValue(configType);
        if (StringUtil.isBlank(configType)) {
            return "第" + curRow + "行配置类型不正确，请检查！";
        }
        // rowguid is the key that later rows of this sheet use to attach combos and filters to
        // this norm.
        rowguid = UUID.randomUUID().toString();
        cockpitNorm.setRowguid(rowguid);
        cockpitNorm.setCreateTime(new Date());
        cockpitNorm.setCreateUserGuid(userSession.getUserGuid());
        cockpitNorm.setLastupdatetime(new Date());
        cockpitNorm.setNormname(normName);
        cockpitNorm.setNormdomain(normDomain);
        cockpitNorm.setNormtype(normType);
        cockpitNorm.setIsNeedWarning(isNeedWarning);
        cockpitNorm.setStatus(status);
        cockpitNorm.setConfigtype(configType);
        // A data source is required for every config type, not only for "1".
        String dataLibraryName = data[7].toString();  // 数据来源库
        if (StringUtil.isBlank(dataLibraryName)) {
            return "第" + curRow + "行填写的数据来源库为空，请检查！";
        }
        // Matched by data source name. Its id is stored on the norm as both the data and the
        // dimension source id.
        DataSource dataSource = dataSourceService9.getDataSourceByName(dataLibraryName);
        if (dataSource == null) {
            return "第" + curRow + "行填写的数据来源库不存在，请检查！";
        }
        // Dimension tables are looked up in the same data source as the data table, which is why
        // dimdatasourceid below is also set from dataSource.
        DataSource dimDataSource = dataSourceService9.getDataSourceByName(dataLibraryName);
        // 校验表是否存在 数据来源表
        String dataTableName = data[8].toString();
        // 校验数据表字段是否存在
        String dataField = data[9].toString();
        // Stays "" unless the config type is "1". The sort and permission field lookups further
        // down use it either way.
        String dataTableGuid = "";
        TableBasicInfo dataTableBasicInfo = null;
        TableStruct dataFieldTableStruct = null;
        // 校验维度表是否存在
        String dimTableName = data[10].toString();
        // 校验维度表字段是否存在
        String dimField = data[11].toString();
        String dimTableGuid = "";
        TableBasicInfo dimTableBasicInfo = null;
        TableStruct dimFieldTableStruct = null;
        // 校验维度表2是否存在
        String dimTableName2 = data[12].toString();
        // 校验维度表字段2是否存在
        String dimField2 = data[13].toString();
        String dimTableGuid2 = "";
        TableBasicInfo dimTableBasicInfo2 = null;
        TableStruct dimFieldTableStruct2 = null;
        // 校验时间字段是否存在
        String timeField = data[22].toString();
        // Columns 22 to 30 are read now but converted and checked only in the branches below.
        TableStruct timeFieldTableStruct = null;
        String timeWindow = data[23].toString();
        String statisticsCycle = data[24].toString();
        String isCumsum = data[25].toString();
        String resultCount = data[26].toString();
        String sortOrder = data[27].toString();
        TableStruct sortFieldTableStruct = null;
        String sortColumn = data[28].toString();
        String rightControl = data[29].toString();
        String rightContorlField = data[30].toString();
        TableStruct rightFieldTableStruct = null;
        // Columns 31 to 36 are copied without checks, including the SQL text in column 31.
        cockpitNorm.setGeneratesql(data[31].toString());
        cockpitNorm.setRemark(data[32].toString());
        cockpitNorm.setNormboid(data[33].toString());
        cockpitNorm.setNormcharttype(data[34].toString());
        cockpitNorm.setNormurl(data[35].toString());
        cockpitNorm.setNormanchor(data[36].toString());
        // The order number is optional, and a blank cell leaves it unset.
        if (StringUtil.isNotBlank(data[37])) {
            // The order number must be an integer. Other text makes Integer.parseInt throw
            // NumberFormatException.
            cockpitNorm.setOrderNum(Integer.parseInt(data[37].toString()));
        }
        // Stored as plain text.
        cockpitNorm.setDatasourcesys(data[38].toString());
        String liableou = data[39].toString();
        if (StringUtil.isNotBlank(liableou)) {
            // The department is matched by its ouname field and stored as its ouguid.
            FrameOu liableOu = frameOuService9.getOuByOuField("ouname", liableou);
            if (liableOu == null) {
                return "第" + curRow + "行填写的数据责任部门不存在，请检查！";
            }
            // The department's ouguid is what is stored, not its name.
            cockpitNorm.setLiableou(liableOu.getOuguid());
        }
        String liableperson = data[40].toString();
        if (StringUtil.isNotBlank(liableperson)) {
            // The person is matched by username and stored as their user guid.
            FrameUser liableUser = frameUserService9.getUserByUserField("username", liableperson);
            if (liableUser == null) {
                return "第" + curRow + "行填写的数据责任人不存在，请检查！";
            }
            cockpitNorm.setLiableperson(liableUser.getUserGuid());
        }
        // 配置类型为1时才获取并校验表信息
        if ("1".equals(configType)) {
            // The table is searched only within the data source chosen above.
            dataTableBasicInfo = eiaTableBasicInfoService
                    .getTableBasicInfoByDsIdAndTableName(dataSource.getDsID().toString(), dataTableName);
            if (dataTableBasicInfo == null) {
                return "第" + curRow + "行填写的数据来源表不存在，请检查！";
            }
            // The table id is also the key for every field lookup on the data table below.
            dataTableGuid = dataTableBasicInfo.getTableID().toString();
            dataFieldTableStruct = tableStructService9.getDetail(dataTableGuid, dataField);
            if (dataFieldTableStruct == null) {
                return "第" + curRow + "行填写的数据来源字段不存在，请检查！";
            }
            // A time field is optional. When one is given, a valid time window becomes required.
            if (StringUtil.isNotBlank(timeField)) {
                timeFieldTableStruct = tableStructService9.getDetail(dataTableGuid, timeField);
                if (timeFieldTableStruct == null) {
                    return "第" + curRow + "行填写的时间字段不存在，请检查！";
                }
                // A time field requires a valid time window. The cell text is replaced by its enum
                // key.
                timeWindow = CockpitConstant.TimeWindowEnum.getKeyByValue(timeWindow);
                if (StringUtil.isBlank(timeWindow)) {
                    return "第" + curRow + "行填写的时间窗口不存在，请检查！";
                }
                // Example: a cycle cell that is not a StatisticsEnum value returns the cycle
                // error, and a valid cycle with a blank cumulative cell returns the cumulative
                // error.
                if (StringUtil.isNotBlank(statisticsCycle)) {
                    statisticsCycle = CockpitConstant.StatisticsEnum.getKeyByValue(statisticsCycle);
                    if (StringUtil.isBlank(statisticsCycle)) {
                        return "第" + curRow + "行填写的统计周期不存在，请检查！";
                    }
                    // The cumulative flag is required only together with a statistics cycle.
                    // Without a cycle, the cell text is stored as written.
                    if (StringUtil.isBlank(isCumsum)) {
                        return "第" + curRow + "行填写统计周期后需要同时填写是否累加";
                    }
                    isCumsum = "是".equals(isCumsum) ? "1" : "0";
                }
                // Set only when a time field is given. Otherwise these three stay unset on the
                // norm.
                cockpitNorm.setTimewindow(timeWindow);
                cockpitNorm.setStatisticsCycle(statisticsCycle);
                cockpitNorm.setIsCumsum(isCumsum);
            }
            // 校验聚合方式（指标类型为4时不校验）
            if (!"4".equals(normType)) {
                if (StringUtil.isBlank(groupByType)) {
                    return "第" + curRow + "行聚合方式未填，请检查！";
                }
                // Only the text before the first "(" is matched against the code items. For
                // example, "Sum(x)" is matched as "Sum".
                groupByType = this.cockpitCodeItemsService.getItemValueByCodeNameAndItemText("聚合方式",
                        groupByType.split("\\(")[0]);
                if (StringUtil.isBlank(groupByType)) {
                    return "第" + curRow + "行填写的聚合方式不存在，请检查！";
                }
            }
            // Dimension table 1 is required only for norm type "2". Dimension table 2 is checked
            // for any type whenever its name is filled.
            if ("2".equals(normType)) {
                // Dimension tables are searched through dimDataSource, which was found by the same
                // name as the data source.
                dimTableBasicInfo = eiaTableBasicInfoService
                        .getTableBasicInfoByDsIdAndTableName(dimDataSource.getDsID().toString(), dimTableName);
                if (dimTableBasicInfo == null) {
                    return "第" + curRow + "行填写的维度表不存在，请检查！";
                }
                dimTableGuid = dimTableBasicInfo.getTableID().toString();
                dimFieldTableStruct = tableStructService9.getDetail(dimTableGuid, dimField);
                if (dimFieldTableStruct == null) {
                    return "第" + curRow + "行填写的维表字段不存在，请检查！";
                }
            }
            // The second dimension table and its field are checked together. A blank table name
            // skips both checks.
            if (StringUtil.isNotBlank(dimTableName2)) {
                dimTableBasicInfo2 = eiaTableBasicInfoService
                        .getTableBasicInfoByDsIdAndTableName(dimDataSource.getDsID().toString(), dimTableName2);
                if (dimTableBasicInfo2 == null) {
                    return "第" + curRow + "行填写的维度表2不存在，请检查！";
                }
                dimTableGuid2 = dimTableBasicInfo2.getTableID().toString();
                dimFieldTableStruct2 = tableStructService9.getDetail(dimTableGuid2, dimField2);
                if (dimFieldTableStruct2 == null) {
                    return "第" + curRow + "行填写的维表字段2不存在，请检查！";
                }
            }
        }

        // Reached only after all the checks above pass. It stores the converted value when a
        // conversion took place, and the raw cell text otherwise.
        cockpitNorm.setGroupbytype(groupByType);
        // Both ids come from the same data source.
        cockpitNorm.setDatasourceid(dataSource.getDsID().toString());
        cockpitNorm.setDimdatasourceid(dataSource.getDsID().toString());
        // Each block below fills in only an object that was actually found, so for config types
        // other than "1" the table and field columns stay unset.
        if (dataTableBasicInfo != null) {
            cockpitNorm.setDatatableguid(dataTableBasicInfo.getTableID().toString());
            cockpitNorm.setDataTableNameCN(dataTableBasicInfo.getTableName());
            cockpitNorm.setDataTableNameEN(dataTableBasicInfo.getSqlTableName());
        }
        if (dataFieldTableStruct != null) {
            cockpitNorm.setDatafieldguid(dataFieldTableStruct.getFieldid().toString());
            cockpitNorm.setDatafieldnamecn(dataFieldTableStruct.getFieldchinesename());
            cockpitNorm.setDatafieldnameen(dataFieldTableStruct.getFieldname());
        }
        if (dimTableBasicInfo != null) {
            cockpitNorm.setDimtableguid(dimTableBasicInfo.getTableID().toString());
            cockpitNorm.setDimTableNameCN(dimTableBasicInfo.getTableName());
            cockpitNorm.setDimTableNameEN(dimTableBasicInfo.getSqlTableName());
        }
        if (dimFieldTableStruct != null) {
            cockpitNorm.setDimfieldguid(dimFieldTableStruct.getFieldid().toString());
            cockpitNorm.setDimfieldnamecn(dimFieldTableStruct.getFieldchinesename());
            cockpitNorm.setDimfieldnameen(dimFieldTableStruct.getFieldname());
        }
        if (dimTableBasicInfo2 != null) {
            cockpitNorm.setDimtableguid2(dimTableBasicInfo2.getTableID().toString());
            cockpitNorm.setDimTableNameCN2(dimTableBasicInfo2.getTableName());
            cockpitNorm.setDimTableNameEN2(dimTableBasicInfo2.getSqlTableName());
        }
        if (dimFieldTableStruct2 != null) {
            cockpitNorm.setDimfieldguid2(dimFieldTableStruct2.getFieldid().toString());
            cockpitNorm.setDimfieldnamecn2(dimFieldTableStruct2.getFieldchinesename());
            cockpitNorm.setDimfieldnameen2(dimFieldTableStruct2.getFieldname());
        }
        if (timeFieldTableStruct != null) {
            cockpitNorm.setTimefieldguid(timeFieldTableStruct.getFieldid().toString());
            cockpitNorm.setTimeFieldNameCN(timeFieldTableStruct.getFieldchinesename());
            cockpitNorm.setTimeFieldNameEN(timeFieldTableStruct.getFieldname());
        }
        // Example: "10" is stored as 10, and a blank cell leaves the count unset.
        if (StringUtil.isNotBlank(resultCount)) {
            // The result count must be an integer when it is filled in.
            cockpitNorm.setResultCount(Integer.parseInt(resultCount));
        }
        // The sort field is looked up in the data table, and the norm stores the field's id rather
        // than its name.
        if (StringUtil.isNotBlank(sortColumn)) {
            sortFieldTableStruct = tableStructService9.getDetail(dataTableGuid, sortColumn);
            if (sortFieldTableStruct == null) {
                return "第" + curRow + "行填写的数据排序字段不存在，请检查！";
            }
            // A sort order is required once a sort field is given.
            if (StringUtil.isBlank(sortOrder)) {
                return "第" + curRow + "行填写的数据排序方式不存在，请检查！";
            }
            cockpitNorm.setSortColumn(sortFieldTableStruct.getFieldid().toString());
            // Any sort text other than "正序" is stored as "desc".
            cockpitNorm.setSortOrder("正序".equals(sortOrder) ? "asc" : "desc");
        }
        // Permission control is set only when the cell is exactly "是". It then requires a
        // permission field that exists in the data table.
        if ("是".equals(rightControl)) {
            cockpitNorm.setRightControl("是".equals(rightControl) ? "1" : "0");
            if (StringUtil.isBlank(rightContorlField)) {
                return "第" + curRow + "行未填写权限控制字段，请检查！";
            }
            // Looked up in the data table by field name.
            rightFieldTableStruct = tableStructService9.getDetail(dataTableGuid, rightContorlField);
            if (rightFieldTableStruct == null) {
                return "第" + curRow + "行填写的权限控制字段不存在，请检查！";
            }
            // Stored as the field id plus both of its names.
            cockpitNorm.setRightControlField(rightFieldTableStruct.getFieldid().toString());
            cockpitNorm.setRightControlFieldFieldNameCn(rightFieldTableStruct.getFieldchinesename());
            cockpitNorm.setRightControlFieldNameEn(rightFieldTableStruct.getFieldname());
        }
        // Set again just before insert, after all the lookups.
        cockpitNorm.setLastupdatetime(new Date());
        // Both lists start as empty JSON arrays, so later rows can parse them and append to them.
        cockpitNorm.setFilterlist(new JSONArray().toString());
        cockpitNorm.setRelatelist(new JSONArray().toString());
        // Inserted only after every check above has passed. Later rows find this norm through
        // rowguid.
        cockpitNormService.insert(cockpitNorm);
        return "";
    }

    public void downloadModel() throws Exception {
        // The template is served from the download folder of the deployed web app.
        String paths = ClassPathUtil.getDeployWarPath();
        // On Windows the deploy path may begin with "/" before the drive letter. For example,
        // "/C:/app/" becomes "C:/app/" so FileInputStream can open it.
        String oss = System.getProperty("os.name");
        if (StringUtil.toLowerCase(oss).contains("win")) {
            if (paths.startsWith("/")) {
                paths = paths.substring(1);
            }
        }
        // The stream goes to sendRespose together with the file name and the xlsx content type.
        InputStream in = new FileInputStream(paths + "download/normImportTemplate.xlsx");
        sendRespose(in,
                "normImportTemplate.xlsx",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    public void exportNormExcel() {
        // Guids of the norms to export, as sent by the page. The service resolves them into norms.
        String guids = this.getRequestParameter("allnormguid");
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        // Same leading-slash handling as downloadModel, here tested with startsWith("win").
        if (StringUtil.toLowerCase(os).startsWith("win")) {
            if (path.startsWith("/")) {
                path = path.substring(1) + "";
            }
        }
        // The export template is stored next to the import template. It is read and filled in
        // memory, and the result goes to the response.
        path = path + "download/normExportTemplate.xlsx";
        File file = FileManagerUtil.createFile(path);
        InputStream is = null;
        HSSFWorkbook workbook = null;
        XSSFWorkbook xssfWorkbook = null;
        OutputStream outputStream = null;
        // This local service instance handles the norm lookups of this export.
        CockpitNormService cockpitNormService = new CockpitNormService();
        List<CockpitNorm> normList = cockpitNormService.getNormsByGuidList(guids);
        // 读取excel模板
        try {
            is = new FileInputStream(file);
            // Only xlsx templates are filled. The path built above ends in xlsx.
            if (path.endsWith("xlsx")) {
                xssfWorkbook = new XSSFWorkbook(is);
                // 读取sheet内容
                XSSFSheet sheet = xssfWorkbook.getSheetAt(0);
                // Rows 0 and 1 of the template are the two header rows that the import checks, so
                // norm data starts at row 2.
                int rowIndex = 2;
                for (CockpitNorm norm : normList) {
                    // A norm with no combos or filters still takes one row.
                    int curRow = 1;
                    // h,7,库名;i,8,表名;j,9,来源字段;o,14,数据表字段;p,15,组合方式;q,16,维度表字段;r,17,维度表字段;s,18,值;t,19,数据表字段;u,20,过滤条件;v,21,过滤值
                    XSSFRow row = sheet.createRow(rowIndex);
                    // Column indexes match the import. Columns 0 to 13 and 22 to 40 go on the
                    // norm's first row, and columns 14 to 21 go on as many rows as the norm has
                    // combos or filters.
                    XSSFCell cell = row.createCell(0);
                    cell.setCellValue(norm.getNormname());
                    // 指标分类
                    cell = row.createCell(1);
                    // The stored category number is written as its display name, the form the
                    // import expects.
                    cell.setCellValue(domainService.getDomainByNum(norm.getNormdomain()).getNormdomainName());
                    // 指标类型
                    cell = row.createCell(2);
                    cell.setCellValue(CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                    // 是否预警
                    cell = row.createCell(3);
                    cell.setCellValue("1".equals(norm.getIsNeedWarning()) ? "是" : "否");
                    // 是否启用
                    cell = row.createCell(4);
                    cell.setCellValue("1".equals(norm.getStatus()) ? "是" : "否");
                    // 聚合方式
                    cell = row.createCell(5);
                    // Taken from GroupTypeEnum by the stored value, whereas the import converts
                    // this column through the 聚合方式 code items.
                    cell.setCellValue(CockpitConstant.GroupTypeEnum.getValueByKey(norm.getGroupbytype()));
                    // 配置类型
                    cell = row.createCell(6);
                    cell.setCellValue(CockpitConstant.ConfigTypeEnum.getValueByKey(norm.getConfigtype()));
                    // 数据来源库
                    cell = row.createCell(7);
                    // The data source is looked up by its stored id and written by name. A missing
                    // one gets a fixed text.
                    DataSource dataSource = dataSourceService9.getDataSourceByID(norm.getDatasourceid());
                    cell.setCellValue(dataSource == null ? "数据来源库不存在" : dataSource.getDsName());
                    // 来源字段
                    // Tables are written by their display names, the names the import looks up.
                    cell = row.createCell(8);
                    cell.setCellValue(norm.getDataTableNameCN());
                    cell = row.createCell(9);
                    // Fields are written by their English names, which match the import's lookups
                    // of fields by field name.
                    cell.setCellValue(norm.getDatafieldnameen());
                    // 维表字段
                    cell = row.createCell(10);
                    cell.setCellValue(norm.getDimTableNameCN());
                    cell = row.createCell(11);
                    cell.setCellValue(norm.getDimfieldnameen());
                    cell = row.createCell(12);
                    cell.setCellValue(norm.getDimTableNameCN2());
                    cell = row.createCell(13);
                    cell.setCellValue(norm.getDimfieldnameen2());
                    // 时间字段
                    cell = row.createCell(22);
                    cell.setCellValue(norm.getTimeFieldNameEN());
                    // 时间窗口
                    cell = row.createCell(23);
                    cell.setCellValue(CockpitConstant.TimeWindowEnum.getValueByKey(norm.getTimewindow()));
                    // 统计周期
                    cell = row.createCell(24);
                    cell.setCellValue(CockpitConstant.StatisticsEnum.getValueByKey(norm.getStatisticsCycle()));
                    // 是否累加
                    if (StringUtil.isNotBlank(norm.getIsCumsum())) {
                        // Blank flags leave their cells empty instead of writing 否.
                        cell = row.createCell(25);
                        cell.setCellValue("1".equals(norm.getIsCumsum()) ? "是" : "否");
                    }
                    // 结果数量
                    cell = row.createCell(26);
                    cell.setCellValue(norm.getResultCount() == null ? null : norm.getResultCount().toString());
                    // 排序方式
                    if (StringUtil.isNotBlank(norm.getSortOrder())) {
                        cell = row.createCell(27);
                        cell.setCellValue("asc".equals(norm.getSortOrder()) ? "正序" : "倒序");
                    }
                    // 排序字段
                    cell = row.createCell(28);
                    // The sort column stores a field id, and this service call turns that id into
                    // the text written here.
                    cell.setCellValue(cockpitNormService.getTableNameByTableId(norm.getSortColumn()));
                    // 权限控制
                    if (StringUtil.isNotBlank(norm.getRightControl())) {
                        cell = row.createCell(29);
                        cell.setCellValue("1".equals(norm.getRightControl()) ? "是" : "否");
                    }
                    // 权限字段
                    cell = row.createCell(30);
                    cell.setCellValue(norm.getRightControlFieldNameEn());
                    // sql语句
                    cell = row.createCell(31);
                    // The SQL is exported as it is stored. On import, a filled SQL cell is kept
                    // rather than generated again.
                    cell.setCellValue(norm.getGeneratesql());
                    // 预警要求
                    cell = row.createCell(32);
                    cell.setCellValue(norm.getRemark());
                    // 指标服务
                    cell = row.createCell(33);
                    cell.setCellValue(norm.getNormboid());
                    // 图表类型
                    cell = row.createCell(34);
                    cell.setCellValue(norm.getNormcharttype());
                    // 检索地址
                    cell = row.createCell(35);
                    cell.setCellValue(norm.getNormurl());
                    // 指标锚点
                    cell = row.createCell(36);
                    cell.setCellValue(norm.getNormanchor());
                    // 排序号
                    cell = row.createCell(37);
                    cell.setCellValue(norm.getOrderNum() == null ? null : norm.getOrderNum().toString());
                    // 数据来源系统
                    cell = row.createCell(38);
                    cell.setCellValue(norm.getDatasourcesys());
                    // 数据责任部门
                    // The stored OU and user guids are written as their names, the form the import
                    // looks up; a guid that names no one is written as it is.
                    cell = row.createCell(39);
                    cell.setCellValue(frameOuService9.getName(norm.getLiableou(), norm.getLiableou()));
                    // 数据责任人
                    cell = row.createCell(40);
                    cell.setCellValue(frameUserService9.getName(norm.getLiableperson(), norm.getLiableperson()));
                    // 组合方式 来源字段;o,14,数据表字段;p,15,组合方式;q,16,维度表字段;r,17,维度表字段;s,18,值
                    String relateList = norm.getRelatelist();
                    if (StringUtil.isNotBlank(relateList)) {
                        JSONArray jsonArray = JSONArray.parseArray(relateList);
                        // curRow grows to the number of combos.
                        curRow = Integer.max(curRow, jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Reuse a row that already exists so that combos and filters of the
                            // same norm share rows instead of one replacing the other.
                            row = sheet.getRow(rowIndex + i) == null ? sheet.createRow(rowIndex + i)
                                    : sheet.getRow(rowIndex + i);
                            JSONObject oneJson = (JSONObject) jsonArray.get(i);
                            cell = row.createCell(14);
                            cell.setCellValue(oneJson.getString("DataFieldNameEN"));
                            cell = row.createCell(15);
                            cell.setCellValue(oneJson.getString("RelateType"));
                            cell = row.createCell(16);
                            // Written as table.field to match the form that handleRelateData
                            // splits on the dot when importing.
                            cell.setCellValue(oneJson.getString("DimSqlTableName") + "."
                                    + oneJson.getString("DimFieldNameEN"));
                            cell = row.createCell(17);
                            cell.setCellValue(oneJson.getString("DimFilterFieldNameEN"));
                            cell = row.createCell(18);
                            cell.setCellValue(oneJson.getString("DimFilterValue"));
                        }
                    }
                    // 过滤条件 t,19,过滤条件;u,20,过滤条件;v,21,过滤值
                    String filterlist = norm.getFilterlist();
                    if (StringUtil.isNotBlank(filterlist)) {
                        JSONArray jsonArray = JSONArray.parseArray(filterlist);
                        // curRow grows to the larger of the combo count and the filter count.
                        curRow = Integer.max(curRow, jsonArray.size());
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Starts again at the norm's first row, so filter i is written on the
                            // same row as combo i.
                            row = sheet.getRow(rowIndex + i) == null ? sheet.createRow(rowIndex + i)
                                    : sheet.getRow(rowIndex + i);
                            JSONObject oneJson = (JSONObject) jsonArray.get(i);
                            cell = row.createCell(19);
                            cell.setCellValue(oneJson.getString("DataFieldNameEN"));
                            cell = row.createCell(20);
                            cell.setCellValue(oneJson.getString("FilterType"));
                            cell = row.createCell(21);
                            String filterValue = oneJson.getString("FilterValue");
                            String filterValueNameEN = oneJson.getString("FilterValueNameEN");
                            // If FilterValue is blank, the cell falls back to FilterValueNameEN.
                            cell.setCellValue(StringUtil.isNotBlank(filterValue) ? filterValue : filterValueNameEN);

                        }
                    }
                    // Each norm takes as many rows as the larger of its combo count and filter
                    // count, so the next norm starts below them. For example, 3 combos and 1
                    // filter move rowIndex down by 3. The import reads these extra rows back as
                    // combos and filters of the norm above, because their name cell is blank.
                    rowIndex += curRow;
                }
                // The filled workbook is sent to the browser as an attachment.
                HttpServletResponse response = this.getRequestContext().getRes();
                // The reset clears any headers and buffered output already on the response, so
                // only the workbook is sent.
                response.reset();
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                // The download is named resourceTemplate.xlsx, whatever the template file is
                // called.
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
            // Streams are closed output first, then workbooks, then the template input. One
            // failing close skips the ones after it.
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

    public void executeJobs() {
        // Runs the jobs of the selected norms in the order of the selected keys.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // executeJob returns the text "true" on success and an error message otherwise.
            String msg = executeJob(sel);
            // The loop stops at the first failure. Jobs already triggered for earlier norms are
            // not undone.
            if (!"true".equals(msg)) {
                addCallbackParam("msg", msg);
                return;
            }
        }
        addCallbackParam("msg", "指标任务执行成功！");
    }

    /**
     * Looks up the norm and triggers its scheduler job. It returns "true" only when the trigger
     * call succeeds, and every other path returns a message for the user.
     */
    public String executeJob(String guid) {
        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(guid);
        if (cockpitNorm != null) {
            // Norms of type "5" are not run through the job scheduler.
            if ("5".equals(cockpitNorm.getNormtype())) {
                return cockpitNorm.getNormname() + "是kylin指标，无需执行！";
            }
            else if (StringUtil.isBlank(cockpitNorm.getXxlJobId())) {
                // A norm with no job id gets this message, and nothing is triggered.
                return "执行失败，指标已接入xxl-job，请联系管理员处理历史数据！";
            }
            else {
                // The norm guid is passed as the job parameter.
                ReturnT<?> xxlJobResult = jobClient.triggerJob(cockpitNorm.getXxlJobId(), cockpitNorm.getRowguid());
                if (!xxlJobResult.success()) {
                    return "执行失败：" + xxlJobResult.getMsg();
                }
                return "true";
            }
        }
        else {
            return "执行失败：指标可能被删除,请联系管理员!";
        }
    }

    public void getCodeIDByName() {
        // Finds the code id of the 指标分类 code list and sends it to the page.
        addCallbackParam("codeid", this.cockpitCodeItemsService.getCodeIdByCodeName("指标分类"));
    }

    public CockpitNorm getDataBean() {
        // The filter bean is created on first access so form binding and the grid always have an
        // object to use.
        if (dataBean == null) {
            dataBean = new CockpitNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNorm dataBean) {
        // Lets the page bind its filter form.
        this.dataBean = dataBean;
    }

    /**
     * 历史指标接入xxl-job
     * 
     * @param status 为1时启动已启用指标的任务，否则停止任务
     */
    public void updateHistoryData(String status) {
        // A blank status only sends a prompt message and changes nothing.
        if (StringUtil.isNotBlank(status)) {
            StringBuilder errorMsg = new StringBuilder();
            // A new job is added for every norm, and its id is stored on the norm, even for norms
            // that already had one.
            List<CockpitNorm> cockpitNormList = cockpitNormService.listAllCockpitNorm();
            // Each norm is handled on its own. A failure is recorded, and the loop goes on to the
            // next norm.
            for (CockpitNorm cockpitNorm : cockpitNormList) {
                try {
                    // The job runs the handler "cockpitNormWarningJob" with the norm guid as its
                    // parameter and a cron built from the norm's own settings. The current user's
                    // display name is passed along too.
                    String xxlJobId = new EiAnalyseXxlJobUtil().addXxlJob(cockpitNorm.getNormname(),
                            CronUtil.getCronByCockpitNorm(cockpitNorm),
                            "cockpitNormWarningJob",
                            cockpitNorm.getRowguid(),
                            userSession.getDisplayName());
                    // Saved right after creation, so deleteSelect, executeJob and later syncs all
                    // use the new id.
                    cockpitNormService.updateXxlJobIdByRowguid(cockpitNorm.getRowguid(), xxlJobId);
                    if ("1".equals(status)) {
                        // With status "1", a job is started only for enabled norms whose
                        // tasktiming is not "0". Other jobs are left as added.
                        if ("1".equals(cockpitNorm.getStatus()) && !"0".equals(cockpitNorm.getTasktiming())) {
                            jobClient.startJob(xxlJobId);
                        }
                    }
                    else {
                        // Any status other than "1" stops every job just added, whatever the
                        // norm's own status.
                        jobClient.stopJob(xxlJobId);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // 继续往下执行
                    errorMsg.append(cockpitNorm.getNormname() + "指标任务添加失败;");
                }
            }
            // Example: if two norms fail, the reply is "A指标任务添加失败;B指标任务添加失败;" and no completion
            // message is sent.
            if (StringUtil.isNotBlank(errorMsg.toString())){
                addCallbackParam("msg", errorMsg);
            }
            else{
                addCallbackParam("msg", "同步完成");
            }
        }
        else {
            addCallbackParam("msg", "请选择正确的更新方式");
        }
    }

    /**
     * The rowguid parameter hides the field of the same name, so the import's rowguid is left
     * untouched.
     */
    public void changeStatus(String rowguid, String isopen) {
        CockpitNorm norm = normService.getNormByGuid(rowguid);
        if (norm == null) {
            addCallbackParam("msg", "指标不存在！");
        }
        else {
            // isopen is the current state. "false" or blank turns the norm public, and any other
            // value turns it private.
            if ("false".equals(isopen) || StringUtil.isBlank(isopen)) {
                normService.updateIsOpenByRowguid("true", rowguid);
                // Both branches write the same log text. Only the callback message shows which way
                // the flag was set.
                this.insertOperateLog("修改",
                        subsystem_type,
                        "修改了指标，指标名称：" + norm.getNormname(),
                        "cockpit_norm",
                        null,
                        this.moduleName,
                        this.moduleUrl);
                addCallbackParam("msg", "指标设置公开成功！");
            }
            else {
                normService.updateIsOpenByRowguid("false", rowguid);
                this.insertOperateLog("修改",
                        subsystem_type,
                        "修改了指标，指标名称：" + norm.getNormname(),
                        "cockpit_norm",
                        null,
                        this.moduleName,
                        this.moduleUrl);
                addCallbackParam("msg", "指标设置不公开成功！");
            }
        }
    }
}
