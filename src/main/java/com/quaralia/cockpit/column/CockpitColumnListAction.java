/*
 * Backs the category list page of an OU's cockpit. pageLoad resolves module info and the user's
 * type-1 cockpit, and seeds dataBean with that cockpit's guid, which the grid model then uses as
 * its filter. The grid returns categories either as a flat page, when a status or name filter is
 * set, or reordered as a depth-first tree through deal and the shared rootTrees list. The other
 * callbacks delete, enable or disable categories and columns, create or edit the cockpit record,
 * and feed an OU tree whose nodes show each unit's cockpit name. Because the action is request
 * scoped, the fields pageLoad fills (isAdmin, module data, dataBean) hold only for the current
 * request.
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
import com.quaralia.cockpit.service.CockpitColumnService;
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
 * 驾驶舱专题分类列表页面对应的后台Action
 */
@RestController("cockpitcolumnlistaction")
@Scope("request")
public class CockpitColumnListAction extends CockpitBaseAction
{
    /**
     * Used only by init; editCockpit logs through the inherited log instead.
     */
    private static Logger logger = Logger.getLogger(CockpitColumnListAction.class);

    /**
     * 驾驶舱专题栏目service
     */
    private CockpitColumnService service = new CockpitColumnService();

    /**
     * 驾驶舱专题分类service
     */
    private CockpitProjectCateService cateservice = new CockpitProjectCateService();

    /**
     * 驾驶舱专题service
     */
    private CockpitProjectService pservice = new CockpitProjectService();

    /**
     * 单位service
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    private FrameUserService9 userService = new FrameUserService9();

    /**
     * Same service type as pservice; init uses this instance to bind projects to a new cockpit.
     */
    private CockpitProjectService projectService = new CockpitProjectService();

    /**
     * 驾驶舱专题分类实体类
     */
    private CockpitProjectCate dataBean;

    /**
     * 专题分类列表数据模型
     */
    private DataGridModel<CockpitProjectCate> model;

    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 子系统类型
     */
    private String subsystem_type = "";
    /**
     * 模块地址
     */
    private String moduleUrl = "";

    /**
     * 模块service
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * pageLoad sets this from the session, and init and editCockpit read it after that; until
     * pageLoad runs it stays false.
     */
    private boolean isAdmin = false;

    /**
     * Ordered output of the tree pass in fetchData: each root followed depth-first by its
     * descendants, appended by fetchData and deal.
     */
    private List<CockpitProjectCate> rootTrees = new ArrayList<>();

