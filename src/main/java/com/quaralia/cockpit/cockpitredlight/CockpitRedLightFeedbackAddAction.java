/*
 * Backs the add/edit page for one red light's feedback. pageLoad reads the red light guid and an
 * optional feedback "guid". On first load it either loads that feedback or prepares a new one with
 * a freshly generated rowguid, and it keeps the rowguid in view data for postbacks. getIconModel
 * ties uploads to that rowguid under "feedbackfile", the same key the detail page's grid uses to
 * read attachments, so files can be attached before the feedback row exists. save updates an
 * existing feedback (author or admin only) or inserts a new one, and both paths write an operation
 * log and send a history message to the red light's response user.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLightFeedback;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightFeedbackService;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.Date;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标红灯反馈新增页面对应的后台
 */
@RestController("cockpitredlightfeedbackaddaction")
@Scope("request")
public class CockpitRedLightFeedbackAddAction extends CockpitBaseAction {

    /**
     * 指标红灯反馈service
     */
    private CockpitRedLightFeedbackService cockpitRedLightFeedbackService = new CockpitRedLightFeedbackService();

    /**
     * 指标红灯反馈历史消息service
     */
    private CockpitFeedbackNormHistoryService feedbackNormHistoryService = new CockpitFeedbackNormHistoryService();

    /**
     * 指标红灯管理service
     */
    private CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();

    /**
     * Resolves the module by page URL so that save can log with its name, URL and full path.
     */
    private FrameModuleService9 frameModuleService = new FrameModuleService9();

	/**
	 * Created lazily by getIconModel, once per request.
	 */
	private FileUploadModel9 iconModel;
    /**
     * 指标红灯反馈 信息实体 对象
     */
    private CockpitRedLightFeedback dataBean  = null;

    /**
     * 栏目名称
     */
    private String moduleName;
	/**
	 * 子系统
	 */
	private String subsystem_type = "";
	/**
	 * 栏目URL
	 */
	private String moduleUrl = "";
    // 指标红灯唯一标识
    private String redLightGuid;
    /**
     * Feedback key: from the request or freshly generated on first load, restored from view data
     * on postback, and re-read from the request in save.
     */
    private String rowguid;

    @Override
    public void pageLoad() {
        // 获取guid
        redLightGuid = this.getRequestParameter("redLightGuid");
        // Absent when adding a new feedback, which makes pageLoad generate a key and save take the
        // insert path.
        rowguid = this.getRequestParameter("guid");

        // 页面数据加载
        if (!isPostback()) {
            FrameModule module = null;
            String url = this.getVisitUrl().split("\\?")[0];
            module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            } else {
                moduleName = "数字驾驶舱-指标管理-指标红灯管理-反馈";
                moduleUrl = url;
                subsystem_type = "数字驾驶舱-指标管理-指标红灯管理-反馈";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
            // 通过唯一标识 获取 实体对象
            if (StringUtil.isNotBlank(rowguid)) {
                dataBean = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(rowguid);
            }
            // 判断是否获取到 实体对象
            if (dataBean == null) {
                dataBean = new CockpitRedLightFeedback();
                rowguid = UUID.randomUUID().toString();
                dataBean.setRowguid(rowguid);
                dataBean.setRedlightGuid(redLightGuid);
            }

            // The key must survive postbacks so that the uploads and the saved row share it.
            addViewData("rowguid", rowguid);
        } else {
            moduleName = getViewData("moduleName");
            moduleUrl = getViewData("moduleUrl");
            subsystem_type = getViewData("subsystem_type");
            // 获取guid
            rowguid = getViewData("rowguid");
            // On postback the bean is rebuilt only if nothing has set it yet, using the stored key
            // and the current redLightGuid.
            if (dataBean == null) {
                dataBean = new CockpitRedLightFeedback();
                dataBean.setRowguid(rowguid);
                dataBean.setRedlightGuid(redLightGuid);
            }

        }

    }

