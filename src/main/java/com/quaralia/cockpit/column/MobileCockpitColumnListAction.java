/*
 * Serves a page that manages the topic categories of a department's type "2" cockpit, plus the
 * cockpit record itself. pageLoad resolves the module name, URL and subsystem path, keeping them
 * in view data so postback calls can still write operate logs. It also reports the cockpit of the
 * user's base OU through callback params. The OU tree lets the user pick a department, and the
 * data grid then lists that cockpit's categories. When no filter is set, the grid arranges rows
 * parent-first. The action methods change status or delete rows and report their result in the
 * callback param "msg".
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题分管理-右侧列表页面对应的后台
 */
@RestController("mobilecockpitcolumnlistaction")
@Scope("request")
public class MobileCockpitColumnListAction extends CockpitBaseAction
{
    private static Logger logger = Logger.getLogger(MobileCockpitColumnListAction.class);

    /**
     * Serves category listing, counting, lookup, update and delete; the inherited service handles
     * cockpits and columns.
     */
    private CockpitProjectCateService cateservice = new CockpitProjectCateService();

    private CockpitProjectService pservice = new CockpitProjectService();

    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private FrameUserService9 userService = new FrameUserService9();

    /**
     * Filter bean bound to the grid; fetchData returns no rows until its cockpitguid is set, and
     * getDataBean creates it lazily.
     */
    private CockpitProjectCate dataBean;

    /**
     * 右侧表格
     */
    private DataGridModel<CockpitProjectCate> model;

    private String moduleName;

    /**
     * Holds the module's full URL, passed as the subsystem argument of every operate log written
     * here.
     */
    private String subsystem_type = "";

    private String moduleUrl = "";

