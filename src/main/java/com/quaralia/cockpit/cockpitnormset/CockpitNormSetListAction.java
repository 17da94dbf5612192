/*
 * Backs the management page for norm categories (CockpitNormSet). On first load it works out the
 * page's module name, URL and full path from the visited URL and stores them as view data, and on
 * postbacks it reads them back so every logging call can use them. The grid model pages categories
 * through the set service and adds a readable public or private label to each row. Deleting a
 * category also deletes every descendant id returned by getAllChildList, then clears the category
 * reference on the norms that pointed at it, logging each step. changeStatus switches a category
 * between public and private, and refuses to make it private while an application for it exists.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormApplyService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 组件：指标分类表管理页面对应的后台Action
 * 
 */
@RestController("cockpitnormsetlistaction")
@Scope("request")
public class CockpitNormSetListAction extends CockpitBaseAction
{
    
    /**
     * Finds the menu module that matches this page's URL; only pageLoad uses it.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * 指标分类表管理service层
     */
    private CockpitNormSetService service = new CockpitNormSetService();
    
    /**
     * Used during deletion to find the norms of a removed category and clear their category
     * reference.
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();
    
    /**
     * 指标分类表格模型
     */
    private DataGridModel<CockpitNormSet> model;
    
    /**
     * 指标分类表实体对象
     */
    private CockpitNormSet dataBean;
    
    /**
     * moduleName, moduleUrl and subsystem_type go into every insertOperateLog call. The action is
     * request-scoped, so these fields start empty on each request and are refilled from view data
     * on postback.
     */
    private String moduleName;
    
    private String subsystem_type = "";
    
    private String moduleUrl = "";
    