    /**
     * 保存按钮
     */
    public void save() {
        // The red light supplies the title for the log and message and the user who receives the
        // history message.
        CockpitRedLight cockpitRedLight = cockpitRedLightService.getCockpitRedLightByRowguid(redLightGuid);
        // Edit mode is decided by the request's guid, not the view-data key, so a new-feedback
        // page goes to insert even though its bean already has a generated rowguid.
        rowguid = this.getRequestParameter("guid");
        CockpitRedLightFeedback cockpitRedLightFeedback = null;
        // 判断是否为修改页面
        if (StringUtil.isNotBlank(rowguid)) {
            cockpitRedLightFeedback = cockpitRedLightFeedbackService.getCockpitRedLightFeedbackByRowguid(rowguid);
        }
        // 修改页面
        if (cockpitRedLightFeedback != null) {
            // Only the author or an admin may edit.
            if (!userSession.getUserGuid().equals(cockpitRedLightFeedback.getFeedbackUserGuid()) && !userSession.isAdmin()) {
                this.addCallbackParam("msg", "非本人添加的反馈信息不可修改！");
                return;
            }
            dataBean.setFeedbackUserType(0);
            // The feedback type is reset to 0 on every save; the original feedback user and time
            // are kept on edits.
            dataBean.setFeedbackUserGuid(cockpitRedLightFeedback.getFeedbackUserGuid());
            dataBean.setFeedbackType(0);
            dataBean.setFeedbackTime(cockpitRedLightFeedback.getFeedbackTime());
            // Forces the update onto the row that was just loaded and checked.
            dataBean.setRowguid(rowguid);
            cockpitRedLightFeedbackService.update(dataBean);
            insertOperateLog("修改", subsystem_type, "【"+cockpitRedLight.getTitle()+"】红灯修改反馈："+dataBean.getContent(), "cockpit_redlight_feedback", null, moduleName, moduleUrl);
            //发起反馈也需要点击后新增一条历史记录 写入历史库
            feedbackNormHistoryService.sendFeedBack(cockpitRedLight.getResponseUserGuid(),userSession.getUserGuid(),userSession.getDisplayName(),"【"+cockpitRedLight.getTitle()+"】红灯修改反馈："+dataBean.getContent());
            this.addCallbackParam("msg", "修改反馈成功！");
        } else {
            // New feedback is recorded under the current user and the current time; its rowguid is
            // whatever the bean already carries, which pageLoad sets when it creates the bean.
            dataBean.setFeedbackUserType(0);
            dataBean.setFeedbackUserGuid(userSession.getUserGuid());
            dataBean.setFeedbackType(0);
            dataBean.setFeedbackTime(new Date());
            cockpitRedLightFeedbackService.insert(dataBean);
            insertOperateLog("增加", subsystem_type, "【"+cockpitRedLight.getTitle()+"】红灯新增反馈："+dataBean.getContent(), "cockpit_redlight_feedback", null, moduleName, moduleUrl);
            //发起反馈也需要点击后新增一条历史记录 写入历史库
            feedbackNormHistoryService.sendFeedBack(cockpitRedLight.getResponseUserGuid(),userSession.getUserGuid(),userSession.getDisplayName(),"【"+cockpitRedLight.getTitle()+"】红灯新增反馈："+dataBean.getContent());
            this.addCallbackParam("msg", "反馈成功！");
        }
    }
	
	/**
	 * The handler takes the rowguid current at its first call, together with the current user's
	 * guid and display name.
	 */
	public FileUploadModel9 getIconModel() {
        if (iconModel == null) {
            iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(rowguid,
                    "feedbackfile", null, null, userSession.getUserGuid(), userSession.getDisplayName()));
        }
        return iconModel;
    }

    /**
     * Never returns null, so the page always has a bean to bind to.
     */
    public CockpitRedLightFeedback getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitRedLightFeedback();
        }
        return dataBean;
    }

    public void setDataBean(CockpitRedLightFeedback dataBean) {
        this.dataBean = dataBean;
    }

}
