/*
 * Backs the page for editing a norm category: pageLoad loads the record named by the normNum
 * request parameter and sends back the creator and department names, getOuTreeModel serves a
 * department tree loaded level by level for choosing the owning unit, and save checks the edited
 * name for a clash before it updates and logs. Module labels are resolved on the first request and
 * kept in view data, so later postbacks and the log entry written by save reuse them.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标分类修改页面对应的后台
 */
@RightRelation(CockpitNormDomainAction.class)
@RestController("cockpitnormdomaineditaction")
@Scope("request")
public class CockpitNormDomainEditAction extends BaseController {
    private CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private CommonService service = new CommonService();

    private CockpitNormDomain dataBean = null;
    /**
     * Category name as loaded in pageLoad, before any edit; save passes it with the new name to
     * the duplicate-name count.
     */
    private String pastName;

    private String moduleName; // 当前模块名称
    private String subsystem_type = ""; // 子系统标识
    private String moduleUrl = ""; // 模块路径

    /**
     * 部门TreeModel<br/>
     * 对应部门树
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();
    private TreeModel ouTreeModel;

    @Override
    public void pageLoad() {
        String categoryNum = getRequestParameter("normNum");
        if (!isPostback()) {
            // The query string is cut off so that the module lookup matches on the bare page path.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName(); // 当前模块名称
                moduleUrl = module.getModuleUrl(); // 模块路径
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-指标管理-自建指标-指标分类管理-修改指标分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-指标分类管理-修改指标分类";
            }
            // Stored in view data so postbacks restore the labels without another module lookup.
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // Runs on every request, postbacks included, and falls back to an empty instance when no
        // category has this number, so dataBean is never null below.
        dataBean = cockpitNormDomainService9.getCockpitNormDomainByNormdomainNum(categoryNum);
        if (dataBean == null) {
            dataBean = new CockpitNormDomain();
        }
        pastName = dataBean.getNormdomainName();
        // 获取创建人
        String createusername = new FrameUserService9().getName(dataBean.getCreateUserGuid(), "");
        addCallbackParam("createusername", createusername);
        addCallbackParam("ouguid", dataBean.getBelongOuGuid());
        // The department name is only looked up and sent when an owning unit is set.
        if (StringUtil.isNotBlank(dataBean.getBelongOuGuid())) {
            String ouname = new FrameOuService9().getName(dataBean.getBelongOuGuid(), "");
            addCallbackParam("ouname", ouname);
        }
    }

    /**
     * 部门树
     */
    public TreeModel getOuTreeModel() {
        // Built once per request-scoped action and then reused.
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    // No tree data means the first request, so a synthetic expanded root "f9root"
                    // is returned together with its first level of children.
                    if (treeData == null) {
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        rootNode.setId("f9root");
                        rootNode.setPid("-1");
                        rootNode.setCkr(false);
                        list.add(rootNode);
                        rootNode.setExpanded(true);

                        // Calls fetch again with the root node so that the top-level units arrive
                        // in the same response as the root.
                        list.addAll(this.fetch(rootNode));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                // && binds tighter than ||, so a blank parent key selects units
                                // with no parent, and otherwise units whose parent equals the key;
                                // for example, unit A with no parent is listed under f9root, and B
                                // with parent A is listed when A is expanded.
                                if (StringUtils.isBlank(objectGuid) && StringUtils.isBlank(fo.getParentOuguid())
                                        || StringUtils.equals(objectGuid, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    // Top-level units hang under the synthetic root id instead of
                                    // a blank parent.
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    // A unit is a leaf unless some unit in the full list names it
                                    // as parent; with A and B above, A is not a leaf and B is.
                                    node.setLeaf(true);
                                    for (FrameOu frameOu : frameOus) {
                                        if (StringUtils.equals(fo.getOuguid(), frameOu.getParentOuguid())) {
                                            node.setLeaf(false);
                                            break;
                                        }
                                    }
                                    list.add(node);
                                }
                            }
                        }
                    }
                    return list;
                }
            };
        }
        return ouTreeModel;
    }

    public void save() {
        // A count above zero is treated as a name clash; the record is then not updated and no log
        // entry is written.
        int count = cockpitNormDomainService9.getNormdomainName(dataBean.getNormdomainName(), pastName);
        if (count > 0) {
            addCallbackParam("msg", "修改的分类名称已存在");
            return;
        }
        // Persists whatever the page bound into dataBean, keyed by the record loaded in pageLoad.
        service.update(dataBean);
        // Log entry records the category row guid and the table name, with module labels restored
        // from view data.
        insertOperateLog("修改", subsystem_type,
                "修改了指标分类，分类标识:" + dataBean.getRowGuid(),
                "cockpit_normdomain", null, moduleName, moduleUrl);
        addCallbackParam("msg", "修改成功！");
    }

    public CockpitNormDomain getDataBean() {
        // Never returns null, so page binding always has an object to write into.
        if (dataBean == null) {
            dataBean = new CockpitNormDomain();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormDomain dataBean) {
        this.dataBean = dataBean;
    }

}
