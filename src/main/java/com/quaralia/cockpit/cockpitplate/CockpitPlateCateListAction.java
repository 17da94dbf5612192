/*
 * Backs the category list page of one plate: a paged grid of categories with a status label, a
 * lazy tree of categories, and bulk delete. pageLoad reads the plate id from the plateguid
 * parameter and resolves logging module info once, keeping it in view data across postbacks.
 * fetchData filters by that plate through dataBean. The tree queries the same plate's categories
 * level by level, by parent code.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitplatecatelistaction")
@Scope("request")
public class CockpitPlateCateListAction extends CockpitBaseAction
{

    /**
     * 版块分类服务层
     */
    private CockpitPlateCateService service = new CockpitPlateCateService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 版块分类记录对象
     */
    private CockpitPlateCate dataBean;
    /**
     * 版块分类记录模型
     */
    private DataGridModel<CockpitPlateCate> model;
    /**
     * 版块分类树
     */
    private TreeModel cateTreeModel;
    /**
     * 版块标识
     */
    private String plateguid;

    /**
     * 日志记录的模块名称
     */
    private String moduleName;
    /**
     * 日志记录的模块完整路径
     */
    private String subsystem_type = "";
    /**
     * 记录当前模块的Url
     */
    private String moduleUrl = "";

    /**
     * 页面加载
     */
    @Override
    public void pageLoad() {
        // Read on every request, including postbacks, because the request-scoped instance starts
        // empty.
        plateguid = getRequestParameter("plateguid");
        if (!isPostback()) {
            // The module lookup uses the address without its query string, e.g.
            // "cate.html?plateguid=1" becomes "cate.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fixed log names are used when no module is registered for the address.
                moduleName = "指标工厂-移动端管理-版块管理-版块分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块分类";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks restore the values saved in view data on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 获取版块分类记录数据列表
     */
    public DataGridModel<CockpitPlateCate> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitPlateCate>() {
                @Override
                public List<CockpitPlateCate> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // Created here when no binding or getter has made it yet.
                    if (dataBean == null) {
                        dataBean = new CockpitPlateCate();
                    }
                    // 只显示指定版块的分类
                    dataBean.setPlateGuid(plateguid);
                    // List and count share the same bean, so the paging total matches the filter.
                    List<CockpitPlateCate> list = service.listAll(first, pageSize, dataBean);
                    int count = service.countAll(dataBean);
                    // Adds a display label: status "1" shows as enabled, and any other value,
                    // including null, shows as disabled.
                    for (CockpitPlateCate cate : list) {
                        cate.put("statusText", "1".equals(cate.getStatus()) ? "启用" : "停用");
                    }
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 批量删除版块分类
     */
    public void deleteSelect() {
        // One delete and one log entry per selected key; an empty selection still reports success.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            service.deleteByGuid(sel);
            this.insertOperateLog("删除", subsystem_type, "删除了版块分类，版块分类标识:" + sel, "cockpit_plate_cate",
                    null, moduleName, moduleUrl);
        }
        this.addCallbackParam("msg", "成功删除！");
    }

    /**
     * 版块分类树
     */
    public TreeModel getCateTreeModel() {
        if (cateTreeModel == null) {
            cateTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // The first call has no tree data, so a root "f9root" titled with the plate
                    // name, or a default label, is built and its children are fetched by calling
                    // fetch again.
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setId("f9root");
                        String platename = cockpitPlateCateService.getPlatenameByPlateguid(plateguid);
                        String rootText = "";
                        if (StringUtil.isNotBlank(platename)) {
                            rootText = platename;
                        }
                        else {
                            rootText = "版块分类";
                        }
                        root.setText(rootText);
                        root.setPid("");
                        root.setExpanded(true);
                        root.setLeaf(true);
                        list.add(root);
                        list.addAll(fetch(root));
                    }
                    else {
                        String pid = treeData.getObjectGuid();
                        // Blank parent ids, as for the root, are queried as "f9root".
                        if (StringUtil.isBlank(pid)) {
                            pid = "f9root";
                        }
                        List<CockpitPlateCate> items = cockpitPlateCateService.listAllByLevel(pid, plateguid);
                        for (CockpitPlateCate item : items) {
                            TreeNode node = new TreeNode();
                            node.setPid(pid);
                            // The category code is the node id, and expanding a node fetches the
                            // next level with that node's object guid as parent.
                            node.setId(item.getCateCode());
                            node.setText(item.getCateName());
                            // A node is a leaf when hasChildCate finds no child for its code.
                            node.setLeaf(!cockpitPlateCateService.hasChildCate(item.getCateCode()));
                            list.add(node);
                        }
                    }
                    return list;
                }
            };
        }
        return cateTreeModel;
    }

    /**
     * 后台使用的版块分类实体
     */
    public CockpitPlateCate getDataBean() {
        // Created lazily so that page binding never receives null.
        if (dataBean == null) {
            dataBean = new CockpitPlateCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitPlateCate dataBean) {
        this.dataBean = dataBean;
    }
}
