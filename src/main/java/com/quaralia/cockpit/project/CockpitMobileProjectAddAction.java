/*
 * Backs the mobile page that adds or edits a topic project. pageLoad reads the guid, type and
 * projectguid request parameters and keeps the operation-log module name, URL and subsystem label
 * in view data across postbacks. It then builds dataBean, either by loading an existing project
 * (with its icon as a base64 data URI) or as a new one, and fills its department, column, category
 * and cockpit guids from the selected tree node. save checks name uniqueness within the column and
 * the department, then inserts or updates and logs the change. The icon upload, icon load and
 * picture deletion all key the attachment and the icon file by projectGuid, or for a new project
 * by the rowguid held in view data.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitColumnService;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitConstant;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.dto.model.TreeModel;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端专题管理页面对应的后台
 */
@RestController("cockpitmobileprojectaddaction")
@Scope("request")
public class CockpitMobileProjectAddAction extends BaseController
{
    /**
     * 专题管理service
     */
    private CockpitProjectService service = new CockpitProjectService();

    /**
     * 模块管理接口
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 主题管理service
     */
    private CockpitColumnService columnService = new CockpitColumnService();

    /**
     * 指标service
     */
    private CockpitNormService cockpitNormService = new CockpitNormService();

    /**
     * 板块管理service
     */
    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    /**
     * 指标集项
     */
    private CockpitNormSetService setService = new CockpitNormSetService();

    /**
     * 组织机构接口
     */
    private FrameOuService9 frameOuService9 = new FrameOuService9();

    /**
     * 指标集项对应的树
     */
    private TreeModel ouSetTreeModel;

    /**
     * 专题管理bean
     */
    private CockpitProject dataBean;

    /**
     * 附件service
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    /**
     * 图标
     */
    private FileUploadModel9 iconModel;

    /**
     * 操作日志 模块名称
     */
    private String moduleName;

    /**
     * 操作日志 主题名称
     */
    private String subsystem_type = "";

    /**
     * 操作日志 主题地址
     */
    private String moduleUrl = "";

    /**
     * 当前选中树节点guid
     */
    private String guid = "";

    /**
     * 当前选择树节点类型
     */
    private String type = "";

    /**
     * 专题rowguid
     */
    private String projectGuid = "";

    /**
     * 部门树
     */
    private TreeModel ouTreeModel;

