/*
 * Builds a read-only detail view of one cockpit information record, found by the "guid" request
 * parameter. pageLoad loads the record and turns its coded status, info type and title type into
 * display labels. It also resolves the creator and category names and sends the title and list
 * pictures to the page as base64 data URIs. Four upload models expose attachments read-only, keyed
 * by the record guid plus a suffix from "1" to "4"; the two picture models also copy a saved image
 * into a per-record folder under the deployed web app. Every model getter and picture helper reads
 * the guid field that pageLoad sets.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * Request scope gives each request its own instance, so guid, dataBean and the cached upload
 * models hold state for one request only.
 */
@RestController("webinfoinfomationdetailaction")
@Scope("request")
public class WebinfoInfomationDetailAction extends BaseController
{
    private CockpitInfoDetailService service = new CockpitInfoDetailService();
    private FrameUserService9 userService = new FrameUserService9();
    private CockpitInfoCategoryService cateservice = new CockpitInfoCategoryService();
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
    private CockpitInfoDetail dataBean;
    /**
     * Record key from the request; appending "1" (title picture), "2" (list picture), "3"
     * (attachments) or "4" (radio) forms the attachment client guid for each upload area.
     */
    private String guid;
    private FileUploadModel9 attachModel;
    private FileUploadModel9 picModel;
    private FileUploadModel9 listpicModel;
    private FileUploadModel9 radiomodel;

    @Override
    public void pageLoad() {

        // A missing parameter passes null to the lookup; if nothing is found, the page gets an
        // empty bean and no callback parameters.
        guid = this.getRequestParameter("guid");
        dataBean = service.getWebinfoInfomation(guid);
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        else {
            // Info type and title type go to the client as raw codes, while the bean gets separate
            // *name fields for display.
            addCallbackParam("infotype", dataBean.getInfotype());
            addCallbackParam("titletype", dataBean.getTitletype());
            addCallbackParam("content", dataBean.getContent());
            dataBean.put("createusername",
                    userService.getUserNameByUserGuid(dataBean.getCreateUserguid()));
            // Blank and "0" both read as draft; any other unlisted code keeps its raw value as the
            // status.
            if (StringUtil.isBlank(dataBean.getStatus()) || "0".equals(dataBean.getStatus())) {
                dataBean.setStatus("草稿");
            }
            else if ("1".equals(dataBean.getStatus())) {
                dataBean.setStatus("发布");
            }
            else if ("2".equals(dataBean.getStatus())) {
                dataBean.setStatus("停止发布");
            }
            else if ("3".equals(dataBean.getStatus())) {
                dataBean.setStatus("审核中");
            }
            // The category name is set only when the category lookup finds a match, so an unknown
            // category guid leaves categoryname absent.
            CockpitInfoCategory cate = cateservice.getWebinfoCategory(dataBean.getCategoryGuid());
            if (cate != null) {
                dataBean.set("categoryname", cate.getCategoryName());
            }

            // The titlepic field only decides whether to look; the picture itself is fetched by
            // client guid guid + "1", not by the field's value.
            if (StringUtil.isNotBlank(dataBean.getTitlepic())) {
                addCallbackParam("pic1", getPicObj("1"));
            }

            if (StringUtil.isNotBlank(dataBean.getListpic())) {
                addCallbackParam("pic2", getPicObj("2"));
            }

            // Only "link" and "news" get an infotypename; any other value leaves it unset.
            if (StringUtil.isNotBlank(dataBean.getInfotype())) {
                if ("link".equals(dataBean.getInfotype())) {
                    dataBean.set("infotypename", "链接类型");
                }
                else if ("news".equals(dataBean.getInfotype())) {
                    dataBean.set("infotypename", "新闻类型");
                }
            }

            if (StringUtil.isNotBlank(dataBean.getTitletype())) {
                if ("1".equals(dataBean.getTitletype())) {
                    dataBean.set("titletypename", "普通");
                }
                else if ("2".equals(dataBean.getTitletype())) {
                    dataBean.set("titletypename", "图片");
                }
                else if ("3".equals(dataBean.getTitletype())) {
                    dataBean.set("titletypename", "视频");
                }
            }

        }

    }