    @Override
    public void pageLoad() {
        if (!this.isPostback()) {
            // Strips the query string so the module lookup matches the bare path, e.g.
            // "a/list?x=1" becomes "a/list".
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            // Kept in view data because postbacks skip the module lookup and restore these values
            // in the else branch below.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);

        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // isAdmin is refreshed from the session on every request, postbacks included.
        isAdmin = userSession.isAdmin();
        addCallbackParam("isadmin", isAdmin);
        // Looks up the type-1 cockpit of the user's base OU; the grid, the delete checks and the
        // callbacks below all key off its guid.
        Cockpit cockpit = service.getCockpit(userSession.getBaseOUGuid(), "1");
        if (cockpit != null) {
            // dataBean is rebuilt here holding only the cockpit guid, so the grid lists this
            // cockpit's categories; when no cockpit exists it is not assigned here.
            dataBean = new CockpitProjectCate();
            dataBean.setCockpitguid(cockpit.getRowguid());
            addCallbackParam("cockpitname", cockpit.getCockpitName());
            addCallbackParam("cockpitguid", cockpit.getRowguid());
            addCallbackParam("createouname", "");
            addCallbackParam("createouguid", cockpit.getCreateOu());
            addCallbackParam("createusername", "");
        }
        else {
            // No cockpit yet: the page gets the current user's and OU's names and an empty cockpit
            // name and guid.
            String username = userSession.getDisplayName();
            String ouname = userSession.getOuName();
            addCallbackParam("createouname", ouname);
            addCallbackParam("createusername", username);
            addCallbackParam("createouguid", userSession.getBaseOUGuid());
            addCallbackParam("cockpitname", "");
            addCallbackParam("cockpitguid", "");
        }
        // On a first load this parameter is not sent at all, rather than sent as false.
        if (this.isPostback()) {
            addCallbackParam("postback", true);
        }
    }

    /**
     * 获取专题分类数据模型
     * 
     * @return
     */
    public DataGridModel<CockpitProjectCate> getDataGridData() {
        // Built once per action instance and reused by later fetches and by getSelectKeys in
        // deleteSelect and stopChange.
        if (model == null) {
            model = new DataGridModel<CockpitProjectCate>() {

                @Override
                public List<CockpitProjectCate> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // Without a cockpit guid nothing is queried: the row count is set to 0 and an
                    // empty page is returned.
                    if (StringUtil.isBlank(dataBean.getCockpitguid())) {
                        this.setRowCount(0);
                        return new ArrayList<>();
                    }
                    // Forces type 1 into the filter, so only type-1 categories are listed and
                    // counted.
                    dataBean.setType("1");
                    List<CockpitProjectCate> list = cateservice.listAll(first, pageSize, dataBean);
                    int count = cateservice.countAll(dataBean);
                    // The row count comes from countAll over the whole filter, not from this page,
                    // so it can exceed the number of rows the tree pass returns.
                    this.setRowCount(count);

                    // With no status or name filter the page is reordered as a tree; with either
                    // filter set, the page is returned as listed.
                    if (StringUtil.isBlank(dataBean.getStatus()) && StringUtil.isBlank(dataBean.getProjectCateName())) {

                        // Each root (blank parent) gets parent "root" and is followed, through
                        // deal, by its descendants. Example: page [A, B(parent A), C, D(parent B)]
                        // gives rootTrees [A, B, D, C]. A category whose parent is not on this
                        // page is reached from no root and is left out of the result.
                        for (CockpitProjectCate tree : list) {
                            if (StringUtil.isBlank(tree.getPcateguid())) {
                                tree.setPcateguid("root");
                                rootTrees.add(tree);
                                deal(tree, list);
                            }
                        }

                        // Adds the tree-grid keys: id is the row guid, pid is "root" for roots
                        // (set above) or the parent guid, and every node starts unchecked and
                        // collapsed.
                        for (CockpitProjectCate r : rootTrees) {
                            r.put("id", r.getRowguid());
                            r.put("pid", StringUtil.isBlank(r.getPcateguid()) ? "root" : r.getPcateguid());
                            r.put("checked", false);
                            r.put("expanded", false);
                            // Replaces the status codes "0" and "1" with disabled and enabled
                            // labels; any other value keeps its raw code.
                            if ("0".equals(r.getStatus())) {
                                r.put("status", "停用");
                            }
                            else if ("1".equals(r.getStatus())) {
                                r.put("status", "启用");
                            }

                        }

                        // Returns the reordered list held in the field, not the fetched page.
                        return rootTrees;
                    }
                    else {
                        return list;
                    }
                }
            };
        }
        return model;
    }

    /**
     * 
     * 描述：递归地把node的子分类依次加入rootTrees
     * 
     * @param node
     * @param listcate
     */
    public void deal(CockpitProjectCate node, List<CockpitProjectCate> listcate) {

        // Scans the whole list for direct children of node, appending each one and recursing into
        // it before the next sibling, so the output is depth-first in list order. Recursion
        // follows parent links, so they must not form a cycle.
        for (CockpitProjectCate t : listcate) {
            if (StringUtil.isNotBlank(t.getPcateguid()) && t.getPcateguid().equals(node.getRowguid())) {
                rootTrees.add(t);
                deal(t, listcate);
            }
        }
    }

