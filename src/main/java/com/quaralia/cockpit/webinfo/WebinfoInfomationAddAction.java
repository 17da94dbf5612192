/*
 * Backs the page that creates or edits one information record, with its title picture, list
 * picture and attachment files. pageLoad runs on every request and must run before save or the
 * delete methods: it restores the module names used for the operation log and uses the "rowguid"
 * and "add" view data to choose between a new record (fresh UUID) and an existing one. Uploads are
 * grouped in the attachment service by rowguid plus a suffix ("1" title picture, "2" list picture,
 * "3" attachments, "4" radio). The upload callbacks and saveAttach copy the stored bytes into a
 * per-record folder under the deployed web root and keep the attachment guids that save writes
 * onto the bean.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.basic.faces.tree.TreeData;
import com.quaralia.basic.faces.tree.TreeFunction9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.dto.base.TreeNode;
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

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 信息发布管理-信息添加页面对应的后台
 * 
 */
@RestController("webinfoinfomationaddaction")
@Scope("request")
public class WebinfoInfomationAddAction extends WebinfoBaseAction
{
    private static Logger logger = Logger.getLogger(WebinfoInfomationAddAction.class);
    /**
     * 附件服务
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    /**
     * 信息发布表service层实例
     */
    private CockpitInfoDetailService service = new CockpitInfoDetailService();

    /**
     * 模块service层实例
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 信息发布分类service层实例
     */
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();

    /**
     * Used only by the user tree built in getRadModel.
     */
    private FrameUserService9 userService = new FrameUserService9();

    /**
     * Used only by the unit tree built in getRadModel.
     */
    private FrameOuService9 ouService = new FrameOuService9();

    /**
     * 信息发布bean类
     */
    private CockpitInfoDetail dataBean = null;

    /**
     * 信息发布的唯一标识guid
     */
    private String rowguid = "";

    /**
     * 栏目guid
     */
    private String categoryguid = "";

    /**
     * 模块名字
     */
    private String moduleName;

    /**
     * 后台要用到的子系统名称
     */
    private String subsystem_type = "";

    /**
     * 模块url
     */
    private String moduleUrl = "";

    /**
     * Title-picture upload model, created once by getPicModel; its callback returns the preview
     * through this model's extra data.
     */
    private FileUploadModel9 picModel;

    /**
     * List-picture upload model, created once by getListPicModel; it works the same way as
     * picModel under suffix "2".
     */
    private FileUploadModel9 listpicModel;

    /**
     * Radio upload model; it has no after-save callback, so its files stay only in the attachment
     * service.
     */
    private FileUploadModel9 radiomodel;

    /**
     * Attachment upload model; it has no callback, so its files reach disk only when save calls
     * saveAttach.
     */
    private FileUploadModel9 attachModel;

    /**
     * Organisation/user tree, created once per action instance by getRadModel.
     */
    private TreeModel treeModel2;