    /**
     * Appends index to the record guid to find the picture, e.g. guid "abc" and index "2" query
     * client guid "abc2"; only the first attachment is used, and an empty JSON object comes back
     * when there is none.
     */
    private JSONObject getPicObj(String index) {

        List<FrameAttachStorage> attaches = frameAttachInfoNewService
                .getAttachStorageListByClientGuid(guid + index);
        if (attaches != null && !attaches.isEmpty()) {
            FrameAttachStorage attach = attaches.get(0);
            String picContentType = attach.getContentType(); // 文件类型
            String attachguid = attach.getAttachGuid();
            String path = getPath();
            String fileName = attach.getAttachFileName();
            // This path is only reported back to the page; nothing is written to disk here, unlike
            // the upload handlers below.
            String folderpath = path
                    + "frame/pages/eianalysemis/cockpit/webinfoattach/" + guid + "/"
                    + attachguid + "/";
            String filepath = folderpath + fileName;
            JSONObject obj = new JSONObject();
            // Reads the whole content stream into the data URI before the stream is closed below.
            obj.put("picture",
                    "data:" + picContentType + ";base64,"
                            + Base64Util
                                    .encode(FileManagerUtil.getContentFromInputStream(attach.getContent())));
            obj.put("filepath", filepath);
            try {
                attach.getContent().close();
            }
            catch (IOException e) {
                // A failed close is only printed; the already built object is still returned.
                e.printStackTrace();
            }
            return obj;
        }
        else {
            return new JSONObject();
        }

    }

    /**
     * Created on first call and cached for the request; setReadOnly runs on every call, including
     * cached ones.
     */
    public FileUploadModel9 getAttachModel() {
        if (attachModel == null) {
            // 参数：1、clientguid业务标识 2、clienttag业务标识分类 3、模板guid 4、处理器
            attachModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(guid + "3",
                    "attach", null, null, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        attachModel.setReadOnly("true");
        return attachModel;
    }

    public FileUploadModel9 getPicModel() {
        if (picModel == null) {
            // beforeSaveAttachToDB always returns true, so the framework never cancels a save
            // through this handler.
            AttachHandler9 handler = new AttachHandler9()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // 如果返回false则取消保存文件过程
                    return true;
                }

                // Instead of using the passed attach argument, this re-queries by guid + "1" and
                // takes the first stored entry.
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // 保存到磁盘
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(guid + "1");
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        byte[] picContent = FileManagerUtil
                                .getContentFromInputStream(attachStorage.getContent());
                        String picContentType = attachStorage.getContentType();
                        String attachguid = attachStorage.getAttachGuid();
                        String path = getPath();
                        String fileName = attachStorage.getAttachFileName();
                        String basefolder = path + "frame/pages/eianalysemis/cockpit/webinfoattach/";
                        String folderpath = basefolder + guid
                                + "/" + attachguid + "/";
                        String filepath = folderpath + fileName;
                        // Writes only if the attachment folder lies strictly inside the base
                        // folder and the file strictly inside that folder, e.g. file name
                        // "../x.png" resolves to the guid folder, fails the second check, and the
                        // stream is closed without writing; an empty file name resolves to the
                        // folder itself and is rejected too.
                        if (!isInsideFolder(basefolder, folderpath) || !isInsideFolder(folderpath, filepath)) {
                            try {
                                attachStorage.getContent().close();
                            }
                            catch (IOException e) {
                                log.error(e.getMessage(), e);
                            }
                            return;
                        }
                        // Failure to create the empty file is only logged; the content write below
                        // still runs.
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                log.error(e.getMessage(), e);
                            }
                        }
                        // Records the attachment guid in view data under "pic1" before the bytes
                        // are written.
                        addViewData("pic1", attachguid);

                        FileManagerUtil.writeContentToFile(folderpath, fileName, picContent);

                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64,"
                                + Base64Util.encode(picContent));
                        obj.put("filepath", filepath);
                        // The picture JSON goes into the model's extra data under "obj", carrying
                        // the same data URI and path shape that getPicObj produces on page load.
                        picModel.getExtraDatas().put("obj", obj);

