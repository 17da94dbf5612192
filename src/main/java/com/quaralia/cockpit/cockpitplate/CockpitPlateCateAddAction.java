/*
 * Backs the page that adds or edits a plate category. pageLoad finds the menu module for operate
 * logs. It then either builds a new category from the catecode and plateguid request parameters or
 * loads the one named by guid. save() inserts or updates depending on whether the bean already has
 * a rowguid.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 智能驾驶舱移动端-版块分类管理-分类新增/修改页面对应的后台Action
 *
 */
@RestController("cockpitplatecateaddaction")
@Scope("request")
public class CockpitPlateCateAddAction extends CockpitBaseAction
{

    private CockpitPlateCateService service = new CockpitPlateCateService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 版块分类信息bean
     */
    private CockpitPlateCate dataBean = null;

    /**
     * 版块类型下拉集合
     */
    protected List<SelectItem> platetypeModel = null;

    /**
     * 版块分类guid
     */
    private String rowguid;

    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // A blank guid means a new category; otherwise it names the category to edit.
        rowguid = getRequestParameter("guid");

        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-版块分类-新增分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块分类-新增分类";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitPlateCate();
            //版块分类code获取
            String catecode = getRequestParameter("catecode");
            String plateguid = getRequestParameter("plateguid");
            // The new code comes from getNextCatecode applied to the catecode parameter; status
            // starts as "1" and order as 0.
            dataBean.setCateCode(cockpitPlateCateService.getNextCatecode(catecode));
            dataBean.setPlateGuid(plateguid);
            dataBean.setStatus("1");
            dataBean.setOrderNum(0);
        }
        else {
            dataBean = service.getDataBeanByRowguid(rowguid);
            // When the guid matches nothing, a message is sent and dataBean stays null until
            // getDataBean supplies an empty one.
            if (dataBean == null) {
                addCallbackParam("msg", "分类信息不存在！");
            }
        }
    }

    /**
     * 保存
     */
    public void save() {
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            // New categories get a random UUID key at save time, unlike plates, whose key is
            // created at page load.
            dataBean.setRowguid(UUID.randomUUID().toString());
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了版块分类，版块分类名称:" + dataBean.getCateName(),"cockpit_plate_cate", null, moduleName, moduleUrl);
        }
        else {
            // An existing rowguid means update; both branches log with the module info restored
            // from view data on postback.
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了版块分类，版块分类名称:" + dataBean.getCateName(),"cockpit_plate_cate", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 对象比较简单，使用getdatabean，注意get方法要判断是否为空，避免页面报错
     * @return Model
     */
    public CockpitPlateCate getDataBean() {
        // Returns an empty bean instead of null when nothing was loaded, keeping page bindings
        // from failing.
        if (dataBean == null) {
            dataBean = new CockpitPlateCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitPlateCate dataBean) {
        this.dataBean = dataBean;
    }
}