    @SuppressWarnings("unchecked")
    @Override
    public void pageLoad() {
        // On the first request, derive the module info and save it as view data; on later
        // requests, restore it instead.
        if (!isPostback()) {
            String visiturl = getVisitUrl();
            // Strips any query string, so "/a/list?x=1" becomes "/a/list" before the module
            // lookup.
            String url = visiturl.split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Used when no module is registered for the URL: fixed labels are used, and the
                // stripped URL becomes the module URL.
                moduleName = "移动驾驶舱-指标管理-指标配置";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标配置";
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
    }
    
    /**
     * 初始化表格方法
     * 
     * @return
     */
    public DataGridModel<CockpitNormSet> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormSet>() {
                
                @Override
                public List<CockpitNormSet> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // The admin flag and the filter bean are passed to the service; sortField and
                    // sortOrder are not used here.
                    List<CockpitNormSet> list = service.listNormSet(userSession.isAdmin(), first, pageSize, dataBean);
                    for (CockpitNormSet set : list) {
                        // An isOpen of "1" is shown as public and "0" as private; any other value,
                        // including null, leaves openstatus unset.
                        if ("1".equals(set.getIsOpen())) {
                            set.put("openstatus", "公开");
                        }
                        else if ("0".equals(set.getIsOpen())) {
                            set.put("openstatus", "私有");
                        }
                    }
                    // The total uses the same admin flag and filter as the page query, so the row
                    // count matches the listed rows.
                    int count = service.countNormSet(userSession.isAdmin(), dataBean);
                    this.setRowCount(count);
                    
                    return list;
                }
                
            };
        }
        return model;
    }
    
    /**
     * 根据选中行的ID来删除数据<br/>
     * <br/>
     */
    public void deleteSelect() {
        // The selected keys come from the grid model, which getDataGridData creates if it does not
        // exist yet.
        List<String> select = getDataGridData().getSelectKeys();
        
        for (String sel : select) {
            List<String> list = new ArrayList<>();
            // getAllChildList collects descendant ids into list, and those rows are deleted before
            // the selected category itself.
            service.getAllChildList(sel, list);
            if (list != null && !list.isEmpty()) {
                for (String s : list) {
                    service.deleteByGuid(s);
                }
            }
            service.deleteByGuid(sel);
            insertOperateLog("删除", subsystem_type, "删除了指标分类信息，指标分类标识：" + sel, "cockpit_norm_set", null, moduleName, moduleUrl);
            
            // A norm with only setguid set acts as the filter for the norms of the deleted
            // category; each match keeps its row and only has its category reference set to null.
            CockpitNorm cockpitNorm = new CockpitNorm();
            cockpitNorm.setSetguid(sel);
            List<CockpitNorm> cockpitNormList = cockpitNormService.listAllNorm(cockpitNorm);
            for (CockpitNorm norm : cockpitNormList) {
                cockpitNormService.updateSetGuidByRowguid(norm.getRowguid(), null);
                insertOperateLog("修改", subsystem_type, "更新了指标关联指标分类信息，指标标识：" + norm.getRowguid(), "cockpit_norm", null, moduleName, moduleUrl);
            }
            
        }
        // One message is returned for the whole batch, after every selected id has been processed.
        addCallbackParam("msg", "删除成功！");
    }
    
    /**
     * Runs the same cascade as deleteSelect for a single category id sent from the page.
     */
    public void deleteSet(String rowguid) {
        List<String> list = new ArrayList<>();
        service.getAllChildList(rowguid, list);
        if (list != null && !list.isEmpty()) {
            for (String s : list) {
                service.deleteByGuid(s);
            }
        }
        service.deleteByGuid(rowguid);
        insertOperateLog("删除", subsystem_type, "删除了指标分类信息，指标分类标识：" + rowguid, "cockpit_norm_set", null, moduleName, moduleUrl);
        
        CockpitNorm cockpitNorm = new CockpitNorm();
        cockpitNorm.setSetguid(rowguid);
        List<CockpitNorm> cockpitNormList = cockpitNormService.listAllNorm(cockpitNorm);
        for (CockpitNorm norm : cockpitNormList) {
            cockpitNormService.updateSetGuidByRowguid(norm.getRowguid(), null);
            insertOperateLog("修改", subsystem_type, "更新了指标关联指标分类信息，指标标识：" + norm.getRowguid(), "cockpit_norm", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "删除成功！");
    }
    
    public void changeStatus(String id, String isopen) {
        CockpitNormSet norm = service.getCockpitNormSet(id);
        if (norm == null) {
            addCallbackParam("msg", "指标分类不存在！");
            return;
        }

        // isopen 为当前状态：已公开则切换为私有，否则切换为公开
        if (!"0".equals(isopen) && !StringUtil.isBlank(isopen)) {
            
            // The first argument is passed as an empty string. If an application exists for this
            // category, the category is left unchanged and the error message is returned.
            boolean isExistApply = new CockpitNormApplyService().isExistApply("",id);
            if (isExistApply) {
                addCallbackParam("msg", "已被申请，不能设置为私有！");
                return;
            }
            
            norm.setIsOpen("0");
            service.update(norm);
            insertOperateLog("修改", subsystem_type, "修改指标分类，指标分类名称:" + norm.getNormSetname(), "cockpit_norm_set", null, moduleName, moduleUrl);
            addCallbackParam("msg", "指标分类设置私有成功！");
        }
        else {
            norm.setIsOpen("1");
            service.update(norm);
            insertOperateLog("修改", subsystem_type, "修改指标分类，指标分类名称:" + norm.getNormSetname(), "cockpit_norm_set", null, moduleName, moduleUrl);
            addCallbackParam("msg", "指标分类设置公开成功！");
        }
    }
    
    /**
     * 获取实体方法 <br/>
     * <br/>
     * 
     * @return
     */
    public CockpitNormSet getDataBean() {
        // Created on first access so the page always gets a bean it can bind its filter fields to.
        if (dataBean == null) {
            dataBean = new CockpitNormSet();
        }
        return dataBean;
    }
    
    /**
     * 设置实体方法 <br/>
     * <br/>
     * 
     * @param dataBean
     */
    public void setDataBean(CockpitNormSet dataBean) {
        this.dataBean = dataBean;
    }
    
}
