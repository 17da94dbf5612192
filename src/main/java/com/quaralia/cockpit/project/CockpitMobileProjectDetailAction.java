/*
 * Request-scoped controller behind a project detail page. pageLoad reads the projectguid request
 * parameter and loads the project. It turns the mode, visibility and creating unit into display
 * text, joins the names of the linked norm sets, and returns the stored icon to the page as a
 * base64 data URI. Two lazily built grids page through the project's linked norm sets and its
 * mobile plates; they read the dataBean and projectGuid fields that pageLoad fills, so they only
 * return rows after it has run. The icon upload model copies each saved image into the deployed
 * icon folder and passes a data URI and file path back through the model's extra data.
 */
package com.quaralia.cockpit.project;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitmobileplate.domain.CockpitMobilePlate;
import com.quaralia.cockpit.cockpitmobileplate.service.CockpitMobilePlateService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSet;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetService;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 项目管理详情页面对应的后台
 */
@RestController("cockpitmobileprojectdetailaction")
@Scope("request")
public class CockpitMobileProjectDetailAction extends BaseController {

    /**
     * 驾驶舱项目
     */
    private CockpitProjectService service = new CockpitProjectService();

    /**
     * 驾驶舱移动端
     */
    private CockpitMobilePlateService plateService = new CockpitMobilePlateService();

    /**
     * 分析指标
     */
    private CockpitNormSetService setService = new CockpitNormSetService();
    
    /**
     * 项目对象
     */
    private CockpitProject dataBean;
    
    /**
     * 文件保存service
     */
    private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
    
    /**
     * 图标
     */
    private FileUploadModel9 iconModel;

    /**
     * 项目guid
     */
    private String projectGuid = "";
    
    /**
     * 指标datagrid
     */
    private DataGridModel<CockpitNormSet> setModel;
    
    /**
     * 移动端datagrid
     */
    private DataGridModel<CockpitMobilePlate> model;
    
