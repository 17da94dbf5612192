/*
 * Lists plates in a paged grid filtered by dataBean and adds the owning column's name, a
 * plate-type label and a status label to each row. It also offers a one-level tree of all columns.
 * pageLoad resolves the module name, URL and subsystem path on first load and keeps them in view
 * data for postbacks, and deleteSelect logs each removed plate with them. The plate-type codes "1"
 * and "2" are shared by the dropdown and getPlatetypeName.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateColumnService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitplatelistaction")
@Scope("request")
public class CockpitPlateListAction extends CockpitBaseAction
{
   
    private CockpitPlateService service = new CockpitPlateService();
    
    private CockpitPlateColumnService cockpitPlateColumnService = new CockpitPlateColumnService();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * dataGrid控件的绑定bean
     */
    private CockpitPlate dataBean;
    
    /**
     * dataGrid控件的绑定实体模型，对于增删改查等操作均可在此类中完成
     */
    private DataGridModel<CockpitPlate> model;
    
    /**
     * Built on first use by getTreeModel, which overrides the one from the base action.
     */
    private TreeModel columnTreeModel;
    
    /**
     * 版块类型下拉框
     */
    protected List<SelectItem> platetypeModel = null;
    
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";
    
    @Override
    public void pageLoad() {
        // pageload逻辑
    	if (!isPostback()) {
            // The module lookup uses the path without its query string. If nothing matches, fixed
            // labels and the bare path are used, and all three values are kept in view data.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理";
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
     * CockpitPlate数据模型，可进行增删改查等操作
     * @return CockpitPlate数据模型
     */
    public DataGridModel<CockpitPlate> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitPlate>() {
                
                @Override
                public List<CockpitPlate> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // The same dataBean filter drives both the page and the count. Each row gets
                    // extra keys for the grid: ColumnName, looked up from its column guid with one
                    // service call per row; PlateTypeName, from getPlatetypeName; and statusText,
                    // where "0" gives the disabled label and anything else the enabled one.
                    List<CockpitPlate> list = service.listAll(first, pageSize, dataBean);
                    int count = service.countAll(dataBean);
                    for (CockpitPlate plate : list) {
                        plate.put("ColumnName", cockpitPlateColumnService.getNameByRowguid(plate.getColumnGuid()));
                        plate.put("PlateTypeName", getPlatetypeName(plate.getPlateType()));
                        plate.put("statusText", "0".equals(plate.getStatus()) ? "停用" : "启用");
                    }
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }
    
    /**
     * 根据版块类型代码获取名称
     * @param plateType
     * @return
     */
    private String getPlatetypeName(String plateType) {
        // Any code other than "1" or "2", null included, shows "--".
        if ("1".equals(plateType)) {
            return "小程序ID";
        }
        else if ("2".equals(plateType)) {
            return "H5链接";
        }
        else {
            return "--";
        }
    }
    
    /**
     * 版块类型下拉框
     * @return
     */
    public List<SelectItem> getPlatetypeModel() {
        // Built once per request. Its codes must stay in step with getPlatetypeName.
        if (platetypeModel == null) {
            platetypeModel = new ArrayList<SelectItem>();
            platetypeModel.add(new SelectItem("1", "小程序ID"));
            platetypeModel.add(new SelectItem("2", "H5链接"));
        }
        return platetypeModel;
    }
    
    /**
     * 树控件数据模型
     * 
     * @return 树控件数据model
     */
    @Override
    public TreeModel getTreeModel() {
        if (columnTreeModel == null) {
            columnTreeModel = new TreeModel() {
                
                private static final long serialVersionUID = 1L;



                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // Only the first call, with no parent node, returns nodes: a fixed root with
                    // id "f9root" and every column beneath it, fetched from offset 0 with
                    // Integer.MAX_VALUE as page size and an empty filter. A call for any other
                    // node returns an empty list.
                    if (treeNode == null) {
                    	
                    	TreeNode root = new TreeNode();
                        root.setId("f9root");
                        root.setText("所有主题");
                        root.setPid("");
                        root.setExpanded(true);
                        root.setLeaf(true);
                        list.add(root);
                    	
                        List<CockpitPlateColumn> items = cockpitPlateColumnService.listAll(0, Integer.MAX_VALUE, new CockpitPlateColumn());
                        for (CockpitPlateColumn item : items) {
                            TreeNode node = new TreeNode();
                            node.setPid("f9root");
                            // Node ids are column rowguids, the same values plates carry as their
                            // column guid.
                            node.setId(item.getRowguid());
                            node.setText(item.getColumnName());
                            node.setLeaf(true);
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return columnTreeModel;
    }
    
    /**
     * 删除选中的数据
     * 
     */    
    public void deleteSelect() {
        // 获取选中项的主键
        List<String> select = getDataGridData().getSelectKeys();
        // Each selected key gets one delete and one log entry. With nothing selected, only the
        // success message is sent.
        for (String sel : select) {
            // 调用删除接口
            service.deleteByGuid(sel);
            this.insertOperateLog("删除", subsystem_type, "删除了版块，版块标识:"+sel, "cockpit_plate", null,
                    moduleName, moduleUrl);
        }
        addCallbackParam("msg", "成功删除！");
    }
    
    /**
     * CockpitPlate的getter方法，当dataBean为空时自动构造一个实例，请不要在其他地方手动构造dataBean。
     * <br><b>此方法的返回值可以直接绑定到前台控件，双向数据同步不需要单独写值回传的代码。</b>
     * @return
     */
    public CockpitPlate getDataBean() {
        // Created on first access so that bound filter controls always have an instance.
        if (dataBean == null) {
            dataBean = new CockpitPlate();
        }
        return dataBean;
    }
    
    /**
     * CockpitPlate的setter方法，请勿手动调用此方法。<br><b>双向数据同步不需要手动指定
     * 数据的传递方式。</b>
     * 
     */
    public void setDataBean(CockpitPlate dataBean) {
        this.dataBean = dataBean;
    }
}
