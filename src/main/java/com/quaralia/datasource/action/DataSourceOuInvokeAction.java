/*
 * Backs the page that sets which departments may use a data source. When a data source id is
 * given, authorize turns away users who are not admins, whose department is not among the source's
 * owning departments and whose source is not open. pageLoad works out the module name and URL for
 * the operation log and keeps them in view data across postbacks. getTreeModel serves a lazily
 * loaded department tree that starts checked from the stored enablingOuGuid list, and save writes
 * the checked department guids back as one comma-separated string.
 */
package com.quaralia.datasource.action;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.datasource.service.EiaDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据源授权部门设置页面对应的后台
 *
 */
@RestController("datasourceouinvokeaction")
@Scope("request")
public class DataSourceOuInvokeAction extends BaseController
{
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private EiaDataSourceService dataSourceService = new EiaDataSourceService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Tree model built once in getTreeModel; save reads the checked departments from it.
     */
    private TreeModel treeModal;

    /**
     * Data source id from the request; it is set in both authorize and pageLoad and is used by the
     * tree preselection and by save.
     */
    private String dsid;

    /**
     * Module name, URL and path that save records in the operation log; they are filled on first
     * load and restored from view data on postbacks.
     */
    private String moduleName;

    private String subsystem_type = "";
    
    private String moduleUrl= "";


    @Override
    public String authorize(String cmd) {
        // 获取数据源主键获取数据源
        dsid = this.getRequestParameter("dsid");
        // The record is read before the checks. A non-admin is denied only if belongOuGuid, tested
        // as a substring match, does not contain the user's department guid and isOpen is the text
        // false.
        DataSource dataSource = dataSourceService.getDataSourceByID(dsid);
        // 判断当前用户否访问当前页面，若不是管理员、不是分管部门，且数据源不开放的时候，则无权访问
        if (!userSession.isAdmin() && StringUtil.isNotBlank(dsid)
                && !dataSource.getBelongOuGuid().contains(userSession.getOuGuid())
                && "false".equals(dataSource.getIsOpen())) {
            // Returning a message denies the page; the parent's authorize runs only when this
            // check does not deny access.
            return "当前用户无权访问该页面！";
        }
        return super.authorize(cmd);
    }