    /*
     * 页面加载
     */
    public void pageLoad() {
        // 项目guid
    	projectGuid = getRequestParameter("projectguid");
        // A blank or missing parameter skips all loading, but the projectType step at the end
        // still runs on a freshly created empty bean.
        if (StringUtil.isNotBlank(projectGuid)) {
            // 查询项目信息
        	dataBean = service.getCockpitProject(projectGuid);
            if (dataBean != null) {
                // The raw mode code goes to the page before the bean is given its display label.
                addCallbackParam("projectmode", dataBean.getProjectmode());
                // 项目模式
                if ("0".equals(dataBean.getProjectmode())) {
                	dataBean.set("projectmodetext", "小程序");
                } else {
                	dataBean.set("projectmodetext", "外链(H5)");
                }
                // The visibility field itself is overwritten with its label, so from here on the
                // bean holds the text rather than the "1"/"0" code.
                if ("1".equals(dataBean.getIsPublic())) {
                	dataBean.setIsPublic("公开");
                } else {
                	dataBean.setIsPublic("私有");
                }
                FrameOuService9 frameou = new FrameOuService9();
                FrameOu ou = frameou.getOuByOuGuid(dataBean.getCreateOu());
                // When no unit matches the stored guid, createou keeps the raw guid value.
                if (ou != null){
                	dataBean.set("createou", ou.getOuname());
                }
                //还原图标，分析指标
                String setname="";
                // Names are collected from the comma-separated guid list, skipping guids that find
                // no record, and the trailing comma is then cut off. For example, with "a,b" where
                // only a exists, setname becomes "NameA," and then "NameA". If none are found,
                // normsetname is set to an empty string.
                if (StringUtil.isNotBlank(dataBean.getNormsetGuid())){
                	String[] relate=dataBean.getNormsetGuid().split(",");
                	for (String r:relate){
                		CockpitNormSet set=new CockpitNormSetService().getCockpitNormSet(r);
                		if (set!=null){
                			setname+=set.getNormSetname()+",";
                		}
                	}
                	if(StringUtil.isNotBlank(setname)){
                		setname=setname.substring(0, setname.length()-1);
                	}
                	dataBean.put("normsetname",setname);
                }
                List<FrameAttachStorage> attaches = frameAttachInfoNewService
                        .getAttachStorageListByClientGuid(projectGuid);
                // Only the first stored attachment is used as the icon.
                if (!attaches.isEmpty()) {
                    String picContentType = attaches.get(0).getContentType();
                    //文件路径
                    String path = ClassPathUtil.getDeployWarPath();
                    // On Windows the leading slash of the deploy path is dropped, so "/C:/app/"
                    // becomes "C:/app/".
                    String os = System.getProperty("os.name");
                    if (StringUtil.toLowerCase(os).contains("win")) {
                        if (path.startsWith("/")) {
                            path = path.substring(1);
                        }
                    }
                    // 扩展名拼接
                    String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                    // This path is only reported to the page; nothing is written to disk in this
                    // method.
                    String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + projectGuid + suffix;
                    JSONObject obj=new JSONObject();
                    // The whole attachment stream is read into memory and base64-encoded into a
                    // data URI that the page can show directly.
                    obj.put("picture", "data:" + picContentType + ";base64," 
                            + Base64Util.encode(FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent())));
                    obj.put("filepath", filepath);
                    try {
                        if(StringUtil.isNotBlank(attaches.get(0).getContent())) {
                        	attaches.get(0).getContent().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    addCallbackParam("obj", obj);
                }
            }
        }
        // This runs on every load. It sets the type on the loaded project, or on the empty bean
        // that getDataBean creates when nothing was loaded.
        getDataBean().setProjectType("2");
    }
    
    /**
     * 所关联的分析指标列表
     * 
     * @return
     */
    public DataGridModel<CockpitNormSet> getDataGridData() {
        // Built once per controller instance; because the controller is request-scoped, that means
        // once per request.
        if (setModel == null) {
        	setModel = new DataGridModel<CockpitNormSet>() {

                @Override
                public List<CockpitNormSet> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 关联的分析指标列表
                    List<CockpitNormSet> setList = new ArrayList<CockpitNormSet>();
                    int count = 0;
                    // With no bean or a blank guid list, the grid returns an empty list and a row
                    // count of 0. Paging bounds are passed through, and the sort arguments are
                    // ignored.
                    if (dataBean != null) {
                        //所选的分析指标guid
                        String setGuids = dataBean.getNormsetGuid();
                        if (StringUtil.isNotBlank(setGuids)) {
                            // 获取所选的分析指标信息
                            setList = setService.getCockpitNormSetByNormSetGuids(first, pageSize, setGuids);
                            count = setService.getCockpitNormSetCountByNormSetGuids(setGuids);
                        }
                    }
                    for (CockpitNormSet set : setList) {
                        // 是否公开
                        if ("1".equals(set.getIsOpen())) {
                            set.put("openstatus", "公开");
                        } else if ("0".equals(set.getIsOpen())) {
                            set.put("openstatus", "私有");
                        }
                    }
                    // The row count is the full matching total, not the page size, so the pager
                    // can work out the number of pages.
                    this.setRowCount(count);
                    return setList;
                }

            };
        }
        return setModel;
    }
    
