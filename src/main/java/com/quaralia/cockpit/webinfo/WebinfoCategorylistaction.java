/*
 * Request-scoped controller for the category list page. It serves a paged grid of categories
 * filtered by the bound bean, and a bulk delete that refuses when any selected category still has
 * info details. pageLoad resolves the module labels once and keeps them in view data, so postbacks
 * reuse them in operation logs.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 栏目列表页面Action实现类
 */
@RestController("webinfocategorylistaction")
@Scope("request")
public class WebinfoCategorylistaction extends WebinfoBaseAction
{
    private CockpitInfoCategory dataBean;
    private DataGridModel<CockpitInfoCategory> model;
    /**
     * Shadows the inherited cateservice with its own instance.
     */
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private CockpitInfoDetailService cockpitInfoDetailService = new CockpitInfoDetailService();
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-信息发布-栏目管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-信息发布-栏目管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * The grid model is created once per controller, and its fetchData uses dataBean as the filter
     * for both the page query and the count.
     */
    public DataGridModel<CockpitInfoCategory> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitInfoCategory>() {

                @Override
                public List<CockpitInfoCategory> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // 非管理员且未指定父栏目和归属部门时，只查本部门的栏目
                    if (!userSession.isAdmin() && StringUtil.isBlank(dataBean.getParentGuid()) && StringUtil.isBlank(dataBean.getBelongOuguid())) {
                        // This writes the filter into dataBean itself, so the base-organisation
                        // restriction stays for the rest of the request.
                        dataBean.setBelongOuguid(userSession.getBaseOUGuid());
                    }
                    List<CockpitInfoCategory> list = cateservice.listAll(first, pageSize, dataBean);
                    for (CockpitInfoCategory cate : list) {
                        // Status is replaced with a display label: 0 shows 未启用, and any other
                        // value shows 启用.
                        cate.put("status", "0".equals(cate.getStatus()) ? "未启用" : "启用");
                    }
                    // The total comes from a separate count with the same filter, so paging covers
                    // all matches and not just this page.
                    int count = cateservice.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除选中
     */
    public void deleteSelect() {
        // Selected keys are category guids. Details are counted against all of them at once
        // through pguidlist, and any match cancels the whole delete before anything is removed.
        List<String> select = getDataGridData().getSelectKeys();
        CockpitInfoDetail record = new CockpitInfoDetail();
        record.put("pguidlist", select);
        if (cockpitInfoDetailService.countAll(record, "", "") > 0) {
            addCallbackParam("msg", "选择的栏目下已有信息，请删除信息后重新删除栏目！");
            return;
        }
        // Each category is deleted and logged separately, one log entry per guid.
        for (String sel : select) {
            cateservice.deleteByGuid(sel);
            insertOperateLog("删除", subsystem_type, "删除了栏目，栏目标识:" + sel, "webinfo_category", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "删除成功！");
    }

    public CockpitInfoCategory getDataBean() {
        // Lazily creates an empty filter bean so page binding and fetchData always have an object
        // to work with.
        if (dataBean == null) {
            dataBean = new CockpitInfoCategory();
        }
        return dataBean;
    }

    public void setDataBean(CockpitInfoCategory dataBean) {
        this.dataBean = dataBean;
    }

}
