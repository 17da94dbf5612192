/*
 * Request-scoped backend for the page that chooses which organisational units get access to one
 * indicator category, identified by the "setguid" request parameter. pageLoad finds the module
 * name, URL and full path used in operation logs on the first load and keeps them in view data, so
 * postbacks read them back. getOuTreeData builds a lazily loaded unit tree, pre-checks units that
 * already have apply records on the first load, and keeps the model's checked list in step as
 * nodes are ticked or unticked. save compares that checked list with the stored apply records,
 * inserts records for newly checked units, deletes records for unchecked ones, logs each change
 * and returns a message through the "msg" callback parameter.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.basic.util.RightSetModel9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetApply;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetApplyService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标分类授权页面对应的后台
 */
@RestController("cockpitnormsetauthorizeaction")
@Scope("request")
public class CockpitNormSetAuthorizeAction extends RightSetModel9
{
    /**
     * 机构service
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    /**
     * Looks up the menu module that matches this page's URL, which supplies the names written into
     * operation logs.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * Reads, inserts and deletes the apply records that link this category to units.
     */
    private CockpitNormSetApplyService cockpitNormSetApplyService = new CockpitNormSetApplyService();
    /**
     * 控件数据
     */
    private TreeModel ouTreeModel;
    /**
     * 数据主键
     */
    private String setguid = "";
    /**
     * 模块一级名称
     */
    private String moduleName;
    /**
     * 模块二级名称
     */
    private String subsystem_type = "";
    /**
     * 模块url
     */
    private String moduleUrl = "";
    
