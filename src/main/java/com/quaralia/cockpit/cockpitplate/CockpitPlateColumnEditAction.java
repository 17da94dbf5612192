/*
 * Backs the form that edits an existing theme column, identified by the guid request parameter,
 * and manages its single icon image. pageLoad reloads the record on every request. When an
 * attachment exists for that guid, pageLoad also sends the page a base64 preview and the expected
 * icon file path. Uploads go through an attachment handler that copies the first stored attachment
 * into the icon folder under the deployed web app and records the file name in view data. save
 * then turns that name into an access URL under a configured address before it updates.
 * deletePicture clears the record's icon field, removes the attachments and deletes the file when
 * the file lies in the icon folder.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateColumn;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateColumnService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 主题表编辑页面对应的后台
 * 
 */
@RestController("cockpitplatecolumneditaction")
@Scope("request")
public class CockpitPlateColumnEditAction extends BaseController {

    private CockpitPlateColumnService service = new CockpitPlateColumnService();

    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    private FrameConfigService9 frameConfigService9 = new FrameConfigService9();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitPlateColumn dataBean = null;

    private FileUploadModel9 iconModel;

    /**
     * Read from the request on every pageLoad and used as the record key, the attachment client
     * guid and the icon file name.
     */
    private String rowguid;

    /**
     * 操作的模块的名称
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    public void pageLoad() {
        // 获取页面传递的值
        rowguid = getRequestParameter("guid");
        if (!isPostback()) {
            // 计算子系统名称和模块名称(用于日志记录使用)
            String url = getVisitUrl().split("\\?")[0];
            // The module lookup uses the visited URL without its query string, and the labels it
            // yields are kept in view data for postbacks.
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                // A fixed label is the fallback when no module matches the path, and the bare path
                // serves as the module URL.
                moduleName = "指标工厂-移动端管理-版块管理-主题管理-修改主题";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-主题管理-修改主题";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // Postbacks restore the log labels saved on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        // 根据guid，获取对应的数据bean
        dataBean = service.getDataBeanByRowguid(rowguid);
        // 若id不错的
        if (dataBean != null) {
            // 获取附件列表
            List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(rowguid);
            // 若能获取到附件记录
            if (!attaches.isEmpty()) {
                // 获得一个附件信息（用于获取附件类型）
                FrameAttachStorage attach = attaches.get(0);
                // 图片类型
                String picContentType = attach.getContentType();

                // 能跑到这里基本上就意味着图片一定存在
                // 获取存储路径
                String path = ClassPathUtil.getDeployWarPath();
                // 查看当前系统类型
                String os = System.getProperty("os.name");
                // 若为windows系统，则去掉开始的/
                if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                    // On Windows a deploy path such as /C:/app/ becomes C:/app/.
                    path = path.substring(1);
                }
                // 根据类型生成图片后缀
                String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                // Built the same way as the path the upload handler writes for the same guid and
                // content type.
                String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + rowguid + suffix;
                // 当次操作返回前端的内容
                JSONObject obj = new JSONObject();
                // 提供给前端的附件内容
                obj.put("picture",
                        "data:" + picContentType + ";base64,"
                                + Base64Util.encode(FileManagerUtil.getContentFromInputStream(attach.getContent())));
                // The preview and the path reach the page as the obj callback parameter, the same
                // shape the upload handler puts in the model's extra data.
                obj.put("filepath", filepath);
                // 记得关闭inputStream
                try {
                    attach.getContent().close();
                }
                catch (IOException e) {
                    // A close failure is only printed; the preview has already been built.
                    e.printStackTrace();
                }
                // Sent only when the record exists and has at least one attachment.
                addCallbackParam("obj", obj);
            }
        }
    }

    /**
     * 保存
     */
    public void save() {
        // 图片名称
        String fileName = getViewData("fileName");
        // 若有图片
        if (StringUtil.isNotBlank(fileName)) {
            // 拼接图片访问路径
            String fileAccessName = frameConfigService9.getFrameConfigValue("eiAnalyseAddress")
                    + "/frame/pages/eianalysemis/cockpit/icon/" + fileName;
            // The icon value becomes the configured eiAnalyseAddress value plus the icon folder
            // and the file name; with no upload in this view, the icon value already on the bean
            // is kept.
            dataBean.setColumnIcon(fileAccessName);
        }
        // 修改
        service.update(dataBean);
        // This page always updates and has no insert path; the log entry names the column from the
        // bean that was saved.
        insertOperateLog("修改",
                subsystem_type,
                "修改了主题，主题名称:" + dataBean.getColumnName(),
                "cockpit_plate_column",
                null,
                moduleName,
                moduleUrl);
        // The message is returned after the update and the log entry.
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 附件模型
     *
     * @return
     */
    public FileUploadModel9 getIconModel() {
        // Built once per bean; the handler reads the rowguid field that pageLoad set from the
        // request.
        if (iconModel == null) {
            AttachHandler9 handler = new AttachHandler9() {

                private static final long serialVersionUID = 1L;

                /**
                 * 附件保存时操作
                 */
                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // Storage is always allowed; the checks happen after the attachment is saved.
                    return true;
                }

                /**
                 * 附件保存后
                 */
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // 获取附件列表
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(rowguid);
                    // Only the first attachment for the guid is used; with none, nothing is
                    // written or returned.
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        // 附件inputStream转换为byte,用于存到对应的路径下。
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
                        // 附件的类型
                        String picContentType = attachStorage.getContentType();

                        // 最终保存到部件下
                        // 获取存储路径
                        String path = ClassPathUtil.getDeployWarPath();
                        // 查看当前系统类型
                        String os = System.getProperty("os.name");
                        // 若为windows系统，则去掉开始的/
                        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                            // On Windows a deploy path such as /C:/app/ becomes C:/app/.
                            path = path.substring(1);
                        }
                        // 根据类型生成后缀
                        String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1]
                                : picContentType;
                        // 完整路径
                        String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + rowguid + suffix;
                        // Writing goes ahead only when CockpitUtil accepts the suffix and the
                        // built path resolves inside the icon folder; otherwise the stream is
                        // closed and nothing is written or returned.
                        if (!CockpitUtil.isImageSuffix(suffix) || !isInIconFolder(filepath)) {
                            try {
                                attachStorage.getContent().close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // The file is created if it is absent; a creation error is printed, and
                        // the content write below is still attempted.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The view-data name matches the file written here, so a later save in
                        // this view points the icon URL at it.
                        String fileName = rowguid + suffix;
                        addViewData("fileName", fileName);
                        // 写入内容
                        FileManagerUtil.writeContentToFile(path + "frame/pages/eianalysemis/cockpit/icon/",
                                fileName,
                                picContent);
                        // 当次操作返回前端的内容
                        JSONObject obj = new JSONObject();
                        // The preview is a data URI built from the bytes already read, e.g.
                        // data:image/png;base64,....
                        obj.put("picture", "data:" + picContentType + ";base64," + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        // 记录到附件模型里的额外数据中,方便返回前端
                        iconModel.getExtraDatas().put("obj", obj);
                        // 记得关闭inputStream
                        try {
                            // The stream is closed only after the preview is built; a close
                            // failure is just printed.
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Attachments are keyed by the request's guid, typed as image, and attributed to the
            // session user.
            iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid,
                    "image",
                    null,
                    handler,
                    userSession.getUserGuid(),
                    userSession.getDisplayName()));

        }
        return iconModel;
    }

    /**
     * 删除图标
     * 
     * @param filepath
     */
    public void deletePicture(String filepath) {
        // 数据库也要删除相关的记录
        CockpitPlateColumn cpc = service.getDataBeanByRowguid(rowguid);
        // The record is reloaded by guid and its icon field cleared and saved before the
        // attachments and the file are removed.
        cpc.setColumnIcon(null);
        service.update(cpc);
        // 先删除附件
        frameAttachInfoNewService.deleteAttachByClientGuid(rowguid);
        // 再删除图片什么
        if (isInIconFolder(filepath)) {
            // The file is deleted only when isInIconFolder accepts the path; the attachment
            // records are removed either way.
            FileManagerUtil.deleteFile(filepath);
        }
        // The message and the log entry are written whether or not a file was deleted.
        addCallbackParam("msg", "删除成功！");
        insertOperateLog("删除", subsystem_type, "删除图标:" + filepath, "", null, moduleName, moduleUrl);
    }

    /**
     * 判断文件是否位于图标目录下
     * 
     * @param filepath
     * @return
     */
    private boolean isInIconFolder(String filepath) {
        // Blank input is rejected before any path resolution.
        if (StringUtil.isBlank(filepath)) {
            return false;
        }
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            // Both paths are canonicalized so that relative segments and links are resolved first,
            // e.g. icon/../x.png resolves outside the folder.
            String base = new File(path + "frame/pages/eianalysemis/cockpit/icon/").getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            // The trailing separator stops a sibling such as icon2 from matching, and it rejects
            // the icon folder itself.
            return target.startsWith(base + File.separator);
        }
        catch (IOException e) {
            // Any resolution error counts as outside the folder.
            return false;
        }
    }

    /**
     * Creates an empty bean if none is set; pageLoad replaces it with the stored record on each
     * request.
     */
    public CockpitPlateColumn getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitPlateColumn();
        }
        return dataBean;
    }

    public void setDataBean(CockpitPlateColumn dataBean) {
        this.dataBean = dataBean;
    }
}