                        try {
                            attachStorage.getContent().close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            };
            picModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(guid + "1", "pic1",
                    null, handler, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        picModel.setReadOnly("true");
        return picModel;
    }

    /**
     * Works like getPicModel but with suffix "2", tag "pic2" and view data key "pic2"; both
     * handlers share the same base folder and path checks.
     */
    public FileUploadModel9 getListPicModel() {
        if (listpicModel == null) {
            AttachHandler9 handler = new AttachHandler9()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // 如果返回false则取消保存文件过程
                    return true;
                }

                // Re-queries by guid + "2" and takes the first stored entry rather than the passed
                // argument.
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    // 保存到磁盘
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(guid + "2");
                    if (!attaches.isEmpty()) {
                        FrameAttachStorage attachStorage = attaches.get(0);
                        byte[] picContent = FileManagerUtil
                                .getContentFromInputStream(attachStorage.getContent());
                        String picContentType = attachStorage.getContentType();
                        String attachguid = attachStorage.getAttachGuid();
                        String path = getPath();
                        String fileName = attachStorage.getAttachFileName();
                        String basefolder = path + "frame/pages/eianalysemis/cockpit/webinfoattach/";
                        String folderpath = basefolder + guid
                                + "/" + attachguid + "/";
                        String filepath = folderpath + fileName;
                        // Same containment rule as the title picture handler: both the folder and
                        // the file must resolve strictly inside their parent, or nothing is
                        // written.
                        if (!isInsideFolder(basefolder, folderpath) || !isInsideFolder(folderpath, filepath)) {
                            try {
                                attachStorage.getContent().close();
                            }
                            catch (IOException e) {
                                log.error(e.getMessage(), e);
                            }
                            return;
                        }
                        File file = FileManagerUtil.createFile(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            }
                            catch (IOException e) {
                                log.error(e.getMessage(), e);
                            }
                        }
                        // Records the attachment guid in view data under "pic2" before the bytes
                        // are written.
                        addViewData("pic2", attachguid);

                        FileManagerUtil.writeContentToFile(folderpath, fileName, picContent);

                        JSONObject obj = new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64,"
                                + Base64Util.encode(picContent));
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
            listpicModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(guid + "2",
                    "pic2", null, handler, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        listpicModel.setReadOnly("true");
        return listpicModel;
    }

    /**
     * Plain read-only upload model for client guid guid + "4", tagged "radio", with no save
     * handler.
     */
    public FileUploadModel9 getRadiomodel() {
        if (radiomodel == null) {
            // 参数：1、clientguid业务标识 2、clienttag业务标识分类 3、模板guid 4、处理器
            radiomodel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(guid + "4",
                    "radio", null, null, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        radiomodel.setReadOnly("true");
        return radiomodel;
    }

    /**
     * A trailing separator goes on both canonical paths so "/a/b" is not taken as containing
     * "/a/bc"; an equal path counts as outside, and any IOException from canonicalization answers
     * false.
     */
    private boolean isInsideFolder(String folder, String target) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            String resolved = new File(target).getCanonicalPath() + File.separator;
            return resolved.startsWith(base) && !resolved.equals(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the deployed web app path; on Windows a leading slash is dropped, e.g. "/C:/app/"
     * becomes "C:/app/", so later file paths are valid drive paths.
     */
    private String getPath() {

        String path = ClassPathUtil.getDeployWarPath();
        String os = System.getProperty("os.name");
        if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * Falls back to an empty bean so the page never binds to null, even when pageLoad has not run.
     */
    public CockpitInfoDetail getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitInfoDetail();
        }
        return dataBean;
    }

    public void setDataBean(CockpitInfoDetail dataBean) {
        this.dataBean = dataBean;
    }

}
