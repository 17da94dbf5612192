/*
 * Backs a request-scoped page that creates or edits one column definition (a TableStruct) of a
 * metadata table. pageLoad picks the mode from the fieldID request parameter. A blank value means
 * a new field under the tableID parameter; otherwise the stored field is loaded. In both modes the
 * owning TableBasicInfo supplies the physical and display table names. The page then reads
 * dropdowns and defaults through the getters, some built lazily and some recomputed from
 * dataTypeSel. Finally add or update persists tableStruct and writes an operation log with the
 * module name, URL and subsystem path that pageLoad keeps in view data.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.util.DataUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.metadata.code.api.ICodeMainService;
import com.quaralia.frame.service.metadata.code.api.ICodeMainServiceInternal;
import com.quaralia.frame.service.metadata.mis.control.api.IControlService;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructService;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.metadata.mis.util.DataTypeService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 编辑元数据字段<br>
 */
@RestController("eiatablestructaddaction")
@Scope("request")
@RightRelation(EiaTableStructListAction.class)
public class EiaTableStructAddAction extends BaseController
{
    /**
     * 控件服务
     */
    @Autowired
    private IControlService controlservice;

    /**
     * 代码项服务接口
     */
    @Autowired
    private ICodeMainServiceInternal codemain;

    /**
     * 数据类型服务类
     */
    private DataTypeService9 dataTypeService = new DataTypeService9();

    /**
     * Resolves the menu module for the visited URL in pageLoad; it is not injected, so each
     * instance creates its own.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 表字段的接口类
     */
    @Autowired
    private ITableStructService tablestruct;

    /**
     * 数据类型
     */
    private List<SelectItem> dataType;
    /**
     * 数据类型选择结果
     */
    private String dataTypeSel;

    /**
     * 控件类型
     */
    private List<SelectItem> displayType;

    /**
     * 自动化选项
     */
    private List<SelectItem> autoSelect;

    /**
     * 来源
     */
    private List<SelectItem> codesource;

    /**
     * 所属表ID
     */
    private String tableID;

    /**
     * The field being added or edited: pageLoad creates or loads it, the page binds to it through
     * getTableStruct and setTableStruct, and add or update writes it.
     */
    private TableStruct tableStruct;

    /**
     * 物理表名
     */
    private String sqltablename;

    /**
     * 名称
     */
    private String tablename;

    /**
     * 字段长度
     */
    private String fieldlength;

    /**
     * 控件宽度
     */
    private String controlwidth;

    /**
     * 原小数位数
     */
    private int fieldjdOrg = 0;

    /**
     * 原字段长度
     */
    private int fieldlengthOrg = 0;

    /**
     * 原字段类型
     */
    private String fieldtypeOrg = "";

    /**
     * 表基本信息
     */
    private TableBasicInfo tableBasicInfo;