    /**
     * 从列表删除选中专题分类的方法
     */
    public void deleteSelect() {
        StringBuilder msg = new StringBuilder();
        // Keys come from the shared grid model, i.e. the rows selected in the grid for this
        // request.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProjectCate cate = cateservice.find(sel);
            // Only disabled categories (status "0") may be deleted; any other status adds a
            // rejection message and the row is kept.
            if ("0".equals(cate.getStatus())) {
                /*删除专题分类时，应先判断是否有子专题分类：是则提示“XXX下有子专题分类，不可删除！”*/
                List<CockpitProjectCate> scate = cateservice.getListByPcateguid(cate.getRowguid(),
                        dataBean.getCockpitguid());
                // Children are looked up only within dataBean's cockpit; any child blocks deletion
                // and the loop moves to the next key.
                if (!scate.isEmpty() && scate.size() > 0) {
                    msg.append("“" + cate.getProjectCateName() + "”下有子专题分类，不可删除！");
                    continue;
                }
                /*删除专题分类时，应先判断该专题分类是否已绑定专题：是则提示“XXX已绑定专题，不可删除！”*/
                List<CockpitProject> pro = pservice.getAuthedProjectByCateGuid(cate.getRowguid(), "");
                // Bound projects are checked after children, so a category with both reports only
                // the child message.
                if (!pro.isEmpty() && pro.size() > 0) {
                    msg.append("“" + cate.getProjectCateName() + "”已绑定专题，不可删除！");
                    continue;
                }
                // Reached only when both checks pass; each deletion is logged on its own with its
                // key.
                cateservice.deleteByGuid(sel);
                insertOperateLog("删除", subsystem_type, "删除了专题分类，专题分类标识:" + sel, "cockpit_project_cate", null, moduleName,
                        moduleUrl);
            }
            else {
                msg.append("“" + cate.getProjectCateName() + "”未停用，不可删除！");
            }
        }
        // The success text is sent only when no key was rejected; with a mix, only the rejection
        // messages come back, though the keys that passed were deleted.
        if (StringUtil.isBlank(msg.toString())) {
            msg = new StringBuilder("删除成功！");
        }

