/*
 * Backs the API list page. pageLoad finds and keeps the module labels used in operation logs, the
 * same way across postbacks. A lazily built grid model pages API records filtered by dataBean,
 * type and the admin flag. Two tree models are offered: a flat list of every category, and an
 * organisation tree with each organisation's categories attached. changeStatus flips a record's
 * public flag for admins or users in the record's organisation. deleteSelect removes only those
 * selected records that hasRight allows, which means admins or the record's own user.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiInfo;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiCateService;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiInfoService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * API管理列表action类
 */
@RestController("cockpitapiinfolistaction")
@Scope("request")
public class CockpitApiInfoListAction extends CockpitBaseAction
{
    /**
     * apiservice类
     */
    private CockpitApiInfoService service = new CockpitApiInfoService();
    /**
     * api分类
     */
    private CockpitApiCateService cateservice = new CockpitApiCateService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Filter criteria passed to both listAll and countAll. getDataBean creates an empty one the
     * first time it is read.
     */
    private CockpitApiInfo dataBean;

    /**
     * 类型
     */
    private String type;
    /**
     * 列表
     */
    private DataGridModel<CockpitApiInfo> model;

    private TreeModel cateTreeModel;
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {

        if (!isPostback()) {
            // The query string is cut off so the module lookup matches the bare path.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fixed labels used when no module matches the path.
                moduleName = "指标工厂-指标管理-API管理";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-API管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks restore the labels saved on the first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    /**
     * 查询列表获取数据的方法
     * 
     * @return
     */
    public   DataGridModel<CockpitApiInfo> getDataGridData() {
        // fetchData runs for each page the grid asks for. It passes first and pageSize through
        // together with the current dataBean and type.
        if (model == null) {
            model = new DataGridModel<CockpitApiInfo>() {

                @Override
                public List<CockpitApiInfo> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // 分页查询用户在权限中的根据条件查询
                    List<CockpitApiInfo> list = service.listAll(first, pageSize, dataBean, type,
                            userSession.isAdmin());
                    // 获取用户在权限内的数据总数
                    int count = service.countAll(dataBean, type, userSession.isAdmin());
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    @Override
    public TreeModel getTreeModel() {
        // Only the initial request, with a null treeNode, returns anything: a root plus every
        // category as a flat leaf under "f9root". Expanding any other node gives an empty list.
        if (cateTreeModel == null) {
            cateTreeModel = new TreeModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {

                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeNode == null) {
                        TreeNode root = new TreeNode();// 开始创建树节点
                        root.setId("f9root");
                        root.setText("所有分类");
                        root.setPid("");
                        root.setExpanded(true);
                        root.setLeaf(true);
                        list.add(root);

                        // 获取数据

                        List<CockpitApiCate> items = cateservice.listAll(0, Integer.MAX_VALUE, new CockpitApiCate());
                        for (CockpitApiCate item : items) {
                            TreeNode node = new TreeNode();
                            node.setPid("f9root");
                            node.setId(item.getRowguid());
                            node.setText(item.getCategoryName());
                            node.setLeaf(true);
                            list.add(node);
                        }

                    }

                    return list;
                }

            };
        }
        return cateTreeModel;
    }

    @Override
    public TreeModel getOuTreeModel() {
        // The model is cached in ouSetTreeModel. As in the user tree, a request without tree data
        // builds the "f9root" root and calls fetch again with it to load the level below.
        if (ouSetTreeModel == null) {
            ouSetTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    // 获得节点下的树状数据
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> listNode = new ArrayList<TreeNode>();
                    // 如果没data数据，则拼凑根部
                    if (treeData == null) {
                        // 根
                        TreeNode parentnode = new TreeNode();
                        parentnode.setPid("-1");
                        parentnode.setId("f9root");
                        parentnode.setText("所有部门");
                        parentnode.setLeaf(false);
                        parentnode.setExpanded(true);
                        // Organisation nodes and the root are set with ckr false, while category
                        // nodes below use true.
                        parentnode.setCkr(false);
                        listNode.add(parentnode);
                        // 异步加载
                        listNode.addAll(fetch(parentnode));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                        List<CockpitApiCate> catelist = new ArrayList<>();
                        // Categories are fetched only for a non-blank objectGuid, so the level
                        // under the root shows organisations without categories.
                        if (StringUtil.isNotBlank(objectGuid)) {
                            CockpitApiCate cate = new CockpitApiCate();
                            cate.setOuguid(objectGuid);
                            catelist = cateservice.listAll(0, -1, cate);
                        }
                        for (FrameOu ou : oulist) {
                            // 排除多级返回本身
                            if (ou.getOuguid().equals(objectGuid)) {
                                continue;
                            }
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(ou.getOuguid());
                            node.setText(ou.getOuname());
                            CockpitApiCate cate1 = new CockpitApiCate();
                            cate1.setOuguid(ou.getOuguid());
                            List<CockpitApiCate> catelist1 = cateservice.listAll(0, -1, cate1);
                            // An organisation is a leaf when its lookup returns a single entry and
                            // it has no categories. Each child organisation costs two extra
                            // queries.
                            node.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1
                                    && catelist1.size() == 0);
                            // The "type" column tells organisation nodes ("ou") apart from
                            // category nodes ("set").
                            node.getColumns().put("type", "ou");
                            node.setCkr(false);
                            listNode.add(node);
                        }
                        for (CockpitApiCate apiCate : catelist) {
                            TreeNode node = new TreeNode();
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setId(apiCate.getRowguid());
                            node.setText(apiCate.getCategoryName());
                            node.setLeaf(true);
                            node.setCkr(true);
                            node.setIconCls("icon-doc");
                            node.getColumns().put("type", "set");
                            listNode.add(node);
                        }
                    }
                    return listNode;
                }
            };
        }

        return ouSetTreeModel;
    }

