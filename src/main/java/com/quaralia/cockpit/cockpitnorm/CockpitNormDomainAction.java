/*
 * Serves the list page for indicator categories (rows of CockpitNormDomain). On the first load,
 * pageLoad works out the module name, the URL and the log label. It stores them in view data so
 * that later postbacks can restore them. A lazily built paged grid lists categories filtered by
 * treeNum and ouguid. A lazily built tree loads the categories level by level under a synthetic
 * "f9root" node. deleteSelect, changestatus and save act on the grid's rows and selected keys, and
 * the delete and save operations write operation logs using the module fields set by pageLoad.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormdomainaction")
@Scope("request")
public class CockpitNormDomainAction extends CockpitBaseAction
{

    private CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private DataGridModel<CockpitNormDomain> model;
    private TreeModel treeModel; // 指标分类树
    /**
     * Bound through setTreeNum and passed unchanged to both the list query and the count query of
     * the grid.
     */
    private String treeNum;// 编号;
    /**
     * Can be bound from the client, but fetchData may overwrite it before querying, depending on
     * whether the user is an admin.
     */
    private String ouguid;
    private String moduleName; // 模块名称
    private String subsystem_type = "";// 日志
    private String moduleUrl = "";// 模块URL

    @Override
    public void pageLoad() {

        if (!isPostback()) {
            // Drops the query string, so "x/page.html?a=1" becomes "x/page.html" and can match the
            // module's registered URL.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-指标管理-自建指标-指标分类管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-指标分类管理";
            }
            // These are kept in view data so that postbacks (the else branch) restore the same
            // labels without a second module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // This runs on every request, postbacks included, so the client always learns whether the
        // user is an admin.
        addCallbackParam("isadmin", userSession.isAdmin());
    }

    public DataGridModel<CockpitNormDomain> getDataGridData() {
        // The model is created once per request-scoped instance, and the grid calls fetchData with
        // a row offset and a page size.
        if (model == null) {
            model = new DataGridModel<CockpitNormDomain>() {

                @Override
                public List<CockpitNormDomain> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // For non-admins, any client-supplied ouguid is replaced by the session's base
                    // OU guid, or by the user's own OU guid when the base OU is blank.
                    if (!userSession.isAdmin()) {// 针对非管理员-单位要特别处理
                        ouguid = userSession.getBaseOUGuid();
                        if (StringUtil.isBlank(userSession.getBaseOUGuid())) {
                            ouguid = userSession.getOuGuid();
                        }
                    } else {
                        // For admins, the tree root id "f9root" means no OU filter, so it becomes
                        // an empty string; any other value is passed through unchanged.
                        if ("f9root".equals(ouguid)) {
                            ouguid = "";
                        }
                    }
                    List<CockpitNormDomain> list = cockpitNormDomainService9.getElementCategoryList(first,
                            pageSize, treeNum, ouguid);
                    // The count uses the same treeNum and ouguid filters, so the grid's total
                    // matches the rows it pages through.
                    int count = cockpitNormDomainService9.getElementCategoryCount(treeNum, ouguid);
                    this.setRowCount(count);
                    return list;
                }
            };
        }

        return model;
    }

    @Override
    public TreeModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    // A null node means the first load, which returns the root and all first-level
                    // categories in a single list.
                    if (treeNode == null) {
                        List<CockpitNormDomain> listRoot = cockpitNormDomainService9.getFirstMenu();
                        TreeNode root = new TreeNode();
                        root.setText("顶级菜单");
                        root.setId("f9root");
                        root.setPid("-1");// 设置这个根为，-1.
                        listNode.add(root);
                        root.setExpanded(true);

                        for (int i = 0; i < listRoot.size(); i++) {
                            TreeNode node = new TreeNode();// 第一步创建这个节点
                            node.setId(listRoot.get(i).getNormdomainNum());
                            node.setText(listRoot.get(i).getNormdomainName());
                            node.setPid("f9root");// 父节点
                            // Leaf state is fetched with one service call per node.
                            node.setLeaf(cockpitNormDomainService9.getLeafState(listRoot.get(i).getNormdomainNum()));
                            listNode.add(node);
                        }
                    } else {
                        // When a node is expanded, its id comes from the tree data. Its children
                        // are fetched with the node's search condition and given that id as their
                        // parent.
                        TreeData treeData = TreeFunction9.getData(treeNode);
                        String pid = treeData.getObjectGuid();// 获取父节点编号
                        List<CockpitNormDomain> listRoot2 = cockpitNormDomainService9.getSecondMenu(pid,
                                treeNode.getSearchCondition());// 根据父节点id获取孩子节点
                        for (int j = 0; j < listRoot2.size(); j++) {
                            TreeNode node2 = new TreeNode();// 第一步创建这个节点
                            node2.setId(listRoot2.get(j).getNormdomainNum());
                            node2.setText(listRoot2.get(j).getNormdomainName());
                            node2.setPid(pid);// 父节点
                            node2.setLeaf(cockpitNormDomainService9.getLeafState(listRoot2.get(j).getNormdomainNum()));
                            listNode.add(node2);
                        }
                    }
                    return listNode;
                }
            };
        }
        return treeModel;
    }

    public void deleteSelect() {
        // Each selected key is deleted on its own. A result of "0" means the key was deleted and
        // is logged. Any other result marks the batch as failed but the loop continues, so earlier
        // deletes stay. An empty selection reports success.
        List<String> select = getDataGridData().getSelectKeys();
        boolean success = true;
        for (String sel : select) {
            String deleteCagoryNum = cockpitNormDomainService9.deleteCagoryNum(sel);
            if ("0".equals(deleteCagoryNum)) {
                insertOperateLog("删除", subsystem_type, "删除了指标分类，领域标识:" + sel, "cockpit_normdomain", null, moduleName,
                        moduleUrl);
            } else {
                success = false;
            }
        }
        if (success) {
            addCallbackParam("msg", "删除成功");
        } else {
            addCallbackParam("msg", "指标分类下存在指标，删除失败");
        }
    }

    /**
     * A status of "1" or "0" picks the message. Any other status is still saved, but the message
     * is empty. An unknown normdomainNum updates nothing and also sends an empty message.
     */
    public void changestatus(String normdomainNum, String status) {
        String msg = "";
        CockpitNormDomain domain = cockpitNormDomainService9.getCockpitNormDomainByNormdomainNum(normdomainNum);
        if (domain != null) {
            domain.setIsOpen(status);
            if ("1".equals(status)) {
                msg = "启用成功!";
            }
            if ("0".equals(status)) {
                msg = "停用成功!";
            }
            cockpitNormDomainService9.update(domain);
        }
        addCallbackParam("msg", msg);
    }

    /**
     * 保存修改信息
     */
    public void save() {
        // The method makes two passes. The first validates every row of the current page data and
        // returns at the first problem, before anything is written. The second writes only the
        // rows whose normdomainNum is among the selected keys.
        List<CockpitNormDomain> mainList = getDataGridData().getWrappedData();
        StringBuffer buffer1 = new StringBuffer();
        for (CockpitNormDomain tc : mainList) {
            buffer1.append(tc.getNormdomainName() + ";");
            if (StringUtil.isNotBlank(tc.getNormdomainName())) {
                String pastName = cockpitNormDomainService9.getPastCateName(tc.getNormdomainName());
                // The duplicate count uses the name and the previous name returned by
                // getPastCateName. Any positive count aborts the whole save.
                int count = cockpitNormDomainService9.getNormdomainName(tc.getNormdomainName(), pastName);
                if (count > 0) {
                    addCallbackParam("msg", "修改的类别名称已存在");
                    return;
                }
                String name = tc.getNormdomainName();
                // The name is rejected if it contains any of the 15 listed characters; for example
                // "a.b" fails on '.'. Blank names skip both checks.
                if (name.indexOf('-') > -1 || name.indexOf('~') > -1 || name.indexOf('!') > -1
                        || name.indexOf('@') > -1 || name.indexOf('#') > -1 || name.indexOf('$') > -1
                        || name.indexOf('%') > -1 || name.indexOf('^') > -1 || name.indexOf('&') > -1
                        || name.indexOf('*') > -1 || name.indexOf(':') > -1 || name.indexOf('?') > -1
                        || name.indexOf(',') > -1 || name.indexOf('.') > -1 || name.indexOf('/') > -1) {
                    addCallbackParam("msg", "分类名称不能带有特殊符号“-~!@#$%^&*:?.,/”");
                    return;
                }
            }
        }
        for (CockpitNormDomain tc : mainList) {
            // The selected keys are read again for every row. A row is updated and logged once for
            // each key that equals its normdomainNum.
            List<String> pitch = getDataGridData().getSelectKeys();
            for (String singPitch : pitch) {
                if (singPitch.equals(tc.getNormdomainNum())) {
                    cockpitNormDomainService9.getDao().update(tc);
                    // Unlike the delete log, this log identifies the row by its rowGuid rather
                    // than by the selected key.
                    insertOperateLog("修改", subsystem_type, "修改了指标分类，领域标识:" + tc.getRowGuid(), "cockpit_normdomain", null,
                            moduleName, moduleUrl);
                }
            }
        }
        addCallbackParam("msg", "保存成功！");
    }

    public String getTreeNum() {
        return treeNum;
    }

    public void setTreeNum(String treeNum) {
        this.treeNum = treeNum;
    }

    public String getOuguid() {
        return ouguid;
    }

    public void setOuguid(String ouguid) {
        this.ouguid = ouguid;
    }

}
