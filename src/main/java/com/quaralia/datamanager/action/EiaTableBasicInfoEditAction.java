/*
 * Backs a request-scoped page that edits an existing table-dictionary entry. pageLoad resolves the
 * module name, URL and subsystem path on first visit and keeps them in view data for postbacks. On
 * every load it then reloads the entity by the "tableID" request parameter and remembers its SQL
 * table name. update rejects a display name used by another entry, and also an already existing
 * SQL name, but only when that name changed. It then saves, reports through the "strScript" and
 * "success" callback params and writes an operation log.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据表修改页面对应的后台
 * 
 */
@RestController("eiatablebasicinfoeditaction")
@Scope("request")
public class EiaTableBasicInfoEditAction extends BaseController
{

    @Autowired
    private ITableBasicInfoServiceInternal tablebasicinfo;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private String moduleName;

    private String tableID;

    private TableBasicInfo tableBasicInfo;

    /**
     * The SQL name as loaded by pageLoad; update compares the edited name against it.
     */
    private String oldTableName = null;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup uses only the path, e.g.
            // "/x/edit?tableID=7" becomes "/x/edit".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "资源管理-数据字典管理-数据管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理-数据管理";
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
        tableID = getRequestParameter("tableID");
        // Reloaded on every request, including postbacks, from the "tableID" parameter.
        tableBasicInfo = CommonDao.getInstance().find(TableBasicInfo.class, tableID);
        oldTableName = tableBasicInfo.getSqlTableName();
    }

    public void update(String type) {
        String strScript = null;
        List<TableBasicInfo> tList = tablebasicinfo.getTableBasicInfoList();
        for (TableBasicInfo i : tList) {
            // Skips the entry with the same guid, so keeping its own display name is not a clash.
            if (i.getTableName().equals(tableBasicInfo.getTableName())
                    && !i.getTableGuid().equals(tableBasicInfo.getTableGuid())) {
                addCallbackParam("strScript", l("表中文名称在数据库中已存在,请换个名字") + "！");
                return;
            }
        }
        // Checks existence only when the SQL name changed; otherwise the entry's own name would be
        // reported as taken.
        if (!oldTableName.equals(tableBasicInfo.getSqlTableName())) {
            if (tablebasicinfo.isExist(tableBasicInfo.getSqlTableName())) {
                strScript = l("SQL表名在数据库中已存在,请换个名字") + "！";
                addCallbackParam("strScript", strScript);
                return;
            }
        }
        // Reached only after both checks pass; the log below is written only on this success path.
        tablebasicinfo.updateBasicInfo(tableBasicInfo);
        strScript = l("保存修改成功") + "！";
        addCallbackParam("strScript", strScript);
        addCallbackParam("success", "success");
        insertOperateLog("修改", subsystem_type, "修改数据表,表名称:" + tableBasicInfo.getTableName(), "Table_BasicInfo", null,
                moduleName, moduleUrl);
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
}
