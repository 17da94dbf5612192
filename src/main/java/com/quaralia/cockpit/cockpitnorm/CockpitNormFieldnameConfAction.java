/*
 * Backs the page for configuring field aliases of one norm: the norm guid comes from the guid
 * request parameter, and pageLoad loads the alias record linked to it, or null when none exists.
 * save inserts a new record linked to that norm when nothing was loaded or the record has no row
 * guid, and updates it otherwise. Module labels are resolved once and carried across postbacks in
 * view data.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormFieldname;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormFieldnameService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标字段别名配置页面对应的后台
 */
@RestController("cockpitnormfieldnameconfaction")
@Scope("request")
public class CockpitNormFieldnameConfAction extends CockpitBaseAction {

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitNormFieldnameService service = new CockpitNormFieldnameService();

    private CockpitNormFieldname dataBean;

    /**
     * Holds the norm guid from the request, not the alias record's row guid; save copies it into
     * normguid on insert.
     */
    private String rowguid;

    private String moduleName; // 当前模块名称

    private String subsystem_type = ""; // 子系统标识

    private String moduleUrl = ""; // 模块路径

    protected List<SelectItem> groupbytypeModel = null;

    @Override
    public void pageLoad() {
        rowguid = getRequestParameter("guid");
        // Reloaded on every request and may be null when the norm has no alias record yet.
        dataBean = service.getCockpitNormFieldnameByNormguid(rowguid);
        if (!this.isPostback()) {
            // Query string removed so the lookup matches the bare page path.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName(); // 当前模块名称
                moduleUrl = module.getModuleUrl(); // 模块路径
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-指标管理-字段别名配置";
                moduleUrl = url;
                subsystem_type = "指标工厂-自建指标-字段别名配置";
            }
            // Kept in view data so postbacks read the labels back instead of looking the module up
            // again.
            this.addViewData("moduleName",moduleName);
            this.addViewData("moduleUrl",moduleUrl);
            this.addViewData("subsystem_type",subsystem_type);
        }
        else {
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }

    }

    public void save() {
        // No record exists for this norm, so the bound one is inserted with a fresh row guid and
        // linked to the norm guid. Otherwise the loaded record is updated.
        if (dataBean == null || dataBean.getRowguid() == null) {
            dataBean = getDataBean();
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setNormguid(rowguid);
            service.insert(dataBean);
        }
        else {
            service.update(dataBean);
        }
        // The same message is sent for both the insert and the update path.
        addCallbackParam("msg", "保存成功！");
    }

    public CockpitNormFieldname getDataBean() {
        // Keeps a new instance for the bound names; without a row guid, save takes the insert path.
        if (dataBean == null) {
            dataBean = new CockpitNormFieldname();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormFieldname dataBean) {
        this.dataBean = dataBean;
    }

}
