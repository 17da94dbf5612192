/*
 * Backs a note's detail page. pageLoad caches module labels in view data across postbacks and
 * loads the note by guid, using an empty note if none is found. If the note's attachment has a
 * stored file, pageLoad returns the first file as a base64 data URI with a target path through the
 * "obj" callback. It then fills in creator and receiver names and marks the note read when the
 * current user is the receiver. getAttachModel gives a read-only attachment view; cancelNotes and
 * save update the note that pageLoad loaded.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.basic.faces.fileupload.FileUploadModel9;
import com.quaralia.basic.faces.tree.DefaultFileUploadHandlerImpl9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormNotes;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormNotesService;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.organ.user.entity.FrameUser;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;
import com.quaralia.sso.client.util.StringUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitnormnotesdetailaction")
@Scope("request")
public class CockpitNormNotesDetailAction extends BaseController {
	/**
	 * 编辑功能dataBean
	 */
	private CockpitNormNotes dataBean = null;

	/**
	 * 数据库层接口
	 */
	private CockpitNormNotesService service = new CockpitNormNotesService();
	private FrameUserService9 userservice = new FrameUserService9();
	// 操作人和操作对应的模块名称，用于记录操作日志
	private String moduleName;

	private String subsystem_type = "";

	private String moduleUrl = "";
	private FrameModuleService9 frameModuleService = new FrameModuleService9();
	private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
	/**
	 * 附件Model
	 */
	private FileUploadModel9 attachModel;

	public void pageLoad() {

		if (!isPostback()) {
			String url = getVisitUrl().split("\\?")[0];
			FrameModule module = frameModuleService.getFrameModuleByUrl(url);
			// Unlike the job edit page, no fallback is set, so the labels stay at their defaults
			// when no module matches.
			if (module != null) {
				moduleName = module.getModuleName();
				moduleUrl = module.getModuleUrl();
				subsystem_type = frameModuleService.getFullUrl(module);

			}
			addViewData("moduleName", moduleName);
			addViewData("moduleUrl", moduleUrl);
			addViewData("subsystem_type", subsystem_type);
		} else {
			moduleName = getViewData("moduleName");
			moduleUrl = getViewData("moduleUrl");
			subsystem_type = getViewData("subsystem_type");
		}
		String guid = this.getRequestParameter("guid");
		dataBean = service.getCockpitNormNotesByRowguid(guid);
		// An empty note keeps the rest of pageLoad and the later actions from working on null.
		if (dataBean == null) {
			dataBean = new CockpitNormNotes();
		}

		// Stays empty when there is no attachment or it can't be found; only a non-empty storage
		// list below produces a picture.
		String cliengguid = "";
		if (StringUtil.isNotBlank(dataBean.getAttachGuid())
				&& new FrameAttachInfoNewService9().getAttachInfoDetail(dataBean.getAttachGuid()) != null) {
			cliengguid = new FrameAttachInfoNewService9().getAttachInfoDetail(dataBean.getAttachGuid()).getCliengGuid();
		}

		List<FrameAttachStorage> attaches = frameAttachInfoNewService.getAttachStorageListByClientGuid(cliengguid);

		// Only the first stored file is used.
		if (!attaches.isEmpty()) {
			FrameAttachStorage attach = attaches.get(0);

			String picContentType = attach.getContentType();

			String path = ClassPathUtil.getDeployWarPath();
			String os = System.getProperty("os.name");
			// On Windows a leading slash is removed from the deploy path, e.g. "/C:/app/" becomes
			// "C:/app/".
			if (com.quaralia.core.utils.string.StringUtil.toLowerCase(os).contains("win")) {
				if (path.startsWith("/")) {
					path = path.substring(1);
				} 
			}
			
			String suffix="";
			// The suffix comes from the MIME subtype, e.g. "image/png" gives ".png"; a type
			// without a slash is used whole.
			if (picContentType.contains("/")) {
				suffix = "."+picContentType.split("/")[1];
			}else {
				suffix = picContentType;
			}
			
			String filepath = path + "frame/pages/eianalysemis/cockpit/icon/" + cliengguid+suffix;
			
			JSONObject obj = new JSONObject();
			// Reads the whole stream into the data URI before the stream is closed below.
			obj.put("picture","data:" + picContentType + ";base64," + Base64Util.encode(FileManagerUtil.getContentFromInputStream(attach.getContent())));
			obj.put("filepath",filepath);
			try {
				// A failure to close is only printed, and the callback is still sent.
				attach.getContent().close();
			} catch (IOException e) {
				e.printStackTrace();
			} 

			addCallbackParam("obj", obj);
		}

		FrameUser user = userservice.getUserByUserField("userguid", dataBean.getCreateUserguid());
		if (user != null) {
			dataBean.put("createusername", user.getDisplayName());
		}
		user = userservice.getUserByUserField("userguid", dataBean.getReceiveUserguid());
		if (user != null) {
			dataBean.put("receiveusername", user.getDisplayName());
		}
		// Viewing by the receiver marks the note read. The receive date is set only if empty, so
		// repeat views keep the first time, but the update still runs on every view.
		if (UserSession.getInstance().getUserGuid().equals(dataBean.getReceiveUserguid())) {
			dataBean.setStatus("1");
			if (dataBean.getReceiveDate() == null) {
				dataBean.setReceiveDate(new Date());
			}
			service.update(dataBean);
		}
	}

	/**
	 * 获取attachModel属性方法
	 */
	public FileUploadModel9 getAttachModel() {

		// Built only when the note has an attachment guid and its creator resolves to a user;
		// otherwise this returns null.
		if (attachModel == null) {
			FrameUser user = userservice.getUserByUserField("userguid", dataBean.getCreateUserguid());
			if (StringUtil.isNotBlank(dataBean.getAttachGuid()) && user != null) {
				FrameAttachInfo attach = new FrameAttachInfoNewService9()
						.getAttachInfoDetail(dataBean.getAttachGuid());
				if (attach != null) {
					attachModel = new FileUploadModel9(new DefaultFileUploadHandlerImpl9(attach.getCliengGuid(),
							"attach", null, null, dataBean.getCreateUserguid(), user.getDisplayName()));
					attachModel.setReadOnly("true");
				}

			}
		}
		return attachModel;
	}

	public void cancelNotes() {
		// Only an admin, the creator or the receiver can cancel. The success message is sent in
		// every case.
		if (dataBean != null && (userSession.isAdmin()
				|| userSession.getUserGuid().equals(dataBean.getCreateUserguid())
				|| userSession.getUserGuid().equals(dataBean.getReceiveUserguid()))) {
			dataBean.setIsCancel("1");
			service.update(dataBean);
		}
		addCallbackParam("msg", "成功撤销！");
	}

	/**
	 * 保存数据实体
	 */
	public void save() {
		// Saves the bean loaded in pageLoad and logs it under its row guid.
		if (dataBean != null) {
			service.update(dataBean);
			insertOperateLog("增加", subsystem_type, "新增:" + dataBean.getRowguid(), "cockpit_norm_notes", null, moduleName,
					moduleUrl);
		}
		addCallbackParam("msg", "编辑成功！");
	}

	public CockpitNormNotes getDataBean() {
		return dataBean;
	}

	public void setDataBean(CockpitNormNotes dataBean) {
		this.dataBean = dataBean;
	}

}
