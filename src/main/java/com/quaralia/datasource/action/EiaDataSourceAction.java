/*
 * Backs the form for creating, copying and editing a single DataSource record, with state rebuilt
 * on each request. pageLoad picks the mode from the dsid and extGoal request parameters, loads or
 * clones the record, and copies isshow, isdesignshow and ordernumber into fields the form binds
 * to. add and save write those fields back, encrypt the submitted password and call the datasource
 * service. Each turns the service's result into a script string returned as the msg callback
 * parameter. The menu name, URL and subsystem path are worked out on first load and carried across
 * postbacks in view data, so operation logs can use them.
 */
package com.quaralia.datasource.action;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.code.EncodeUtil;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.security.crypto.sm.sm2.SM2Util;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceServiceInternal;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "eiadatasourceaction")
@Scope("request")
@RightRelation(EiaDataSourceListAction.class)
public class EiaDataSourceAction extends BaseController
{
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private String moduleName;

    private DataSource dataSource;
    // 是否可见
    private String isShow = "true";

    // 设计时是否可选
    private String isDesignShow = "true";
    /**
     * Kept as text for binding; add and save turn a blank value into "0" and otherwise parse it as
     * an integer.
     */
    private String ordernumber = "";
    // 子系统三级菜单名称
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Autowired
    private IDataSourceServiceInternal datasourceservice;

    /**
     * Used by add and save only when the eiAnalyse/isexbi setting is "true".
     */
    EsenInterfaceCall esenInterfaceCall = new EsenInterfaceCall();

