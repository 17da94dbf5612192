/*
 * Backs the page that lists the card links of one plate, with a paged grid of links, a lazy tree
 * of the plate's categories and bulk delete. pageLoad takes the plate id from the guid parameter
 * and the category id from categuid. It resolves logging module info once, carries it across
 * postbacks in view data, and puts the category id on dataBean as its rowguid. The grid's
 * fetchData then adds the plate id to the same dataBean and uses it as the filter for both the
 * page query and the total count.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitplatecatecardlistaction")
@Scope("request")
public class CockpitPlateCateCardListAction extends CockpitBaseAction
{

    private CockpitPlateCateCardService cockpitPlateCateCardService = new CockpitPlateCateCardService();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 版块关联卡片记录对象
     */
    private CockpitPlateCateCard dataBean;
    /**
     * 版块关联卡片记录模型
     */
    private DataGridModel<CockpitPlateCateCard> model;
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
        // Both ids are read from the request on every load, because the request-scoped instance
        // starts empty each time.
        plateguid = getRequestParameter("guid");
        String categuid = getRequestParameter("categuid");
        if (!isPostback()) {
            // The query string is dropped before the module lookup, e.g. "card.html?guid=1"
            // becomes "card.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fixed log names are used when no module matches the address, and the bare URL is
                // kept as the module URL.
                moduleName = "指标工厂-移动端管理-版块管理-版块分类-关联卡片";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-版块分类-关联卡片";
            }
            // Saved so that postbacks restore them from view data instead of repeating the lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        if (dataBean == null) {
            dataBean = new CockpitPlateCateCard();
        }
        // The category id rides on dataBean, which fetchData later sends to the service as the
        // filter.
        dataBean.setRowguid(categuid);
    }

    /**
     * 获取版块关联卡片数据列表
     */
    public DataGridModel<CockpitPlateCateCard> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitPlateCateCard>() {
                @Override
                public List<CockpitPlateCateCard> fetchData(int first, int pageSize, String sortField, String sortOrder)
                {
                    // fetchData can run before anything has created dataBean, so it creates one
                    // here.
                    if (dataBean == null) {
                        dataBean = new CockpitPlateCateCard();
                    }
                    // 只显示指定版块的关联卡片
                    dataBean.setPlateGuid(plateguid);
                    // The count uses the same filter bean, so the grid's row count matches the
                    // rows being paged.
                    List<CockpitPlateCateCard> list = cockpitPlateCateCardService.listAll(first, pageSize, dataBean);
                    int count = cockpitPlateCateCardService.countAll(dataBean);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 批量删除版块关联卡片
     */
    public void deleteSelect() {
        // Deletes one record per selected key and writes one log entry for each; with nothing
        // selected, the success message is still sent.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            cockpitPlateCateCardService.deleteByGuid(sel);
            this.insertOperateLog("删除", subsystem_type, "删除了版块关联卡片记录，记录标识:" + sel,
                    "cockpit_plate_cate_card", null, moduleName, moduleUrl);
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
                    // Null tree data marks the first request, so a root "f9root" named after the
                    // plate is built and its children are fetched by calling fetch again.
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setId("f9root");
                        String platename = cockpitPlateCateService.getPlatenameByPlateguid(plateguid);
                        String rootText = "";
                        // A blank plate name falls back to a generic label.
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
                        // A blank object guid, as for the root, is queried as "f9root", so the top
                        // level holds the categories stored with that parent.
                        if (StringUtil.isBlank(pid)) {
                            pid = "f9root";
                        }
                        List<CockpitPlateCate> items = cockpitPlateCateService.listAllByLevel(pid, plateguid);
                        for (CockpitPlateCate item : items) {
                            TreeNode node = new TreeNode();
                            node.setPid(pid);
                            // Nodes use the category code as id, and the next level is fetched
                            // with the expanded node's object guid as parent.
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
     * 后台使用的版块关联卡片实体
     */
    public CockpitPlateCateCard getDataBean() {
        // Created lazily so that page binding never receives null.
        if (dataBean == null) {
            dataBean = new CockpitPlateCateCard();
        }
        return dataBean;
    }

    public void setDataBean(CockpitPlateCateCard dataBean) {
        this.dataBean = dataBean;
    }
}
