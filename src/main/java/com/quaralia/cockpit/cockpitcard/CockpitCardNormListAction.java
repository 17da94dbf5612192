/*
 * Serves a grid of the indicator links that belong to one card, chosen by the cardguid request
 * parameter, and lets the user remove the selected links. On first load, pageLoad works out the
 * module name, URL and subsystem path from the visit URL, or uses fixed labels when no module
 * matches. It keeps these in view data across postbacks so that cancelRelate can write its
 * operation logs with them. The grid model fetches one page of link rows and adds the linked
 * indicator's name, type and domain path to each row before it sets the total row count.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNorm;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标关联卡片列表类 
 * 
 */
@RestController("cockpitcardnormlistaction")
@Scope("request")
public class CockpitCardNormListAction extends BaseController
{
    /**
     * The services are created with new on each instance, and the controller is request scoped, so
     * every request gets its own set.
     */
    private CockpitCardNormService cockpitCardNormService = new CockpitCardNormService();
    private CockpitNormService cockpitNormService = new CockpitNormService();
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * Filter bean for the grid query. fetchData writes cardguid into it on every fetch, so any
     * other criteria set through setDataBean are sent together with that card filter.
     */
    private CockpitCardNorm dataBean;
    private DataGridModel<CockpitCardNorm> model;
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup matches on the path alone:
            // "/a/b.html?cardguid=x" becomes "/a/b.html", and a URL without '?' is kept whole.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // This is the fallback when no module matches the path. The name and the subsystem
                // label get the same fixed breadcrumb text, and the URL keeps the stripped path.
                moduleName = "指标工厂-移动端管理-卡片管理-卡片梳理-关联指标";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-卡片梳理-关联指标";
            }

            // These are stored as view data so the postback branch below can restore them without
            // a second module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On a postback the values come back from view data. cancelRelate needs them for its
            // log entries.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * Deletes each selected link row by its row guid and writes one "delete" log entry per row,
     * tagged with the table name and the module values restored in pageLoad. An empty selection
     * deletes and logs nothing.
     */
    public void cancelRelate() {
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            cockpitCardNormService.deleteByRowguid(sel);
            insertOperateLog("删除", subsystem_type, "删除了卡片关联指标记录，记录标识:" + sel, "cockpit_card_norm", null,
                    moduleName, moduleUrl);
        }
    }

    /**
     * 初始化表格数据
     */
    public DataGridModel<CockpitCardNorm> getDataGridData() {
        // The model is built once per controller instance, so repeated calls within a request
        // share one model and its selection.
        if (model == null) {
            model = new DataGridModel<CockpitCardNorm>() {
                @Override
                public List<CockpitCardNorm> fetchData(final int first, final int pageSize, final String sortField,
                        final String sortOrder) {
                    // The card filter is read from the request on every fetch, so paging and
                    // refreshes keep the grid limited to the card named in the URL.
                    String cardguid = getRequestParameter("cardguid");
                    if (dataBean == null) {
                        dataBean = new CockpitCardNorm();
                    }
                    dataBean.put("cardguid", cardguid);
                    // The paging window (first, pageSize) goes to listAll, while the count below
                    // uses the same bean without the window, so the total matches the whole
                    // filtered set.
                    List<CockpitCardNorm> list = cockpitCardNormService.listAll(first, pageSize, dataBean);
                    for (CockpitCardNorm ccn : list) {
                        // Each row costs one indicator lookup. A page of 10 links costs 10
                        // lookups, plus one domain path lookup for each indicator that is found.
                        CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(ccn.getNormGuid());
                        if (cockpitNorm != null) {
                            ccn.put("normDomainName", domainService.getPastCateName(cockpitNorm.getNormdomain()));
                            ccn.put("normname", cockpitNorm.getNormname());
                            ccn.put("normtype", cockpitNorm.getNormtype());
                        }
                        else {
                            // If the linked indicator is not found, the name and type show as
                            // empty strings and normDomainName is left unset.
                            ccn.put("normname", "");
                            ccn.put("normtype", "");
                        }
                    }
                    int count = cockpitCardNormService.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public CockpitCardNorm getDataBean() {
        // Creates the bean on first access, so callers of this getter always receive an object.
        if (dataBean == null) {
            dataBean = new CockpitCardNorm();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardNorm dataBean) {
        this.dataBean = dataBean;
    }
}
