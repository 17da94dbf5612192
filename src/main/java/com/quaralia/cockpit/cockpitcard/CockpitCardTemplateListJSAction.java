/*
 * Backs the card template list page: it pages template records into a grid and into a JSON list
 * for the card picker, toggles and deletes records, and imports templates from an uploaded zip.
 * The import runs inside the upload handler: uploadBatch unpacks the archive into a temp folder,
 * exsit rejects it when any JSON descriptor's guid is already stored, and uploadFiles inserts each
 * descriptor as a record and stores its png/jpg files both as attachments and under the images
 * folder. The clientguid field carries the guid from a descriptor to the images handled after it,
 * so a folder's JSON must be processed before its images. The listing restores a missing icon from
 * the attachment store into the same folder that getPath returns.
 */
package com.quaralia.cockpit.cockpitcard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.dto.model.SelectItem;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.zip.ZipUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.AttachServiceImpl;
import com.quaralia.frame.service.attach.service.FrameAttachConfigService9;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 看板基础信息(卡片模板)列表页面对应的后台
 */
@RestController("cockpitcardtemplatelistjsaction")
@Scope("request")
public class CockpitCardTemplateListJSAction extends BaseController
{

    private static Logger logger = Logger.getLogger(CockpitCardTemplateListJSAction.class);
    /**
     * 看板基础信息(卡片模板)service
     */
    private CockpitCardTemplateJSService cockpitCardTemplateService = new CockpitCardTemplateJSService();
    /*
     * 模块逻辑
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

    /**
     * 看板基础信息(卡片模板)实体对象
     */
    private CockpitCardTemplateJS dataBean;
    /**
     * 看板基础信息(卡片模板)model
     */
    private DataGridModel<CockpitCardTemplateJS> model;

    /**
     * Display path of the menu module serving this page, used as the module label in the operation
     * logs; pageLoad sets it and falls back to 卡片模板.
     */
    private String moduleName;

    /**
     * Created lazily by getFileUploadModel; its extra data carries the success or error messages
     * back to the uploader, and exsit also writes its error into it.
     */
    private FileUploadModel9 fileUploadModel;

    /**
     * Guid of the template most recently read from a JSON descriptor in uploadFiles; images
     * processed after it are written under images/<clientguid>/ and attached to that guid.
     */
    private String clientguid;

    @Override
    public void pageLoad() {
        // On the first load the module is found by the visited URL with its query string cut off,
        // and its name is kept in view data so postbacks read it back instead of querying again.
        if (!isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = this.frameModuleService.getFrameModuleByUrl(url);
            moduleName = this.frameModuleService.getFullUrl(module);
            this.addViewData("moduleName", moduleName);
        }
        else {
            moduleName = this.getViewData("moduleName");
        }
        // Fallback label when no module matches the URL or the resolved name is blank.
        if (StringUtil.isBlank(moduleName)) {
            moduleName = "卡片模板";
        }
        // The current user's guid goes to the page script on every load, postback or not.
        this.addCallbackParam("userguid", userSession.getUserGuid());
    }

