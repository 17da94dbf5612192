/*
 * Backs a paged list of cockpit card templates and deletes templates from it. pageLoad works out
 * the module name, URL and subsystem label used in operation logs. When no menu module matches, it
 * falls back to fixed labels and the visit URL, and it keeps the labels in view data across
 * postbacks. The grid model pages through templates using dataBean as the filter. deleteTemplate
 * removes a template only when no card is linked to it.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitcardtemplatelistaction")
@Scope("request")
public class CockpitCardTemplateListAction extends BaseController
{
    private CockpitCardTemplateService cockpitCardTemplateService = new CockpitCardTemplateService();

    private CockpitCardService cockpitCardService = new CockpitCardService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 实体
     */

    private CockpitCardTemplate dataBean;

    /**
     * 表格控件model
     */

    private DataGridModel<CockpitCardTemplate> model;
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Only the part before ? is matched, e.g. /list?x=1 becomes /list.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // Fixed labels keep the log fields filled when the page URL matches no menu
                // module.
                moduleName = "指标工厂-移动端管理-卡片管理-卡片模板管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片模板管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            // On postback the labels come back from the view data stored on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

    }

    /**
     * 表格控件数据
     *
     * @return
     */
    public DataGridModel<CockpitCardTemplate> getDataGridData() {
        // The model is built once per bean instance; the bean is request-scoped, so each request
        // gets a new one.
        if (model == null) {
            model = new DataGridModel<CockpitCardTemplate>() {
                @Override
                public List<CockpitCardTemplate> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Each page fetch runs two queries with the same dataBean filter: one for the
                    // rows starting at offset first, and one for the total count the grid uses for
                    // paging. The sort field and order are not passed on.
                    List<CockpitCardTemplate> list = cockpitCardTemplateService.listAll(first, pageSize, dataBean);
                    int count = cockpitCardTemplateService.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public void deleteTemplate(String rowguid) {
        // If any card still references the template, it is kept and the client gets a refusal
        // message instead.
        boolean isRelated = cockpitCardService.hasRelatedByTemplateguid(rowguid);
        if (isRelated) {
            addCallbackParam("msg", "该模板被卡片关联无法删除");
            return;
        }
        cockpitCardTemplateService.deleteByRowguid(rowguid);
        // The log identifies the deleted template only by its rowguid.
        insertOperateLog("删除", subsystem_type, "删除了卡片模板，卡片模板标识:" + rowguid, "cockpit_card_template", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    /**
     * dataBean对象
     *
     * @return
     */
    public CockpitCardTemplate getDataBean() {
        // Lazily creates an empty filter so callers of this getter never get null; fetchData reads
        // the field directly and may see null before this runs.
        if (dataBean == null) {
            dataBean = new CockpitCardTemplate();
        }
        return dataBean;
    }

    /**
     * dataBean对象
     *
     * @param dataBean
     */
    public void setDataBean(CockpitCardTemplate dataBean) {
        this.dataBean = dataBean;
    }

}