    @Override
    public void pageLoad() {

        // The action is request scoped, so its fields start empty on each request. Only the first
        // load looks the module up; postbacks read the same values back from view data.
        if (!isPostback()) {
            // Drops the query string, e.g. "/webinfo/add?guid=x" becomes "/webinfo/add", so the
            // lookup matches the module's registered URL.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);

            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();

                subsystem_type = frameModuleService.getFullUrl(module);

            }
            else {
                // Fallback when the page URL is not registered as a module: one fixed label serves
                // as both module name and subsystem, and the bare URL is used as the module URL.
                moduleName = "指标工厂-移动端管理-信息发布-信息发布";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-信息发布-信息发布";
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
        // A blank "rowguid" in view data means the record's identity has not been decided yet.
        // After the first request the same guid is reused, so uploads from later postbacks stay
        // grouped under it.
        if (StringUtil.isBlank(getViewData("rowguid"))) {
            rowguid = this.getParameter("guid");
            categoryguid = this.getParameter("categoryguid");

            // No guid parameter means a new record, which gets default order, type, title type and
            // publish date.
            if (StringUtil.isBlank(rowguid)) {
                dataBean = new CockpitInfoDetail();
                dataBean.setOrderNum(0);
                dataBean.setInfotype("news");
                dataBean.setTitletype("1");
                dataBean.setPublishDate(new Date());
                if (StringUtil.isNotBlank(categoryguid)) {
                    dataBean.setCategoryGuid(categoryguid);
                    CockpitInfoCategory category = cateservice.getWebinfoCategory(categoryguid);
                    if (category != null) {
                        addCallbackParam("categoryName", category.getCategoryName());
                    }
                }

                // The guid is created before the record exists so uploads can attach to rowguid
                // plus a suffix right away. "add" = "1" makes save insert instead of update.
                rowguid = UUID.randomUUID().toString();
                addViewData("add", "1");
                dataBean.setCreateUserguid(userSession.getUserGuid());
            }
            else {
                // The category name, content and picture previews are sent only when the stored
                // record is found.
                dataBean = service.getWebinfoInfomation(rowguid);
                if (dataBean != null) {
                    CockpitInfoCategory category = cateservice.getWebinfoCategory(dataBean.getCategoryGuid());
                    if (category != null) {
                        addCallbackParam("categoryName", category.getCategoryName());

                    }
                    addCallbackParam("content", dataBean.getContent());
                    if (StringUtil.isNotBlank(dataBean.getTitlepic())) {
                        // Previews are data URIs built by getPicObj from the first stored
                        // attachment of each picture group.
                        addCallbackParam("pic1", getPicObj("1"));
                    }
                    if (StringUtil.isNotBlank(dataBean.getListpic())) {
                        addCallbackParam("pic2", getPicObj("2"));
                    }
                }
                addViewData("add", "0");
            }
            addViewData("rowguid", rowguid);
        }
        else {
            rowguid = getViewData("rowguid");
        }
        // The content length limit is read from system configuration on every request; it falls
        // back to "10000" when unset.
        FrameConfigService9 ConfigService = new FrameConfigService9();
        String maxContent = ConfigService.getFrameConfigValue("maxWebinfoContentLength");
        addCallbackParam("maxContent", StringUtil.isNotBlank(maxContent) ? maxContent : "10000");
    }

    /**
     * 新增或者修改保存方法
     * 
     */
    public void save(String content, String status) {
        // When the service reports a duplicate title in the category, nothing is written and only
        // the message is returned.
        if (service.isRepeat(dataBean.getTitle(), dataBean.getCategoryGuid(), rowguid)) {
            addCallbackParam("msg", "同一栏目下标题名称不能重复！");
            return;
        }
        /**
         * 接收编辑器输入数据
         */
        if (StringUtil.isNotBlank(content)) {
            dataBean.setContent(content);
        }
        // "pic1"/"pic2" hold the attachment guid set by the upload callbacks during this page's
        // postbacks. Without a new upload, the stored picture value is kept.
        String fileName = this.getViewData("pic1");
        if (StringUtil.isNotBlank(fileName)) {
            dataBean.setTitlepic(fileName);
        }

        fileName = this.getViewData("pic2");
        if (StringUtil.isNotBlank(fileName)) {
            dataBean.setListpic(fileName);
        }
        // saveAttach writes every "3"-group attachment to disk and returns their guids
        // comma-joined, e.g. "g1,g2". The bean's attach value is replaced only when that result is
        // not blank.
        String attaches = saveAttach();
        if (StringUtil.isNotBlank(attaches)) {
            dataBean.setAttach(attaches);
        }
        // Assigning rowguid here gives a new bean the guid generated in pageLoad.
        dataBean.setRowguid(rowguid);
        dataBean.setStatus(status);
        dataBean.setBelongOuguid(userSession.getBaseOUGuid());
        // The "add" flag from pageLoad chooses insert or update. Both branches log the operation,
        // and status "1" replies with the publish message instead of the save message.
        if ("1".equals(this.getViewData("add"))) {
            dataBean.setPubTime(new Date());
            dataBean.setEditTime(new Date());
            dataBean.setCreateOuguid(userSession.getOuGuid()); // 新增时记录创建单位
            // A cleared publish date defaults to the insert time.
            if (StringUtil.isBlank(dataBean.getPublishDate())) {
                dataBean.setPublishDate(new Date());
            }
            service.insert(dataBean);

            insertOperateLog("增加", subsystem_type, "新增了信息，信息标题:" + dataBean.getTitle(), "webinfo_infomation", null, moduleName,
                    moduleUrl);
            if ("1".equals(status)) {
                addCallbackParam("msg", "发布成功！");
            }
            else {
                addCallbackParam("msg", "保存成功！");
            }
        }
        else {
            dataBean.setEditTime(new Date());
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了信息，信息标题:" + dataBean.getTitle(), "webinfo_infomation", null, moduleName,
                    moduleUrl);
            if ("1".equals(status)) {
                addCallbackParam("msg", "发布成功！");
            }
            else {
                addCallbackParam("msg", "保存成功！");
            }
        }
    }

