/*
 * Backs the special-class list page. pageLoad settles the log context in the same way as the add
 * page. getDataGridData supplies paged rows filtered by dataBean and adds display names for units
 * and people to each row. deleteSelect removes the rows selected in that grid and logs each one.
 * getRadModel builds an organisation tree of units and users for picking people, returning a node
 * together with its whole subtree in one flat list.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardSpecialClass;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardSpecialClassService;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitcardspecialclasslistaction")
@Scope("request")
public class CockpitCardSpecialClassListAction extends CockpitBaseAction
{

    private CockpitCardSpecialClassService service = new CockpitCardSpecialClassService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private FrameOuService9 ouservice = new FrameOuService9();

    /**
     * Filter criteria handed to both listAll and countAll, so the rows and the total use the same
     * filter.
     */
    private CockpitCardSpecialClass dataBean;

    /**
     * Grid model created once per request object and reused by deleteSelect to read the selected
     * keys.
     */
    private DataGridModel<CockpitCardSpecialClass> model;

    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string before the module lookup; see the fallback below for
            // unregistered URLs.
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // Fallback literal used as both module name and subsystem label when no module is
                // registered for the URL.
                moduleName = "指标工厂-移动端管理-卡片管理-专班配置";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-卡片管理-专班配置";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postbacks the context comes back from view data stored on the first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }

    public void deleteSelect() {
        // Selected row keys come from the grid model, which getDataGridData creates if it does not
        // exist yet.
        List<String> select = getDataGridData().getSelectKeys();
        for (String sel : select) {
            // Each record is fetched first so the log can include its name; keys with no record
            // are skipped without a delete or a log entry.
            CockpitCardSpecialClass sclass = service.getCockpitSpecialClassByRowguid(sel);
            if (sclass == null) {
                continue;
            }
            service.deleteByRowguid(sel);
            // One log entry is written per deleted row.
            insertOperateLog("删除", subsystem_type, "删除了专班，专班名称:" + sclass.getClassName(), "cockpit_card_specialclass", null,
                    moduleName, moduleUrl);
        }
        // Set regardless of how many rows were actually deleted, including none.
        this.addCallbackParam("msg", "删除成功");
    }

    public DataGridModel<CockpitCardSpecialClass> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardSpecialClass>()
            {

                @Override
                public List<CockpitCardSpecialClass> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitCardSpecialClass> list = service.listAll(first, pageSize, dataBean);

                    for (CockpitCardSpecialClass sclass : list) {
                        // Reset for every row so a row without member guids gets "" rather than
                        // the previous row's names.
                        String groupMemberNames = "";
                        // Member guids are comma separated; names are joined with a trailing
                        // comma, e.g. "Ann,Bob,".
                        if (StringUtil.isNotBlank(sclass.getGroupmemberguids())) {
                            List<FrameUser> groupMemberList = frameUserService9.getUserListByUserguids(
                                    StringUtil.change2ArrayList(sclass.getGroupmemberguids().split(",")));
                            StringBuilder names = new StringBuilder();
                            for (FrameUser frameUser : groupMemberList) {
                                names.append(frameUser.getDisplayName() + ",");
                            }
                            groupMemberNames = names.toString();
                        }
                        // Display names are added to each row under these lowercase keys next to
                        // its own fields; the unit name lookup passes "" as its second argument.
                        sclass.put("liableouname", ouservice.getName(sclass.getLiableouguid(), ""));
                        sclass.put("groupmembername", groupMemberNames);
                        sclass.put("liablepername", frameUserService9.getUserNameByUserGuid(sclass.getLiableperguid()));
                        sclass.put("leadername", frameUserService9.getUserNameByUserGuid(sclass.getLeaderguid()));
                        sclass.put("groupleadername", frameUserService9.getUserNameByUserGuid(sclass.getGroupleaderguid()));
                        sclass.put("deputygroupleadername",
                                frameUserService9.getUserNameByUserGuid(sclass.getDeputygroupleaderguid()));
                    }

                    // The total is counted with the same filter after the rows are enriched, and
                    // setRowCount gives the grid its total for paging.
                    int count = service.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * Tree model cached for the life of this request-scoped action.
     */
    private TreeModel treeModel2;

    public TreeModel getRadModel() {

        if (treeModel2 == null) {
            treeModel2 = new TreeModel()
            {
                private static final long serialVersionUID = 1L;

                // Returns the given node's children and all their descendants as one flat list,
                // filled by recursive calls.
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    // No tree data means the first load: a synthetic root with id "" and pid "-1"
                    // is created, expanded, and followed by everything fetch returns for it.
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        root.setText("所有用戶");
                        root.setId("");
                        root.setPid("-1");
                        // The isOU column tells unit nodes ("true") from user nodes ("false").
                        root.getColumns().put("isOU", "true");
                        list.add(root);
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.addAll(fetch(root));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        // Units under objectGuid, filtered below to its direct children.
                        List<FrameOu> listRootOu = ouservice.listOUByGuid(objectGuid, 2);
                        List<FrameUser> listRootUser = frameUserService9.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);

                        for (int i = 0; i < listRootOu.size(); i++) {
                            // Keeps units whose parent is objectGuid; at the root, where
                            // objectGuid is "", units with a null parent are accepted as well.
                            if ((listRootOu.get(i).getParentOuguid() == null && "".equals(objectGuid))
                                    || (listRootOu.get(i).getParentOuguid().equals(objectGuid))) {
                                TreeNode node = new TreeNode();
                                node.setId(listRootOu.get(i).getOuguid());
                                node.setText(listRootOu.get(i).getOuname());
                                node.setPid(listRootOu.get(i).getParentOuguid());
                                node.getColumns().put("isOU", "true");
                                node.setLeaf(false);
                                node.setCkr(false);
                                frameUserService9.getUserCountByOuGuid(listRootOu.get(i).getOuguid(), null, null, null,
                                        false, true, false, 3);
                                // Each kept unit is added before its subtree, and its subtree
                                // comes from a recursive fetch, so the list is depth first with
                                // each parent ahead of its children.
                                list.add(node);
                                node.setExpanded(true);
                                list.addAll(fetch(node));
                            }
                        }
                        // Users directly under objectGuid are added as leaf nodes after all
                        // sub-units and their subtrees.
                        for (int j = 0; j < listRootUser.size(); j++) {
                            TreeNode node2 = new TreeNode();
                            node2.setId(listRootUser.get(j).getUserGuid());
                            node2.setText(listRootUser.get(j).getDisplayName());
                            node2.setPid(listRootUser.get(j).getOuGuid());
                            node2.setLeaf(true);
                            node2.getColumns().put("isOU", "false");

                            list.add(node2);
                        }
                    }
                    return list;
                }
            };
        }
        return treeModel2;
    }

    /**
     * Lazily creates the filter bean so listAll and countAll receive a bean even when the client
     * sent no filter.
     */
    public CockpitCardSpecialClass getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitCardSpecialClass();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardSpecialClass dataBean) {
        this.dataBean = dataBean;
    }

}
