/*
 * Backs the form that creates a theme column record and lets the user upload one icon image for it
 * before saving. On first load a random guid is generated and kept in view data. That guid is used
 * as the attachment client guid, as the icon file name and, on save, as the new record's rowguid.
 * When an upload is stored, the attachment handler copies the first stored attachment into the
 * icon folder under the deployed web app, records the file name in view data, and returns a base64
 * preview plus the file path through the upload model. save then turns that file name into an
 * access URL under a configured address and inserts or updates the record, logging each operation.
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
import java.util.UUID;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 主题表新增页面对应的后台
 * 
 */
@RestController("cockpitplatecolumnaddaction")
@Scope("request")
public class CockpitPlateColumnAddAction extends BaseController {

    private CockpitPlateColumnService service = new CockpitPlateColumnService();

    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

    private FrameConfigService9 frameConfigService9 = new FrameConfigService9();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    private CockpitPlateColumn dataBean = null;

    private FileUploadModel9 iconModel;

    /**
     * 操作的模块的名称
     */
    private String moduleName;

    private String subsystem_type = "";

    private String moduleUrl = "";

    public void pageLoad() {
        if (!isPostback()) {
            // Generated only on the first load; postbacks reuse it through view data, so uploads
            // and the save all refer to the same guid.
            String rowguid = UUID.randomUUID().toString();
            addViewData("rowguid", rowguid);
            // 计算子系统名称和模块名称(用于日志记录使用)
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-主题管理-新增主题";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-主题管理-新增主题";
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
        // Runs on postbacks too, replacing any earlier bean in this request with a fresh one whose
        // order number is 0.
        dataBean = new CockpitPlateColumn();
        dataBean.setOrderNum(0);
    }

    /**
     * 保存
     */
    public void save() {
        // 新增
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            // A blank rowguid means a new record, which takes the guid generated in pageLoad, the
            // same guid the uploaded icon was stored under.
            dataBean.setRowguid(getViewData("rowguid"));
            // 图片名称
            String fileName = getViewData("fileName");
            // 若有图片
            if (StringUtil.isNotBlank(fileName)) {
                // 拼接图片访问路径
                String fileAccessName = frameConfigService9.getFrameConfigValue("eiAnalyseAddress")
                        + "/frame/pages/eianalysemis/cockpit/icon/" + fileName;
                // The stored icon value is the configured eiAnalyseAddress value followed by the
                // icon folder and the file name, e.g. a file abc.png gives
                // <address>/frame/pages/eianalysemis/cockpit/icon/abc.png.
                dataBean.setColumnIcon(fileAccessName);
            }
            // The insert happens whether or not an icon was uploaded; without a fileName in view
            // data the icon field keeps whatever value was bound.
            service.insert(dataBean);
            insertOperateLog("增加",
                    subsystem_type,
                    "新增了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column",
                    null,
                    moduleName,
                    moduleUrl);
        }
        // 修改
        else {
            // A non-blank rowguid bound from the page is treated as an existing record; an
            // uploaded icon name is not applied on this branch.
            service.update(dataBean);
            insertOperateLog("修改",
                    subsystem_type,
                    "修改了主题，主题名称:" + dataBean.getColumnName(),
                    "cockpit_plate_column",
                    null,
                    moduleName,
                    moduleUrl);
        }
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 附件模型
     *
     * @return
     */
    public FileUploadModel9 getIconModel() {
        // The model and its handler are built once per bean instance; the handler reads the
        // rowguid from view data when it is called back, not when it is built.
        if (iconModel == null) {
            AttachHandler9 handler = new AttachHandler9() {

                private static final long serialVersionUID = 1L;

                /**
                 * 附件保存时操作
                 */
                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // Always lets the attachment be stored; all file handling happens afterwards
                    // in afterSaveAttachToDB.
                    return true;
                }

                /**
                 * 附件保存后
                 */
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // 获取附件列表
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(getViewData("rowguid"));
                    // Only the first attachment for the guid is copied; with none, nothing is
                    // written and no preview is returned.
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
                            // On Windows a deploy path such as /C:/app/ becomes C:/app/ before the
                            // folder and file names are appended.
                            path = path.substring(1);
                        }
                        // 根据类型生成后缀
                        String suffix = getImageSuffix(picContentType);
                        // Content types outside the fixed image list give no suffix; the stream is
                        // closed and no file, view data or preview is produced.
                        if (suffix == null) {
                            try {
                                attachStorage.getContent().close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // 完整路径
                        String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + getViewData("rowguid")
                                + suffix;
                        // The target is the icon folder plus the guid plus the suffix, e.g. guid
                        // abc with image/png gives .../cockpit/icon/abc.png.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The name put in view data matches the file written below, and save later
                        // turns it into the access URL.
                        String fileName = getViewData("rowguid") + suffix;
                        addViewData("fileName", fileName);
                        // 写入内容
                        FileManagerUtil.writeContentToFile(path + "frame/pages/eianalysemis/cockpit/icon/",
                                fileName,
                                picContent);
                        // 当次操作返回前端的内容
                        JSONObject obj = new JSONObject();
                        // The preview is a data URI, e.g. data:image/png;base64,..., built from
                        // the bytes already copied out of the stream.
                        obj.put("picture", "data:" + picContentType + ";base64," + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        // 记录到附件模型里的额外数据中,方便返回前端
                        iconModel.getExtraDatas().put("obj", obj);
                        // 记得关闭inputStream
                        try {
                            // The stream is closed only after its bytes were copied; a close
                            // failure is just printed.
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Attachments are tied to the view-data guid, typed as image, and attributed to the
            // current session user.
            iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(getViewData("rowguid"),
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
        // 先删除附件
        frameAttachInfoNewService.deleteAttachByClientGuid(getViewData("rowguid"));
        // 再删除图片什么
        if (isInIconFolder(filepath)) {
            // The attachment records for the guid are removed first; the file itself is deleted
            // only when isInIconFolder accepts the given path.
            FileManagerUtil.deleteFile(filepath);
        }
        // The success message and the log entry are written whether or not a file was deleted.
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
            // Both paths are canonicalized so that relative segments and links are resolved before
            // the comparison, e.g. icon/../x.png resolves outside the folder and fails the prefix
            // test.
            String base = new File(path + "frame/pages/eianalysemis/cockpit/icon/").getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            // Appending the separator stops a sibling folder such as icon2 from passing, and it
            // also rejects the icon folder itself.
            return target.startsWith(base + File.separator);
        }
        catch (IOException e) {
            // Any resolution error counts as outside the folder.
            return false;
        }
    }

    /**
     * Maps a trimmed, lower-cased content type to a suffix from a fixed list; null or unlisted
     * types give null, which makes the upload handler skip writing.
     */
    private static String getImageSuffix(String contentType) {
        if (contentType == null) {
            return null;
        }
        switch (StringUtil.toLowerCase(contentType.trim())) {
            case "image/png":
                return ".png";
            case "image/jpeg":
                // image/jpeg and image/jpg map to different suffixes, .jpeg and .jpg.
                return ".jpeg";
            case "image/jpg":
                return ".jpg";
            case "image/gif":
                return ".gif";
            case "image/bmp":
                return ".bmp";
            case "image/webp":
                return ".webp";
            case "image/x-icon":
                return ".ico";
            default:
                return null;
        }
    }

    /**
     * Creates a bean on first access if none was set; pageLoad replaces it on each request.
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
