/*
 * Backs the API category list page. pageLoad resolves the menu module for the visited URL on the
 * first load and keeps its name, URL and path in view data for postbacks, and the delete log
 * entries reuse these values. getDataGridData builds a paging grid model whose fetch writes unit
 * filters onto the shared dataBean and queries one page plus the total count. It also attaches
 * each row's unit name. deleteSelect removes only those selected categories that hold no API
 * records.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiCateService;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * API分类 列表页面对应的后台
 * 
 */
@RestController("cockpitapicatelistaction")
@Scope("request")
public class CockpitApiCateListAction extends CockpitBaseAction
{
    /**
     * api分类 service
     */
    private CockpitApiCateService service = new CockpitApiCateService();

    /**
     * Used by deleteSelect to count the API records in each category.
     */
    private CockpitApiInfoService apiInfoService = new CockpitApiInfoService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * API分类实体对象
     */
    private CockpitApiCate dataBean;

    /**
     * DataGrid数据模型
     */
    private DataGridModel<CockpitApiCate> model;

    // 点击按钮模块
    private String moduleName;

    /**
     * 功能型菜单 标志
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    /**
     * 选择的单位
     */
    private String belongouguid;

    @Override
    public void pageLoad() {

        // Module values are looked up once and kept in view data; postbacks read them back
        // instead.
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            // 获取功能型菜单名称
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // With no matching menu module, a fixed path string serves as both name and
                // subsystem type, and the bare URL serves as the module URL.
                moduleName = "指标工厂-指标管理-API管理-分类管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-API管理-分类管理";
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
        addCallbackParam("isadmin", userSession.isAdmin());
    }

    /**
     * 初始化数据模型,同时也是列表查询方案
     */
    public DataGridModel<CockpitApiCate> getDataGridData() {
        // The model is created once and cached in the field, so the call in deleteSelect gets the
        // same instance and its selected keys.
        if (model == null) {
            model = new DataGridModel<CockpitApiCate>() {
                @Override
                public List<CockpitApiCate> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // 判断是否为单位用户，单位用户默认查询本单位
                    if (!userSession.isAdmin()) {
                        // Filters are put on dataBean itself, so they stay set on it after this
                        // fetch.
                        dataBean.set("ouguid", userSession.getOuGuid());
                    }

                    // belongouguid is added alongside any ouguid filter, so a non-admin's query
                    // can carry both.
                    if (StringUtil.isNotBlank(belongouguid)) {
                        dataBean.set("belongouguid", belongouguid);
                    }
                    // The page rows and the total count use the same filters; the count, not the
                    // list size, goes to setRowCount so paging covers all matches.
                    List<CockpitApiCate> list = service.listAll(first, pageSize, dataBean);
                    int count = service.countAll(dataBean);
                    for (CockpitApiCate cate : list) {
                        // Unit names are looked up one row at a time and stored under ouname; a
                        // row whose unit is not found gets no ouname.
                        FrameOu ou = frameOuService9.getOuByOuField("ouguid", cate.getOuguid());
                        if (ou != null) {
                            cate.put("ouname", ou.getOuname());
                        }
                    }
                    this.setRowCount(count);
                    return list;
                }

            };
        }
        return model;
    }

    /**
     * 删除选中数据的方法
     */
    public void deleteSelect() {
        List<String> select = this.getDataGridData().getSelectKeys();
        // One query object is reused, and its category guid is overwritten for each selected key.
        CockpitApiInfo apiInfo = new CockpitApiInfo();
        int count = 0;
        boolean flag = true;
        for (String sel : select) {
            apiInfo.setCategoryGuid(sel);
            count = apiInfoService.countAll(apiInfo, true, null);
            // Only categories with zero API records are deleted and logged; any other clears the
            // flag and is kept. E.g. selecting A with no APIs and B with two deletes A, keeps B,
            // and reports the warning message.
            if (count == 0) {
                service.deleteByGuid(sel);
                insertOperateLog("删除", subsystem_type, "删除了API分类,标识:" + sel, "cockpit_apicate", null, moduleName,
                        moduleUrl);
            }
            else {
                flag = false;
            }
        }
        if (flag) {
            addCallbackParam("msg", "删除成功！");
        }
        else {
            addCallbackParam("msg", "存在已添加API信息的分类，请删除API信息后重新删除该分类！");
        }
    }

    public CockpitApiCate getDataBean() {
        // Creates an empty query bean on first access, so the grid has an object to write its
        // filters into.
        if (dataBean == null) {
            dataBean = new CockpitApiCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitApiCate dataBean) {
        this.dataBean = dataBean;
    }

    public String getBelongouguid() {
        return belongouguid;
    }

    public void setBelongouguid(String belongouguid) {
        this.belongouguid = belongouguid;
    }
}