    /**
     * Runs on every request, both the first load and postbacks. Request parameters and dataBean
     * are rebuilt each time, while the module lookup runs only on the first load and its results
     * travel in view data.
     */
    public void pageLoad() {

        guid = getRequestParameter("guid");
        type = getRequestParameter("type");
        projectGuid = getRequestParameter("projectguid");

        // The current user's display name is returned on every load so the page can show it as the
        // creator.
        addCallbackParam("createusername", userSession.getDisplayName());
        if (!isPostback()) {
            if (StringUtil.isBlank(projectGuid)) {
                // A new project gets its rowguid here, before any save. The icon upload can then
                // attach files under the same guid that save later stores as the project's
                // rowguid.
                String rowguid = UUID.randomUUID().toString();
                addViewData("rowguid", rowguid);
            }
            // The query string is cut off so the module lookup matches the bare path; for example,
            // 'a/b.html?x=1' becomes 'a/b.html'.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                // These fixed labels are used for the operation log when no module is registered
                // for the visited URL.
                moduleName = "指标工厂-移动端管理-版块管理-专题管理-新增专题";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-专题管理-新增专题";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postback the log labels come back from view data instead of being queried again.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        // A non-blank projectguid means edit mode. When no project has that guid, dataBean stays
        // null until getDataBean below creates an empty one.
        if (StringUtil.isNotBlank(projectGuid)) {
            dataBean = service.getCockpitProject(projectGuid);
            if (dataBean != null) {
                addCallbackParam("projectmode", dataBean.getProjectmode());
                addCallbackParam("dataBean", dataBean);
                List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(projectGuid);
                // Only the first attachment stored under the project guid is used as the icon.
                if (!attaches.isEmpty()) {
                    String picContentType = attaches.get(0).getContentType();
                    String path = ClassPathUtil.getDeployWarPath();
                    String os = System.getProperty("os.name");
                    // On Windows a deploy path with a leading slash loses that slash; for example,
                    // '/C:/app/' becomes 'C:/app/'.
                    if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    // The suffix is the MIME subtype, so 'image/png' gives '.png'. A content type
                    // with no slash is used whole, without a dot.
                    String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                    // This file name is keyed by projectGuid. The upload handler builds the same
                    // directory and also names the file by projectGuid when one is given.
                    String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + projectGuid + suffix;
                    // The page gets the icon as a data URI for preview. It also gets its file
                    // path, which is the value later passed back to deletePicture.
                    JSONObject obj = new JSONObject();
                    obj.put("picture",
                            "data:" + picContentType + ";base64,"
                                    + Base64Util.encode(FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent())));
                    obj.put("filepath", filepath);
                    // The attachment stream is closed after its bytes have been encoded. A close
                    // failure is only printed.
                    try {
                        if (StringUtil.isNotBlank(attaches.get(0).getContent())) {
                            attaches.get(0).getContent().close();
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    addCallbackParam("obj", obj);
                }
            }
        }
        else {
            // A new project starts with order 0, isPublic "2", and the current user's display name
            // as creator when that user is found.
            dataBean = new CockpitProject();
            dataBean.setOrderNum(0);

            FrameUser user = new FrameUserService9().getUserByUserField("userguid", userSession.getUserGuid());
            if (user != null) {
                dataBean.setCreateUser(user.getDisplayName());
            }
            dataBean.setIsPublic("2");
        }

        // Every load, new or existing, forces the project type to "2" (mobile).
        getDataBean().setProjectType("2");// 专题类型 2：移动端

        // The selected node type decides which parent guids are filled. For "ou" the guid itself
        // is the department, and the cockpit guid is looked up for that department with type "2".
        if ("ou".equals(type)) {
            dataBean.setCreateOu(guid);
            dataBean.setCockpitguid(columnService.getCockpitGuid(guid, "2"));
        }

        // For "column" the department and cockpit guid are taken from the column's creating
        // department. They are left unset when the column is not found.
        if ("column".equals(type)) {
            dataBean.setColumnGuid(guid);
            CockpitColumn column = columnService.getCockpitColumnByRowGuid(guid);
            if (column != null) {
                dataBean.setCreateOu(column.getCreateOu());
                dataBean.setCockpitguid(columnService.getCockpitGuid(column.getCreateOu(), "2"));
            }
        }

        // For "cate" the chain category, column, department is followed as far as records exist.
        // View data "projectcate" is overwritten at each level reached, so it ends as the
        // department guid when all are found, the column guid when the column is missing, and the
        // category guid when the category is missing.
        if ("cate".equals(type)) {
            dataBean.setProjectCateGuid(guid);
            addViewData("projectcate", guid);
            CockpitProjectCate cate = cateService.find(guid);
            if (cate != null) {
                dataBean.setColumnGuid(cate.getColumnGuid());
                addViewData("projectcate", cate.getColumnGuid());
                CockpitColumn column = columnService.getCockpitColumnByRowGuid(cate.getColumnGuid());
                if (column != null) {
                    dataBean.setCreateOu(column.getCreateOu());
                    dataBean.setCockpitguid(columnService.getCockpitGuid(column.getCreateOu(), "2"));
                    addViewData("projectcate", column.getCreateOu());
                }
            }
        }
    }

    /**
     * 保存方法
     */
    public void save(String screen) {
        // A blank rowguid means insert. The uniqueness checks pass "" as the guid to exclude,
        // while the update branch passes the project's own rowguid so the record is not compared
        // with itself. Each failed check returns with a message and nothing is written.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            if (StringUtil.isNotBlank(dataBean.getColumnGuid())
                    && service.isExistName(dataBean.getColumnGuid(), dataBean.getProjectName(), "")) {
                addCallbackParam("msg", "同一主题下专题名称不能重复！");
                return;
            }
            if (StringUtil.isNotBlank(dataBean.getCreateOu())
                    && service.isExistNameOuguid(dataBean.getCreateOu(), dataBean.getProjectName(), "")) {
                addCallbackParam("msg", "同一部门下专题名称不能重复！");
                return;
            }
            // On insert the creator is stored as the user guid. This value replaces the display
            // name set in pageLoad.
            dataBean.setCreateUser(userSession.getUserGuid());
            dataBean.setCreateTime(new Date(System.currentTimeMillis()));
            // The rowguid comes from view data, so it matches the client guid the icon attachment
            // was stored under.
            dataBean.setRowguid(getViewData("rowguid"));
            dataBean.setScreen(screen);
            dataBean.setStatus("0");
            dataBean.setSourceType(CockpitConstant.ProjectSourceTypeEnum.ZJ.getKey());
            // 生成递增apicode
            String apicode = service.getLatestApicode();
            try {
                if (StringUtil.isNotBlank(apicode)) {
                    apicode = CockpitUtil.getNextApiCode(apicode);
                }
                else {
                    apicode = "zt001";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                addCallbackParam("msg", "保存失败！");
                return;
            }
            // The owning unit is the department's base OU guid. When the department is not found,
            // belongOu keeps whatever value it already had.
            FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
            if (frameOu != null) {
                dataBean.setBelongOu(frameOu.getBaseOuguid());
            }
            dataBean.setApicode(apicode);
            // Insert and log run only after every check above has passed.
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了专题，专题名称:" + dataBean.getProjectName(),
                    "cockpit_plate_column", null, moduleName, moduleUrl);
        }
        else {
            // The update branch repeats the same two name checks, excluding the project's own
            // rowguid.
            if (StringUtil.isNotBlank(dataBean.getColumnGuid())
                    && service.isExistName(dataBean.getColumnGuid(), dataBean.getProjectName(), dataBean.getRowguid())) {
                addCallbackParam("msg", "同一主题下专题名称不能重复！");
                return;
            }
            if (StringUtil.isNotBlank(dataBean.getCreateOu()) && service.isExistNameOuguid(dataBean.getCreateOu(),
                    dataBean.getProjectName(), dataBean.getRowguid())) {
                addCallbackParam("msg", "同一部门下专题名称不能重复！");
                return;
            }
            FrameOu frameOu = frameOuService9.getOuByOuGuid(dataBean.getCreateOu());
            if (frameOu != null) {
                dataBean.setBelongOu(frameOu.getBaseOuguid());
            }
            // On update only screen and belongOu are set here. The other fields are saved as
            // dataBean holds them.
            dataBean.setScreen(screen);
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了专题，专题名称:" + dataBean.getProjectName(),
                    "cockpit_plate_column", null, moduleName, moduleUrl);
        }
        // This success message is reached only when no branch returned early.
        addCallbackParam("msg", "保存成功！");

    }

    /*************************** 指标数据 ***********************************/
    /**
     * 指标管理表格
     */
    private DataGridModel<CockpitNorm> model;

    /**
     * The grid model is created once per request. Each fetch reads dataBean's norm guid at that
     * moment, so pageLoad must have set dataBean first.
     */
    public DataGridModel<CockpitNorm> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitNorm>() {
                @Override
                public List<CockpitNorm> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<CockpitNorm> list = cockpitNormService.listNormByGuid(dataBean.getNormGuid());

                    // 处理指标数据来源和状态
                    for (CockpitNorm norm : list) {
                        // Display-only keys are added to each norm: the source is always "自建", and
                        // a type label is added only when a norm type is present.
                        norm.put("source", "自建");
                        // Status "1" shows 启用; any other value, including null, shows 停用.
                        norm.put("statusText", "1".equals(norm.getStatus()) ? "启用" : "停用");
                        if (StringUtil.isNotBlank(norm.getNormtype())) {
                            norm.put("normtypeText", CockpitConstant.NormTypeEnum.getValueByKey(norm.getNormtype()));
                        }
                    }

                    // The row count is the size of the list, and the requested page is cut from
                    // it.
                    int count = list.size();
                    this.setRowCount(count);

                    // Example: with 25 rows, first 20 and page size 10 give subList(20, 25). With
                    // first 30 both bounds clamp to 25 and the page is empty.
                    return list.subList(Math.min(first, count), Math.min(first + pageSize, count));
                }
            };
        }
        return model;
    }

    /**
     * Lists the norm sets of dataBean's department as options, each with the rowguid as value and
     * the set name as label.
     */
    public List<SelectItem> getNormSetList() {
        List<SelectItem> result = new ArrayList<>();
        List<CockpitNormSet> setList = setService.getNormSetByOuGuid(dataBean.getCreateOu());
        for (CockpitNormSet set : setList) {
            result.add(new SelectItem(set.getRowguid(), set.getNormSetname()));
        }
        return result;
    }

    /**
     * The tree is built in a single fetch. Only a call without tree data (the root load) adds
     * nodes, returning a flat list linked by pid. Any later call returns an empty list.
     */
    public TreeModel getOuSetTreeModel() {
        if (ouSetTreeModel == null) {
            ouSetTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<>();
                    String ouguid = "";
                    // The department is resolved again from request parameters inside fetch,
                    // because the tree loads in its own request.
                    String treetype = getRequestParameter("type");
                    String treeid = getRequestParameter("guid");
                    if ("ou".equals(treetype)) {
                        ouguid = treeid;
                    }
                    else if ("column".equals(treetype)) {
                        // A column id of "default" carries no column, so the department is read
                        // from the ouguid parameter.
                        if ("default".equals(treeid)) {
                            ouguid = getRequestParameter("ouguid");
                        }
                        else {
                            CockpitColumn column = columnService.getCockpitColumnByRowGuid(treeid);
                            if (column != null) {
                                ouguid = column.getCreateOu();
                            }
                        }
                    }
                    else if ("cate".equals(treetype)) {
                        CockpitColumn column = columnService.getCockpitColumnByProjectCate(treeid);
                        if (column != null) {
                            ouguid = column.getCreateOu();
                        }
                    }
                    // 编辑时从专题中取部门
                    if (StringUtil.isBlank(ouguid)
                            && "isedit".equals(getRequestParameter("isedit"))) {
                        String projectguid = getRequestParameter("projectguid");
                        CockpitProject project = service.getCockpitProject(projectguid);
                        if (project != null) {
                            ouguid = project.getCreateOu();
                        }
                    }

                    // Nothing is returned when no department could be resolved.
                    if (treeData == null && StringUtil.isNotBlank(ouguid)) {
                        FrameOu frameOu = frameOuService9.getOuByOuGuid(ouguid);
                        // 如果部门为局内部门/事业单位，需要将他们调整到所在委办局下
                        if (StringUtil.isNotBlank(frameOu.getBaseOuguid())) {
                            ouguid = frameOu.getBaseOuguid();
                            frameOu = frameOuService9.getOuByOuGuid(frameOu.getBaseOuguid());
                        }
                        // 查询当前机构和子机构
                        List<FrameOu> oulist = frameOuService9.listOUByGuid(ouguid, 4);
                        // The unit guids are joined with "','". For example, units A, B and C give
                        // "A','B','C", the form handed to getNormSetTreeListByOuGuids.
                        String ouguids = "";
                        for (FrameOu ou : oulist) {
                            if (StringUtil.isBlank(ouguids)) {
                                ouguids += ou.getOuguid();
                            }
                            else {
                                ouguids += "','" + ou.getOuguid();
                            }
                        }
                        // 机构作为根目录
                        TreeNode root = new TreeNode();
                        root.setText(frameOu.getOuname());
                        root.setId(ouguid);
                        root.setPid("-1");
                        root.getColumns().put("isOU", "true");
                        root.setCkr(false);
                        root.setExpanded(true);
                        list.add(root);

                        // The norm sets found hang under the root. Each one is a leaf only when a
                        // query for its children returns nothing, and non-leaves are expanded at
                        // once through getNormSet. The whole subtree therefore arrives in this one
                        // response, each parent before its children.
                        List<CockpitNormSet> setlist = setService.getNormSetTreeListByOuGuids(ouguids);
                        for (CockpitNormSet set : setlist) {
                            TreeNode childNode = new TreeNode();
                            childNode.setId(set.getRowguid());
                            childNode.setText(set.getNormSetname());
                            childNode.setPid(ouguid);
                            List<CockpitNormSet> plist = setService.getNormSetTreeList("", set.getRowguid());
                            boolean leaf = plist.size() == 0;
                            childNode.setLeaf(leaf);
                            childNode.getColumns().put("isOU", "false");
                            list.add(childNode);
                            if (!leaf) {
                                getNormSet(set.getRowguid(), list);
                            }
                        }
                    }
                    return list;
                }
            };
        }
        return ouSetTreeModel;
    }

    /**
     * 树构建方法
     * @param normSetGuid
     * @param list
     */
    private void getNormSet(String normSetGuid, List<TreeNode> list) {
        // Adds the child sets of normSetGuid depth-first to the same list, each with pid set to
        // its parent. The recursion stops at sets with no children, so its depth equals the depth
        // of the norm-set hierarchy.
        List<CockpitNormSet> setlist = setService.getNormSetTreeList("", normSetGuid);
        for (CockpitNormSet set : setlist) {
            TreeNode childNode = new TreeNode();
            childNode.setId(set.getRowguid());
            childNode.setText(set.getNormSetname());
            childNode.setPid(normSetGuid);
            List<CockpitNormSet> plist = setService.getNormSetTreeList("", set.getRowguid());
            boolean leaf = plist.size() == 0;
            childNode.setLeaf(leaf);
            childNode.getColumns().put("isOU", "false");
            list.add(childNode);
            if (!leaf) {
                getNormSet(set.getRowguid(), list);
            }
        }
    }

    /**
     * 公用参数配置list
     */
    public List<SelectItem> getCXList() {
        // Always returns a new empty list.
        return new ArrayList<>();
    }

    /*****************图标start*******************************/
    public FileUploadModel9 getIconModel() {
        // The client guid is the project guid when editing, otherwise the rowguid minted in
        // pageLoad. It is fixed into the handler only on the first call, when the model is
        // created.
        String clientGuid = "";
        if (StringUtil.isNotBlank(projectGuid)) {
            clientGuid = projectGuid;
        }
        else {
            clientGuid = getViewData("rowguid");
        }
        if (iconModel == null) {
            AttachHandler9 handler = new AttachHandler9() {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // 添加之前做一些特殊的操作(业务特殊校验或存储服务器不一样时可写一些操作文件的逻辑)
                    return true;
                }

                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // 保存之后的操作
                    String clientGuid = "";
                    if (StringUtil.isNotBlank(projectGuid)) {
                        clientGuid = projectGuid;
                    }
                    else {
                        clientGuid = getViewData("rowguid");
                    }
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(clientGuid);
                    if (!attaches.isEmpty()) {
                        // 将图标保存到filepath中
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent());
                        String picContentType = attaches.get(0).getContentType();
                        String path = ClassPathUtil.getDeployWarPath();
                        String os = System.getProperty("os.name");
                        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1]
                                : picContentType;
                        // For example, 'image/png' gives '.png' for this check. A suffix that
                        // fails it returns early: the attachment stays stored, but no file is
                        // written and no obj is returned.
                        if (!CockpitUtil.isImageSuffix(suffix)) {
                            return;
                        }
                        // The icon is written under the client guid plus the suffix derived
                        // from the content type.
                        String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + clientGuid
                                + suffix;
                        // The target file is created when absent before its content is written.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The stored file name is kept in view data as clientGuid plus suffix.
                        String fileName = clientGuid + suffix;
                        addViewData("fileName", fileName);
                        FileManagerUtil.writeContentToFile(path + "frame/pages/eianalysemis/cockpit/icon/", fileName,
                                picContent);
                        try {
                            // The stream is reset and then closed once its bytes are held in
                            // picContent. Failures are only printed, so obj is still returned.
                            attaches.get(0).getContent().reset();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64," + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        try {
                            attaches.get(0).getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        // iconModel here is the outer field, which is already assigned by the time
                        // an upload triggers this callback.
                        iconModel.getExtraDatas().put("obj", obj);
                    }
                }
            };
            // The upload handler is bound to the client guid, the "image" type and the current
            // user's guid and display name.
            iconModel = new FileUploadModel9(
                    new DefaultFileUploadHandlerImpl9(clientGuid, "image", null, handler, userSession.getUserGuid(),
                            userSession.getDisplayName()));
        }
        return iconModel;
    }

    /**
     * 删除图片
     * @param filepath 图片路径
     */
    public void deletePicture(String filepath) {
        // Every attachment record under the client guid is deleted, whatever path is given. The
        // file on disk is removed only when the path resolves inside the icon directory. The log
        // entry and the success message are written either way.
        String clientGuid = "";
        if (StringUtil.isNotBlank(projectGuid)) {
            clientGuid = projectGuid;
        }
        else {
            clientGuid = getViewData("rowguid");
        }
        frameAttachInfoNewService.deleteAttachByClientGuid(clientGuid);
        insertOperateLog("删除", subsystem_type, "删除图标:" + clientGuid, "FileManagerUtil", null, moduleName, moduleUrl);
        // filepath arrives from the page (the obj.filepath sent earlier), so it is checked before
        // any file is deleted.
        if (isInIconDir(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }
        addCallbackParam("msg", "删除成功！");
    }

    /**
     * 判断路径是否位于图标目录下
     * @param filepath 图片路径
     * @return 是否位于图标目录下
     */
    private boolean isInIconDir(String filepath) {
        // A blank path is never treated as inside the directory.
        if (StringUtil.isBlank(filepath)) {
            return false;
        }
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            // Canonical forms resolve ".." and links, so a path like 'icon/../x' lands outside and
            // is rejected. The icon directory itself is also rejected, and any IO error counts as
            // outside.
            File base = new File(path + "frame/pages/eianalysemis/cockpit/icon/").getCanonicalFile();
            File target = new File(filepath).getCanonicalFile();
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /*****************图标end******************************/

    public TreeModel getOuTreeModel() {
        // The first fetch has no tree data. It adds a synthetic root "f9root", then passes that
        // root back to fetch so its children arrive in the same response.
        if (ouTreeModel == null) {
            ouTreeModel = new TreeModel() {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    if (treeData == null) {
                        TreeNode rootNode = new TreeNode();
                        rootNode.setText("所有部门");
                        rootNode.setId("f9root");
                        rootNode.setPid("-1");
                        rootNode.setCkr(false);
                        list.add(rootNode);
                        rootNode.setExpanded(true);
                        list.addAll(fetch(rootNode));
                    }
                    else {
                        String objectGuid = treeData.getObjectGuid();

                        // Every expansion loads all units and filters them in memory.
                        List<FrameOu> frameOus = frameOuService9.listAllOu();
                        if (CollectionUtils.isNotEmpty(frameOus)) {
                            for (FrameOu fo : frameOus) {
                                // A blank parent guid selects the top-level units, whose nodes get
                                // pid "f9root". Otherwise the units whose parent equals the
                                // expanded node are selected.
                                if ((StringUtils.isBlank(objectGuid) && StringUtils.isBlank(fo.getParentOuguid()))
                                        || StringUtils.equals(objectGuid, fo.getParentOuguid())) {
                                    TreeNode node = new TreeNode();
                                    node.setText(fo.getOuname());
                                    node.setId(fo.getOuguid());
                                    node.setPid(StringUtil.isBlank(objectGuid) ? "f9root" : objectGuid);
                                    // A node stays a leaf unless some unit names it as parent. The
                                    // scan stops at the first match.
                                    node.setLeaf(true);// 默认无子节点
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
     * Creates an empty project on demand, so callers such as pageLoad and page bindings never
     * receive null.
     */
    public CockpitProject getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProject();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProject dataBean) {
        this.dataBean = dataBean;
    }

}
