/*
 * Serves a detail page for a cockpit card template record. pageLoad first works out the module
 * name, URL and subsystem label used in operation logs. It then loads the record named by the guid
 * request parameter and checks that the record's chart icon exists as a file under the deployed
 * web application. When that file is missing, savePic copies the record's first stored attachment
 * there and logs the addition. The labels are computed on first load, kept in view data and read
 * back on postbacks, so pageLoad must run before savePic or saveSortnum log anything.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitcardtemplatedetailjsaction")
@Scope("request")
public class CockpitCardTemplateDetailJSAction extends BaseController
{
    /**
     * Record being shown. After pageLoad it is never null: it holds either the stored template or
     * an empty new one when no record matches the guid.
     */
    private CockpitCardTemplateJS dataBean = null;
    private CockpitCardTemplateJSService service = new CockpitCardTemplateJSService();

    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    private String moduleName;
    /**
     * Full module path from the menu service, passed as the subsystem label to both operation logs
     * here. It stays empty when no module matches the visit URL.
     */
    private String subsystem_type = "";
    private String moduleUrl = "";

    @Override
    public void pageLoad() {
        if (!isPostback()) {
            // Drops the query string so only the path is matched against modules, e.g.
            // /cockpit/detail?guid=1 becomes /cockpit/detail.
            String url = getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // A request-scoped bean starts with fresh fields, so on postback the labels are
            // restored from the view data saved on first load.
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
        }

        String guid = getRequestParameter("guid");
        // Returns the requested guid to the client along with the callback parameters.
        addCallbackParam("guid", guid);
        dataBean = service.getCockpitCardTemplateJSByRowguid(guid);
        if (dataBean == null) {
            dataBean = new CockpitCardTemplateJS();
        }
        else {
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            // On Windows a deploy path such as /C:/app/ loses its leading slash and becomes
            // C:/app/, so File resolves it as a drive path.
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                path = path.substring(1);
            }
            path = path + "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + guid + "/" + dataBean.getChartIcon();
            File file = new File(path);
            // The icon is written only when it is missing, so an existing file is never
            // overwritten here.
            if (!file.exists()) {
                savePic(dataBean);
            }
        }

    }

    /**
     * Writes the first attachment stored under the template's rowguid to
     * images/<rowguid>/<chartIcon> below the deploy path, then logs it. Other attachments are
     * ignored, and with no attachment nothing is written or logged.
     */
    private void savePic(CockpitCardTemplateJS dataBean) {
        // 保存图片
        FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
        List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(dataBean.getRowguid());
        if (attaches != null && !attaches.isEmpty()) {
            FrameAttachStorage attach = attaches.get(0);
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
                path = path.substring(1);
            }
            path = path + "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + dataBean.getRowguid() + "/";
            // Reads the whole attachment stream into memory before writing; the stream is closed
            // afterwards.
            byte[] picContent = FileManagerUtil.getContentFromInputStream(attach.getContent());
            String fileName = dataBean.getChartIcon();
            String filepath = path + fileName;
            File file = FileManagerUtil.createFile(filepath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Takes the directory and file name separately; together they name the same target as
            // filepath.
            FileManagerUtil.writeContentToFile(path, fileName, picContent);
            try {
                // A failure to close the stream is only printed, and the log entry below is still
                // written.
                attach.getContent().close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            insertOperateLog("增加", subsystem_type, "图片:" + fileName, "CockpitAuthorization", null, moduleName, moduleUrl);
        }
    }

    /**
     * Persists the current dataBean and logs the change under its chart name. The success message
     * is returned even when dataBean is null and nothing is saved.
     */
    public void saveSortnum() {
        if (dataBean != null) {
            service.update(dataBean);

            insertOperateLog("修改", subsystem_type, "修改:" + dataBean.getChartName(), "cockpit_card", null, moduleName, moduleUrl);
        }
        addCallbackParam("msg", "保存成功");
    }

    /**
     * dataBean对象
     *
     * @return
     */
    public CockpitCardTemplateJS getDataBean() {
        return dataBean;
    }

    /**
     * dataBean对象
     *
     * @param dataBean
     */
    public void setDataBean(CockpitCardTemplateJS dataBean) {
        this.dataBean = dataBean;
    }

}
