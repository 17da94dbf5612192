/*
 * Backs a request-scoped page that registers a new table in the table dictionary. On first load
 * pageLoad resolves the module name, URL and subsystem path from the visited URL and stores them
 * as view data; postbacks read them back. Every load also reads the target category from the
 * "guid" request parameter and rebuilds the data-source combo list. add then checks the bound
 * tableBasicInfo and either creates a new table in the chosen data source or, when the
 * external-source flag is on, imports an existing table's structure, and on success logs the
 * operation and links the table to the category. getComplete supplies table-name suggestions for
 * the selected data source.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.convert.ConvertUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.datasource.service.EiaDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.IDataBaseService;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.metadata.mis.util.SyncTableStruct;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据表增加页面对应的后台
 * 
 */
@RestController("eiatablebasicinfoaddaction")
@Scope("request")
@RightRelation(EiaDataTableBasicInfoListAction.class)
public class EiaTableBasicInfoAddAction extends BaseController
{

    @Autowired
    private ITableBasicInfoServiceInternal tablebasicinfo;

    @Autowired
    private ITableStructServiceInternal tablestruct;

    @Autowired
    private IDataSourceServiceInternal datasourceservice;

    @Autowired
    private IDataBaseService databaseservice;

    /**
     * Created with new rather than injected, so this helper and the one below are not
     * Spring-managed beans.
     */
    private EiaDataSourceService eiaDataSourceService = new EiaDataSourceService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Set by pageLoad and passed to insertOperateLog together with moduleUrl and subsystem_type.
     */
    private String moduleName;

    private TableBasicInfo tableBasicInfo;

    /**
     * 数据源ID
     */
    private String dataSourceGuid = "";

    /**
     * Combo items for the data-source selector; built by pageLoad, and lazily by getDataResource
     * if still null.
     */
    private List<SelectItem> dataresource;

    private DataSource dataSource;

    /**
     * 数据库表名
     */
    private String tableName = "";

    // 是否启用外部数据源
    private String isEnable = "false";

    //选择目录下的表
    private String categoryNum;

    /**
     * Either the module's full path from getFullUrl or the fixed fallback path; used as the log's
     * subsystem.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup uses the bare URL, e.g. "/x/add?guid=5"
            // becomes "/x/add".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback when no module is registered for the URL; the page URL itself is then
                // used as moduleUrl.
                moduleName = "资源管理-数据字典管理-数据管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理-数据管理";
            }
            // Kept as view data so postbacks restore the same three values in the else branch
            // without another module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Read on every load, not only the first, so add can link the new table to this category.
        categoryNum = getRequestParameter("guid");
        // Admins pass null to getDataSourceList; other users pass their OU guid.
        if (userSession.isAdmin()) {
            dataresource = DataUtil.convertMap2ComboBox(IDataSourceService
                    .changeDataSourceListToMap(eiaDataSourceService.getDataSourceList(null), false));
        }
        else {
            dataresource = DataUtil.convertMap2ComboBox(IDataSourceService.changeDataSourceListToMap(
                    eiaDataSourceService.getDataSourceList(userSession.getOuGuid()), false));
        }
    }

    /**
     * Each failed check writes a "message" callback param and returns before anything is linked or
     * logged; "success"="1" is sent only on the success path.
     */
    public void add() {
        // Boolean.parseBoolean gives true only for "true" in any case, so null or any other text
        // stores the flag as false.
        tableBasicInfo.setIsEnableOutDs(ConvertUtil.convertBooleanToInteger(Boolean.parseBoolean(isEnable)));
        // Runs before a data source is checked, so a duplicate SQL name is rejected even when none
        // is selected.
        if (tablebasicinfo.isExist(tableBasicInfo.getSqlTableName())) {
            addCallbackParam("message", l("SQL表名在数据库中已存在,请换个名字") + "！");
            return;
        }
        // Every call gets a fresh random guid, so a retried add never reuses one.
        tableBasicInfo.setTableGuid(UUID.randomUUID().toString());
        // A null order number becomes 0; an existing 0 is simply rewritten as 0.
        if (tableBasicInfo.getOrderNum() == null || tableBasicInfo.getOrderNum().intValue() == 0) {
            tableBasicInfo.setOrderNum(0);
        }
        String msg = null;
        // Only the exact empty string counts as no selection here.
        if (!"".equals(dataSourceGuid)) {
            dataSource = datasourceservice.getDataSourceByID(dataSourceGuid);
            //如果不启用外部数据源，则是在本数据库中操作
            if (!Boolean.parseBoolean(isEnable)) {
                tableBasicInfo.setDsID(dataSource.getDsID());
                ICommonDao dao = CommonDao.getInstance();
                if (dao.isDM()) {  //达梦数据库下开启identity_insert
                    dao.execute("set identity_insert table_basicinfo on");
                }
                // The try/finally switches identity_insert off again on every exit, including the
                // duplicate-name returns below and any exception.
                try {
                    // Checks the target database itself, unlike the dictionary lookup done by
                    // isExist above.
                    if (databaseservice.isExistTable(tableBasicInfo)) {
                        addCallbackParam("message", l("SQL表名在数据库中已存在,请换个名字") + "！");
                        return;
                    }
                    // Scans every dictionary entry and compares display names with equals, so the
                    // match is case-sensitive.
                    List<TableBasicInfo> tList = tablebasicinfo.getTableBasicInfoList();
                    for (TableBasicInfo i : tList) {
                        if (i.getTableName().equals(tableBasicInfo.getTableName())) {
                            addCallbackParam("message", l("表中文名称在数据库中已存在,请换个名字") + "！");
                            return;
                        }
                    }
                    // The returned text is treated as an error: a blank result means success at
                    // the check below.
                    msg = databaseservice.createTable(tableBasicInfo);
                }
                finally {
                    if (dao.isDM()) {  //达梦数据库下关闭identity_insert
                        dao.execute("set identity_insert table_basicinfo off");
                    }
                }
            } //否则要输入已有的数据源表，并创建该表到表字典下
            else {
                // On the external path the user must name an existing table, typed into tableName
                // rather than the form's SQL name.
                if (tableName == null || "".equals(tableName)) {
                    addCallbackParam("message", l("请输入数据表") + "！");
                    return;
                }
                // The typed name replaces the form's SQL name, so it is checked again because the
                // earlier check used the form's value.
                tableBasicInfo.setSqlTableName(tableName);
                if (tablebasicinfo.isExist(tableName)) {
                    addCallbackParam("message", l("SQL表名在数据库中已存在,请换个名字") + "！");
                    return;
                }
                tableBasicInfo.setDsID(dataSource.getDsID());
                // The field list is read only after this sync and is then passed with the table
                // info to createSystemTable.
                new SyncTableStruct().syncDataBaseStruct(tableBasicInfo, dataSource, true, false);
                List<TableStruct> fieldList = tablestruct.listTableStruct(String.valueOf(tableBasicInfo.getTableID()));
                databaseservice.createSystemTable(tableBasicInfo, fieldList);
            }

            // msg stays null on the external path, so that path reaches the success branch unless
            // a call throws.
            if (StringUtil.isBlank(msg)) {
                msg = "添加成功";
                insertOperateLog("增加", subsystem_type, "新增数据表,表名称:" + tableBasicInfo.getTableName(),
                        "Table_BasicInfo", null, moduleName, moduleUrl);
                //增加表与目录的关系
                if (StringUtil.isNotBlank(categoryNum)) {
                    // The numeric table ID is turned into a string by concatenating it with "".
                    tablebasicinfo.updateTableCategory(tableBasicInfo.getTableID() + "", categoryNum);
                }
                addCallbackParam("message", l(msg));
                addCallbackParam("success", "1");
                return;
            }
            else {
                // The text returned by createTable is not shown; the user gets this generic
                // message.
                addCallbackParam("message", l("添加失败，请检查对应参数！"));
                return;
            }
        }
        else {
            addCallbackParam("message", l("请选择数据源") + "！");
            return;
        }

    }

