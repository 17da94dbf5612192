/*
 * Backs the page that creates or edits one API category. pageLoad resolves the menu module for the
 * visited URL on the first load and keeps its name, URL and path in view data for later postbacks.
 * It then either builds a blank category (order 0, owning unit preset) or loads the one named by
 * the guid parameter. save reads the rowguid that pageLoad set to choose between insert and
 * update, and rejects a name already used in the same unit. Each save writes an operation log
 * entry with the module values.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiCateService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * API分类 新增页面对应的后台
 *
 */
@RestController("cockpitapicateaddaction")
@Scope("request")
public class CockpitApiCateAddAction extends CockpitBaseAction
{
    private CockpitApiCateService service = new CockpitApiCateService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 实体对象
     */
    private CockpitApiCate dataBean = null;

    /**
     * Cached options for getRequestType, built on the first call.
     */
    private List<SelectItem> requestModel;

    /**
     * Empty or blank means a new category, otherwise it is the guid of the category being edited;
     * assigned by pageLoad from the guid parameter and read by save.
     */
    private String rowguid = "";

    // 点击按钮模块
    private String moduleName;

    /**
     * 功能型菜单 标志
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        rowguid = getParameter("guid");
        addCallbackParam("isadmin", userSession.isAdmin());
        if (!isPostback()) {
            // Drops the query string so the module lookup matches the bare page URL, e.g.
            // a/b.html?guid=1 becomes a/b.html.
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
                moduleName = "指标工厂-指标管理-API管理-分类管理-新增分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-API管理-分类管理-新增分类";
            }

            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postbacks the module values come back from the view data stored on the first
            // load, so no module lookup is repeated.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitApiCate();
            dataBean.setOrderNum(0);
            // 判断是否为单位用户，单位用户默认所属单位为当前单位
            if (!userSession.isAdmin()) {
                dataBean.setOuguid(userSession.getOuGuid());
                FrameOu frameOu = frameOuService9.getOuByOuGuid(userSession.getOuGuid());
                if (frameOu != null) {
                    addCallbackParam("ouName", frameOu.getOuname());
                }
            }
            // This runs after the unit-user default, so a belongouguid request parameter overrides
            // both the owning unit and the ouName sent back, even for non-admins.
            String belongouguid = getRequestParameter("belongouguid");
            if (StringUtil.isNotBlank(belongouguid)) {
                dataBean.setOuguid(belongouguid);
                FrameOu frameOu = frameOuService9.getOuByOuGuid(belongouguid);
                if (frameOu != null) {
                    addCallbackParam("ouName", frameOu.getOuname());
                }
            }
        }
        else {
            // Editing: loads the stored category and sends its unit name back when that unit is
            // found.
            dataBean = service.getCockpitApiCate(rowguid);
            FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getOuguid());
            if (frameOu != null) {
                addCallbackParam("ouName", frameOu.getOuname());
            }
        }
    }

    /**
     * 新增或者修改保存方法
     */
    public void save() {
        // Blank rowguid means insert, and the name check passes an empty string as its third
        // argument.
        if (StringUtil.isBlank(rowguid)) {
            if (service.isExistName(dataBean.getOuguid(), dataBean.getCategoryName(), "")) {
                addCallbackParam("msg", "同一部门下分类名称不能重复！");
                return;
            }
            // A new random UUID becomes the key; the operate date and current user are stamped on
            // both insert and update.
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setOperateDate(new Date());
            dataBean.setUserguid(userSession.getUserGuid());
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了API分类,名称:" + dataBean.getCategoryName(),
                    "cockpit_apicate", null, moduleName, moduleUrl);
            addCallbackParam("msg", "保存成功！");
        }
        else {
            // On update the record's own rowguid is passed as the third argument, where insert
            // passes an empty string.
            if (service.isExistName(dataBean.getOuguid(), dataBean.getCategoryName(), dataBean.getRowguid())) {
                addCallbackParam("msg", "同一部门下分类名称不能重复！");
                return;
            }
            dataBean.setOperateDate(new Date());
            dataBean.setUserguid(userSession.getUserGuid());
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了API分类,名称:" + dataBean.getCategoryName(),
                    "cockpit_apicate", null, moduleName, moduleUrl);
            addCallbackParam("msg", "修改成功！");
        }
    }

    /**
     * Lazily builds the request-method options once per instance: value 1 GET, 2 POST, 3 GET/POST.
     */
    public List<SelectItem> getRequestType() {
        if (requestModel == null) {
            requestModel = new ArrayList<>();
            requestModel.add(new SelectItem("1", "GET"));
            requestModel.add(new SelectItem("2", "POST"));
            requestModel.add(new SelectItem("3", "GET/POST"));
        }
        return requestModel;
    }

    public CockpitApiCate getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitApiCate dataBean) {
        this.dataBean = dataBean;

    }
}
