/*
 * Backs a request-scoped page that lists the column definitions of one metadata table and runs
 * bulk actions on them. pageLoad runs on every request: it reads the ShowDefaultFields setting and
 * reloads the table named by the tableID parameter, which every later method relies on. It also
 * keeps the module name, URL and subsystem path in view data for the operation logs.
 * getDataGridData lazily builds a paged grid whose query pair depends on that setting. saveAll,
 * deleteSelected and export work on the grid's current rows or selected keys, while
 * rebuildDatabase and sysStruct act on the physical table behind tableInfo.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.eiAnalyse.bizlogic.EiaTableStructService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.IDataBaseService;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.metadata.mis.util.SyncTableStruct;
import com.quaralia.frame.service.metadata.systemparameters.api.IConfigService;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("eiatablestructlistaction")
@Scope("request")
public class EiaTableStructListAction extends BaseController
{
    @Autowired
    private ITableBasicInfoServiceInternal tablebasicinfo;
    @Autowired
    private ITableStructServiceInternal tablestruct;
    @Autowired
    private IDataSourceService datasourceservice;
    @Autowired
    private IDataBaseService databaseservice;
    @Autowired
    private IConfigService configservice;

    private EiaTableStructService eiatablestructservice = new EiaTableStructService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private DataGridModel<TableStruct> model;
    private TableBasicInfo tableInfo = null;
    private String fieldName = null;
    private String fieldChineseName = null;
    private TableStruct tableStruct;
    /**
     * Holds the ShowDefaultFields setting; only "1" selects the plain count and page queries in
     * the grid, and any other value, null included, selects the extended ones.
     */
    private String showDefaultFields;
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {

        // Read before the postback check, so the setting and tableInfo are refreshed on every
        // request, postbacks included.
        showDefaultFields = configservice.getFrameConfigValue("ShowDefaultFields");
        String tableID = this.getRequestParameter("tableID");
        this.tableInfo = CommonDao.getInstance().find(TableBasicInfo.class, tableID);
        if (!this.isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "资源管理-数据字典管理-元数据管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理-元数据管理";
            }
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

    }

    /**
     * 获取记录
     */
    public DataGridModel<TableStruct> getDataGridData() {
        if (model == null) {
            // fetchData supplies one page from the given start, size and sort. It reads fieldName,
            // fieldChineseName and showDefaultFields at call time, so filter changes made on the
            // page apply to the next fetch.
            model = new DataGridModel<TableStruct>() {
                @SuppressWarnings("unchecked")
                public List<TableStruct> fetchData(int rowStart, int pageSize, String strOrder, String sortOrder) {
                    List<TableStruct> list = new ArrayList<TableStruct>();

                    // Row count and page come from the same pair of service calls, so the pager
                    // total matches the rows: the plain pair when the setting is "1", the extended
                    // pair otherwise.
                    if ("1".equals(showDefaultFields)) {
                        this.setRowCount(eiatablestructservice.getTableStructCount(String.valueOf(tableInfo.getTableID()), fieldName,
                                fieldChineseName));

                        list = eiatablestructservice.paginatorTableStruct(String.valueOf(tableInfo.getTableID()), fieldName,
                                fieldChineseName, rowStart, pageSize, strOrder, sortOrder);
                    }
                    else {
                        this.setRowCount(eiatablestructservice.getTableStructCountExtend(String.valueOf(tableInfo.getTableID()),
                                fieldName, fieldChineseName));
                        list = eiatablestructservice.getTableStructListExtend(String.valueOf(tableInfo.getTableID()), fieldName,
                                fieldChineseName, rowStart, pageSize, strOrder, sortOrder);
                    }

                    for (int i = 0; i < list.size(); i++) {
                        TableStruct ts = list.get(i);
                        // Copies each non-null integer id into the row under "fieldid" as text, so
                        // 12 becomes "12"; rows without an id are left as they are.
                        if (ts.getFieldid() != null) {
                            int fieldid = ts.getFieldid();
                            ts.put("fieldid", String.valueOf(fieldid));
                        }
                    }
                    return list;
                }

            };
        }
        return model;
    }

    /**
     * 保存对表内容的编辑 <br/>
     */
    public void saveAll() {
        String strScript = "保存成功";
        // Only the rows the grid currently wraps are updated, each followed by its own log entry.
        List<TableStruct> list = this.getDataGridData().getWrappedData();
        for (TableStruct ts : list) {
            CommonDao.getInstance().update(ts);
            this.insertOperateLog("修改", subsystem_type, "修改元数据,fieldidd为:" + ts.getFieldid(), "TABLE_STRUCT", null,
                    moduleName, moduleUrl);
        }

        addCallbackParam("msg", strScript);
    }

    /**
     * 批量操作 <br/>
     * 
     * @param operateType
     *            操作类型
     */
    public String operateList(final int operateType, List<TableStruct> list) {
        String strScript = "";
        switch (operateType) {
            case 1: {
                // Case 1 edits each row as a column of tableInfo and stops at the first row whose
                // result is non-blank. With three rows where the second returns a message, the
                // third is not edited and that message is returned. The inner break only leaves
                // the loop; the break after the block leaves the switch.
                for (TableStruct ts : list) {
                    strScript = databaseservice.editColumn(tableInfo, ts, ts.getFieldname(), ts);
                    if (StringUtil.isNotBlank(strScript)) {
                        break;
                    }
                }
            }
                break;

            case -2:
                // Case -2 returns null as soon as a foreign-key row has the same id as
                // tableStruct; otherwise, as for any other operateType, the empty string is
                // returned.
                for (TableStruct ts : list) {
                    if (ts.getIsforeignkey() != null && ts.getIsforeignkey()) {
                        if (tableStruct != null && tableStruct.getFieldid().intValue() == ts.getFieldid().intValue()) {
                            return null;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return strScript;
    }

    /**
     * 删除一批记录 <br/>
     */
    public void deleteSelected() {
        String strScript = null;
        List<String> selectKeys = getDataGridData().getSelectKeys();
        List<TableStruct> mainList = getDataGridData().getWrappedData();
        // A row is deleted only if its id, as text, is among the selected keys; with no selection
        // nothing is deleted, but the success message is still sent.
        for (TableStruct ts : mainList) {
            if (selectKeys.contains(String.valueOf(ts.getFieldid()))) {
                CommonDao.getInstance().delete(ts);
                this.insertOperateLog("删除", subsystem_type, "删除元数据,fieldidd为:" + ts.getFieldid(), "TABLE_STRUCT",
                        null, moduleName, moduleUrl);
            }
        }

        strScript = "删除成功";
        addCallbackParam("msg", l(strScript));
    }

    /**
     * 重建表结构
     */
    public void rebuildDatabase() {
        // 删除原物理表，如果存在的话
        if (databaseservice.isExistTable(tableInfo)) {
            databaseservice.deleteTablePhy(tableInfo);
        }
        // The field list is read after the old table is dropped and passed whole to
        // createSystemTable, so the new table takes its columns from the stored definitions.
        List<TableStruct> fieldList = tablestruct.listTableStruct(String.valueOf(tableInfo.getTableID()));
        databaseservice.createSystemTable(tableInfo, fieldList);
        addCallbackParam("msg", l("重建成功"));
    }

    /**
     * 同步
     */
    public void sysStruct() {
        // The table is re-read by id rather than taken from tableInfo. A blank data source id
        // passes null as the data source; any other id is looked up first.
        TableBasicInfo tableBasicInfo = tablebasicinfo.getTableByTableId(String.valueOf(tableInfo.getTableID()));

        (new SyncTableStruct()).syncDataBaseStruct(
                tableBasicInfo,
                StringUtil.isBlank(tableBasicInfo.getDsID()) ? null : datasourceservice.getDataSourceByID(String
                        .valueOf(tableBasicInfo.getDsID())), true);
        addCallbackParam("msg", l("同步成功"));
    }

    /**
     * 导出
     */
    public void export() {
        List<String> keys = this.getDataGridData().getSelectKeys();
        // Builds the id list in the form "(3,7)". deleteCharAt removes the trailing comma; with no
        // selected keys nothing is removed, leaving "()".
        StringBuffer exportlist = new StringBuffer("(");
        for (String key : keys) {
            exportlist.append(key);
            exportlist.append(",");
        }
        if (!keys.isEmpty()) {
            exportlist.deleteCharAt(exportlist.length() - 1);
        }
        exportlist.append(")");
        // One log entry covers the whole export, however many keys are selected.
        this.insertOperateLog("导出", subsystem_type, "导出元数据列表", "TABLE_STRUCT", null, moduleName, moduleUrl);
        addCallbackParam("structID", exportlist.toString());
    }

    public List<SelectItem> getDsTypes() {
        // A new list with three fixed database types is built on each call.
        List<SelectItem> dsTypes = new ArrayList<SelectItem>();
        dsTypes.add(new SelectItem("oracle", "Oracle", ""));
        dsTypes.add(new SelectItem("sqlserver", "SQLServer", ""));
        dsTypes.add(new SelectItem("mysql", "MySQL", ""));

        return dsTypes;
    }

    public TableBasicInfo getTableInfo() {
        return tableInfo;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldChineseName() {
        return fieldChineseName;
    }

    public void setFieldChineseName(String fieldChineseName) {
        this.fieldChineseName = fieldChineseName;
    }

}