        addCallbackParam("msg", msg);
    }

    /**
     * 
     * 描述：启用或停用
     * 
     * @param rowguid
     */
    public void changestatus(String rowguid, String status) {
        String msg = "";
        // Writes the given status without the child or project checks deleteSelect applies; a
        // value other than "0" or "1" is still saved but leaves msg empty.
        CockpitProjectCate cate = cateservice.find(rowguid);
        cate.setStatus(status);
        cateservice.update(cate);
        if ("0".equals(status)) {
            msg = "停用成功！";
        }
        else if ("1".equals(status)) {
            msg = "启用成功！";
        }
        insertOperateLog("删除", subsystem_type, "更新了专题分类，主题分类标识:" + rowguid, "cockpit_project_cate", null, moduleName,
                moduleUrl);
        addCallbackParam("msg", msg);
    }

    /**
     * 停用选中专题栏目的方法
     */
    public void stopChange() {
        // Disables every selected category without further checks and logs each one; the success
        // message is sent even when nothing was selected.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            CockpitProjectCate pro = cateservice.find(sel);
            pro.setStatus("0");
            cateservice.update(pro);
            insertOperateLog("删除", subsystem_type, "更新了主题，主题标识:" + sel, "cockpit_column", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "停用成功！");
    }

    /**
     * 初始化
     */
    public void init(String cockpitname, String watermark, String createou) {
        try {
            // Builds a new type-1 cockpit with a random guid; an admin may assign it to the chosen
            // createou, while anyone else always gets their own base OU.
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
            cockpit.setType("1");
            cockpit.setWatermark(watermark);
            // Inserted before projects are bound to its guid; an exception from either step skips
            // the success parameters, and the catch sends its message instead.
            service.insertCockpit(cockpit);

            // 初始化的同时绑定单位专题
            projectService.bindProject(cockpit.getCreateOu(), cockpit.getRowguid());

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
     * 修改
     */
    public void editCockpit(String cockpitguid, String cockpitname, String watermark, String createou) {
        try {
            Cockpit cockpit = service.getCockpitByRowguid(cockpitguid);
            // Non-admins may edit only a cockpit whose creating OU equals their OU or their base
            // OU; otherwise the call stops before any change.
            if (!isAdmin && !userSession.getOuGuid().equals(cockpit.getCreateOu())
                    && !userSession.getBaseOUGuid().equals(cockpit.getCreateOu())) {
                addCallbackParam("msg", "无权修改该驾驶舱");
                return;
            }
            // Admins move the cockpit to createou, or to their own OU when it is blank; non-admins
            // always reset it to their base OU, even when it matched only their OU guid.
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
            // Creator and creation time are filled only when missing, so records lacking them get
            // the editor and the current time.
            if (StringUtil.isBlank(cockpit.getCreateUser())) {
                cockpit.setCreateUser(userSession.getUserGuid());
            }
            if (cockpit.getCreateTime() == null) {
                cockpit.setCreateTime(new Date());
            }
            cockpit.setCockpitName(cockpitname);
            cockpit.setType("1");
            cockpit.setWatermark(watermark);
            service.updateCockpit(cockpit);

            // Sends the same message text as init.
            addCallbackParam("msg", "初始化成功");
            addCallbackParam("cockpitname", cockpitname);
            addCallbackParam("cockpitguid", cockpit.getRowguid());
        }
        catch (Exception e) {
            log.info(e);
            addCallbackParam("msg", e.getMessage());
        }
    }

    /**
     * 状态下拉框
     * 
     * @return
     */
    public List<SelectItem> getColumntypeList() {
        // One item per enum constant in declaration order, with the key as value and the enum
        // value as label.
        List<SelectItem> result = new ArrayList<>();
        for (CockpitConstant.ColumnStatusEnum type : CockpitConstant.ColumnStatusEnum.values()) {
            result.add(new SelectItem(type.getKey(), type.getValue()));
        }
        return result;
    }

    /**
     * 水印下拉框
     * 
     * @return
     */
    public List<SelectItem> getWatermarktypeList() {
        List<SelectItem> result = new ArrayList<>();
        result.add(new SelectItem("1", "显示"));
        result.add(new SelectItem("0", "隐藏"));
        return result;
    }

    /**
     * Reports the type-1 cockpit of the chosen OU, like pageLoad but without createouguid; when
     * none exists, the names sent are the current user's and OU's, not those of the chosen OU.
     */
    public void selectNode(String ouguid) {
        Cockpit cockpit = service.getCockpit(ouguid, "1");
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
     * createouname is sent only when the creating OU resolves; for an unknown cockpit guid nothing
     * is sent at all.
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

    /**
     * Same as getCockpitInfo, but the cockpit is found through its OU; createouname still comes
     * from the cockpit's creating OU.
     */
    public void getCockpitInfoByOu(String createou) {
        Cockpit cockpit = service.getCockpit(createou, "1");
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

    /**
     * 删除
     */
    public void delete(String rowguid) {
        // Deletes through the column service, not the category service used above, and logs
        // against cockpit_column.
        service.deleteByGuid(rowguid);
        insertOperateLog("删除", subsystem_type, "删除:" + rowguid, "cockpit_column", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功");
    }

    /**
     * 启用 通过rowguid更新栏目表
     * 
     * @param rowguid
     */
    public void start(String rowguid) {
        // A missing column is skipped silently, yet the success message is still sent.
        CockpitColumn item = service.getCockpitColumnByRowGuid(rowguid);
        if (item != null) {
            item.setStatus(CockpitConstant.ColumnStatusEnum.QY.getKey());
            service.update(item);
        }
        addCallbackParam("msg", "启用成功");
    }

    /**
     * 停用 根据rowguid取得表栏目表,然后更新它的状态status
     * 
     * @param rowguid
     */
    public void pause(String rowguid) {
        // Mirror of start that writes the TY status key instead of QY.
        CockpitColumn item = service.getCockpitColumnByRowGuid(rowguid);
        if (item != null) {
            item.setStatus(CockpitConstant.ColumnStatusEnum.TY.getKey());
            service.update(item);
        }
        addCallbackParam("msg", "停用成功");
    }

    @Override
    public TreeModel getOuTreeModel() {
        // Built once per action and cached in the inherited field.
        if (this.ouTreeModel != null) {
            return this.ouTreeModel;
        }

        // 部门树数据源构造
        this.ouTreeModel = new TreeModel() {
            @Override
            public List<TreeNode> fetch(TreeNode treeNode) {
                TreeData treeData = TreeFunction9.getData(treeNode);

                List<TreeNode> list = new ArrayList<TreeNode>();

                // 顶层递归
                if (treeData == null) {
                    // First call: a synthetic "f9root" node is returned together with its
                    // children, fetched by calling fetch on it, so the first level arrives in one
                    // response.
                    TreeNode rootNode = new TreeNode();
                    rootNode.setText("所有部门");
                    rootNode.setId("f9root");
                    rootNode.setPid("-1");
                    rootNode.setCkr(false);
                    list.add(rootNode);
                    rootNode.setExpanded(true);
                    list.addAll(this.fetch(rootNode));
                    return list;
                }

                String objectGuid = treeData.getObjectGuid();

                // A search returns a flat list of leaves under the current node (or "f9root") in
                // two passes: units whose OU matches the text, then units whose cockpit name
                // matches it.
                if (StringUtil.isNotBlank(treeNode.getSearchCondition())) {
                    List<FrameOu> oulist = frameOuService9.listOuPaginator(treeNode.getSearchCondition(), "", "", "", "",
                            "", false);
                    Map<String, String> ouMap = new HashMap<>();
                    for (FrameOu ou : oulist) {
                        // Only units whose guid equals their base OU guid are shown; departments
                        // inside a unit are skipped.
                        if (!ou.getOuguid().equals(ou.getBaseOuguid())) {
                            continue;
                        }
                        TreeNode node = new TreeNode();
                        node.setId(ou.getOuguid());
                        node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                        node.setLeaf(true);
                        Cockpit cockpit = service.getCockpit(ou.getOuguid(), "1");
                        if (cockpit != null) {
                            node.getColumns().put("cockpitguid", cockpit.getRowguid());
                            // The label appends the cockpit name in brackets, or a not-initialized
                            // marker when the unit has no cockpit; the cockpit guid rides along in
                            // the node columns.
                            node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                        }
                        else {
                            node.setText(ou.getOuname() + "【未初始化】");
                        }
                        // Records added units so the cockpit-name pass below does not add them
                        // twice.
                        ouMap.put(ou.getOuguid(), "1");
                        list.add(node);
                    }

                    Cockpit cockpitCondition = new Cockpit();
                    cockpitCondition.setType("1");
                    // The search text is wrapped in %, the SQL LIKE wildcard.
                    cockpitCondition.setCockpitName("%" + treeNode.getSearchCondition() + "%");
                    List<Cockpit> cockpitList = service.getCockpitByCondition(cockpitCondition);
                    for (Cockpit cockpit : cockpitList) {
                        FrameOu ou = frameOuService9.getOuByOuGuid(cockpit.getCreateOu());
                        // Adds a unit found only through its cockpit's name, and only if it
                        // resolves, is a base unit and was not already listed.
                        if (ou != null && !ouMap.containsKey(ou.getOuguid())
                                && ou.getOuguid().equals(ou.getBaseOuguid())) {
                            TreeNode node = new TreeNode();
                            node.setId(ou.getOuguid());
                            node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                            node.setLeaf(true);
                            node.getColumns().put("cockpitguid", cockpit.getRowguid());
                            node.setText(ou.getOuname() + "【" + cockpit.getCockpitName() + "】");
                            list.add(node);
                        }
                    }
                    return list;
                }
                // Normal expansion: lists the base units directly under objectGuid.
                List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 5);
                for (FrameOu ou : oulist) {
                    if (!ou.getOuguid().equals(ou.getBaseOuguid())) {
                        continue;
                    }
                    TreeNode node = new TreeNode();
                    node.setId(ou.getOuguid());
                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                    node.setLeaf(true);

                    // A node stays a leaf unless one of its child OUs is itself a base unit, which
                    // costs one extra OU query per listed unit.
                    List<FrameOu> suboulist = frameOuService9.listOUByGuid(ou.getOuguid(), 5);
                    for (FrameOu frameOu : suboulist) {
                        if (frameOu.getOuguid().equals(frameOu.getBaseOuguid())) {
                            node.setLeaf(false);
                            break;
                        }
                    }
                    Cockpit cockpit = service.getCockpit(ou.getOuguid(), "1");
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
        return this.ouTreeModel;
    }

    /**
     * Creates an empty bean on first access, so this getter never returns null.
     */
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