    /**
     * 看板基础信息(卡片模板)DataGrid数据加载
     */
    public DataGridModel<CockpitCardTemplateJS> getDataGridData() {
        // The model is built once per controller instance; its fetchData uses dataBean as the
        // search filter, creating an empty one when the page bound none, and sets the row count
        // from a separate count query with the same filter.
        if (model == null) {
            model = new DataGridModel<CockpitCardTemplateJS>() {

                @Override
                public List<CockpitCardTemplateJS> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    if (dataBean == null) {
                        dataBean = new CockpitCardTemplateJS();
                    }
                    List<CockpitCardTemplateJS> list = cockpitCardTemplateService.listAll(first, pageSize, dataBean);
                    int count = cockpitCardTemplateService.countAll(dataBean);
                    setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * @Description 根据名称得到卡片模板列表
     */
    public Map<String, Object> getCardTemplateListByChartName() {

        // The filter is built only from request parameters: keyword is matched against the chart
        // name and type against the status.
        CockpitCardTemplateJS cardTemplate = new CockpitCardTemplateJS();
        cardTemplate.setChartName(getRequestParameter("keyword"));
        cardTemplate.setStatus(getRequestParameter("type"));
        // 翻页页数
        int pageNum = Integer.parseInt(getRequestParameter("pageIndex"));
        // 每页条数
        int pageSize = Integer.parseInt(getRequestParameter("pageSize"));
        Map<String, Object> result = new HashMap<>();
        JSONArray tArray = new JSONArray();
        // pageIndex is zero-based and turned into a row offset, e.g. pageIndex 2 with pageSize 10
        // starts at row 20; a missing or non-numeric pageIndex or pageSize makes parseInt throw
        // before any query runs.
        List<CockpitCardTemplateJS> tlist = cockpitCardTemplateService.listAll(pageNum * pageSize, pageSize,
                cardTemplate);
        for (CockpitCardTemplateJS tmpl : tlist) {
            JSONObject tObject = new JSONObject();
            // Each template's icon is expected on disk at images/<rowguid>/<chartIcon>.
            String folderpath = getPath() + tmpl.getRowguid() + "/";
            String filepath = folderpath + tmpl.getChartIcon();
            File file = FileManagerUtil.createFile(filepath);
            // A missing icon is restored from the attachment store only when the resolved path
            // stays inside the images folder, so a rowguid or icon name containing .. cannot
            // direct the write elsewhere; an empty file is created first and savePic then writes
            // the stored images.
            if (!file.exists() && isInsideFolder(getPath(), file)) {
                try {
                    file.createNewFile();
                    savePic(tmpl.getRowguid());
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The img value is a page-relative URL into the same folder layout and is returned
            // whether or not the restore succeeded.
            tObject.put("img", "../cockpitcard/images/" + tmpl.getRowguid() + "/" + tmpl.getChartIcon());
            tObject.put("name", tmpl.getChartName());
            tObject.put("status", tmpl.getStatus());
            tObject.put("guid", tmpl.getRowguid());
            tObject.put("ordernum", tmpl.getOrderNum());
            tArray.add(tObject);
        }
        // 数据数量
        result.put("total", cockpitCardTemplateService.countAll(cardTemplate));
        // 返回数据
        result.put("result", tArray);
        return result;
    }

    /**
     * Writes every attachment whose client guid is the template rowguid into images/<rowguid>/,
     * skipping any file name that would resolve outside the images folder; each attachment's
     * content is read fully and its stream closed. One log entry is written when at least one
     * attachment was found, even if every one was skipped.
     */
    private void savePic(String rowguid) {
        String path = getPath() + rowguid + "/";
        FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
        // 查询关联的图片附件
        List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(rowguid);
        // 将查询到的图片保存到文件夹
        if (attaches != null && !attaches.isEmpty()) {
            for (int i = 0; i < attaches.size(); i++) {
                String fileName = attaches.get(i).getAttachFileName();
                if (!isInsideFolder(getPath(), new File(path + fileName))) {
                    continue;
                }
                byte[] picContent = FileManagerUtil.getContentFromInputStream(attaches.get(i).getContent());
                File file = FileManagerUtil.createFile(path + fileName);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileManagerUtil.writeContentToFile(path, fileName, picContent);
                try {
                    attaches.get(i).getContent().close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            insertOperateLog("增加", "", "图片:", "CockpitAuthorization", null, moduleName, "");
        }
    }

    /**
     * @Description 数据状态
     */
    public Map<String, Object> getStatusList() {
        // Fixed two-entry list for the status filter: "1" is enabled and "0" disabled, the same
        // strings changestatus writes; each item becomes an id/name map for the page script.
        Map<String, Object> result = new HashMap<>();
        List<SelectItem> selectItemList = new ArrayList<>();
        selectItemList.add(new SelectItem("1", "启用"));
        selectItemList.add(new SelectItem("0", "停用"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (SelectItem item : selectItemList) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", item.getValue());
            map.put("name", item.getText());
            list.add(map);
        }
        // 数据
        result.put("list", list);
        return result;
    }

    /**
     * 看板基础信息(卡片模板)删除
     */
    public void deleteSelected(String rowguid) {
        cockpitCardTemplateService.deleteByRowguid(rowguid);
        insertOperateLog("删除", "", "删除:" + rowguid, "cockpit_card_template_js", null, moduleName, "");
        this.addCallbackParam("msg", "删除成功");
    }

    /**
     * 看板基础信息(卡片模板)修改状态
     */
    public void changestatus(String rowguid) {
        String msg = "";
        // The rowguid must name an existing record, since the result is used without a null check.
        // Status "1" becomes "0"; any other value, including null, becomes "1", so a record with
        // an unexpected status is switched to enabled.
        CockpitCardTemplateJS tt = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(rowguid);
        if ("1".equals(tt.getStatus())) {
            tt.setStatus("0");
            cockpitCardTemplateService.update(tt);
            msg = "停用成功";
        }
        else {
            tt.setStatus("1");
            cockpitCardTemplateService.update(tt);
            msg = "启用成功";
        }
        this.addCallbackParam("msg", msg);
    }

    /**
     * 附件handler
     */
    public FileUploadModel9 getFileUploadModel() {
        // The handler is built once and wrapped with a random id and the current user.
        // beforeSaveAttachToDB returns uploadBatch's result, true only when no guid in the archive
        // is already stored, and afterSaveAttachToDB reports the saved attachment's name and guid
        // through extra data. The handler reads fileUploadModel, which is assigned right after the
        // handler is created and before any upload can call back.
        if (fileUploadModel == null) {
            AttachHandler9 handler = new AttachHandler9() {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    return uploadBatch(attach);
                }

                @Override
                public void afterSaveAttachToDB(Object attach) {

                    FrameAttachStorage fs = ((FrameAttachStorage) attach);
                    fileUploadModel.getExtraDatas().put("name", fs.getAttachFileName());
                    fileUploadModel.getExtraDatas().put("attachguid", fs.getAttachGuid());
                    fileUploadModel.getExtraDatas().put("success", "上传成功");
                    insertOperateLog("上传", moduleName, userSession.getDisplayName() + "批量上传了依赖包");
                }
            };
            fileUploadModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(UUID.randomUUID().toString(),
                    null, null, handler, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return fileUploadModel;
    }

    /**
     * 用户压缩包的上传
     */
    public boolean uploadBatch(AttachStorage attach) {
        // Each upload gets its own temp folder under the deploy path, named by a random UUID, so
        // uploads don't share files; the client file name is cut to its last path element before
        // it is used.
        String inputfilename = ClassPathUtil.getDeployWarPath() + "/temp/" + UUID.randomUUID().toString();
        InputStream ins = attach.getIn();
        String filename = new File(attach.getAttachFileName()).getName();
        File file = new File(inputfilename, filename);// 代表压缩包path
        file.getParentFile().mkdirs();
        FileOutputStream fileOutputStream = null;
        try {
            // 将输入流的附件写入到文件夹中
            fileOutputStream = new FileOutputStream(file);
            // The whole upload is read into memory first, then copied to the zip file in 1 KB
            // chunks.
            ByteArrayInputStream bys = new ByteArrayInputStream(ByteStreams.toByteArray(ins));
            byte[] bts = new byte[1024];
            int len = 0;
            while ((len = bys.read(bts)) != -1) {
                fileOutputStream.write(bts, 0, len);
                fileOutputStream.flush();
            }
            fileOutputStream.flush();

            // The output was flushed so the zip on disk is complete before it is unpacked into the
            // same temp folder; the zip is then deleted so only unpacked content is scanned and
            // imported.
            ZipUtil.unZip(file.getPath(), inputfilename);// 解压文件到临时文件夹
            try {
                fileOutputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            FileUtils.deleteQuietly(file);
            File fileDir = FileManagerUtil.createFile(inputfilename);
            // exsit returns true when no descriptor guid is already stored, and only then are
            // records and images written; the temp folder is removed either way and the boolean
            // goes back to the upload handler.
            boolean exsit = exsit(fileDir);// 判断是否有重复的标识
            // 标识不重复时，json存表，图片存附件和图片目录
            if (exsit) {
                uploadFiles(fileDir);
            }
            FileUtils.deleteQuietly(fileDir);
            return exsit;
        }
        catch (IOException e) {
            // On an IO failure the temp folder is removed and false returned; the finally block
            // closes both the file output and the upload's input stream.
            e.printStackTrace();
            FileUtils.deleteQuietly(new File(inputfilename));
            return false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断标识是否重复
     */
    public boolean exsit(File file) {
        // Walks the unpacked folder recursively: directory names without a dot are descended into,
        // and each .json file is read as UTF-8, parsed and its guid looked up. A hit puts 卡片标识重复
        // into the upload model's error data and makes the result false; the scan does not stop
        // there, so every descriptor is checked. A plain file or an empty folder yields true.
        boolean flag = true;
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!children[i].contains(".") && new File(file, children[i]).isDirectory()
                        && !exsit(new File(file, children[i]))) {
                    flag = false;
                }
                if (children[i].contains(".")
                        && ".json".equals(children[i].substring(children[i].lastIndexOf('.')))) {
                    File jsonFile = new File(file, children[i]);
                    InputStream inputStream = null;
                    ByteArrayInputStream bys = null;
                    String jsonText = "";
                    try {
                        inputStream = new FileInputStream(jsonFile);
                        // available() serves as the file length for a single read of the whole
                        // descriptor.
                        int length = inputStream.available();
                        byte[] bytes = new byte[length];
                        inputStream.read(bytes);
                        jsonText = new String(bytes, StandardCharsets.UTF_8);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    JSONObject tmplObject = JSONObject.parseObject(jsonText);
                    CockpitCardTemplateJS tmpl = new CockpitCardTemplateJS();
                    String guid = tmplObject.getString("guid");
                    CockpitCardTemplateJSService cockpitCardTemplateJSService = new CockpitCardTemplateJSService();
                    CockpitCardTemplateJS cockpitCardTemplateJSByRowguid = cockpitCardTemplateJSService
                            .getCockpitCardTemplateJSByRowguid(guid);
                    if (cockpitCardTemplateJSByRowguid != null) {
                        fileUploadModel.getExtraDatas().put("error", "卡片标识重复");
                        flag = false;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Handles each folder in three passes: subfolders, then .json descriptors, then .png/.jpg
     * images, so a folder's descriptor sets clientguid before its images are stored. Images in a
     * folder without a descriptor take the guid left by the last descriptor processed, which may
     * come from a subfolder. Other file types are ignored. Every file reaching the file branch has
     * a dot in its name, because the passes only recurse into such names, so the extension
     * substring is always valid.
     */
    private void uploadFiles(File file) {
        // 先处理子目录，再处理json，最后处理图片，图片依赖json中的guid
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!children[i].contains(".") && new File(file, children[i]).isDirectory()) {
                    uploadFiles(new File(file, children[i]));
                }
            }
            for (int i = 0; i < children.length; i++) {
                if (children[i].contains(".")
                        && ".json".equals(children[i].substring(children[i].lastIndexOf('.')))) {
                    uploadFiles(new File(file, children[i]));
                }
            }
            for (int i = 0; i < children.length; i++) {
                if (children[i].contains(".")
                        && (".png".equals(children[i].substring(children[i].lastIndexOf('.')))
                                || ".jpg".equals(children[i].substring(children[i].lastIndexOf('.')))))
                    uploadFiles(new File(file, children[i]));
            }
        }
        if (file.isFile()) {
            String filename = file.getName();
            String contenttype = filename.substring(filename.lastIndexOf('.'));
            InputStream inputStream = null;
            ByteArrayInputStream bys = null;
            try {
                // An image is written to images/<clientguid>/ and saved as an attachment whose
                // client guid is that template guid, which is what savePic later restores from; a
                // path resolving outside the images folder raises an IOException that the catch
                // below logs, skipping the file.
                if (".png".equals(contenttype) || ".jpg".equals(contenttype)) {
                    inputStream = new FileInputStream(file);
                    String path = getPath() + this.clientguid + "/";
                    if (!isInsideFolder(getPath(), new File(path, filename))) {
                        throw new IOException("invalid image path: " + path + filename);
                    }
                    byte[] btArray = ByteStreams.toByteArray(inputStream);
                    FileManagerUtil.writeContentToFile(path, filename, btArray);
                    bys = new ByteArrayInputStream(btArray);
                    String attachguid = UUID.randomUUID().toString();
                    FrameAttachInfo frameAttachInfo = new FrameAttachInfo();
                    frameAttachInfo.setAttachGuid(attachguid);
                    frameAttachInfo.setAttachFileName(filename);
                    frameAttachInfo.setContentType(contenttype);
                    frameAttachInfo.setAttachConnectionStringName("");
                    frameAttachInfo.setCliengGuid(clientguid);
                    frameAttachInfo.setStorageType(new FrameAttachConfigService9().getEnableAttachConfig()
                            .getDatabaseType());
                    // The length is read from the fresh in-memory stream before addAttach consumes
                    // it, so it equals the full image size.
                    frameAttachInfo.setAttachLength((long) bys.available());
                    frameAttachInfo.setUploadUserGuid(UserSession.getInstance().getUserGuid());
                    frameAttachInfo.setUploadUserDisplayName(UserSession.getInstance().getDisplayName());
                    frameAttachInfo.setUploadDateTime(new Date());
                    frameAttachInfo.setAttachStorageGuid(frameAttachInfo.getAttachGuid());
                    new AttachServiceImpl().addAttach(frameAttachInfo, bys);
                }
                else if (".json".equals(contenttype)) {
                    inputStream = new FileInputStream(file);
                    int length = inputStream.available();
                    byte[] bytes = new byte[length];
                    inputStream.read(bytes);
                    String jsonText = new String(bytes, StandardCharsets.UTF_8);
                    JSONObject tmplObject = JSONObject.parseObject(jsonText);
                    CockpitCardTemplateJS tmpl = new CockpitCardTemplateJS();
                    // The descriptor's guid becomes both the record's rowguid and the clientguid
                    // for the images that follow; cardData is stored as JSON text and the order
                    // number is always 0.
                    this.clientguid = tmplObject.getString("guid");
                    tmpl.setRowguid(this.clientguid);
                    tmpl.setChartName(tmplObject.getString("name"));
                    tmpl.setOrderNum(0);
                    tmpl.setNormList(tmplObject.getJSONArray("cardData").toJSONString());
                    tmpl.setChartIcon(tmplObject.getString("thumbnail"));
                    tmpl.setUrl(tmplObject.getString("url"));
                    tmpl.setAreaType(tmplObject.getString("areaType"));
                    tmpl.setInfoCategoryNum(tmplObject.getString("infoCategoryNum"));
                    tmpl.setCreateou(userSession.getOuGuid());
                    tmpl.setCreateuser(userSession.getUserGuid());
                    this.cockpitCardTemplateService.insert(tmpl);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bys != null) {
                    try {
                        bys.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every file reached here is logged, including ignored types and files whose
            // processing failed.
            logger.info(file.getPath());
        }
    }

    /**
     * Builds the absolute images root from the deploy path; on Windows a leading slash is dropped,
     * e.g. /C:/app/ becomes C:/app/. The subfolder is appended without a separator, so the deploy
     * path must already end with one.
     */
    public String getPath() {
        String path = ClassPathUtil.getDeployWarPath();// 部署路径
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        path = path + "frame/pages/eianalysemis/cockpit/cockpitcard/images/";
        return path;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The target must lie strictly below base: base itself, a sibling such as imagesX, or a path
     * whose resolution fails all return false. Example: base /w/images with target
     * /w/images/a/../../x.png resolves to /w/x.png and is rejected.
     */
    private static boolean isInsideFolder(String base, File target) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * 看板基础信息(卡片模板)的getter
     */
    public CockpitCardTemplateJS getDataBean() {
        // Never returns null, so the page can bind filter fields into it; fetchData reads the
        // field directly and creates its own empty bean when needed.
        if (dataBean == null) {
            dataBean = new CockpitCardTemplateJS();
        }
        return dataBean;
    }

    /**
     * 看板基础信息(卡片模板)的setter
     */
    public void setDataBean(CockpitCardTemplateJS dataBean) {
        this.dataBean = dataBean;
    }

}