    @Override
    public void pageLoad() {
        // Read on every request, postbacks included, because save and the tree's first-load
        // selection both query by it.
        setguid = getRequestParameter("setguid");
        if (!isPostback()) {
            // Drops the query string so the module lookup matches on the path alone, e.g.
            // "page.html?setguid=x" becomes "page.html".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // Fallback when no module matches: name and path both get this fixed text, and the
                // URL is the stripped page URL.
                moduleName = "移动驾驶舱-指标管理-指标分类管理-指标分类配置-授权";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标分类管理-指标分类配置-授权";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks take the values stored on the first load instead of looking the module up
            // again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    /**
     * 保存授权
     */
    public void save() {
        // ouTreeModel is only created by getOuTreeData, so save depends on that getter having run
        // in the same request.
        List<SelectItem> ouList = ouTreeModel.getSelectNode();
        StringBuilder ouGuidList = new StringBuilder();
        String ouguids = "";
        StringBuilder msg = new StringBuilder();
        for (SelectItem ou : ouList) {
            String ouGuid = ou.getValue().toString();
            ouGuidList.append(ouGuid + ",");
        }
        if (StringUtil.isNotBlank(ouGuidList.toString())) {
            // Drops the trailing comma, e.g. "a,b," becomes "a,b".
            ouguids = ouGuidList.toString().substring(0, ouGuidList.length() - 1);
        }
        String ouGuidListOld = "";
        // Existing records for this category are joined the same way, in the order the service
        // returns them, so the two strings can be compared.
        List<CockpitNormSetApply> cockpitNormSetApplyList = cockpitNormSetApplyService.getCockpitNormSetApplyListBySetGuid(setguid);
        for (CockpitNormSetApply cockpitNormSetApply : cockpitNormSetApplyList) {
            ouGuidListOld = ouGuidListOld 
                    + cockpitNormSetApply.getApplyOuGuid() + ",";
        }
        if (StringUtil.isNotBlank(ouGuidListOld)) {
            ouGuidListOld = ouGuidListOld.substring(0, ouGuidListOld.length() - 1);
        }
        List<String> addOuGuid = new ArrayList<>();
        List<String> deleteOuGuid = new ArrayList<>();
        // Three cases: both lists non-empty and different gives a per-unit comparison; only new
        // selections gives all adds; only old records gives all deletes. When both are blank or
        // the joined strings are equal nothing changes. The same units in another order make the
        // strings differ, but the contains checks below then find nothing to add or remove.
        if (StringUtil.isNotBlank(ouguids) && StringUtil.isNotBlank(ouGuidListOld) 
                 && !ouguids.equals(ouGuidListOld)) {
             for (SelectItem ou : ouList) {
                 String ouGuid = ou.getValue().toString();
                 if (!ouGuidListOld.contains(ouGuid)) {
                     addOuGuid.add(ouGuid);
                 }
             }
             for (CockpitNormSetApply apply : cockpitNormSetApplyList) {
                 if (!ouguids.contains(apply.getApplyOuGuid())) {
                     deleteOuGuid.add(apply.getApplyOuGuid());
                 }
             }
        } 
        else if (StringUtil.isNotBlank(ouguids) && StringUtil.isBlank(ouGuidListOld)) {
            for (SelectItem ou : ouList) {
                String ouGuid = ou.getValue().toString();
                addOuGuid.add(ouGuid);
            }
        }
        else if (StringUtil.isNotBlank(ouGuidListOld) && StringUtil.isBlank(ouguids)) {
            for (CockpitNormSetApply apply : cockpitNormSetApplyList) {
                deleteOuGuid.add(apply.getApplyOuGuid());
            }
        }
        Date now = new Date();
        // Every unit to add is first looked up by category and unit. An existing record with
        // applyType "1" only adds a message, approved when its status is "1" and pending
        // otherwise; an existing record of any other type is left alone with no message.
        for (String addOu : addOuGuid) {
            //查看当前设置，用户部门是否已经被授权过，或申请过
            CockpitNormSetApply normSetApply = cockpitNormSetApplyService.getCockpitNormSetApplyBySetGuidAndOuGuid(setguid, addOu);
            //如果已经申请了，不能再继续申请
            if (normSetApply != null) {
                if ("1".equals(normSetApply.getApplyType())) {
                    if ("1".equals(normSetApply.getApplyStatus())) {
                        msg.append(addOu + "该部门已申请通过，无需授权！");
                    }
                    else {
                        msg.append(addOu + "该部门发起申请，无需授权！");
                    }
                }
            }
            else {
                CockpitNormSetApply cockpitNormSetApply = new CockpitNormSetApply();
                // A new record gets a random UUID key, the shared timestamp, the current user as
                // checker, status "1" and type "2".
                cockpitNormSetApply.setRowguid(UUID.randomUUID().toString());
                cockpitNormSetApply.setSetguid(setguid);
                cockpitNormSetApply.setApplyTime(now);
                cockpitNormSetApply.setApplyOuGuid(addOu);
                cockpitNormSetApply.setCheckUserGuid(userSession.getUserGuid());
                cockpitNormSetApply.setApplyStatus("1");
                cockpitNormSetApply.setApplyType("2");
                cockpitNormSetApplyService.insert(cockpitNormSetApply);
                //添加操作日志记录
                insertOperateLog("增加", subsystem_type, "新增了指标分类授权记录，授权部门:" + addOu, "cockpit_norm_set_apply", null, moduleName, moduleUrl);
            }
        }
        // Each removal looks the record up again by category and unit, deletes it and writes one
        // log entry.
        for (String deleteOu : deleteOuGuid) {
            CockpitNormSetApply normSetApply = cockpitNormSetApplyService.getCockpitNormSetApplyBySetGuidAndOuGuid(setguid, deleteOu);
            cockpitNormSetApplyService.delete(normSetApply);
            //添加操作日志记录
            insertOperateLog("删除", subsystem_type, "删除了指标分类授权记录，授权部门:" + deleteOu, "cockpit_norm_set_apply", null, moduleName, moduleUrl);
        }
        // Any skip messages replace the success text, e.g. one unit with a pending application
        // returns only that warning even though the other units were saved.
        if (StringUtil.isNotBlank(msg.toString())) {
            addCallbackParam("msg", msg);
        }
        else {
            addCallbackParam("msg", "保存成功");
        }
    }
    
    /**
     * 懒加载树
     * @return 数据构建对象
     */
    public TreeModel getOuTreeData() {
        // Built once per request object; the anonymous model reads the outer unit service and
        // ouTreeModel itself.
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode node) {
                    TreeData treeData = TreeFunction9.getData(node);
                    List<TreeNode> nodelist = new ArrayList<>();
                    // No tree data means the first load: a synthetic "f9root" root with parent
                    // "-1" is added and then passed back into fetch so its children come in the
                    // same response.
                    if (treeData == null) { // 第一次加载
                        node = new TreeNode();
                        node.setPid("-1");
                        node.setId("f9root");
                        node.setText("所有部门");
                        node.setLeaf(true);
                        nodelist.add(node);
                        node.setExpanded(true);
                        nodelist.addAll(fetch(node));
                    }
                    else {
                        // With search text, every unit returned by listOUByGuid(null, 1) whose
                        // name contains the text is added as a leaf, under its parent unit or
                        // under "f9root" when it has no parent.
                        if (StringUtil.isNotBlank(node.getSearchCondition())) { 
                            List<FrameOu> oulist = frameOuService9.listOUByGuid(null, 1);
                            String searchCondition = node.getSearchCondition();
                            for (FrameOu ou : oulist) {
                                String ouname = ou.getOuname();
                                if (StringUtil.isNotBlank(ouname) && ouname.contains(searchCondition)) {
                                    String parentOuguid = ou.getParentOuguid();
                                    TreeNode treeNode = new TreeNode();
                                    treeNode.setPid(StringUtil.isNotBlank(parentOuguid) 
                                            ? parentOuguid : "f9root");
                                    treeNode.setId(ou.getOuguid());
                                    treeNode.setText(ouname);
                                    treeNode.setLeaf(true);
                                    nodelist.add(treeNode);
                                }
                            }
                        }
                        else {
                            String objectGuid = treeData.getObjectGuid();
                            List<FrameOu> oulist = frameOuService9.listOUByGuid(objectGuid, 1);
                            for (FrameOu ou : oulist) {
                                // The list returned for a unit includes that unit, so it is
                                // skipped here.
                                if (ou.getOuguid().equals(objectGuid)) { // 去掉第一个自己
                                    continue;
                                }
                                TreeNode treeNode = new TreeNode();
                                treeNode.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                treeNode.setId(ou.getOuguid());
                                treeNode.setText(ou.getOuname());
                                // A child counts as a leaf when listing it returns exactly one
                                // entry, which is itself; this makes one extra service call for
                                // each child.
                                treeNode.setLeaf(frameOuService9.listOUByGuid(ou.getOuguid(), 1).size() == 1);
                                nodelist.add(treeNode);
                            }
                        }
                    }
                    return nodelist;
                }

                @Override
                public List<SelectItem> onLazyNodeSelect(TreeNode treeNode) {
                    // Changes the model's own selection list in place and returns it.
                    List<SelectItem> selectedItems = ouTreeModel.getSelectNode();
                    if (treeNode.isChecked()) {
                        // Checking the root, or a node with an empty id, appends every unit from
                        // listAllOu to the current list.
                        if ("f9root".equals(treeNode.getId()) || "".equals(treeNode.getId())) {
                            List<FrameOu> oulist = frameOuService9.listAllOu();
                            for (FrameOu ou : oulist) {
                                selectedItems.add(new SelectItem(ou.getOuguid(), ou.getOuname()));
                            }
                        }
                        else {
                            // For any other checked node, its existing entries are removed first:
                            // only its own entry for a leaf, and for a non-leaf the first entry of
                            // each unit the service lists under it, itself included. It is then
                            // appended again together with its listed units. E.g. checking unit A
                            // with children B and C removes any A, B, C entries and then appends
                            // A, B, C once each.
                            if (treeNode.getIsLeaf()) {
                                for (int j = 0; j < selectedItems.size(); j++) {
                                    if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                        selectedItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            else {
                                List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 1);
                                for (FrameOu ou : oulist) {
                                    for (int j = 0; j < selectedItems.size(); j++) {
                                        if (ou.getOuguid().equals(selectedItems.get(j).getValue())) {
                                            selectedItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            } // 当前节点
                            selectedItems.add(new SelectItem(treeNode.getId(), treeNode.getText()));
                            if (!treeNode.getIsLeaf()) {
                                List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 1);
                                for (FrameOu ou : oulist) {
                                    if (ou.getOuguid().equals(treeNode.getId())) {
                                        continue;
                                    }
                                    selectedItems.add(new SelectItem(ou.getOuguid(), ou.getOuname()));
                                }
                            }
                        }
                    }
                    else {
                        // Unticking the root clears the whole selection; any other node removes
                        // its own entry, or for a non-leaf the first entry of each unit listed
                        // under it.
                        if ("f9root".equals(treeNode.getId()) || "".equals(treeNode.getId())) {
                            selectedItems.clear();
                        }
                        else {
                            if (treeNode.getIsLeaf()) {
                                for (int j = 0; j < selectedItems.size(); j++) {
                                    if (treeNode.getId().equals(selectedItems.get(j).getValue())) {
                                        selectedItems.remove(j);
                                        break;
                                    }
                                }
                            }
                            else {
                                List<FrameOu> oulist = frameOuService9.listOUByGuid(treeNode.getId(), 1);
                                for (FrameOu ou : oulist) {
                                    for (int j = 0; j < selectedItems.size(); j++) {
                                        if (ou.getOuguid().equals(selectedItems.get(j).getValue())) {
                                            selectedItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            
                        }
                    }
                    return selectedItems;
                }
            };
        }
        // Only on the first load is the selection seeded from stored apply records; units the
        // service no longer finds are skipped, and postbacks keep what the tree control sent.
        if (!isPostback()) {
            List<SelectItem> sItem = new ArrayList<>();
            List<CockpitNormSetApply> cockpitNormSetApplyList = cockpitNormSetApplyService.getCockpitNormSetApplyListBySetGuid(setguid);
            for (CockpitNormSetApply cockpitNormSetApply : cockpitNormSetApplyList) {
                FrameOu ou = frameOuService9.getOuByOuGuid(cockpitNormSetApply.getApplyOuGuid());
                if (ou != null) {
                    sItem.add(new SelectItem(ou.getOuguid(), ou.getOuname()));
                }
            }
            ouTreeModel.setSelectNode(sItem);
        }
        return ouTreeModel;
    }
}
