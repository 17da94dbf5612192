/*
 * Edits one plate, identified by the guid request parameter, and manages its icon image. pageLoad
 * reloads the plate on every request. When an attachment is stored under that guid, it sends the
 * first one to the page as a base64 data URI along with its path in the icon directory. An upload
 * runs the handler built in getIconModel, which copies the image into the icon directory of the
 * deployed app and records the file name in view data. save then turns that name into the plate's
 * icon URL before updating the row. deletePicture clears the icon field, the attachments and the
 * copied file. isInIconDir confines the handler's writes and deletePicture's deletes to the icon
 * directory.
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
import com.quaralia.cockpit.util.CockpitUtil;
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

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitplateeditaction")
@Scope("request")
public class CockpitPlateEditAction extends BaseController
{
    
    private CockpitPlateService service = new CockpitPlateService();
    
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
    
    private FrameConfigService9 frameConfigService9 = new FrameConfigService9();
    
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    
    /**
     * 表单控件的绑定bean
     */
    private CockpitPlate dataBean = null;
    
    /**
     * 版块类型下拉框
     */
    protected List<SelectItem> platetypeModel = null;
    
    private FileUploadModel9 iconModel;
    
    /**
     * Read from the guid parameter on each pageLoad. It keys the plate row, its attachments and
     * the icon file name.
     */
    private String rowguid;
    
    private String moduleName;
    private String subsystem_type = "";
    private String moduleUrl = "";
    
    @Override
    public void pageLoad() {
        // pageload逻辑
        // 通过request获取页面传递的参数
        rowguid = getRequestParameter("guid");
        // 通过查询获取dataBean
        dataBean = service.getDataBeanByRowguid(rowguid);
        
        //获取图标
        if (dataBean != null) {
            // Only the first attachment stored for this guid is used for the preview. With none,
            // no obj callback is sent.
            List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(rowguid);
            if (!attaches.isEmpty()) {
                FrameAttachStorage attachStorage = attaches.get(0);
                String picContentType = attachStorage.getContentType();
                String path = ClassPathUtil.getDeployWarPath();
                String os = System.getProperty("os.name");
                // The same leading-slash removal is repeated in the upload handler and in
                // isInIconDir, so all three build the same base path and the prefix comparison in
                // isInIconDir stays consistent.
                if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                    path = path.substring(1);
                }
                // The part after the slash becomes the extension, e.g. "image/png" gives ".png". A
                // type with no slash is appended as it is, without a dot.
                String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + rowguid + suffix;
                JSONObject obj = new JSONObject();
                obj.put("picture", "data:" + picContentType + ";base64,"
                        + Base64Util.encode(FileManagerUtil.getContentFromInputStream(attachStorage.getContent())));
                obj.put("filepath", filepath);
                addCallbackParam("obj", obj);
                // The stream is closed once its content has been read into the data URI.
                try {
                    attachStorage.getContent().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // As in the list pages, the module name, URL and subsystem path are looked up once from
        // the bare path and kept in view data for postbacks and for the operation logs.
        if (!isPostback()) {
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "指标工厂-移动端管理-版块管理-修改版块";
                moduleUrl = url;
                subsystem_type = "指标工厂-移动端管理-版块管理-修改版块";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        } else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }
    }
    
    public void save() {
        // fileName is in view data only after an upload on this page has passed the checks in
        // afterSaveAttachToDB. Without it, plateIcon keeps whatever value the bound bean carries.
        // Otherwise the URL is the eiAnalyseAddress config value followed by the icon path, e.g.
        // "g1.png" gives that address plus "/frame/pages/eianalysemis/cockpit/icon/g1.png".
        String fileName = this.getViewData("fileName");
        if (StringUtil.isNotBlank(fileName)) {
            String fileAccessName = frameConfigService9.getFrameConfigValue("eiAnalyseAddress")
                    + "/frame/pages/eianalysemis/cockpit/icon/" + fileName;
            dataBean.setPlateIcon(fileAccessName);
        }
        // 调用保存接口
        service.update(dataBean);
        this.insertOperateLog("修改", subsystem_type, "修改了版块，版块名称:"+dataBean.getPlateName(), "cockpit_plate", null,
                moduleName, moduleUrl);
        addCallbackParam("msg", "保存成功！");
    }
    
    /**
     * 版块类型下拉框
     * @return
     */
    public List<SelectItem> getPlatetypeModel() {
        // Built once per request. Codes "1" and "2" match the ones CockpitPlateListAction turns
        // back into labels.
        if (platetypeModel == null) {
            platetypeModel = new ArrayList<SelectItem>();
            platetypeModel.add(new SelectItem("1", "小程序ID"));
            platetypeModel.add(new SelectItem("2", "H5链接"));
        }
        return platetypeModel;
    }
    
    public FileUploadModel9 getIconModel() {
        if (iconModel == null) {
            AttachHandler9 handler = new AttachHandler9() {
                
                private static final long serialVersionUID = 1L;

                // Every upload is accepted at this stage. The checks happen afterwards, against
                // the attachment as stored.
                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    
                    return true;
                }
                
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    List<FrameAttachStorage> attaches;
                    // The attachment is read back by rowguid instead of from the callback
                    // argument, and only the first one found is copied.
                    attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(rowguid);
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
                        String picContentType = attachStorage.getContentType();
                        String path = ClassPathUtil.getDeployWarPath();
                        String os = System.getProperty("os.name");
                        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                            path = path.substring(1);
                        }
                        String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                        String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + rowguid + suffix;
                        // If CockpitUtil does not accept the suffix as an image, or the path would
                        // resolve outside the icon directory, nothing is written. The stream is
                        // closed and this upload records no fileName or preview.
                        if (!CockpitUtil.isImageSuffix(suffix) || !isInIconDir(filepath)) {
                            try {
                                attachStorage.getContent().close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        // The file is created when absent and then written under the icon
                        // directory, named rowguid plus suffix.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String fileName = rowguid + suffix;
                        // save reads this view-data entry to set the plate's icon URL.
                        addViewData("fileName", fileName);
                        FileManagerUtil.writeContentToFile(path + "frame/pages/eianalysemis/cockpit/icon/", fileName,
                                picContent);
                        
                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64," + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        // iconModel is already assigned by the time this handler runs. The preview
                        // and path therefore reach the page through the upload model's extra data
                        // instead of a callback parameter.
                        iconModel.getExtraDatas().put("obj", obj);
                        try {
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                }
            };
            // Attachments are bound to rowguid, which is the same key pageLoad, the handler and
            // deletePicture use to find them.
            iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid, "image", null, handler,
                    userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return iconModel;
    }
    
    /**
     * 删除图片
     * @param filepath
     */
    public void deletePicture(String filepath) {
        // The plate is re-read and saved with a null icon before its attachments are removed. The
        // file on disk is deleted only when the path sent by the page is non-blank and resolves
        // inside the icon directory. The log entry is written either way.
        CockpitPlate cp = service.getDataBeanByRowguid(rowguid);
        cp.setPlateIcon(null);
        service.update(cp);
        frameAttachInfoNewService.deleteAttachByClientGuid(rowguid);
        if (StringUtil.isNotBlank(filepath) && isInIconDir(filepath)) {
            FileManagerUtil.deleteFile(filepath);
        }
        addCallbackParam("msg", "删除成功！");
        this.insertOperateLog("删除", subsystem_type, "删除图标:"+filepath, "", null,
                moduleName, moduleUrl);
    }
    
    private boolean isInIconDir(String filepath) {
        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            // Both paths are made canonical, so ".." segments and symbolic links are resolved
            // first. Requiring the base plus a separator rejects the directory itself and any
            // sibling that shares its prefix: ".../icon/g1.png" passes, while ".../icon2/g1.png"
            // and ".../icon/../x.png" fail.
            String base = new File(path + "frame/pages/eianalysemis/cockpit/icon/").getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory.
            return false;
        }
    }
    
    /**
     * CockpitPlate的getter方法，当dataBean为空时自动构造一个实例，请不要在其他地方手动构造dataBean。
     * <br><b>此方法的返回值可以直接绑定到前台控件，双向数据同步不需要单独写值回传的代码。</b>
     * @return
     */
    public CockpitPlate getDataBean() {
        // Created on first access so that bound form controls always have an instance.
        if (dataBean == null) {
            dataBean = new CockpitPlate();
        }
        return dataBean;
    }
    
    /**
     * CockpitPlate的setter方法，请勿手动调用此方法。<br><b>双向数据同步不需要手动指定
     * 数据的传递方式。</b>
     * 
     */
    public void setDataBean(CockpitPlate dataBean) {
        this.dataBean = dataBean;
    }
}
