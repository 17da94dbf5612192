/*
 * Backs the page that creates or edits one cockpit indicator category and the indicators linked to
 * it. pageLoad picks add or edit mode from the rowguid request parameter. It then fills dataBean,
 * sends callback values to the page, and keeps module details in view data across postbacks. The
 * grid, add() and the department tree all read rowguid, normguids and dataBean, whether pageLoad
 * set them or the page bound them. add() saves the category, giving a new one an API code, and
 * rebuilds its link rows from the comma-joined normguids.
 */
package com.quaralia.cockpit.cockpitnormset;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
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
 * 移动驾驶舱指标分类新增页面对应的后台
 */
@RestController("cockpitnormsetaddaction")
@Scope("request")
public class CockpitNormSetAddAction extends CockpitBaseAction
{

    /**
     * The three services below are created directly on each request-scoped instance rather than
     * shared.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private FrameUserService9 frameUserService9 = new FrameUserService9();

    private CockpitNormSetRelateService relateservice = new CockpitNormSetRelateService();

    /**
     * 指标列表model
     */
    private DataGridModel<CockpitNorm> model;

    /**
     * The category being added or edited; pageLoad sets it, or getDataBean creates an empty one on
     * first access.
     */
    private CockpitNormSet dataBean = null;

    /**
     * 获取前台页面值
     */
    private String rowguid;

    /**
     * 显示用姓名
     */
    private String createusername;

    /**
     * 选中的指标
     */
    private String normguids;

    /**
     * moduleName, moduleUrl and subsystem_type are passed to every insertOperateLog call in add().
     */
    private String moduleName;

    // 子系统
    private String subsystem_type = "";

    // 功能url
    private String moduleUrl = "";

    private String type = "";

    @Override
    public void pageLoad() {
        // A blank rowguid means add mode; any value loads that category for editing.
        rowguid = getRequestParameter("rowguid");
        if (StringUtil.isBlank(rowguid)) {
            addCallbackParam("isAdd", "true");
            dataBean = new CockpitNormSet();
            // 默认不启用
            dataBean.setIsOpen("0");
            // The callback repeats the "0" default so the page shows the switch as off for a new
            // category.
            addCallbackParam("isopen", "0");
            dataBean.setSetSource("自建");
            createusername = userSession.getDisplayName();

            // A non-admin is always tied to their own department; only an admin may choose one
            // through the belongouguid parameter.
            if (!userSession.isAdmin()) {
                addCallbackParam("isAdmin", "false");
                dataBean.setBelongOuGuid(userSession.getOuGuid());
            }
            else {
                String belongouguid = getRequestParameter("belongouguid");
                if (StringUtil.isNotBlank(belongouguid)) {
                    // 若传入的是父分类的guid，则设置对应的ouGuid
                    if ("set".equals(getRequestParameter("type"))) {
                        CockpitNormSet set = new CockpitNormSetService().getCockpitNormSet(belongouguid);
                        belongouguid = set.getBelongOuGuid();
                        // 同时前台显示父级分类名称
                        addCallbackParam("setname", set.getNormSetname());
                    }

                    dataBean.setBelongOuGuid(belongouguid);
                    // 同时前台显示部门名称
                    FrameOu frameOu = frameOuService9.getOuByOuGuid(belongouguid);
                    if (frameOu != null) {
                        addCallbackParam("ouName", frameOu.getOuname());
                    }
                }
                addCallbackParam("isAdmin", "true");
            }
        }
        else {
            // Edit mode: the stored category replaces any defaults.
            dataBean = cockpitNormSetService.getCockpitNormSet(rowguid);
            // 获取指标分类是否启用
            addCallbackParam("isopen", dataBean.getIsOpen());

            // 显示所属部门名称
            if (StringUtil.isNotBlank(dataBean.getBelongOuGuid())) {
                FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getBelongOuGuid());
                if (frameOu != null) {
                    addCallbackParam("ouName", frameOu.getOuname());
                }
            }

            // Joins the linked indicator guids with commas, then drops the trailing comma: links
            // to A and B give "A,B," and then "A,B". With no links, normguids keeps whatever value
            // it already had.
            List<CockpitNormSetRelate> relatelist = relateservice.getCockpitNormSetRelateList(rowguid);
            if (relatelist.size() > 0) {
                normguids = "";
                for (CockpitNormSetRelate norm : relatelist) {
                    normguids += norm.getNormguid() + ",";
                }
                if (StringUtil.isNotBlank(normguids)) {
                    normguids = normguids.substring(0, normguids.length() - 1);
                }
            }
            // 转化显示名称
            createusername = frameUserService9.getName(dataBean.getCreateUserGuid(), null);
        }