    /**
     * Created lazily so page bindings never receive null before pageLoad sets a bean.
     */
    public CockpitInfoDetail getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        return dataBean;
    }

    /**
     * @param dataBean
     *            要设置的 dataBean
     */
    public void setDataBean(CockpitInfoDetail dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * 信息发布类型:新闻，连接
     */
    public List<SelectItem> getInfoTypeList() {
        // Values stored in infotype; pageLoad gives new records "news".
        List<SelectItem> result = new ArrayList<>();
        result.add(new SelectItem("news", "新闻类型"));
        result.add(new SelectItem("link", "连接类型"));
        return result;
    }

    /**
     * 信息图片标题下拉框数据
     */
    public List<SelectItem> getTitleTypeList() {
        // Values stored in titletype; pageLoad gives new records "1".
        List<SelectItem> result = new ArrayList<>();
        result.add(new SelectItem("1", "普通"));
        result.add(new SelectItem("2", "图片"));
        result.add(new SelectItem("3", "视频"));
        return result;
    }

    /**
     * rowguid1用于存储pic1
     */
    public FileUploadModel9 getPicModel() {

        // Built once per action instance and bound to rowguid+"1" and the view-data key "pic1", so
        // rowguid must already be set by pageLoad.
        if (picModel == null) {
            AttachHandler9 handler = new AttachHandler9()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // Accepts every upload without checks.
                    return true;
                }

                @Override
                public void afterSaveAttachToDB(Object attach) {

                    // Reads the first attachment stored under the client guid back from the
                    // service instead of using the callback argument.
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(rowguid + "1");
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
                        String picContentType = attachStorage.getContentType();
                        String attachguid = attachStorage.getAttachGuid();

                        String path = getPath();
                        String fileName = attachStorage.getAttachFileName();

                        String folderpath = path + "frame/pages/eianalysemis/cockpit/webinfoattach/" + rowguid + "/"
                                + attachguid + "/";
                        String filepath = folderpath + fileName;

                        // Makes sure the file exists before it is written. An IOException is only
                        // logged, and the write is still attempted.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                logger.info(e);
                                log.error(e.getMessage(), e);
                            }
                        }
                        // Remembers the guid so save can store it as the title picture.
                        addViewData("pic1", attachguid);
                        FileManagerUtil.writeContentToFile(folderpath, fileName, picContent);
                        JSONObject obj = new JSONObject();
                        // Inline preview: a content type of "image/png" gives
                        // "data:image/png;base64," followed by the encoded bytes.
                        obj.put("picture", "data:"+picContentType+";base64,"+ Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        // The page receives the preview and the disk path through the model's
                        // extra data under the key "obj".
                        picModel.getExtraDatas().put("obj", obj);
                        try {
                            // The content stream has been read in full above, so it is closed
                            // here.
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            picModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid + "1", "pic1", null, handler,
                    userSession.getUserGuid(), userSession.getDisplayName()));

        }
        return picModel;
    }

    public void deletePicture(String filepath) {
        // The stored title picture is cleared only when the record has already been saved. A
        // record not yet inserted skips straight to deleting its attachments.
        CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
        if (info != null) {
            info.setTitlepic(null);
            service.update(info);
        }

        // Removes every stored attachment in the title-picture group.
        frameAttachInfoNewService.deleteAttachByClientGuid(rowguid + "1");
        // The file is removed from disk only when its path resolves inside this record's folder.
        // The log entry and the message are produced either way.
        if (isInAttachFolder(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }
        insertOperateLog("删除", subsystem_type, "删除图标:" + filepath, "", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功！");

    }

    /**
     * rowguid2存储 list_pic
     */
    public FileUploadModel9 getListPicModel() {
        // Same flow as getPicModel, but with suffix "2" and view-data key "pic2", so save fills
        // listpic from it.
        if (listpicModel == null) {
            AttachHandler9 handler = new AttachHandler9()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    return true;
                }

                @Override
                public void afterSaveAttachToDB(Object attach) {

                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(rowguid + "2");
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
                        String picContentType = attachStorage.getContentType();
                        String attachguid = attachStorage.getAttachGuid();

                        String path = getPath();
                        String fileName = attachStorage.getAttachFileName();

                        String folderpath = path + "frame/pages/eianalysemis/cockpit/webinfoattach/" + rowguid + "/"
                                + attachguid + "/";
                        String filepath = folderpath + fileName;

                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                logger.info(e);
                                log.error(e.getMessage(), e);
                            }
                        }
                        addViewData("pic2", attachguid);
                        FileManagerUtil.writeContentToFile(folderpath, fileName, picContent);
                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:"+picContentType+";base64,"+ Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        listpicModel.getExtraDatas().put("obj", obj);
                        try {
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            listpicModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid + "2", "pic2", null, handler,
                    userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return listpicModel;
    }

    public FileUploadModel9 getRadiomodel() {
        if (radiomodel == null) {
            // Radio uploads use suffix "4" and no handler; this class never reads them back.
            radiomodel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid + "4", "radio", null, null,
                    userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return radiomodel;
    }

    public void deleteListPicture(String filepath) {
        // Same steps as deletePicture, applied to listpic and the "2" group.
        CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
        if (info != null) {
            info.setListpic(null);
            service.update(info);
        }

        frameAttachInfoNewService.deleteAttachByClientGuid(rowguid + "2");
        if (isInAttachFolder(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }
        addCallbackParam("msg", "删除成功！");
        insertOperateLog("删除", subsystem_type, "删除图标:" + filepath, "", null, moduleName, moduleUrl);
    }

    /**
     * rowguid3存储附件地址
     */
    public FileUploadModel9 getAttachModel() {
        if (attachModel == null) {
            // Uses suffix "3", the group that saveAttach reads during save.
            attachModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid + "3", "attach", null, null,
                    userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return attachModel;
    }

    public void deleteAttach(String filepath) {
        // Clears the whole attach value and deletes every attachment in the "3" group. Only the
        // one given path is removed from disk.
        CockpitInfoDetail info = service.getWebinfoInfomation(rowguid);
        if (info != null) {
            info.setAttach(null);
            service.update(info);
        }
        frameAttachInfoNewService.deleteAttachByClientGuid(rowguid + "3");
        if (isInAttachFolder(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }
        addCallbackParam("msg", "删除成功！");
        insertOperateLog("删除", subsystem_type, "删除图标:" + filepath, "", null, moduleName, moduleUrl);
    }

    private String getPath() {
        // The deploy path is used as a prefix with no separator added, so it is expected to end
        // with one.
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        // On Windows the path can look like "/D:/web/", which this turns into "D:/web/".
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Blank paths count as outside the folder, so no file is deleted.
     */
    private boolean isInAttachFolder(String filepath) {
        if (StringUtil.isBlank(filepath)) {
            return false;
        }
        try {
            // Canonical form of this record's folder. The target is made canonical too, so ".."
            // and links are resolved before the comparison.
            String base = new File(getPath() + "frame/pages/eianalysemis/cockpit/webinfoattach/" + rowguid)
                    .getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            // Appending the separator rejects both the base folder itself and sibling names. For
            // example, with rowguid "abc", ".../webinfoattach/abc2/x.png" and
            // ".../webinfoattach/abc/../x.png" both give false.
            return target.startsWith(base + File.separator);
        }
        catch (IOException e) {
            // A path that cannot be resolved is treated as outside.
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * index is "1" or "2". The path follows the same layout as the upload callbacks, and an empty
     * JSON object is returned when the group has no attachment.
     */
    private JSONObject getPicObj(String index) {
        List<FrameAttachStorage> attaches = frameAttachInfoNewService
                .getAttachStorageListByClientGuid(rowguid + index);
        if (attaches != null && !attaches.isEmpty()) {
            FrameAttachStorage attach = attaches.get(0);
            String picContentType = attach.getContentType();
            String attachguid = attach.getAttachGuid();
            String path = getPath();
            String fileName = attach.getAttachFileName();

            String folderpath = path + "frame/pages/eianalysemis/cockpit/webinfoattach/" + rowguid + "/" + attachguid
                    + "/";
            String filepath = folderpath + fileName;

            JSONObject obj = new JSONObject();
            obj.put("picture", "data:"+picContentType+";base64,"+ Base64Util.encode(FileManagerUtil.getContentFromInputStream(attach.getContent())));
            obj.put("filepath", filepath);
            try {
                attach.getContent().close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return obj;
        }
        return new JSONObject();
    }

    /**
     * Copies every attachment in the "3" group to its own folder and collects its guid, in service
     * order.
     */
    private String saveAttach() {
        List<FrameAttachStorage> attaches = frameAttachInfoNewService
                .getAttachStorageListByClientGuid(rowguid + "3");
        List<String> fileList = new ArrayList<>();
        if (attaches != null && !attaches.isEmpty()) {
            for (FrameAttachStorage attachStorage : attaches) {
                byte[] picContent = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
                String attachguid = attachStorage.getAttachGuid();

                String path = getPath();
                String fileName = attachStorage.getAttachFileName();

                String folderpath = path + "frame/pages/eianalysemis/cockpit/webinfoattach/" + rowguid + "/"
                        + attachguid + "/";
                String filepath = folderpath + fileName;

                File file = FileManagerUtil.createFile(filepath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    }
                    catch (IOException e) {
                        logger.info(e);
                        log.error(e.getMessage(), e);
                    }
                }
                fileList.add(attachguid);
                FileManagerUtil.writeContentToFile(folderpath, fileName, picContent);

                try {
                    attachStorage.getContent().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no attachments the list is empty, and save stores the joined result only when it is
        // not blank.
        return StringUtil.join(fileList, ",");

    }

    public TreeModel getRadModel() {
        // Created once; fetch is called for the top level and again for each expanded node.
        if (treeModel2 == null) {
            treeModel2 = new TreeModel()
            {
                @Override
                public List<TreeNode> fetch(TreeNode treeNode) {
                    TreeData treeData = TreeFunction9.getData(treeNode);
                    List<TreeNode> list = new ArrayList<TreeNode>();
                    // No tree data means the top-level request, which builds a single root node.
                    if (treeData == null) {
                        TreeNode root = new TreeNode();
                        // Admins get an "all users" root with an empty id; other users are rooted
                        // at their own unit.
                        if (userSession.isAdmin()) {
                            root.setText("所有用戶");
                            root.setId("");
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(false);
                            // The root's children are loaded right away by calling fetch with the
                            // root itself, so the first response holds the root and its children.
                            list.addAll(fetch(root));
                        }
                        else {
                            FrameOu frameOu = ouService.getOuByOuGuid(userSession.getOuGuid());
                            root.setText(frameOu.getOuname());
                            root.setId(frameOu.getOuguid());
                            root.setPid("-1");
                            root.getColumns().put("isOU", "true");
                            list.add(root);
                            root.setCkr(false);
                            root.setExpanded(false);
                            list.addAll(fetch(root));
                        }
                    }
                    else {
                        // For a child request, objectGuid is the id of the node being expanded.
                        String objectGuid = treeData.getObjectGuid();
                        List<FrameOu> listRootOu = new ArrayList<>();
                        // Only admins get unit children. For other users the unit list stays
                        // empty, so only the users of the expanded unit are shown.
                        if (userSession.isAdmin()) {
                            listRootOu = ouService.listOUByGuid(objectGuid, 2);
                        }

                        List<FrameUser> listRootUser = userService.listUserByOuGuid(objectGuid, null, null, null,
                                false, true, false, 1);
                        for (int i = 0; i < listRootOu.size(); i++) {
                            if (userSession.isAdmin()) {
                                // Keeps only direct children: units with no parent when the
                                // expanded id is empty, otherwise units whose parent is the
                                // expanded node.
                                if (!((listRootOu.get(i).getParentOuguid() == null && "".equals(objectGuid))
                                        || listRootOu.get(i).getParentOuguid().equals(objectGuid))) {
                                    continue;
                                }
                            }
                            TreeNode node = new TreeNode();
                            node.setId(listRootOu.get(i).getOuguid());
                            node.setText(listRootOu.get(i).getOuname());
                            node.setPid(listRootOu.get(i).getParentOuguid());
                            node.getColumns().put("isOU", "true");
                            node.setLeaf(false);
                            node.setCkr(false);
                            int userCount = userService.getUserCountByOuGuid(listRootOu.get(i).getOuguid(), null, null,
                                    null, false, true, false, 3);

                            // A unit whose user count is 0 is marked as a leaf.
                            if (userCount == 0) {
                                node.setLeaf(true);
                            }
                            list.add(node);
                            node.setExpanded(true);

                            // For admins, fetch recurses into each child unit, so the whole
                            // subtree is returned in one response.
                            if (userSession.isAdmin()) {
                                list.addAll(fetch(node));
                            }

                        }

                        // Users are added after the units, as leaves with "isOU" = "false".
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

}
