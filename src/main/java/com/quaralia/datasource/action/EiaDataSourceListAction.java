/*
 * Backs the data source list page: a paged grid of visible data source records, filtered by name,
 * type and, for non-admin users, the current unit. It also offers actions to delete selected rows,
 * toggle the isOpen flag, save edited sort numbers and encrypt a password with Druid's
 * ConfigTools. getDataGridData builds the grid model lazily. Its fetchData both queries rows and
 * tags each one with dsid, isOu, isAdmin and belongOuName, and deleteSelect later reads these tags
 * from the wrapped data. As in the edit form, the menu name, URL and subsystem path are resolved
 * on first load and kept in view data for operation logs.
 */
package com.quaralia.datasource.action;

import com.alibaba.druid.filter.config.ConfigTools;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.DbKit;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.datasource.service.EiaDataSourceService;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "eiadatasourcelistaction")
@Scope("request")
public class EiaDataSourceListAction extends BaseController
{
    @Autowired
    private IDataSourceServiceInternal datasourceservice;
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * 数据对象
     */
    private DataGridModel<DataSource> model;

    /**
     * 搜索数据对象
     */
    private DataSource dataSource;
    /**
     * 待加密的密码
     */
    private String password;

    // 是否可见
    private String isShow;

    private String moduleName;
    // 子系统三级菜单名称
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // Same first-load lookup and postback restore as the edit form, with shorter fallback
        // labels.
        if (!this.isPostback()) {
            // 获取当前页URL
            String url = getVisitUrl().split("\\?")[0];
            // 根据URL获取当前功能菜单名称
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                this.moduleName = module.getModuleName();
                this.moduleUrl = module.getModuleUrl();
                this.subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                this.moduleName = "资源管理-数据库管理";
                this.moduleUrl = url;
                this.subsystem_type = "资源管理-数据库管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            this.moduleName = getViewData("moduleName");
            this.moduleUrl = getViewData("moduleUrl");
            this.subsystem_type = getViewData("subsystem_type");
        }
    }

    public DataGridModel<DataSource> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<DataSource>() {

                @Override
                public List<DataSource> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Object> paramsList = new ArrayList<>();
                    // Only rows with isshow 'true' are listed. getFilter appends its conditions
                    // with "and" and pushes the bind values into paramsList in the same order as
                    // the placeholders.
                    String where = " where isshow='true' " + getFilter(paramsList);
                    String sql = "select * from datasource " + where;
                    if (StringUtil.isNotBlank(sortField) && StringUtil.isNotBlank(sortOrder)) {
                        // The sort field and direction come from the client and pass through
                        // DbKit.checkOrderField and checkOrderDirect rather than being appended as
                        // given.
                        sql += " order by " + DbKit.checkOrderField(sql, sortField, DataSource.class) + " "
                                + DbKit.checkOrderDirect(sql, sortOrder);
                    }
                    List<DataSource> result = CommonDao.getInstance().findList(sql, first, pageSize, DataSource.class,
                            paramsList.toArray());
                    // Connection strings and passwords are blanked on every returned row before it
                    // reaches the grid.
                    for (DataSource source : result) {
                        source.setConnectionString("");
                        source.setLoginPwd("");
                    }

                    String countsql = "select count(*) from datasource " + where;
                    int count = CommonDao.getInstance().queryInt(countsql, paramsList.toArray());
                    this.setRowCount(count);

                    boolean isOu = false;
                    for (DataSource ds : result) {
                        // dsid is added as text. isOu marks rows owned by the user's own unit, and
                        // deleteSelect refuses rows where it is false.
                        long dsID = ds.getDsID();
                        ds.put("dsid", String.valueOf(dsID));
                        isOu = false;
                        if (userSession.getOuGuid().equals(ds.getBelongOuGuid())) {
                            isOu = true;
                        }
                        ds.put("isOu", isOu);// 本单位
                        ds.put("isAdmin", userSession.isAdmin());// 是否管理员
                        //ou名
                        FrameOu belongOu = frameOuService9.getOuByOuGuid(ds.getBelongOuGuid());
                        if (belongOu != null) {
                            ds.put("belongOuName", belongOu.getOuname());
                        }
                    }
                    return result;
                }
            };
        }
        return model;
    }

    /*
     * 拼接查询语句
     */
    public String getFilter(List<Object> paramsList) {
        // Builds an and-clause where name and type use contains matching, e.g. name "hr" adds
        // dsName like ? with "%hr%". Non-admins additionally see only rows owned by their unit,
        // rows whose enablingOuGuid contains their unit guid, or rows marked isOpen.
        String where = "";
        if (StringUtil.isNotBlank(dataSource.getDsName())) {
            where += " and dsName like ?";
            paramsList.add("%" + dataSource.getDsName() + "%");
        }
        if (StringUtil.isNotBlank(dataSource.getDsType())) {
            where += " and dsType like ?";
            paramsList.add("%" + dataSource.getDsType() + "%");
        }
        if (!UserSession.getInstance().isAdmin()) {
            where += " and (belongOuGuid = ? or enablingOuGuid like ? or isOpen = 'true')";
            paramsList.add(userSession.getOuGuid());
            paramsList.add("%" + userSession.getOuGuid() + "%");
        }
        return where;
    }

    /**
     * 删除数据
     */
    public void deleteSelect() {
        // Keys are matched only against rows on the currently loaded page.
        List<String> select = this.getDataGridData().getSelectKeys();
        List<DataSource> list = this.getDataGridData().getWrappedData();
        EsenInterfaceCall esenInterfaceCallnew = new EsenInterfaceCall();
        Boolean esenflag = true;
        StringBuilder content = new StringBuilder();
        StringBuilder message = new StringBuilder("");
        for (String sel : select) {
            for (DataSource ds : list) {
                // Each selected key stops the inner loop at its matching row. A row without isOu
                // only adds a no-permission note. With isexbi on, a failed removeJdbc leaves that
                // row undeleted and sets esenflag false, and processing goes on with the next key.
                if (Long.parseLong(sel) == ds.getDsID()) {
                    boolean isOu = ds.getBoolean("isOu");
                    if (!isOu) {
                        message.append("无权删除'" + ds.getDsName() + "'数据源;");
                        break;
                    }
                    if ("true".equals(ConfigUtil.getConfigValue("eiAnalyse", "isexbi"))) {
                        if (!esenInterfaceCallnew.removeJdbc(ds)) {
                            esenflag = false;
                            break;
                        }
                    }
                    datasourceservice.deleteDataSource(String.valueOf(ds.getDsID()));
                    content.append(ds.getDsName() + ";");
                    break;
                }
            }

        }
        // If any removeJdbc failed, the reply reports that failure and lists rows already deleted,
        // without the permission notes. Otherwise the permission notes take precedence over the
        // success text.
        if (esenflag) {
            if (StringUtil.isNotBlank(message.toString())) {
                addCallbackParam("msg", message.toString());
            }
            else {
                addCallbackParam("msg", l("删除成功"));
            }
        }
        else {
            addCallbackParam("msg", l("亿信删除失败")
                    + (StringUtil.isNotBlank(content.toString()) ? ";" + l("已删除") + ":" + content : ""));
        }
        // A log entry is written only when at least one row was deleted.
        if (StringUtil.isNotBlank(content.toString())) {
            this.insertOperateLog("删除", subsystem_type, "删除了数据源排序,数据源名称:" + content,
                    "DataSource", null, moduleName, moduleUrl);
        }

    }

    /**
     * 获取数据源类型
     * 
     * @return
     */
    public List<SelectItem> getDsTypes() {
        return DataUtil.convertMap2ComboBox(datasourceservice.getDataSourceType());
    }

    // 设置是否公开
    public void changeStatus(String dsid, String isopen) {

        EiaDataSourceService eiaDataSourceService = new EiaDataSourceService();
        DataSource chooseDataSource = eiaDataSourceService.getDataSourceByID(dsid);
        if (chooseDataSource == null) {
            addCallbackParam("msg", "数据源不存在！");
            return;
        }
        else if (!userSession.isAdmin() && !userSession.getOuGuid().equals(chooseDataSource.getBelongOuGuid())) {
            addCallbackParam("msg", "无权修改'" + chooseDataSource.getDsName() + "'数据源！");
            return;
        }
        else {
            // isopen is the record's current value sent by the page. "false" or blank switches it
            // to "true", and any other value switches it to "false". Only admins or users of the
            // owning unit reach this point.
            if ("false".equals(isopen) || StringUtil.isBlank(isopen)) {
                eiaDataSourceService.updateIsOpenByDsId("true", dsid);
                this.insertOperateLog("修改", subsystem_type,
                        "修改数据源,数据源名称:" + chooseDataSource.getDsName(), "DataSource",
                        null, moduleName, moduleUrl);
                addCallbackParam("msg", "数据源设置公开成功！");
            }
            else {
                eiaDataSourceService.updateIsOpenByDsId("false", dsid);
                this.insertOperateLog("修改", subsystem_type,
                        "修改数据源,数据源名称:" + chooseDataSource.getDsName(), "DataSource",
                        null, moduleName, moduleUrl);
                addCallbackParam("msg", "数据源设置不公开成功！");
            }
        }
    }

    /**
     * The encrypted form replaces password and is sent back as msg. Blank input is returned
     * unchanged, and if encryption throws, the plain input is returned.
     */
    public void encrypt() {
        if (StringUtil.isNotBlank(password)) {
            try {
                password = ConfigTools.encrypt(password);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        addCallbackParam("msg", password);
    }

    public DataSource getDataSource() {
        if (dataSource == null) {
            dataSource = new DataSource();
        }
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    /**
     * 保存所有
     */
    public void saveAll() {
        StringBuilder content = new StringBuilder();
        
        // For each current grid row with a non-blank ordernumber, only that value is copied onto a
        // freshly loaded record and written back, so other values on the row are not saved.
        List<DataSource> mainList = this.getDataGridData().getWrappedData();
        for (DataSource dc : mainList) {
            if (StringUtil.isNotBlank(dc.get("ordernumber"))) {
                DataSource ds = datasourceservice.getDataSourceByID(String.valueOf(dc.getDsID()));
                ds.set("ordernumber", dc.get("ordernumber"));
                CommonDao.getInstance().update(ds);
                content.append(dc.get("dsname") + ";");
            }
        }
        // The log entry is written even when no row had an ordernumber, with an empty name list.
        this.insertOperateLog("修改", subsystem_type,
                "更新了数据源排序,数据源名称:" + content, "DataSource",
                null, moduleName, moduleUrl);
        addCallbackParam("msg", "保存成功！");
    }
}
