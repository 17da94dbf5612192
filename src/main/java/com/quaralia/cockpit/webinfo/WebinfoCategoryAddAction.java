/*
 * Request-scoped controller for the add or edit category form. pageLoad must run first: it reads
 * the guid, pguid and belongouguid parameters, and it resolves the module labels used in operation
 * logs or restores them from view data. It also creates or loads the bean and takes the owning
 * organisation from the edited category or its parent. save then either inserts a new category
 * with a fresh UUID and a generated number, or updates the existing one. A category-only tree
 * rooted at the owning organisation and a two-item status list feed the form.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.api.IOuService;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 栏目新增/修改页面
 *
 */
@RestController("webinfocategoryaddaction")
@Scope("request")
public class WebinfoCategoryAddAction extends WebinfoBaseAction
{

    private CockpitInfoCategoryService service = new CockpitInfoCategoryService();
    /**
     * Created or loaded in pageLoad. save reads and writes it, so save relies on pageLoad having
     * run in the same request.
     */
    private CockpitInfoCategory dataBean = null;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    @Autowired
    private IOuService ouservice;

    /**
     * A blank rowguid means add mode and any other value means edit mode, in both pageLoad and
     * save.
     */
    private String rowguid = "";
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    /**
     * Organisation that owns the category. pageLoad may overwrite it from the loaded category or
     * its parent, and save stores it as creatOuguid on insert.
     */
    private String belongouguid;
    private String parentGuid;
    
