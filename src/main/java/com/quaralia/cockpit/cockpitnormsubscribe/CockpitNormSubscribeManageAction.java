/*
 * Shows and deletes the subscribers of one indicator, whose guid comes from the "guid" request
 * parameter. On first load pageLoad resolves the module name, URL and path and saves them in view
 * data; on postbacks it restores them for the delete log. The grid pages through the indicator's
 * subscription rows and adds user and OU names to each. delSubscribe deletes the grid's selected
 * rows one by one and logs each deletion.
 */
package com.quaralia.cockpit.cockpitnormsubscribe;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitsubscribe.domain.CockpitNormSubscribe;
import com.quaralia.cockpit.cockpitsubscribe.service.CockpitNormSubscribeService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标对应的订阅人管理
 */
@RestController("cockpitnormsubscribemanageaction")
@Scope("request")
public class CockpitNormSubscribeManageAction extends CockpitBaseAction
{
    private CockpitNormSubscribeService normSubscribeService = new CockpitNormSubscribeService();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    private DataGridModel<CockpitNormSubscribe> model;
    
    private String subsystem_type = "";
    
    private String moduleName = "";
    
    private String moduleUrl = "";
    
    private String normGuid = "";
    
    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Strips the query string so the module can be found by its bare URL.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                // 操作路径
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Used when no module matches the URL: a fixed name doubles as the module name and
                // the path.
                moduleName = "数字驾驶舱-指标管理-指标订阅管理";
                moduleUrl = url;
                subsystem_type = "数字驾驶舱-指标管理-指标订阅管理";
            }
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        // Read on every request, postbacks included, so grid fetches on postback still filter by
        // the indicator.
        normGuid = this.getParameter("guid");
        addCallbackParam("isAdmin", userSession.isAdmin());
    }
    
    public DataGridModel<CockpitNormSubscribe> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNormSubscribe>() {
                
                @Override
                public List<CockpitNormSubscribe> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Page and total count both come from the same normGuid, which keeps the
                    // paging consistent.
                    List<CockpitNormSubscribe> list = normSubscribeService.getSubscribeListByNormGuid(normGuid, first,
                            pageSize, sortField, sortOrder);
                    int count = normSubscribeService.getSubscribeCountByNormGuid(normGuid);
                    for (CockpitNormSubscribe normSubscribe : list) {
                        // Display names are resolved per row from the subscriber guid, at two
                        // lookups per row.
                        normSubscribe.put("userName", userService.getUserNameByUserGuid(normSubscribe.getSubscriber()));
                        normSubscribe.put("ouName", frameOuService9.getOuNameByUserGuid(normSubscribe.getSubscriber()));
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    /**
     * 删除订阅
     *
     */
    public void delSubscribe() {
        // The selected keys are used as subscription row guids.
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            // The row is loaded before deletion so the log text can still name its indicator and
            // subscriber.
            CockpitNormSubscribe normSubscribe = normSubscribeService.getSubscribeByRowGuid(sel);
            String content = "删除指标订阅，指标guid:" + normSubscribe.getNormGuid() + ",用户guid:"
                    + normSubscribe.getSubscriber();
            normSubscribeService.deleteSubscribeByRowGuid(sel);
            
            // 记录操作日志
            insertOperateLog("删除", subsystem_type, content, "cockpit_norm_subscribe", null,
                    moduleName, moduleUrl);
        }
        // Sent after the loop even when the selection was empty and nothing was deleted.
        this.addCallbackParam("msg", "成功删除！");
    }
}
