/*
 * Backs the page that creates a cockpit plate, including an optional icon upload. On first load it
 * finds the current menu module for logging, requires a columnguid parameter, and creates a
 * rowguid kept in view data. That rowguid serves as the attachment client guid, the icon file name
 * and the new record's key. The upload handler writes the first attachment into the deployed icon
 * folder and records its file name in view data, which save() turns into the plate icon address.
 * deletePicture removes the attachment records, and removes the icon file only when it lies inside
 * that folder.
 */
package com.quaralia.cockpit.cockpitplate;

import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 版块新增Action
 *
 */
@RestController("cockpitplateaddaction")
@Scope("request")
public class CockpitPlateAddAction extends BaseController
{
    private CockpitPlateService service = new CockpitPlateService();
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
    private FrameConfigService9 frameConfigService9 = new FrameConfigService9();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    /**
     * 版块信息bean
     */
    private CockpitPlate dataBean = null;
    /**
     * 版块类型下拉集合
     */
    protected List<SelectItem> platetypeModel = null;

    /**
     * 图标
     */
    private FileUploadModel9 iconModel;

    /**
     * Module name, URL and full path used in every operate log here; they are computed on first
     * load and carried across postbacks through view data.
     */
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";

    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so the module lookup matches the bare page path, e.g.
            // "a/add?columnguid=x" becomes "a/add".
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-新增版块";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-新增版块";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);

            String columnguid = getRequestParameter("columnguid");
            // Without a column the page sends a message and returns before a rowguid is created or
            // dataBean is built; getDataBean then supplies an empty bean.
            if (StringUtil.isBlank(columnguid)) {
                addCallbackParam("msg", "请选择主题！");
                return;
            }
            else {
                // The rowguid is fixed once per page visit so the icon upload and the later save
                // share the same key.
                String rowguid = UUID.randomUUID().toString();
                addViewData("rowguid", rowguid);
            }
        }
        else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
        //从上个页面带入专题id
        String columnguid = getRequestParameter("columnguid");

        // A new bean is built on each request that gets this far, with order 0, the given column
        // and plate type "2", which is the H5 link option of getPlatetypeModel.
        dataBean = new CockpitPlate();
        dataBean.setOrderNum(0);
        dataBean.setColumnGuid(columnguid);
        dataBean.setPlateType("2");
    }

    /**
     * 保存
     */
    public void save() {
        // A bean without a rowguid is new and takes the view-data rowguid, so the record shares
        // the key the icon attachment was stored under.
        if (StringUtil.isBlank(dataBean.getRowguid())) {
            dataBean.setRowguid(getViewData("rowguid"));

            // fileName is present only after an icon upload has finished; the address joins the
            // eiAnalyseAddress config value, the icon folder and the file, e.g. base +
            // "/frame/pages/eianalysemis/cockpit/icon/" + "<rowguid>.png".
            String fileName = getViewData("fileName");
            if (StringUtil.isNotBlank(fileName)) {
                String fileAccessName = frameConfigService9.getFrameConfigValue("eiAnalyseAddress")
                        + "/frame/pages/eianalysemis/cockpit/icon/" + fileName;
                dataBean.setPlateIcon(fileAccessName);
            }
            service.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "新增了版块，版块名称:" + dataBean.getPlateName(),"cockpit_plate", null, moduleName, moduleUrl);
        }
        else {
            // A bean that already carries a rowguid is updated in place and logged as a
            // modification.
            service.update(dataBean);
            insertOperateLog("修改", subsystem_type, "修改了版块，版块名称:" + dataBean.getPlateName(),
                    "cockpit_plate", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "保存成功！");
    }

    /**
     * 获取版块类型下拉集合
     */
    public List<SelectItem> getPlatetypeModel() {
        // Built lazily once per request with two options: "1" for a mini-program ID and "2" for an
        // H5 link.
        if (platetypeModel == null) {
            platetypeModel = new ArrayList<SelectItem>();
            platetypeModel.add(new SelectItem("1", "小程序ID"));
            platetypeModel.add(new SelectItem("2", "H5链接"));
        }
        return platetypeModel;
    }

    public FileUploadModel9 getIconModel() {
        if (iconModel == null) {
            // The handler reads the iconModel field when its callback runs, not when the handler
            // is created, so the assignment below can come after it.
            AttachHandler9 handler = new AttachHandler9() {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    return true;
                }

                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // Attachments are looked up by the page rowguid, and only the first one
                    // becomes the icon.
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(getViewData("rowguid"));
                    if (!attaches.isEmpty()) {
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent());
                        String picContentType = attaches.get(0).getContentType();
                        String path = ClassPathUtil.getDeployWarPath();
                        String os = System.getProperty("os.name");
                        // On Windows a deploy path such as "/C:/app/" loses its leading slash so
                        // that it forms a drive path.
                        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        // 图标保存路径
                        String suffix = iconSuffix(picContentType);
                        // Content types outside the allowed image list give no suffix, so nothing
                        // is written to disk and no fileName is recorded.
                        if (suffix == null) {
                            return;
                        }
                        String filepath = path + "frame/pages/eianalysemis/cockpit/icon/"
                                + getViewData("rowguid") + suffix;
                        File file = FileManagerUtil.createFile(filepath);

                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Storing fileName in view data is what lets save() set the plate icon
                        // address later.
                        String fileName = getViewData("rowguid") + suffix;
                        addViewData("fileName", fileName);
                        // 图标保存路径
                        FileManagerUtil.writeContentToFile(path + "frame/pages/eianalysemis/cockpit/icon/",
                                fileName, picContent);

                        try {
                            // 将content的指针复位
                            attaches.get(0).getContent().reset();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The client receives the image as a data URL, e.g.
                        // "data:image/png;base64,...", together with the absolute file path it can
                        // later pass to deletePicture.
                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64," + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        iconModel.getExtraDatas().put("obj", obj);
                    }
                }
            };
            iconModel = new FileUploadModel9(
                    new DefaultFileUploadHandlerImpl9(getViewData("rowguid"), "image", null, handler,
                            userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return iconModel;
    }

    public void deletePicture(String filepath) {
        // The attachment records for the rowguid are removed in every case, but the file only when
        // its path resolves inside the icon folder; the log entry and the success message are
        // written either way.
        frameAttachInfoNewService.deleteAttachByClientGuid(getViewData("rowguid"));
        if (isInIconFolder(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }

        insertOperateLog("删除", subsystem_type, "删除图标:" + filepath,"", null, moduleName, moduleUrl);
        addCallbackParam("msg", "删除成功！");
    }

    private static String iconSuffix(String contentType) {
        if (contentType == null) {
            return null;
        }
        // Parameters after ";" are dropped and case is ignored, so "Image/PNG; q=1" gives ".png"
        // and "image/x-icon" gives ".x-icon"; any other type, such as "image/svg+xml", gives null.
        String type = StringUtil.toLowerCase(contentType.split(";")[0].trim());
        switch (type) {
            case "image/png":
            case "image/jpeg":
            case "image/jpg":
            case "image/gif":
            case "image/bmp":
            case "image/webp":
            case "image/x-icon":
                return "." + type.substring("image/".length());
            default:
                return null;
        }
    }

    private boolean isInIconFolder(String filepath) {
        if (StringUtil.isBlank(filepath)) {
            return false;
        }
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            // Both paths are made canonical so ".." segments are resolved before the comparison;
            // e.g. "<icon>/../x.png" resolves outside and returns false. The folder itself also
            // returns false, and an IOException counts as outside.
            File base = new File(path + "frame/pages/eianalysemis/cockpit/icon/").getCanonicalFile();
            File target = new File(filepath).getCanonicalFile();
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * 对象比较简单，使用getdatabean，注意get方法要判断是否为空，避免页面报错
     * @return Model
     */
    public CockpitPlate getDataBean() {
        // Supplies an empty bean when pageLoad returned early, so page bindings do not meet null.
        if (dataBean == null) {
            dataBean = new CockpitPlate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitPlate dataBean) {
        this.dataBean = dataBean;
    }
}
