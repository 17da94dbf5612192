/*
 * Backs a paged grid of plate columns that can be filtered through dataBean, shows each row's
 * status as text and deletes selected rows one at a time. pageLoad resolves the module name, URL
 * and subsystem path on first load and keeps them in view data so that postbacks restore them.
 * deleteSelect passes those three values to every operation log it writes.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateColumnService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitplatecolumnlistaction")
@Scope("request")
public class CockpitPlateColumnListAction extends BaseController
{
  
    private CockpitPlateColumnService service = new CockpitPlateColumnService();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * dataGrid控件的绑定bean
     */
    private CockpitPlateColumn dataBean;
    
    /**
     * dataGrid控件的绑定实体模型，对于增删改查等操作均可在此类中完成
     */
    private DataGridModel<CockpitPlateColumn> model;
    
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";
    
    @Override
    public void pageLoad() {
        // pageload逻辑
    	if (!isPostback()) {
            // The query string is dropped so the module lookup uses the bare path, e.g.
            // "a/list?x=1" becomes "a/list". When no module matches, fixed labels and that bare
            // path are used instead.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-主题管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-主题管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            // On postback the three values come back from view data rather than from a second
            // lookup, so the logs written by deleteSelect still have them.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    /**
     * CockpitPlateColumn数据模型，可进行增删改查等操作
     * @return CockpitPlateColumn数据模型
     */
    public DataGridModel<CockpitPlateColumn> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitPlateColumn>() {
                
                @Override
                public List<CockpitPlateColumn> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // dataBean is the filter for both the page and the count, so the row count
                    // matches the filtered list. Status "0" gets the disabled label, and every
                    // other value, null included, gets the enabled label.
                    List<CockpitPlateColumn> list = service.listAll(first, pageSize, dataBean);
                    for (CockpitPlateColumn column : list) {
                        column.put("statusText", "0".equals(column.getStatus()) ? "停用" : "启用");
                    }
                    int count = service.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    /**
     * 删除选中的数据
     * 
     */    
    public void deleteSelect() {
        // 获取选中项的主键
        List<String> select = getDataGridData().getSelectKeys();
        // Each selected key gets one delete and one log entry. With nothing selected no row is
        // touched, but the success message is still sent.
        for (String sel : select) {
            // 调用删除接口
            service.deleteByGuid(sel);
            this.insertOperateLog("删除", subsystem_type, "删除了主题，主题标识:"+sel, "cockpit_plate_column", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "成功删除！");
    }
    
    /**
     * CockpitPlateColumn的getter方法，当dataBean为空时自动构造一个实例，请不要在其他地方手动构造dataBean。
     * <br><b>此方法的返回值可以直接绑定到前台控件，双向数据同步不需要单独写值回传的代码。</b>
     * @return
     */
    public CockpitPlateColumn getDataBean() {
        // Created on first access so that bound controls always have an instance to write the
        // filter values into.
        if (dataBean == null) {
            dataBean = new CockpitPlateColumn();
        }
        return dataBean;
    }
    
    /**
     * CockpitPlateColumn的setter方法，请勿手动调用此方法。<br><b>双向数据同步不需要手动指定
     * 数据的传递方式。</b>
     * 
     */
    public void setDataBean(CockpitPlateColumn dataBean) {
        this.dataBean = dataBean;
    }
}