    @Override
    public void pageLoad() {

        // No dsid means a new record. With a dsid, a blank extGoal means edit and a non-blank one
        // means copy. The add or edit callback flag tells the page which mode it is in.
        String dsid = getRequestParameter("dsid");
        if (StringUtil.isBlank(dsid)) {
            addCallbackParam("add", true);
            // On a postback the field may already hold the bound record, so a fresh one is made
            // only when none exists. New records start with isencry "0" and belong to the current
            // user's unit.
            if (dataSource == null) {
                dataSource = new DataSource();
                dataSource.set("isencry", "0");

                //设置单位
                String belongOuGuid = userSession.getOuGuid();
                dataSource.setBelongOuGuid(belongOuGuid);
            }

        }
        else {
            // 修改时extGoal为空，复制时extGoal不为空
            if (StringUtil.isBlank(getRequestParameter("extGoal"))) {
                dataSource = CommonDao.getInstance().find(DataSource.class, dsid);
                isShow = (String) dataSource.get("isshow");
                isDesignShow = (String) dataSource.get("isdesignshow");
                // A blank ordernumber becomes "", otherwise the stored value is turned into text,
                // e.g. 5 becomes "5".
                ordernumber = StringUtil.isBlank(dataSource.get("ordernumber")) ? "" : dataSource.get("ordernumber")
                        + "";
                addCallbackParam("edit", true);
            }
            else {
                DataSource ds = CommonDao.getInstance().find(DataSource.class, dsid);
                // For a copy the loaded record is cloned and its ID cleared, so add inserts a new
                // row instead of overwriting the source; the copy is reassigned to the current
                // user's unit.
                dataSource = ds.clone();
                dataSource.setDsID(null);

                //设置所属单位
                String belongOuGuid = userSession.getOuGuid();
                dataSource.setBelongOuGuid(belongOuGuid);

                isShow = (String) dataSource.get("isshow");
                isDesignShow = (String) dataSource.get("isdesignshow");
                ordernumber = StringUtil.isBlank(dataSource.get("ordernumber")) ? "" : dataSource.get("ordernumber")
                        + "";
                addCallbackParam("add", true);
            }
            // Edit and copy both reset isencry to "0", matching new records.
            dataSource.set("isencry", "0");
        }
        // A blank connection type defaults to "0" in every mode.
        if (StringUtil.isBlank(dataSource.getConnType())) {
            dataSource.setConnType("0");
        }

        // On first load the path without its query string is looked up among menu modules, e.g. a
        // URL ending in ?dsid=3 is cut at the question mark. If no module matches, fixed menu
        // labels and the raw path are used.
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
                this.moduleName = "资源管理-数据库管理-数据源管理";
                this.moduleUrl = url;
                this.subsystem_type = "资源管理-数据库管理-数据源管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks read the values stored on first load instead of repeating the menu lookup.
            this.moduleName = getViewData("moduleName");
            this.moduleUrl = getViewData("moduleUrl");
            this.subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 获取数据源类型
     * 
     * @return
     */
    public List<SelectItem> getDsTypes() {
        // Turns the service's type map into combo box items for the type dropdown.
        return DataUtil.convertMap2ComboBox(datasourceservice.getDataSourceType());
    }

    /**
     * 添加数据源
     * 
     * @param encryptPassword
     *            前端加密后的登录密码
     */
    public void add(String encryptPassword) {
        if (StringUtil.isBlank(encryptPassword)) {
            addCallbackParam("msg", "登陆密码不能为空");
        }
        String message = "";
        dataSource.set("isshow", isShow);
        dataSource.set("isdesignshow", isDesignShow);
        // A blank ordernumber is stored as the string "0", otherwise as an Integer, e.g. "12"
        // becomes 12. Parsing happens before the try, so non-numeric text throws out of add
        // instead of reaching the catch.
        dataSource.set("ordernumber",
                (StringUtil.isBlank(ordernumber) ? "0" : Integer.valueOf(Integer.parseInt(ordernumber))));
        // Copies clear the enabling units taken over from the source record.
        if ("copy".equals(getRequestParameter("extGoal"))) {
            dataSource.setEnablingOuGuid("");
        }
        try {
            // The password arrives encoded by the page. It is decoded with decodeByJs, encrypted
            // with SM2Util and stored; a blank one is stored as an empty string.
            if (StringUtil.isNotBlank(encryptPassword)) {
                dataSource.setLoginPwd(new SM2Util().encrypt(EncodeUtil.decodeByJs(encryptPassword)));
            }
            else {
                dataSource.setLoginPwd("");
            }
            // 保存数据库
            message = datasourceservice.insertDataSource(dataSource);
        }
        catch (Exception e) {
            // Any exception while encrypting or inserting ends the call with a generic failure
            // alert and no log entry.
            e.printStackTrace();
            addCallbackParam("msg", "epoint.alert('新增失败，请联系管理员','','','warning')");
            return;
        }
        String isexbi = ConfigUtil.getConfigValue("eiAnalyse", "isexbi");
        // With eiAnalyse/isexbi set to "true", a successful insert is logged and then pushed
        // through esenInterfaceCall.addjdbc. The local row stays either way, and only the alert
        // text shows whether the push worked.
        if (StringUtil.isBlank(message) && "true".equals(isexbi)) {
            this.insertOperateLog("增加", subsystem_type, "新增数据源,数据源名称:" + dataSource.getDsName(), "DataSource",
                    null, moduleName, moduleUrl);
            // 同步到亿信
            boolean esenflag = esenInterfaceCall.addjdbc(dataSource);
            if (esenflag) {
                message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";
            }
            else {
                message = "epoint.alertAndClose('亿信新增失败', '', null, null, 'success')";
            }
        }
        else if (StringUtil.isBlank(message)) {
            message = "保存成功!";
            message = "epoint.alertAndClose('" + message + "','','','warning')";
            this.insertOperateLog("增加", subsystem_type, "新增数据源,数据源名称:" + dataSource.getDsName(), "DataSource",
                    null, moduleName, moduleUrl);
        }
        else {
            // Service errors are wrapped in an alert that keeps the dialog open, unlike the
            // success cases, which use alertAndClose.
            message = "epoint.alert('" + message + "','','','warning')";
        }

        addCallbackParam("msg", message);
    }

    /**
     * Mirrors add for an existing record. The owning unit is filled in only when missing, and the
     * same field and password handling applies, so a blank submitted password sets the login
     * password to an empty string before the update. updateDataSource replaces insertDataSource
     * and editjdbc replaces addjdbc.
     */
    public void save(String encryptPassword) {
        if (StringUtil.isBlank(dataSource.getBelongOuGuid())) {
            dataSource.setBelongOuGuid(userSession.getOuGuid());
        }
        dataSource.set("isshow", isShow);
        dataSource.set("isdesignshow", isDesignShow);
        dataSource.set("ordernumber",
                (StringUtil.isBlank(ordernumber) ? "0" : Integer.valueOf(Integer.parseInt(ordernumber))));
        String message;
        try {
            if (StringUtil.isNotBlank(encryptPassword)) {
                dataSource.setLoginPwd(new SM2Util().encrypt(EncodeUtil.decodeByJs(encryptPassword)));
            }
            else {
                dataSource.setLoginPwd("");
            }
            //保存数据库
            message = datasourceservice.updateDataSource(dataSource);
        }
        catch (Exception e) {
            e.printStackTrace();
            addCallbackParam("msg", "epoint.alert('修改失败，请联系管理员','','','warning')");
            return;
        }
        String isexbi = ConfigUtil.getConfigValue("eiAnalyse", "isexbi");
        if (StringUtil.isBlank(message) && "true".equals(isexbi)) {
            this.insertOperateLog("修改", subsystem_type, "修改数据源,数据源名称:" + dataSource.getDsName(), "DataSource",
                    null, moduleName, moduleUrl);
            //同步到亿信
            Boolean esenflag = esenInterfaceCall.editjdbc(dataSource);
            if (esenflag) {
                message = "epoint.alertAndClose('保存成功', '', null, null, 'success')";
            }
            else {
                message = "epoint.alertAndClose('亿信编辑失败', '', null, null, 'success')";
            }
        }
        else if (StringUtil.isBlank(message)) {
            message = "修改成功!";
            message = "epoint.alertAndClose('" + message + "','','','warning')";
            this.insertOperateLog("修改", subsystem_type, "修改数据源,数据源名称:" + dataSource.getDsName(), "DataSource",
                    null, moduleName, moduleUrl);
        }
        else {
            message = "epoint.alert('" + message + "','','','warning')";
        }
        addCallbackParam("msg", message);
    }

    public DataSource getDataSource() {
        // Never returns null; a blank record is created when none is set.
        if (dataSource == null) {
            dataSource = new DataSource();
        }
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public String getIsDesignShow() {
        return isDesignShow;
    }

    public void setIsDesignShow(String isDesignShow) {
        this.isDesignShow = isDesignShow;
    }

    public String getOrdernumber() {
        return ordernumber;
    }

    public void setOrdernumber(String ordernumber) {
        this.ordernumber = ordernumber;
    }
}