    public void pageLoad() {
        // 获取数据源主键
        dsid = this.getRequestParameter("dsid");
        // On first load the module is found by the visited URL without its query string; postbacks
        // skip the lookup and read the values saved in view data.
        if (!this.isPostback()) {
            // 获取url
            String url = this.getVisitUrl().split("\\?")[0];

            // 获取模块实体
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // 记录操作日志所需的模块信息
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // If no module matches, a fixed label and the bare URL are logged instead.
                moduleName = "资源管理-数据库管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据库管理";
            }
            // Kept in view data so that later postbacks, such as the save call, still have them
            // for the log.
            this.addViewData("moduleName", moduleName);
            this.addViewData("moduleUrl", moduleUrl);
            this.addViewData("subsystem_type", subsystem_type);
        }
        else {
            // 模块名
            moduleName = this.getViewData("moduleName");
          //模块url
            moduleUrl = this.getViewData("moduleUrl");
            // 子系统类型
            subsystem_type = this.getViewData("subsystem_type");
        }
    }

    public TreeModel getTreeModel() {
        if (treeModal == null) {
            // Both callbacks hand off to the outer methods; node selection passes the model's
            // current selection so that it is changed in place.
            treeModal = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode node) {

                    return DataSourceOuInvokeAction.this.fetch(node);
                }

                @Override
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
                    return DataSourceOuInvokeAction.this.onLazyNodeSelect(treeModal.getSelectNode(), treeNode);
                }
            };

        }
        // 只在页面初始加载时设置选中的单位
        if (!this.isPostback()) {
            // 设置树型中选中的部门
            this.setSelectedTreeNode(treeModal);
        }
        return treeModal;
    }

    /**
     * Returns the nodes for one tree request in one of three ways: the first call gets a made-up
     * root followed by its children, a search gets a flat list of matching departments, and an
     * expand gets the direct children of the expanded department.
     */
    public List<TreeNode> fetch(TreeNode node) {
        // 加载树型获取传递参数
        TreeData treeData = TreeFunction9.getData(node);
        List<TreeNode> nodelist = new ArrayList<>();
        if (treeData == null) {
            // The root has an empty id and the parent -1; it is expanded, and its children,
            // fetched by calling fetch on it, are added after it in the same list.
            node = new TreeNode();
            node.setPid("-1");
            node.setId("");
            node.setText("所有部门");
            node.setLeaf(true);
            nodelist.add(node);
            node.setExpanded(true);
            // 递归树型显示
            List<TreeNode> nodes = fetch(node);
            nodelist.addAll(nodes);
        }
        else if (StringUtil.isNotBlank(node.getSearchCondition())) {
            // 按查询条件匹配部门名称
            List<FrameOu> oulist = frameOuService9.listAllOu();
            String searchCondition = node.getSearchCondition();
            for (FrameOu ou : oulist) {
                if (ou != null && !ou.isEmpty()) {
                    String ouname = ou.getOuname();
                    if (StringUtil.isNotBlank(ouname) && ouname.contains(searchCondition)) {
                        TreeNode treeNode = new TreeNode();
                        treeNode.setPid("-1");
                        treeNode.setId(ou.getOuguid());
                        treeNode.setText(ouname);
                        treeNode.setLeaf(true);
                        nodelist.add(treeNode);
                    }
                }
            }
        }
        else {
            String objectGuid = treeData.getObjectGuid();
            // Only departments whose parent is the given guid are shown; when the guid is empty, a
            // department with a null parent counts as top level.
            List<FrameOu> listRootOu = frameOuService9.listOUByGuid(objectGuid, 3);
            for (int i = 0; i < listRootOu.size(); i++) {
                boolean isNullOrEquals = listRootOu.get(i).getParentOuguid() == null && "".equals(objectGuid)
                        || listRootOu.get(i).getParentOuguid().equals(objectGuid);
                // 判断树型自上级还是自下级展开
                if (isNullOrEquals) {
                    TreeNode treeNode = new TreeNode();
                    treeNode.setId(listRootOu.get(i).getOuguid());
                    treeNode.setText(listRootOu.get(i).getOuname());
                    treeNode.setPid(listRootOu.get(i).getParentOuguid());
                    treeNode.setLeaf(true);
                    // A node stays a leaf unless another department in the same list has it as
                    // parent; for example, expanding A with the list B (parent A) and C (parent B)
                    // shows only B, marked as having children.
                    for (int j = 0; j < listRootOu.size(); j++) {
                        if (listRootOu.get(i).getOuguid().equals(listRootOu.get(j).getParentOuguid())) {
                            treeNode.setLeaf(false);
                            break;
                        }
                    }
                    nodelist.add(treeNode);
                }
            }
        }

        return nodelist;
    }

    /**
     * 关于级联选中节点下所有子节点
     * 
     * @param selectedItems
     * @param treeNode
     */
    public List<SelectItem> onLazyNodeSelect(List<SelectItem> selectedItems, TreeNode treeNode) {

        // 当勾选某个节点时，需要该节点的所有下级节点 选中，并会将勾选事件下的所有子节点增加到selectedItems的集合中， 即回显数据的集合中
        // 当取消某个节点的勾选时，需要该节点的所有下级节点 取消，并会将取消事件下的所有子节点从selectedItems的集合中删除， 即回显数据的集合中

        // 勾选事件：处理方式： 将该节点的下级节点都更新到回显数据的集合中
        if (treeNode.isChecked()) {

            // Checking a node adds each department the service returns for its id; any existing
            // item with the same guid is removed first, so none appears twice.
            List<FrameOu> listOu = frameOuService9.listOUByGuid(treeNode.getId(), 4);
            for (int i = 0; i < listOu.size(); i++) {
                // 在集合中彻底删除该部门的数据
                Iterator<SelectItem> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    SelectItem selectedItem = iterator.next();
                    if (listOu.get(i).getOuguid().equals(selectedItem.getValue())) {
                        iterator.remove();
                    }
                }
                // 新加该部门数据
                selectedItems.add(
                        new SelectItem(listOu.get(i).getOuguid(), listOu.get(i).getOuname()));
            }
        }
        // 取消勾选事件：处理方式： 将该节点的下级节点内容都从selectedItems中 删除
        else {

            // Unchecking removes each returned department's guid from the selection; guids that
            // are not present are left alone.
            List<FrameOu> listOu = frameOuService9.listOUByGuid(treeNode.getId(), 4);
            for (int i = 0; i < listOu.size(); i++) {
                // 在集合中彻底删除该部门的数据
                Iterator<SelectItem> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    SelectItem selectedItem = iterator.next();
                    if (selectedItem.getValue().equals(listOu.get(i).getOuguid())) {
                        iterator.remove();
                    }
                }
            }

        }

        // The list that was passed in is changed and returned.
        return selectedItems;
    }

    /**
     * 设置树型中选中的部门
     * 
     * @param treeModal
     */
    public void setSelectedTreeNode(TreeModel treeModal) {
        // 获取数据源
        DataSource dataSource = dataSourceService.getDataSourceByID(dsid);
        // 获取部门编号数组
        String[] list = dataSource.getStr("enablingOuGuid").split(",");
        // enablingOuGuid holds guids joined by commas; each one is looked up, and guids with no
        // department are dropped, so the tree preselects only departments that exist.
        List<SelectItem> sItem = new ArrayList();
        for (String p : list) {
            // 获取部门guid
            FrameOu ou = frameOuService9.getOuByOuGuid(p);
            if (ou != null) {
                sItem.add(new SelectItem(ou.getOuguid(), ou.getOuname()));
            }
        }
        // 反向定位树型
        treeModal.setSelectNode(sItem);

    }

    /**
     * 点击保存事件
     */
    public void save() {
        // 选中的树型数据
        List<SelectItem> selectNode = treeModal.getSelectNode();

        // 步骤：
        // 先把该数据源的授权部门全都清空
        dataSourceService.updateEnablingOuGuidByDsId("", dsid);
        // 再把传过来的单位guid放入到表中
        if (selectNode != null && selectNode.size() > 0) {
            // The field was already cleared before this point, so an empty selection leaves it
            // empty. Otherwise the guids are joined with commas and the trailing one is cut off;
            // for example, guids a and b build a,b, which becomes a,b.
            StringBuilder enablingOuGuid = new StringBuilder();
            for (SelectItem node : selectNode) {
                String ouGuid = node.getValue().toString();
                enablingOuGuid.append(ouGuid + ",");
            }
            if (StringUtil.isNotBlank(enablingOuGuid.toString())) {
                enablingOuGuid = new StringBuilder(enablingOuGuid.substring(0, enablingOuGuid.length() - 1));
            }
            // The log entry is written only when departments were saved.
            dataSourceService.updateEnablingOuGuidByDsId(enablingOuGuid.toString(), dsid);

            // 保存日志
            this.insertOperateLog("修改", subsystem_type, "更新了数据源授权部门,数据源标识:" + dsid, "DataSource", null, moduleName,
                    moduleUrl);
        }
        // The success message is sent even when the selection was empty and the field was only
        // cleared.
        addCallbackParam("msg", "保存成功！");
    }

}
