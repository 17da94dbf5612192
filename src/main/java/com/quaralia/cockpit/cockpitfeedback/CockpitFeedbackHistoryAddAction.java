/*
 * Backs the form where a user writes a reply to one feedback record. On first load it works out
 * the module name, URL and path from the visited URL and creates a new guid for the reply. Both
 * are kept in view data so postbacks reuse them. Every request reloads the parent feedback and
 * builds a reply bean preset with that guid, the current user and the parent guid. authorize
 * rejects non-admins whose organisation lacks privilege on the feedback. save stores the reply,
 * marks the feedback as replied, writes a log entry and messages the submitter. The image upload
 * model uses the same reply guid, so uploaded images attach to the reply row.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.quaralia.basic.bizlogic.orga.role.service.FrameRoleService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormService;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.util.Date;
import java.util.UUID;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 问题反馈Action
 *
 */
@RestController("cockpitfeedbackhistoryaddaction")
@Scope("request")
public class CockpitFeedbackHistoryAddAction extends BaseController {
	
	/**
	 * 问题反馈历史
	 */
	private CockpitFeedbackNormHistoryService feedbackNormHistoryService = new CockpitFeedbackNormHistoryService();
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNormService feedbackNormService = new CockpitFeedbackNormService();
	/**
	 * 模块service
	 */
	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	/**
	 * ROLESERVICE
	 */
	private FrameRoleService9 frameRoleService9 = new FrameRoleService9();
	/**
	 * 上传模型
	 */
	private FileUploadModel9 iconModel;
	/**
	 * 问题反馈历史
	 */
	private CockpitFeedbackNormHistory dataBean = null;
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNorm feedbackNorm = null;
	/**
	 * 模块名称
	 */
	private String moduleName;
	/**
	 * 全路径
	 */
	private String subsystem_type = "";
	/**
	 * 当前模块URL
	 */
	private String moduleUrl = "";
	/**
	 * 上传组件ID
	 */
	private String feedbackHistoryGuid = "";

	/**
	 * 默认加载
	 */
	public void pageLoad() {
		
		// Here "guid" is the parent feedback record, not the reply.
		String guid = getRequestParameter("guid");
		if(!isPostback()) {
			// The query string is dropped so the lookup matches the bare page URL, e.g.
			// "x/add.html?guid=1" becomes "x/add.html".
			String url = getVisitUrl().split("\\?")[0];
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			if(module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);
			}else {
				// When no module is registered for the URL, fixed labels are used and the bare URL
				// is kept.
				moduleName = "指标工厂-移动端管理-问题反馈-处理";
				moduleUrl = url;
				subsystem_type = "指标工厂-移动端管理-问题反馈-处理";
			}
			addViewData("moduleName", moduleName);
			addViewData("moduleUrl", moduleUrl);
			addViewData("subsystem_type", subsystem_type);
			// The reply guid is created only once per page and kept in view data. The saved row
			// and the upload component then share it across postbacks.
			feedbackHistoryGuid = UUID.randomUUID().toString();
			addViewData("feedbackHistoryGuid", feedbackHistoryGuid);
		}else {
			// On postback the values are restored from view data instead of being looked up again,
			// so the guid created on first load survives.
			moduleName = getViewData("moduleName");
			moduleUrl = getViewData("moduleUrl");
			subsystem_type = getViewData("subsystem_type");
			feedbackHistoryGuid = getViewData("feedbackHistoryGuid");
		}
		// The parent is reloaded on every request because the action is request-scoped. A missing
		// parent only sets a message here, and save checks again.
		feedbackNorm = feedbackNormService.getFeedbackNormByRowGuid(guid);
		if(feedbackNorm == null) {
			addCallbackParam("msg", "问题反馈信息不存在！");
		}
		// The reply bean is rebuilt on each request with its row guid, replying user and parent
		// guid preset.
		dataBean = new CockpitFeedbackNormHistory();
		dataBean.setRowGuid(feedbackHistoryGuid);
		dataBean.setFeedbackPerson(userSession.getUserGuid());
		dataBean.setFeedbackGuid(guid);
		
	}
	
	/**
	 * 权限控制
	 * 
	 * @param cmd
	 *            ：操作标识
	 * @return
	 */
	@Override
	public String authorize(String cmd) {
		String guid = getRequestParameter("guid");
		// A user counts as admin by holding the "adminGroup" role or by the session's admin flag.
		boolean isAdmin = frameRoleService9.isExistUserRoleName(userSession.getUserGuid(), "adminGroup")
				|| userSession.isAdmin();
		// Non-admins are checked against their own organisation guid. With a blank guid the check
		// is skipped and the base rule decides.
		if (!isAdmin && StringUtil.isNotBlank(guid)
				&& !feedbackNormService.hasPrivilege(guid, userSession.getOuGuid())) {
			return "当前用户无权回复该问题反馈";
		}
		return super.authorize(cmd);
	}
	
	/**
	 * 保存
	 */
	public void save() {
		// This guard exists because pageLoad carries on even when the parent feedback is missing.
		if(feedbackNorm == null || StringUtil.isBlank(feedbackNorm.getRowGuid())) {
			addCallbackParam("msg", "问题反馈信息不存在！");
			return;
		}
		// The reply time is taken when saving, not when the page was opened.
		dataBean.setFeedBackTime(new Date());
		// The reply is inserted first. Only then is the parent status set to replied, the log
		// entry written and the submitter messaged with the reply text.
		feedbackNormHistoryService.getDao().insert(dataBean);
		//修改反馈状态为已反馈
		feedbackNormService.updateFeedbackStatus(feedbackNorm.getRowGuid());
		//插入日志记录
		insertOperateLog("增加",subsystem_type,"新增问题反馈的反馈信息，问题反馈名称为："+ feedbackNorm.getFeedbackTitle() + "反馈描述为:" + dataBean.getFeedbackDescribe(),"cockpit_feedback_norm_history",null,moduleName,moduleUrl);
		//反馈发送消息
		feedbackNormHistoryService.sendFeedBack(feedbackNorm.getSubmitter(),userSession.getUserGuid(),userSession.getDisplayName(),"问题反馈回复："+dataBean.getFeedbackDescribe());
		addCallbackParam("msg", "反馈成功！");
	}
	
	/**
	 * 图片上传
	 * @return
	 */
	public FileUploadModel9 getIconModel() {
		// The model is created once, with whatever feedbackHistoryGuid holds at the first call, so
		// it relies on pageLoad having set that guid. Uploaded files are filed under the reply's
		// guid with the "feedbackImg" tag and the current user.
		if (iconModel == null) {
			iconModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(feedbackHistoryGuid, "feedbackImg", null,
					null, userSession.getUserGuid(), userSession.getDisplayName()));
		}
		return iconModel;
	}
	
	/**
	 * 内容
	 * @return
	 */
	public CockpitFeedbackNormHistory getDataBean() {
		// An empty bean stands in when none was built, so bindings never get null.
		if(dataBean == null) {
			dataBean = new CockpitFeedbackNormHistory();
		}
		return dataBean;
	}

	public void setDataBean(CockpitFeedbackNormHistory dataBean) {
		this.dataBean = dataBean;
	}

}