    /**
     * 设置为公开或不公开
     * 
     * @param dsid
     * @param isopen
     */
    public void changeStatus(String dsid, String isopen) {
        // A missing record ends with a message and nothing is written.
        CockpitApiInfo info = service.getCockpitApiInfo(dsid);
        if (info == null) {
            addCallbackParam("msg", "api信息不存在！");
            return;
        }
        // Non-admins may change only records whose ouGuid equals their own. This differs from
        // hasRight, which compares user guids.
        if (!userSession.isAdmin() && !userSession.getOuGuid().equals(info.getOuGuid())) {
            addCallbackParam("msg", "当前用户无权修改此api公开状态！");
            return;
        }
        // isopen is the current state, and the stored flag becomes its opposite. "false", blank or
        // null gives "true", and any other value, such as "true", gives "false".
        if ("false".equals(isopen) || StringUtil.isBlank(isopen)) {
            info.setIsPublic("true");
            service.update(info);
            addCallbackParam("msg", "api信息设置公开成功！");
        }
        else {
            info.setIsPublic("false");
            service.update(info);
            addCallbackParam("msg", "api信息设置不公开成功！");
        }
    }

    /**
     * 检查当前用户是否有操作权限
     * 
     * @param rowguid
     * @return
     */
    public String hasRight(String rowguid) {
        // Returns "1" or "0" as a string. A record with a blank userGuid returns "0" even for an
        // admin, because that check comes before the admin test.
        String hasRight = "0";
        if (StringUtil.isNotBlank(rowguid)) {
            CockpitApiInfo info = service.getCockpitApiInfo(rowguid);
            if (info != null && StringUtil.isNotBlank(info.getUserGuid())
                    && (userSession.isAdmin() || userSession.getUserGuid().equals(info.getUserGuid()))) {
                hasRight = "1";
            }
        }
        return hasRight;
    }

    /**
     * 删除选中的API
     * 
     */
    public void deleteSelect() {
        // Every selected key is checked again with hasRight. Keys that fail are skipped silently,
        // and one log entry is written for each deleted record.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            if (!"1".equals(hasRight(sel))) {
                continue;
            }
            service.deleteByGuid(sel);
            insertOperateLog("删除", subsystem_type, "删除了API,标识:" + sel, "cockpit_apiinfo",
                    null, moduleName, moduleUrl);
        }
        // The success message is sent whether or not any record was actually deleted.
        addCallbackParam("msg", "成功删除！");
    }

    /**
     * Creates an empty filter bean on first read, so the form and fetchData have an object to work
     * with.
     */
    public CockpitApiInfo getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitApiInfo();
        }
        return dataBean;
    }

    public void setDataBean(CockpitApiInfo dataBean) {
        this.dataBean = dataBean;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