    @Override
    public void pageLoad() {
        this.rowguid = this.getParameter("guid");
        this.parentGuid = this.getRequestParameter("pguid");
        this.belongouguid = this.getRequestParameter("belongouguid");
        
        // On first load the labels come from the module registered for this URL without its query
        // string and are saved as view data. Postbacks read them back instead of repeating the
        // module lookup.
        if (!isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName="指标工厂-移动端管理-信息发布-栏目管理-新增栏目";
                moduleUrl=url;
                subsystem_type = "指标工厂-移动端管理-信息发布-栏目管理-新增栏目";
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
        
        // A new bean starts with order 0 and status 0, which getStatusList labels as not enabled.
        if (StringUtil.isBlank(rowguid)) {
            dataBean = new CockpitInfoCategory();
            dataBean.setOrderNum(0);
            dataBean.setStatus("0");
        }
        else {
            dataBean = service.getWebinfoCategory(rowguid);
            // In edit mode the stored owner and parent replace the values taken from the request.
            belongouguid = dataBean.getCreatOuguid();
            parentGuid = dataBean.getParentGuid();
        }
        // A parent found by guid overrides the owner, so a child takes its parent's creating
        // organisation. If no parent is found, the earlier value stays.
        if (StringUtil.isNotBlank(parentGuid)) {
            CockpitInfoCategory parent = service.getWebinfoCategory(parentGuid);
            if (parent != null) {
                belongouguid = parent.getCreatOuguid();
            }
        }
    }

    /**
     * Inserts when rowguid is blank and updates otherwise. Both paths write an operation log entry
     * and set a msg callback parameter.
     */
    public void save()
    {
        if (StringUtil.isBlank(rowguid))
        {
            dataBean.setRowguid(UUID.randomUUID().toString());
            dataBean.setCreateTime(new Date());
            dataBean.setOperateDate(new Date());
            dataBean.setCreateUserguid(userSession.getUserGuid());
            dataBean.setCreatOuguid(belongouguid);
            // When no organisation matches belongouguid, belongOuguid is left unset.
            FrameOu ou = frameOuService9.getOuByOuGuid(belongouguid);
            //保存栏目时也要保存归属部门的基础机构guid
            if (ou != null) {   
                dataBean.setBelongOuguid(ou.getBaseOuguid());
            }
            // 编号规则是3位递增
            String pguid = dataBean.getParentGuid();
            CockpitInfoCategory cate = service.getWebinfoCategory(pguid);
            if(cate == null)
            {
                dataBean.setParentGuid("");
            }
            // A parent guid with no matching category is cleared above, so the category is
            // numbered as a root category.
            dataBean.setCategoryNum(getCategoryNum(dataBean.getParentGuid()));
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了栏目，栏目名称:" + dataBean.getCategoryName(), "webinfo_category",
                    null, moduleName,moduleUrl);
            addCallbackParam("msg", "保存成功！");
        }
        else
        {
            // Edit mode refreshes only operateDate before updating. The category number and
            // creation fields are not recomputed.
            dataBean.setOperateDate(new Date());
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了栏目，栏目名称:" + dataBean.getCategoryName(), "webinfo_category", null,
                    moduleName,moduleUrl);
            addCallbackParam("msg", "修改成功！");
        }
        
    }

    /**
     * Kept apart from the base class's cache because this override builds a tree of categories
     * only.
     */
    private TreeModel treeModel = null;

    /**
     * Replaces the inherited organisation-and-category tree with one that shows only categories of
     * belongouguid.
     */
    @Override
    public TreeModel getOuCateTreeModel()
    {

        if (treeModel == null)
        {
            treeModel = new TreeModel()
            {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode)
                {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null)
                    {
                        // The root is labelled with the owning organisation's name and has an
                        // empty id. It is expanded and followed by its children in the same list.
                        TreeNode root = new TreeNode();
                        root.setText(ouservice.getOuByOuGuid(belongouguid).getOuname());
                        root.setId("");
                        root.setPid("f9root");
                        list.add(root); // 结点列表添加根结点
                        root.setExpanded(true);// 打开根结点
                        list.addAll(fetch(root));
                    }
                    else
                    {
                        String objectGuid = treeData.getObjectGuid();
                        List<CockpitInfoCategory> cateList;
                        // A blank object guid lists categories by owning organisation; otherwise
                        // only direct children of the expanded category are listed.
                        if (StringUtil.isBlank(objectGuid))
                        {
                            cateList = service.getCateListByOuguid(belongouguid);
                        }
                        else
                        {
                            cateList = service.getCateListByParentguid(objectGuid, null);
                        }

                        TreeNode node = null;
                        // 栏目
                        for (CockpitInfoCategory category : cateList)
                        {
                            node = new TreeNode();
                            node.setId(category.getRowguid());
                            node.setText(category.getCategoryName());
                            // pid is the expanded node's object guid, so first-level categories
                            // get a blank pid.
                            node.setPid(objectGuid);
                            node.setLeaf(true);
                            // 栏目是否有子栏目
                            if (!service.getCateListByParentguid(category.getRowguid(), null).isEmpty())
                            {
                                node.setLeaf(false);
                            }
                            list.add(node);
                        }
                    }
                    return list;
                }
            };

        }
        return treeModel;
    }

    /**
     * 栏目状态 0不启用 1启用
     * 
     * @return 状态下拉项
     */
    public List<SelectItem> getStatusList()
    {
        List<SelectItem> result = new ArrayList<SelectItem>();
        result.add(new SelectItem("0", "不启用"));
        result.add(new SelectItem("1", "启用"));
        return result;
    }

    public CockpitInfoCategory getDataBean()
    {
        return dataBean;
    }

    public void setDataBean(CockpitInfoCategory dataBean)
    {
        this.dataBean = dataBean;
    }

    /**
     * 获取栏目编号
     * 
     * @param pguid 父栏目标识
     * @return 栏目编号
     */
    public String getCategoryNum(String pguid) {
        String categorynum = "";
        // 如果选择了父栏目，设置为父栏目的编号+001
        if (StringUtil.isNotBlank(pguid)) {
            CockpitInfoCategory pCate = service.getWebinfoCategory(pguid);
            if (pCate != null) {
                // 获取子栏目编号最大值
                String max = service.getCategorynum(pCate.getCategoryNum());
                if (StringUtil.isNotBlank(max)) {
                    // The width is taken from max so leading zeros survive. For example, "001002"
                    // parses to 1002, becomes 1003, and formats to "001003". Codes above
                    // 9223372036854775807 throw NumberFormatException.
                    categorynum = String.format("%0" + max.length() + "d", Long.parseLong(max) + 1);
                } else {
                    categorynum = pCate.getCategoryNum() + "001";
                }
            } else {
                // When the parent guid does not resolve, an error callback parameter is set and
                // the empty number is returned.
                addCallbackParam("error", "父分类选择出现错误！");
            }
        } else {
            // 获取根栏目编号最大值
            String max = service.getCategorynum("");
            if (StringUtil.isNotBlank(max)) {
                // %03d pads to at least three digits but does not cap the width, so a root max of
                // 999 gives 1000.
                categorynum = String.format("%03d", Integer.parseInt(max) + 1);
            } else {
                categorynum = "001";
            }
        }
        return categorynum;
    }

}