    /**
     * Set on each request by pageLoad, so init and editCockpit only apply admin rules if pageLoad
     * ran first on this instance.
     */
    private boolean isAdmin = false;

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * Rows in parent-before-child order, filled by fetchData and deal; the instance is
     * request-scoped, so it lives only for one request.
     */
    private List<CockpitProjectCate> rootTrees = new ArrayList<CockpitProjectCate>();

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops any query string so the module lookup matches on the path alone, e.g.
            // "page.html?a=1" becomes "page.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            // With no matching module, the defaults (null name, empty URL and subsystem) are still
            // stored as view data below.
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // viewdata保留住方便回调过程中取出使用
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // 取出viewdata
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Recomputed on first loads and postbacks alike, since the field is not kept in view data.
        isAdmin = this.userSession.isAdmin();
        addCallbackParam("isadmin", isAdmin);
        Cockpit cockpit = service.getCockpit(userSession.getBaseOUGuid(), "2");
        if (cockpit != null) {
            addCallbackParam("cockpitname", cockpit.getCockpitName());
            addCallbackParam("cockpitguid", cockpit.getRowguid());
            addCallbackParam("createouguid", cockpit.getCreateOu());
            // When the cockpit exists, creator names go back empty; otherwise the current user and
            // OU are sent as creator, with empty cockpit name and guid.
            addCallbackParam("createouname", "");
            addCallbackParam("createusername", "");
        }
        else {
            String username = userSession.getDisplayName();
            String ouname = userSession.getOuName();
            addCallbackParam("createouname", ouname);
            addCallbackParam("createusername", username);
            addCallbackParam("createouguid", userSession.getBaseOUGuid());
            addCallbackParam("cockpitname", "");
            addCallbackParam("cockpitguid", "");
        }
        if (isPostback()) {
            // The "postback" param is only ever sent as true; on first load it is absent.
            addCallbackParam("postback", true);
        }
    }

    /**
     * 右侧表格获取数据接口
     * 
     * @return
     */
    public DataGridModel<CockpitProjectCate> getDataGridData() {
        // Built once per instance, so repeated calls return the same model and the same anonymous
        // fetch logic.
        if (model == null) {
            model = new DataGridModel<CockpitProjectCate>() {
                @Override
                public List<CockpitProjectCate> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // 页面加载时，未选中树节点，不用去请求，只需返回一个空的集合
                    if (StringUtil.isBlank(dataBean.getCockpitguid())) {
                        setRowCount(0);
                        return new ArrayList<CockpitProjectCate>();
                    }
                    // Forcing type "2" before both calls keeps the listed page and the total count
                    // under the same filter.
                    dataBean.setType("2");
                    List<CockpitProjectCate> list = cateservice.listAll(first, pageSize, dataBean);

                    // 设置rowCount
                    int count = cateservice.countAll(dataBean);
                    setRowCount(count);
                    // With no status or name filter, the page is rebuilt in tree order: each row
                    // with a blank parent is marked "root" and followed by its descendants via
                    // deal. Rows from [B(parent A), A, C(parent B)] come out as [A, B, C]. A row
                    // whose ancestors are not on this page is left out.
                    if ((StringUtil.isBlank(dataBean.getStatus())) && (StringUtil.isBlank(dataBean.getProjectCateName()))) {
                        for (CockpitProjectCate tree : list) {
                            if (StringUtil.isBlank(tree.getPcateguid())) {
                                tree.setPcateguid("root");
                                rootTrees.add(tree);
                                deal(tree, list);
                            }
                        }

                        for (CockpitProjectCate r : rootTrees) {
                            // The id/pid keys link each row to its parent row, or to "root" for
                            // top-level rows; rows start unchecked and collapsed.
                            r.put("id", r.getRowguid());
                            r.put("pid", StringUtil.isBlank(r.getPcateguid()) ? "root" : r.getPcateguid());
                            r.put("checked", false);

                            r.put("expanded", false);
                            // Status codes "0" and "1" are replaced by display labels; any other
                            // value is left unchanged.
                            if ("0".equals(r.getStatus())) {
                                r.put("status", "停用");
                            }
                            else if ("1".equals(r.getStatus())) {
                                r.put("status", "启用");
                            }
                        }
                        return rootTrees;
                    }
                    else {
                        // With a filter active, the page is returned flat in service order,
                        // without tree keys.
                        return list;
                    }
                }

            };
        }
        return model;
    }

    /**
     * Depth-first: each row of listcate whose parent guid equals node's rowguid is appended, then
     * its own children, before the next sibling in list order.
     */
    public void deal(CockpitProjectCate node, List<CockpitProjectCate> listcate) {
        for (CockpitProjectCate t : listcate) {
            if (StringUtil.isNotBlank(t.getPcateguid())) {
                if (t.getPcateguid().equals(node.getRowguid())) {
                    rootTrees.add(t);
                    deal(t, listcate);
                }
            }

        }
    }

    /**
     * Creates a new type "2" cockpit with a random UUID. Only admins may set the owning OU from
     * createou; other users always get their own base OU. Any exception is logged and its message
     * returned as "msg".
     */
    public void init(String cockpitname, String watermark, String createou) {
        try {
            Cockpit cockpit = new Cockpit();
            cockpit.setRowguid(UUID.randomUUID().toString());
            if (isAdmin) {
                cockpit.setCreateOu(createou);
            }
            else {
                cockpit.setCreateOu(userSession.getBaseOUGuid());
            }
            cockpit.setCreateUser(userSession.getUserGuid());
            cockpit.setCreateTime(new Date());
            cockpit.setCockpitName(cockpitname);
            cockpit.setType("2");
            cockpit.setWatermark(watermark);
            service.insertCockpit(cockpit);
            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            logger.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    public void editCockpit(String cockpitguid, String cockpitname, String watermark, String createou) {
        try {
            Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
            // The ownership check only applies to non-admins and only when the record was found.
            if (!isAdmin && cockpit != null && !userSession.getBaseOUGuid().equals(cockpit.getCreateOu())) {
                addCallbackParam("msg", "无权限修改该驾驶舱");
                return;
            }
            // Admins may reassign the owner; a blank createou falls back to the user's OU guid,
            // not the base OU guid used elsewhere.
            if (isAdmin) {
                if (StringUtil.isNotBlank(createou)) {
                    cockpit.setCreateOu(createou);
                }
                else {
                    cockpit.setCreateOu(userSession.getOuGuid());
                }
            }
            else {
                cockpit.setCreateOu(userSession.getBaseOUGuid());
            }
            // Creator and creation time are only filled when missing, so an existing record keeps
            // its original values.
            if (StringUtil.isBlank(cockpit.getCreateUser())) {
                cockpit.setCreateUser(userSession.getUserGuid());
            }
            if (cockpit.getCreateTime() == null) {
                cockpit.setCreateTime(new Date());
            }
            cockpit.setCockpitName(cockpitname);
            cockpit.setType("2");
            cockpit.setWatermark(watermark);
            service.updateCockpit(cockpit);
            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            logger.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    /**
     * One option per ColumnStatusEnum constant, in declaration order, key as value and enum value
     * as label.
     */
    public List<SelectItem> getColumntypeList() {
        List<SelectItem> result = new ArrayList<SelectItem>();

        for (CockpitConstant.ColumnStatusEnum type : CockpitConstant.ColumnStatusEnum.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * 显示隐藏标识
     * 
     * @return
     */
    public List<SelectItem> getWatermarktypeList() {
        List<SelectItem> result = new ArrayList<SelectItem>();
        result.add(new SelectItem("1", "显示"));
        result.add(new SelectItem("0", "隐藏"));
        return result;
    }

    /**
     * Same lookup as in pageLoad, but for the OU picked in the tree; unlike pageLoad it never
     * sends createouguid.
     */
    public void selectNode(String ouguid) {
        Cockpit cockpit = service.getCockpit(ouguid, "2");
        if (cockpit != null) {
            addCallbackParam("cockpitname", cockpit.getCockpitName());
            addCallbackParam("cockpitguid", cockpit.getRowguid());
            addCallbackParam("createouname", "");
            addCallbackParam("createusername", "");
        }
        else {
            String username = userSession.getDisplayName();
            String ouname = userSession.getOuName();
            addCallbackParam("createouname", ouname);
            addCallbackParam("createusername", username);
            addCallbackParam("cockpitname", "");
            addCallbackParam("cockpitguid", "");
        }
    }

    /**
     * Sends nothing when the cockpit is not found; createouname is omitted when its OU cannot be
     * resolved.
     */
    public void getCockpitInfo(String cockpitguid) {
        Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
        if (cockpit != null) {
            FrameOu ou = frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
            if (ou != null) {
                addCallbackParam("createouname", ou.getOuname());
            }
            addCallbackParam("cockpitname", cockpit.getCockpitName());
            addCallbackParam("createusername", userService.getUserNameByUserGuid(cockpit.getCreateUser()));
            addCallbackParam("watermark", cockpit.getWatermark());
        }
    }

    // 删除
    public void delete(String rowguid) {
        // Deletes through the cockpit service with no existence check and always reports success.
        service.deleteByGuid(rowguid);
        insertOperateLog("删除", subsystem_type, "删除:" + rowguid,
                "cockpit_column", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    // 启用
    public void start(String rowguid) {
        // Sets the column to the QY status key; the success message is sent even when no column
        // matched.
        CockpitColumn item = service.getCockpitColumnByRowGuid(rowguid);
        if (item != null) {
            item.setStatus(CockpitConstant.ColumnStatusEnum.QY.getKey());
            service.update(item);
        }
        addCallbackParam("msg", "启用成功");
    }

    // 停用
    public void pause(String rowguid) {
        CockpitColumn item = service.getCockpitColumnByRowGuid(rowguid);
        if (item != null) {
            item.setStatus(CockpitConstant.ColumnStatusEnum.TY.getKey());
            service.update(item);
        }
        addCallbackParam("msg", "停用成功");
    }

    /**
     * Deletes only selected categories with status "0" that have no child categories in the
     * current cockpit and no bound projects. Each blocked row adds a reason to msg, and continue
     * skips its log entry. So logs are only written for real deletes, and "删除成功！" is only sent
     * when no row was blocked.
     */
    public void deleteSelect() {
        StringBuilder msg = new StringBuilder();
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProjectCate cate = cateservice.find(sel);
            if ("0".equals(cate.getStatus())) {
                List<CockpitProjectCate> scate = cateservice.getListByPcateguid(cate.getRowguid(), dataBean.getCockpitguid());
                if (!scate.isEmpty() && scate.size() > 0) {
                    msg.append("“" + cate.getProjectCateName() + "”下有子专题分类，不可删除！");
                    continue;
                }
                List<CockpitProject> pro = pservice.getAuthedProjectByCateGuid(cate.getRowguid(), "");
                if (!pro.isEmpty() && pro.size() > 0) {
                    msg.append("“" + cate.getProjectCateName() + "”已绑定专题，不可删除！");
                    continue;
                }
                cateservice.deleteByGuid(sel);
            }
            else {
                msg.append("“" + cate.getProjectCateName() + "”已启用，不可删除！");
                continue;
            }
            insertOperateLog("删除", subsystem_type, "删除了专题分类，专题分类标识:" + sel,
                    "cockpit_project_cate", null, moduleName, moduleUrl);
        }
        if (StringUtil.isBlank(msg.toString())) {
            msg = new StringBuilder("删除成功！");
        }

        addCallbackParam("msg", msg);
    }

    /**
     * 启用，停用
     */
    public void changestatus(String rowguid, String status) {
        // Any status value is saved, but msg stays empty unless it is "0" or "1"; the log is
        // written under the "删除" operation label.
        String msg = "";
        CockpitProjectCate cate = cateservice.find(rowguid);
        cate.setStatus(status);
        cateservice.update(cate);
        if ("0".equals(status)) {
            msg = "停用成功！";
        }
        else if ("1".equals(status)) {
            msg = "启用成功！";
        }
        insertOperateLog("删除", subsystem_type, "更新了专题分类，主题分类标识:" + rowguid,
                "cockpit_project_cate", null, moduleName, moduleUrl);
        addCallbackParam("msg", msg);
    }

    /**
     * Sets every selected category to "0" without the checks deleteSelect applies, writing one log
     * entry per key.
     */
    public void stopChange() {
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProjectCate pro = cateservice.find(sel);
            pro.setStatus("0");
            cateservice.update(pro);
            insertOperateLog("删除", subsystem_type, "更新了主题，主题标识:" + sel,
                    "cockpit_column", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "停用成功！");
    }

    @Override
    public TreeModel getOuTreeModel() {
        // ouTreeModel is inherited and cached, so the anonymous model below is built at most once
        // per instance.
        if (ouTreeModel != null) {
            return ouTreeModel;
        }
        ouTreeModel = new TreeModel() {

            @Override
            public List<TreeNode> fetch(TreeNode treeNode) {
                TreeData treeData = TreeFunction9.getData(treeNode);
                List<TreeNode> list = new ArrayList<TreeNode>();
                // No tree data means the first request: a synthetic expanded "f9root" node is
                // returned together with the result of fetching its children.
                if (treeData == null) {
                    TreeNode rootNode = new TreeNode();
                    rootNode.setText("所有部门");
                    rootNode.setId("f9root");
                    rootNode.setPid("-1");
                    rootNode.setCkr(false);
                    list.add(rootNode);
                    rootNode.setExpanded(true);
                    list.addAll(fetch(rootNode));
                    return list;
                }
                String objectGuid = treeData.getObjectGuid();
                // A search returns a flat list of leaves in two passes. First come base OUs
                // (ouguid equal to baseOuguid) matching the term. Then come base OUs owning a type
                // "2" cockpit whose name matches; ouMap keeps an OU added in the first pass from
                // appearing twice.
                if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                    // 若有查询条件，则直接返回组织列表
                    List<FrameOu> oulist = frameOuService9.listOuPaginator(treeNode.getSearchCondition(), "", "", "", "", "",
                            false);

                    Map<String, String> ouMap = new HashMap<String, String>();
                    for (FrameOu ou : oulist) {
                        if (!ou.getOuguid().equals(ou.getBaseOuguid())) {
                            continue;
                        }
                        TreeNode node = new TreeNode();
                        node.setId(ou.getOuguid());
                        // Nodes hang under objectGuid, or under "f9root" when it is blank.
                        node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                        node.setLeaf(true);
                        // 获取部门下的驾驶舱
                        Cockpit cockpit = service.getCockpit(ou.getOuguid(), "2");
                        if (cockpit != null) {
                            node.getColumns().put("cockpitguid", cockpit.getRowguid());
                            node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                        }
                        else {
                            node.setText(ou.getOuname() + "【未初始化】");
                        }
                        ouMap.put(ou.getOuguid(), "1");
                        list.add(node);
                    }
                    // 获取部门下的驾驶舱list
                    Cockpit cockpitCondition = new Cockpit();
                    cockpitCondition.setType("2");
                    // The term is wrapped in % wildcards, so "abc" becomes "%abc%" and matches
                    // names containing it.
                    cockpitCondition.setCockpitName("%" + treeNode.getSearchCondition() + "%");
                    List<Cockpit> cockpitList = service.getCockpitByCondition(cockpitCondition);
                    for (Cockpit cockpit : cockpitList) {
                        FrameOu ou = frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
                        if (ou == null || ouMap.containsKey(ou.getOuguid())) {
                            continue;
                        }
                        if (!ou.getOuguid().equals(ou.getBaseOuguid())) {
                            continue;
                        }
                        TreeNode node = new TreeNode();
                        node.setId(ou.getOuguid());
                        node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                        node.setLeaf(true);
                        node.getColumns().put("cockpitguid", cockpit.getRowguid());
                        node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                        list.add(node);
                    }
                    return list;
                }
                // Normal expansion lists the children of objectGuid, keeping base OUs only. Each
                // node is a leaf unless one of its own children is a base OU, which costs one
                // extra query per listed OU.
                List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 5);
                for (FrameOu ou : oulist) {
                    if (!ou.getOuguid().equals(ou.getBaseOuguid())) {
                        continue;
                    }
                    TreeNode node = new TreeNode();
                    node.setId(ou.getOuguid());
                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                    node.setLeaf(true);
                    List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                    for (FrameOu frameOu : suboulist) {
                        if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                            node.setLeaf(false);
                            break;
                        }
                    }
                    // 获取部门下的驾驶舱
                    Cockpit cockpit = service.getCockpit(ou.getOuguid(), "2");
                    // The cockpit guid goes into the node's columns, and the label reads "OU
                    // name【cockpit name】", or "【未初始化】" when the OU has no cockpit.
                    if (cockpit != null) {
                        node.getColumns().put("cockpitguid", cockpit.getRowguid());
                        node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                    }
                    else {
                        node.setText(ou.getOuname() + "【未初始化】");
                    }

                    list.add(node);
                }
                return list;

            }

        };
        return ouTreeModel;
    }

    public CockpitProjectCate getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProjectCate();
        }

        return dataBean;
    }

    public void setDataBean(CockpitProjectCate dataBean) {
        this.dataBean = dataBean;
    }
}
