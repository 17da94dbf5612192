/*
 * Backs the form that creates an indicator category under a parent category. Each request,
 * pageLoad reads the parent number ("normNum") and an optional ouguid. It resolves the module
 * labels, carrying them over view data as the list page does. When dataBean is still null, it
 * prefills the owning organisation and the creator name through callback params. add checks
 * permission and same-level name clashes, then derives the next three-digit child number and the
 * next api code. It then inserts the bean, logs the action and clears the bean. getOuTreeModel
 * builds a department tree from the full OU list, filtered in memory on every expansion.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RightRelation(CockpitNormDomainAction.class)
@RestController("cockpitnormdomainaddaction")
@Scope("request")
public class CockpitNormDomainAddAction extends BaseController
{

    private CockpitNormDomainService9 cockpitNormDomainService9 = new CockpitNormDomainService9();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private CommonService service = new CommonService();// 调用指标管理的保存方法
    /**
     * This stays null until pageLoad or getDataBean creates it. add sets it back to null after a
     * successful insert.
     */
    private CockpitNormDomain dataBean = null;
    /**
     * The value "f9root" means the new category goes at the top level.
     */
    private String categoryNum;// 获取树形结构菜单的主键
    private String ouguid;
    private String moduleName; // 模块名称
    private String subsystem_type = "";// 日志
    private String moduleUrl = "";// 模块URL
    private FrameOuService9 frameOuService9 = new FrameOuService9();// 针对部门的service类
    private FrameRoleService9 roleservice = new FrameRoleService9();// 获取角色信息

    private TreeModel ouTreeModel;// 针对部门的树

    @Override
    public void pageLoad() {
        // These are read on every request, postbacks included, so add uses the parent number sent
        // with the current request.
        categoryNum = getRequestParameter("normNum");
        ouguid = getRequestParameter("ouguid");
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];

            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "指标工厂-指标管理-自建指标-指标分类管理-新增指标分类";
                moduleUrl = url;
                subsystem_type = "指标工厂-指标管理-自建指标-指标分类管理-新增指标分类";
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
        // The defaults and prefill run only while no bean exists yet. A bean already present is
        // left untouched.
        if (dataBean == null) {
            dataBean = new CockpitNormDomain();
            // 先给是否启用赋值，默认1：启用
            dataBean.setIsOpen("1");
            // For admins, an explicit ouguid parameter wins. Otherwise the parent category's
            // owning OU is used, and if no parent category is found, nothing is prefilled.
            if (userSession.isAdmin()) {
                if (StringUtil.isNotBlank(ouguid)) {
                    // 使用ouguid作为查询条件需要一个个和ouname对应
                    FrameOu ou = frameOuService9.getOuByOuField("ouguid", ouguid);
                    if (ou != null) {
                        addCallbackParam("ouname", ou.getOuname());
                    }
                    addCallbackParam("ouguid", ouguid);
                } else {
                    CockpitNormDomain domain = cockpitNormDomainService9.getDomainByNum(categoryNum);
                    if (domain != null) {
                        // 使用ouguid作为查询条件需要一个个和ouname对应
                        FrameOu ou = frameOuService9.getOuByOuField("ouguid", domain.getBelongOuGuid());
                        if (ou != null) {
                            addCallbackParam("ouname", ou.getOuname());
                        }
                        addCallbackParam("ouguid", domain.getBelongOuGuid());
                    }
                }
            } else {
                // 查询用户单位
                FrameOu ou = null;
                // Without a base OU, the user's own OU supplies both the name and the guid. With
                // one, the name comes from the user's own OU when isDependenceOu is true,
                // otherwise from the base OU, but the guid sent is always the base OU guid.
                if (StringUtil.isBlank(userSession.getBaseOUGuid())) {
                    ou = frameOuService9.getOuByOuField("ouguid", userSession.getOuGuid());
                    addCallbackParam("ouname", ou.getOuname());
                    addCallbackParam("ouguid", userSession.getOuGuid());
                } else {
                    Boolean isdep = frameOuService9.isDependenceOu(userSession.getOuGuid());
                    if (isdep) {
                        ou = frameOuService9.getOuByOuField("ouguid", userSession.getOuGuid());
                    } else {
                        ou = frameOuService9.getOuByOuField("ouguid", userSession.getBaseOUGuid());
                    }
                    addCallbackParam("ouname", ou.getOuname());
                    addCallbackParam("ouguid", userSession.getBaseOUGuid());
                }
            }
            addCallbackParam("createusername", userSession.getDisplayName());
        }

    }

    public void add() {
        // Non-admins need one of the two named roles. Admins skip this check.
        if (!userSession.isAdmin()) {
            if ((!roleservice.isExistUserRoleName(userSession.getUserGuid(), "驾驶舱管理员"))
                    && (!roleservice.isExistUserRoleName(userSession.getUserGuid(), "运营人员"))) {
                addCallbackParam("msg", "当前账号无权限新增！");
                return;
            }
        }
        // 验证名字是否重复
        int repetitioncount = cockpitNormDomainService9.getNameRepetitionCount(categoryNum, dataBean.getNormdomainName());
        // A name already used under the same parent stops the insert before any field is set.
        if (repetitioncount != 0) {
            addCallbackParam("msg", "同一级菜单不能添加同一名称！");
            return;
        }

        dataBean.setRowGuid(UUID.randomUUID().toString());
        // Child numbers are the parent number plus three digits. Under root with no children, the
        // result is "001". Under "001" with no children, it is "001001". If the highest child is
        // "001007", the prefix "001" is kept and 7+1 is formatted as "008", giving "001008".
        String maxLeafNum = cockpitNormDomainService9.getMaxLeafNum(categoryNum);
        if (StringUtils.isBlank(maxLeafNum)) {// 此前的未建立新增编号
            if ("f9root".equals(categoryNum)) {
                dataBean.setNormdomainNum("001");
            } else {
                dataBean.setNormdomainNum(categoryNum + "001");
            }
        } else {
            String newNum = maxLeafNum.substring(0, maxLeafNum.length() - 3) + String.valueOf(
                    String.format("%03d", Integer.parseInt(maxLeafNum.substring(maxLeafNum.length() - 3, maxLeafNum.length())) + 1));
            dataBean.setNormdomainNum(newNum);
        }
        // A blank order number defaults to 0.
        if (StringUtil.isBlank(dataBean.getOrderNum())) {
            dataBean.setOrderNum(0);
        }
        // Picking the department tree root ("f9root") means no owning OU, which is stored as an
        // empty string.
        if ("f9root".equals(dataBean.getBelongOuGuid())) {// 如果是f9root表示顶级
            dataBean.setBelongOuGuid("");// 设置为空，即为顶级
        }
        dataBean.setCreateTime(new Date(System.currentTimeMillis()));
        dataBean.setCreateUserGuid(userSession.getUserGuid());
        // 自动生成编码
        String apicode = cockpitNormDomainService9.getLatestApicode();
        try {
            if (StringUtil.isNotBlank(apicode)) {
                apicode = CockpitUtil.getNextApiCode(apicode);
            } else {
                apicode = "zt001";
            }
        } catch (Exception e) {
            e.printStackTrace();
            addCallbackParam("msg", "生成编码失败，保存未完成！");
            return;
        }
        dataBean.setApiCode(apicode);
        // Clearing dataBean after the insert means the next getDataBean or pageLoad starts from a
        // fresh bean.
        service.insert(dataBean);
        insertOperateLog("增加", subsystem_type, "新增了指标分类，领域名称:" + dataBean.getNormdomainName(), "cockpit_normdomain", null, moduleName,
                moduleUrl);
        addCallbackParam("msg", "保存成功！");
        dataBean = null;
    }

    public TreeModel getOuTreeModel() {
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel() {

                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    // On the first load, the root "f9root" is created and fetch is called on it,
                    // so the first response already contains the root's children.
                    if (treeData == null) {
                        // 如果是第一次进入树形菜单，则进入这里
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        rootNode.setId("f9root");
                        rootNode.setPid("-1");// 设置这个根为，-1.
                        rootNode.setCkr(false);
                        list.add(rootNode);
                        rootNode.setExpanded(true);
                        list.addAll(fetch(rootNode));
                    } else {
                        String objectGuid = treeData.getObjectGuid();
                        // 先查出全部部门
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                if ((StringUtils.isBlank(objectGuid) && StringUtils.isBlank(fo.getParentOuguid()))
                                        || StringUtils.equals(objectGuid, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    // A blank expanded id maps back to "f9root", so top-level
                                    // departments hang under the synthetic root.
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    node.setLeaf(true);
                                    // An OU is a leaf unless some other OU names it as its parent.
                                    // This takes one scan of the full list per node.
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

    /**
     * 新建窗口中的保存并新增
     */
    public void addNew() {
        // The bean is replaced even when add returns early on a permission, name or code failure.
        // The form then starts empty either way.
        add();
        dataBean = new CockpitNormDomain();
    }

    public CockpitNormDomain getDataBean() {
        // The bean is created lazily so that form binding never reads a null bean.
        if (dataBean == null) {
            dataBean = new CockpitNormDomain();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormDomain dataBean) {
        this.dataBean = dataBean;
    }

}