    /**
     * 数据表格，所关联的移动端列表
     * 
     * @return
     */
    public DataGridModel<CockpitMobilePlate> getPlateDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitMobilePlate>() {

                @Override
                public List<CockpitMobilePlate> fetchData(int first, int pageSize, String sortField,
                        String sortOrder) {
                    // 所关联的移动端列表
                    CockpitMobilePlate p = new CockpitMobilePlate();
                    // Filters plates by the current projectGuid, which is still an empty string if
                    // pageLoad has not run.
                    p.setProjectGuid(projectGuid);
                    List<CockpitMobilePlate> plateList = plateService.listAll(first,pageSize,p);
                    for (CockpitMobilePlate plate : plateList) {
                        // 是否启用状态
                        plate.put("statusText", "0".equals(plate.getStatus()) ? "停用" : "启用");
                    }
                    // The count uses the same filter object as the page query, so the total and
                    // the rows agree.
                    int count=plateService.countAll(p);
                    this.setRowCount(count);
                    return plateList;
                }

            };
        }
        return model;
    }
    
    /**
     * 项目图标上传模型
     * 
     * @return
     */
    public FileUploadModel9 getIconModel() {
        if (iconModel == null) {
        	AttachHandler9 handler = new AttachHandler9() {

                private static final long serialVersionUID = 1L;

	            /**
	             * 上传之前
	             * @param attach
	             * @return
	             */
                @Override
                public boolean beforeSaveAttachToDB(AttachStorage attach) {
                    // Every upload is accepted; the type and path checks happen only after the
                    // attachment is saved.
                    return true;
                }

	            /**
	             * 上传之后
	             * @param attach
	             */
                @Override
                public void afterSaveAttachToDB(Object attach) {
                    String clientGuid = "";
                    // Falls back to the rowguid held in view data when no project guid is known,
                    // so the lookup still finds the just-saved attachment.
                    if (StringUtil.isNotBlank(projectGuid)) {
                        clientGuid = projectGuid;
                    } else {
                        clientGuid = getViewData("rowguid");
                    }
                    List<FrameAttachStorage> attaches = frameAttachInfoNewService
                            .getAttachStorageListByClientGuid(clientGuid);
                    if (!attaches.isEmpty()) {
                        //图片内容
                        byte[] picContent = FileManagerUtil.getContentFromInputStream(attaches.get(0).getContent());
                        //图片contenttype
                        String picContentType = attaches.get(0).getContentType();
                        //文件夹地址
                        String path = ClassPathUtil.getDeployWarPath();
                        String os = System.getProperty("os.name");
                        if (StringUtil.toLowerCase(os).contains("win")) {
                            if (path.startsWith("/")) {
                                path = path.substring(1);
                            }
                        }
                        // 扩展名拼接
                        String suffix = picContentType.contains("/") ? "." + picContentType.split("/")[1] : picContentType;
                        String iconFolder = path + "frame/pages/eianalysemis/cockpit/icon/";
                        // The checked path uses projectGuid while the written file name uses
                        // clientGuid; the two are the same whenever projectGuid is non-blank.
                        String filepath = iconFolder + projectGuid + suffix;
                        //文件名+扩展名
                        String fileName = clientGuid + suffix;
                        // The suffix must be an image's, and both the project-guid path and the
                        // client-guid name must resolve inside the icon folder. Otherwise the stream
                        // is closed and nothing is written or returned to the page.
                        if (!CockpitUtil.isImageSuffix(suffix) || !isInFolder(iconFolder, filepath)
                                || !isInFolder(iconFolder, iconFolder + fileName)) {
                            try {
                                attaches.get(0).getContent().close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        File file = FileManagerUtil.createFile(filepath);
                        // Makes sure a file exists at the project-guid path. The content itself is
                        // written under the client-guid name below, the same path for a project.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored in view data so later requests on the same view can find the
                        // written icon's name.
                        addViewData("fileName", fileName);
                        //文件写入
                        FileManagerUtil.writeContentToFile(
                                iconFolder,
                                fileName, picContent);
                        try {
                            attaches.get(0).getContent().reset();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject obj=new JSONObject();
                        obj.put("picture", "data:" + picContentType + ";base64," 
                        		+ Base64Util.encode(picContent));
                        // Reports the client-guid path that was actually written. pageLoad instead
                        // reports the project-guid path, which is the same file once a project
                        // guid is set.
                        obj.put("filepath", iconFolder + fileName);
                        try {
                        	attaches.get(0).getContent().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // iconModel is assigned below before any upload can trigger this callback,
                        // so it is not null here.
                        iconModel.getExtraDatas().put("obj", obj);
                    }
                }
            };
            // The handler captures projectGuid as it is when the model is first built. If
            // getIconModel is called before pageLoad in a request, uploads are bound to an empty
            // guid.
            iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(projectGuid, "image", null, handler, userSession.getUserGuid(),
			        userSession.getDisplayName()));
        }
        return iconModel;
    }
    
    /**
     * 判断文件路径是否位于指定文件夹内
     */
    private static boolean isInFolder(String folder, String filepath) {
        try {
            // Canonical paths resolve ".." segments and links, so "icon/../x.png" is compared by
            // its real location.
            String base = new File(folder).getCanonicalPath();
            String target = new File(filepath).getCanonicalPath();
            // Appending the separator stops sibling folders such as "icon2" from matching "icon"
            // as a prefix. The folder path itself also returns false.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // Any path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    /**
     * @return 项目信息
     */
    public CockpitProject getDataBean() {
        // Lazily creates an empty project so page bindings and pageLoad's last step never see
        // null.
        if (dataBean == null) {
        	dataBean = new CockpitProject();
        }
        return dataBean;
    }
    
    /**
     * 设置dataBean 项目信息
     */
    public void setDataBean(CockpitProject dataBean) {
        // The norm-set grid reads this field on each fetch, so a replaced bean changes which sets
        // it lists.
        this.dataBean = dataBean;
    }
}
