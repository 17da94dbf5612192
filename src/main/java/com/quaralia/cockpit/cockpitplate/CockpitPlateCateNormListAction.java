/*
 * Backs a paged grid of category-to-rule rows for one plate, plus bulk deletion that writes an
 * audit log entry for each row. pageLoad reads the plate guid from the request on every call. On
 * first load only, it also resolves the module name, URL and subsystem path used for logging and
 * stores them in view data so postbacks can restore them. The grid model's fetchData filters by
 * that plate guid, and deleteSelect reads the same model's selected keys, so pageLoad has to run
 * before either.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateNorm;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateNormService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 版块分类对应特征规则关系表list页面对应的后台
 *
 */
@RestController("cockpitplatecatenormlistaction")
@Scope("request")
public class CockpitPlateCateNormListAction extends CockpitBaseAction
{

    private CockpitPlateCateNormService service = new CockpitPlateCateNormService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitPlateCateNorm dataBean;

    private DataGridModel<CockpitPlateCateNorm> model;

    /**
     * Set from the guid request parameter on every pageLoad, postbacks included, and copied into
     * the filter bean on each fetch.
     */
    private String plateguid;

    /**
     * 操作的模块的名称
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        // 获取列表显示的版块
        plateguid = getRequestParameter("guid");
        if (!isPostback()) {
            // 计算子系统名称和模块名称(用于日志记录使用)
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-版块分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块分类";
            }
            // Postbacks read these three values back from view data instead of repeating the
            // module lookup.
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
     * 获取分类列表
     *
     * @return
     */
    public DataGridModel<CockpitPlateCateNorm> getDataGridData() {
        if (model == null) {
            // Built once per bean instance; the anonymous model reads the dataBean and plateguid
            // fields when it fetches, not when it is created.
            model = new DataGridModel<CockpitPlateCateNorm>() {

                @Override
                public List<CockpitPlateCateNorm> fetchData(int first, int pageSize,
                        String sortField, String sortOrder) {
                    if (dataBean == null)
                        dataBean = new CockpitPlateCateNorm();
                    // The plate guid is forced onto the filter on every fetch, so any plate value
                    // bound to dataBean from the page is overwritten.
                    dataBean.setPlateGuid(plateguid);
                    List<CockpitPlateCateNorm> list = service.listAll(first, pageSize, dataBean);
                    // The count uses the same filter bean as the page query, so the grid's row
                    // total matches the filtered list.
                    int count = service.countAll(dataBean);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 删除列表选中项
     */
    public void deleteSelect() {
        // Each selected key is deleted and then logged on its own, so if a call throws partway
        // through, the earlier rows stay deleted and logged.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // 数据库删除
            service.deleteByGuid(sel);
            insertOperateLog("删除",
                    subsystem_type,
                    "删除了版块分类，版块分类标识:" + sel,
                    "cockpit_plate_cate_norm",
                    null,
                    moduleName,
                    moduleUrl);
        }
        // The success message is sent once after the loop, whatever the number of selected keys,
        // including none.
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * Creates an empty bean on first access; fetchData uses this same instance as its filter.
     */
    public CockpitPlateCateNorm getDataBean() {
        if (dataBean == null)
            dataBean = new CockpitPlateCateNorm();
        return dataBean;
    }

    public void setDataBean(CockpitPlateCateNorm dataBean) {
        this.dataBean = dataBean;
    }

}