        // Module details are looked up once, on first load, and kept in view data so postbacks
        // such as add() log the same values. The lookup uses the URL without its query string, so
        // "x/page?rowguid=1" is looked up as "x/page".
        if (!isPostback()) {
            // 转化成无参数的url
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // When no module matches the URL, fixed text is used for the name and subsystem,
                // and the bare URL is used for the module URL.
                moduleName = "移动驾驶舱-指标管理-指标配置";
                moduleUrl = url;
                subsystem_type = "移动驾驶舱-指标管理-指标配置";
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
    }

    /**
     * The model is built once per instance; each fetchData call rebuilds the filter from the
     * current rowguid and normguids.
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>()
            {

                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // 查询条件
                    CockpitNorm cockpitNorm = new CockpitNorm();
                    // 指标分类guid
                    if (StringUtil.isNotBlank(rowguid)) {
                        // In edit mode with no selection, the grid shows indicators of this
                        // category. In add mode with no selection, it sets the "addset" flag
                        // instead. If a selection exists, neither is set and only normguids is
                        // passed.
                        if (StringUtil.isBlank(normguids)) {
                            cockpitNorm.setSetguid(rowguid);
                        }
                    }
                    else if (StringUtil.isBlank(normguids)) {
                        cockpitNorm.set("addset", "1");
                    }

                    cockpitNorm.set("normguids", normguids);

                    List<CockpitNorm> list = cockpitNormService.listAllNorm(first, pageSize, sortField, sortOrder,
                            cockpitNorm);
                    // 读字典值
                    for (CockpitNorm norm : list) {
                        // Adds display-only fields to each row: source is fixed text, and status
                        // "1" shows as enabled while any other value shows as disabled.
                        norm.put("source", "自建");
                        norm.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                        }
                    }

                    // The count uses the same filter object as the page query, so paging totals
                    // match the rows listed.
                    int count = cockpitNormService.countAllNorm(cockpitNorm);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 新增/修改
     */
    public void add() {
        // Runs before any write: if the name is reported as taken, it returns with a message and
        // nothing is saved.
        if (cockpitNormSetService.idExistName(dataBean.getNormSetname(), rowguid)) {
            addCallbackParam("msg", "指标分类名称重复！");
            return;
        }
        // 新增
        if (StringUtil.isBlank(rowguid)) {
            // The first category ever gets the fixed starting code; each later one gets a code
            // derived from the latest existing code by getNextApiCode.
            String lastApiCode = cockpitNormSetService.getLastApiCode();
            if (StringUtil.isBlank(lastApiCode)) {
                lastApiCode = "zbj001";
                dataBean.setApiCode(lastApiCode);
            }
            else {
                try {
                    dataBean.setApiCode(getNextApiCode(lastApiCode));
                }
                catch (Exception e) {
                    // The exception is printed and nothing is saved.
                    e.printStackTrace();
                    addCallbackParam("msg", "API编码生成失败！");
                    return;
                }
            }
            // The new guid is reused as setguid on every link row inserted below.
            String setGuid = UUID.randomUUID().toString();
            dataBean.setRowguid(setGuid);
            dataBean.setCreateUserGuid(userSession.getUserGuid());
            dataBean.setCreateTime(new Date());
            cockpitNormSetService.insert(dataBean);

            insertOperateLog("增加", subsystem_type,
                    "新增了指标分类，指标分类名称：" + dataBean.getNormSetname(), "cockpit_norm_set",
                    null, moduleName, moduleUrl);

            // 新增到关联表
            if (StringUtil.isNotBlank(normguids)) {
                // Each guid is looked up; guids with no matching indicator are skipped, and a guid
                // listed twice produces two link rows.
                String[] normGuidArray = normguids.split(",");
                Date now = new Date();
                for (String normGuid : normGuidArray) {
                    CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
                    if(cockpitNorm != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(cockpitNorm.getRowguid());
                        relate.setNormname(cockpitNorm.getNormname());
                        relate.setNormSetname(dataBean.getNormSetname());
                        relate.setSetguid(setGuid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());

                        relateservice.insert(relate);

                        // One operation-log entry is written per link row inserted.
                        insertOperateLog("修改", subsystem_type,
                                "新增了指标关联指标分类信息，指标标识：" + cockpitNorm.getRowguid(),
                                "cockpit_norm_set_relate", null, moduleName, moduleUrl);
                    }
                }
            }

            addCallbackParam("msg", "新增成功！");
        }
        // 修改
        else {
            // Edit mode deletes every link row of this category and then inserts new ones from
            // normguids. A blank normguids therefore leaves the category with no linked
            // indicators.
            cockpitNormSetService.update(dataBean);

            // 重建关联表
            relateservice.deletebysetguid(rowguid);
            if (StringUtil.isNotBlank(normguids)) {
                String[] normGuidArray = normguids.split(",");
                Date now = new Date();
                for (String normGuid : normGuidArray) {
                    CockpitNorm cockpitNorm = cockpitNormService.getNormByGuid(normGuid);
                    if (cockpitNorm != null) {
                        CockpitNormSetRelate relate = new CockpitNormSetRelate();
                        relate.setRowguid(UUID.randomUUID().toString());
                        relate.setNormguid(cockpitNorm.getRowguid());
                        relate.setNormname(cockpitNorm.getNormname());
                        relate.setNormSetname(dataBean.getNormSetname());
                        relate.setSetguid(rowguid);
                        relate.setCreateTime(now);
                        relate.setCreateUserGuid(userSession.getUserGuid());

                        relateservice.insert(relate);

                        insertOperateLog("修改", subsystem_type,
                                "新增了指标关联指标分类信息，指标标识：" + cockpitNorm.getRowguid(), "cockpit_norm_set_relate",
                                null, moduleName, moduleUrl);
                    }
                }
            }

            addCallbackParam("msg", "修改成功！");
        }
    }