    /**
     * Upper-cases the query and asks for matching SQL table names in the selected data source, or
     * in the frame data source when none is selected. For example, "user" is sent as "USER". A
     * blank query or a null source gives an empty list. This also overwrites the dataSource field.
     */
    public List<SelectItem> getComplete(String query) {
        List<SelectItem> list = new ArrayList<SelectItem>();
        if (StringUtil.isNotBlank(query)) {
            String queryTableName = StringUtil.toUpperCase(query);
            if (StringUtil.isNotBlank(dataSourceGuid)) {
                dataSource = datasourceservice.getDataSourceByID(dataSourceGuid);
            }
            else {
                dataSource = IDataSourceService
                        .changeDataSourceConfigToDs(null, DataSourceFactory.getFrameDs());
            }
            if (dataSource != null) {
                List<String> tableNameList = tablebasicinfo.getSqlTableName(dataSource, queryTableName);
                if (tableNameList != null && !tableNameList.isEmpty()) {
                    // Each name becomes one item whose text and value are the same string.
                    for (String str : tableNameList) {
                        SelectItem item = new SelectItem();
                        item.setText(str);
                        item.setValue(str);
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds the list with the same admin and OU rule as pageLoad if it has not been built yet.
     */
    public List<SelectItem> getDataResource() {
        if (dataresource == null) {
            if (userSession.isAdmin()) {
                dataresource = DataUtil.convertMap2ComboBox(IDataSourceService
                        .changeDataSourceListToMap(eiaDataSourceService.getDataSourceList(null), false));
            }
            else {
                dataresource = DataUtil.convertMap2ComboBox(IDataSourceService.changeDataSourceListToMap(
                        eiaDataSourceService.getDataSourceList(userSession.getOuGuid()), false));
            }
        }
        return dataresource;
    }

    /**
     * Never returns null, so form binding always has an instance to fill.
     */
    public TableBasicInfo getTableBasicInfo() {
        if (tableBasicInfo == null) {
            tableBasicInfo = new TableBasicInfo();
        }
        return tableBasicInfo;
    }

    public void setTableBasicInfo(TableBasicInfo tableBasicInfo) {
        this.tableBasicInfo = tableBasicInfo;
    }

    public String getDataSourceGuid() {
        return dataSourceGuid;
    }

    public void setDataSourceGuid(String dataSourceGuid) {
        this.dataSourceGuid = dataSourceGuid;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