    /**
     * These three values feed every operation log; they are resolved on first load and read back
     * from view data on postbacks, so they carry over between requests of this request-scoped
     * bean.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    // 生命周期开始

    /**
     * 页面初始化
     */
    public void pageLoad() {
        if (!isPostback()) {
            // Strips the query string before the module lookup, so "list.html?tableID=5" is
            // matched as "list.html".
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

        // A blank fieldID selects add mode; any other value is taken as the id of an existing
        // field to edit.
        String fieldID = this.getRequestParameter("fieldID");
        if (StringUtil.isBlank(fieldID)) // 增加元数据
        {
            addCallbackParam("add", true);
            tableID = this.getRequestParameter("tableID");
            tableStruct = new TableStruct();
            // tableID must be a decimal integer; a missing or non-numeric parameter makes parseInt
            // throw NumberFormatException.
            tableStruct.setTableid(Integer.parseInt(tableID));
            tableStruct.setOrdernumingrid(0);
            tableStruct.setFieldjd(0);
            tableStruct.setGridwidth(0);
            tableStruct.setDispInadd(true);// 新增字段是新加的，默认字段显示在新增页面
            tableBasicInfo = CommonDao.getInstance().find(TableBasicInfo.class, tableID);
            sqltablename = tableBasicInfo.getSqlTableName();
            tablename = tableBasicInfo.getTableName();
            // New fields start with a control width of 1, the same value edit mode uses when the
            // stored width is null.
            controlwidth = "1";
            initType_A();
        }
        else { // 修改字段信息
            addCallbackParam("add", false);
            tableStruct = tablestruct.getDetail(fieldID);
            // A null stored length is shown as "0" rather than as null.
            if (tableStruct.getFieldlength() == null) {
                fieldlength = "0";
            }
            else {
                fieldlength = String.valueOf(tableStruct.getFieldlength());
            }
            if (StringUtil.isBlank(tableStruct.getStr("dispinadd"))) {
                tableStruct.setDispInadd(true);
            }
            // The loaded type, length and decimal places are kept apart from tableStruct, with
            // nulls taken as 0, so they still hold the stored values after the page edits
            // tableStruct.
            fieldjdOrg = tableStruct.getFieldjd() == null ? 0 : tableStruct.getFieldjd();
            fieldtypeOrg = tableStruct.getFieldtype();
            fieldlengthOrg = tableStruct.getFieldlength() == null ? 0 : tableStruct.getFieldlength();
            tableBasicInfo = CommonDao.getInstance().find(TableBasicInfo.class, String.valueOf(tableStruct.getTableid()));
            sqltablename = tableBasicInfo.getSqlTableName();
            tablename = tableBasicInfo.getTableName();
            Integer crw = tableStruct.getControlwidth();
            if (crw != null) {
                controlwidth = tableStruct.getControlwidth() + "";
            }
            else {
                controlwidth = "1";
            }
            // 为下拉列表初始化相应的数据
            initType_U();
            String flag = "";
            // The display-in-add flag is re-read through a second lookup of the same field, and
            // that result decides the final value. It ends false only when the lookup finds the
            // field and its flag is false. Otherwise it is true, including when nothing is found,
            // whatever was set above.
            TableStruct struct = (new TableStructService9()).getDetail(fieldID);
            if (struct != null) {
                if (struct.getDispInadd()) {
                    flag = "1";
                }
                else {
                    flag = "0";
                }
            }
            tableStruct.setDispInadd(true);
            if ("0".equals(flag)) {
                tableStruct.setDispInadd(false);
            }
        }
    }

    /**
     * 新增时初始化字段长度和控件类型
     */
    public void initType_A() {
        // New fields default to type nvarchar with length 50, and the control list is built for
        // that type.
        String fieldType = "nvarchar";
        fieldlength = "50";
        displayType = DataUtil.convertMap2ComboBox(controlservice.getDispSelectItemByType(fieldType));
        // Drops the first entry returned for the type; an empty list would make remove throw
        // IndexOutOfBoundsException.
        displayType.remove(0);
    }

    /**
     * 修改时初始化字段长度和控件类型
     */
    public void initType_U() {
        String fieldType = tableStruct.getFieldtype();
        // Same null-to-0 handling as pageLoad, so a field with no stored length shows "0".
        fieldlength = String.valueOf(tableStruct.getFieldlength() == null ? 0 : tableStruct.getFieldlength());
        displayType = DataUtil.convertMap2ComboBox(controlservice.getDispSelectItemByType(fieldType));
        displayType.remove(0);
    }

    // 生命周期结束

    // 按钮事件开始

    /**
     * 添加 <br/>
     * isclose=1:添加完关闭窗口 isclose=2:添加完刷新页面
     */
    public void add(String type, String isclose) {
        // isclose picks the client script: "1" alerts and closes the window, "2" alerts and
        // reloads the page, and any other value sends an empty script.
        String strScript = "";
        (new TableStructService9()).addStruct(tableStruct);
        // Logged after saving; the log text takes the field id from tableStruct as it stands once
        // addStruct has returned.
        this.insertOperateLog("增加", subsystem_type, "新增元数据,fieldidd为:" + tableStruct.getFieldid(), "TABLE_STRUCT",
                null, moduleName, moduleUrl);
        if ("1".equals(isclose)) {
            strScript = "epoint.alertAndClose('" + l("添加成功") + "', '', null, null, 'success')";
        }
        else if ("2".equals(isclose)) {
            strScript = "epoint.alert('" + l("添加成功")
                    + "', '', null, 'success');location.href = location.href;";
        }
        addCallbackParam("strScript", strScript);
    }

    /**
     * 修改
     */
    public void update(String type) {
        // Writes the bound tableStruct back as edited on the page, then logs the change and sends
        // a script that alerts and closes the window.
        CommonDao.getInstance().update(tableStruct);
        this.insertOperateLog("修改", subsystem_type, "修改元数据,fieldidd为:" + tableStruct.getFieldid(), "TABLE_STRUCT",
                null, moduleName, moduleUrl);
        addCallbackParam("strScript", "epoint.alertAndClose('" + l("修改成功") + "', '', null, null, 'success')");
    }

    // 按钮事件结束

    public List<SelectItem> getDataType() {
        // Built on first access and reused for the rest of the request.
        if (dataType == null) {
            dataType = DataUtil.convertMap2ComboBox(dataTypeService.getDataTypeSelectItem(false));
        }
        return dataType;
    }

    public List<SelectItem> getAutoSelect() {
        if (autoSelect == null) {
            autoSelect = DataUtil.convertMap2ComboBox(controlservice.getAutoSelect());
        }
        return autoSelect;
    }

    public List<SelectItem> getDisplayType() {
        // Once a data type is chosen, the control list is rebuilt for that type on every call,
        // replacing what initType_A or initType_U set. With no choice, the earlier list is
        // returned unchanged.
        if (StringUtil.isNotBlank(dataTypeSel)) {
            displayType = DataUtil.convertMap2ComboBox(controlservice.getDispSelectItemByType(dataTypeSel));
            displayType.remove(0);
        }
        return displayType;
    }

    public TableStruct getTableStruct() {
        return tableStruct;
    }

    public void setTableStruct(TableStruct tableStruct) {
        this.tableStruct = tableStruct;
    }

    public String getSqltablename() {
        return sqltablename;
    }

    public void setSqltablename(String sqltablename) {
        this.sqltablename = sqltablename;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public String getDataTypeSel() {
        return dataTypeSel;
    }

    public void setDataTypeSel(String dataTypeSel) {
        this.dataTypeSel = dataTypeSel;
    }

    public String getFieldlength() {
        // A chosen data type overrides whatever length the page set: "nvarchar" gives "50",
        // "Numeric" gives "18", and any other type gives "0". Matching is case-sensitive, so
        // "numeric" yields "0". With no type chosen, the current value is returned.
        if (StringUtil.isNotBlank(dataTypeSel)) {
            if (dataTypeSel.equals("nvarchar")) {
                fieldlength = "50";
            }
            else if (dataTypeSel.equals("Numeric")) {
                fieldlength = "18";
            }
            else {
                fieldlength = "0";
            }
        }
        return fieldlength;
    }

    public void setFieldlength(String fieldlength) {
        this.fieldlength = fieldlength;
    }

    public List<SelectItem> getCodesource() {
        if (codesource == null) {
            // Built once: the code list loses its first entry and gets three fixed sources
            // appended. A code list of n entries therefore yields n - 1 + 3 options.
            codesource = DataUtil.convertMap2ComboBox(ICodeMainService.changeCodeSelectItems(
                    codemain.listCodeMain(), true));
            codesource.remove(0);
            codesource.add(new SelectItem("ou", "部门"));
            codesource.add(new SelectItem("user", "用户"));
            codesource.add(new SelectItem("fileupload", "文件"));
        }
        return codesource;
    }

    public String getControlwidth() {
        return controlwidth;
    }

    public void setControlwidth(String controlwidth) {
        this.controlwidth = controlwidth;
    }

    /**
     * These accessors expose the values pageLoad captured from the stored field; in add mode they
     * keep their initial 0 or empty values.
     */
    public int getFieldjdOrg() {
        return fieldjdOrg;
    }

    public void setFieldjdOrg(int fieldjdOrg) {
        this.fieldjdOrg = fieldjdOrg;
    }

    public int getFieldlengthOrg() {
        return fieldlengthOrg;
    }

    public void setFieldlengthOrg(int fieldlengthOrg) {
        this.fieldlengthOrg = fieldlengthOrg;
    }

    public String getFieldtypeOrg() {
        return fieldtypeOrg;
    }

    public void setFieldtypeOrg(String fieldtypeOrg) {
        this.fieldtypeOrg = fieldtypeOrg;
    }
}