    /**
     * The tree model is built once; its root is the department stored on dataBean.
     */
    @Override
    public TreeModel getOuSetTreeModel()
    {
        if (userTreeModel == null) {
            userTreeModel = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    // getData yields null only for the initial request, which builds the root
                    // node.
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // 上级节点为所属机构
                    String ouguid = dataBean.getBelongOuGuid();
                    // Initial load: builds the department node with pid "-1" and returns it,
                    // followed by its first level from a recursive fetch. A blank department guid
                    // or a department that can't be found returns an empty list.
                    if (treeData == null) {
                        if (StringUtil.isNotBlank(ouguid)) {
                            FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                            if (frameOu == null) {
                                return list;
                            }
                            TreeNode root = new TreeNode();
                            root.setText(frameOu.getOuname());
                            root.setId(ouguid);
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);

                            root.setCkr(false);
                            root.setExpanded(true);
                            list.addAll(this.fetch(root));
                        }

                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();
                        List<CockpitNormSet> setlist = new ArrayList<CockpitNormSet>();
                        // 展开的是所属机构节点
                        if (StringUtil.isNotBlank(ouguid) && ouguid.equals(objectGuid)) {
                            setlist = cockpitNormSetService.getNormSetTreeList(objectGuid, "");
                        }
                        // 获取归属指标分类
                        else {
                            setlist = cockpitNormSetService.getNormSetTreeList("", objectGuid);
                        }

                        for (CockpitNormSet set : setlist) {
                            TreeNode node = new TreeNode();
                            node.setId(set.getRowguid());
                            // The node label is the name followed by the API code in brackets,
                            // e.g. "Sales(zbj002)".
                            node.setText(set.getNormSetname() + "(" + set.getApiCode() + ")");
                            node.setPid(objectGuid);
                            // 父节点下是否包含下级分类
                            List<CockpitNormSet> plist = cockpitNormSetService.getNormSetTreeList("", set.getRowguid());
                            node.setLeaf(plist.size() == 0);
                            node.getColumns().put("isOU", "false");
                            list.add(node);

                        }
                    }

                    return list;
                }

            };
        }
        return userTreeModel;
    }

    /**
     * Returns a non-null bean even before pageLoad, so page binding always has a target.
     */
    public CockpitNormSet getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitNormSet();
        }
        return dataBean;
    }

    public void setDataBean(CockpitNormSet dataBean) {
        this.dataBean = dataBean;
    }

    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    /**
     * Comma-joined indicator guids; the same string drives the grid filter and the link rows
     * written by add().
     */
    public String getNormguids() {
        return normguids;
    }

    public void setNormguids(String normguids) {
        this.normguids = normguids;
    }

}
