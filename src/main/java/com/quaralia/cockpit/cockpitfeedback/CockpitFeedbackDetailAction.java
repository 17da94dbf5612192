/*
 * Loads one feedback record named by the "guid" request parameter and prepares it for display. It
 * adds the submitter's user name, the submitter's organisation name and the latest reply time to
 * the record, and replaces the status code with display text. The first image attached to the
 * record is sent back as a base64 data URI. pageLoad fills dataBean, and getDataBean hands it to
 * the page.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNorm;
import com.quaralia.cockpit.cockpitfeedback.domain.CockpitFeedbackNormHistory;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormHistoryService;
import com.quaralia.cockpit.cockpitfeedback.service.CockpitFeedbackNormService;
import com.quaralia.core.utils.code.Base64Util;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.IOException;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 问题反馈Action
 *
 */
@RestController("cockpitfeedbackdetailaction")
@Scope("request")
public class CockpitFeedbackDetailAction extends BaseController{
	
	/**
	 * 问题反馈图片
	 */
	private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
	/**
	 * 问题反馈历史
	 */
	private CockpitFeedbackNormHistoryService feedbackNormHistoryService = new CockpitFeedbackNormHistoryService();
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNormService feedbackNormService = new CockpitFeedbackNormService();
	/**
	 * 用户
	 */
	private FrameUserService9 userService = new FrameUserService9();
	/**
	 * 组织
	 */
	private FrameOuService9 ouService = new FrameOuService9();
	/**
	 * 问题反馈
	 */
	private CockpitFeedbackNorm dataBean;

	/**
	 * 默认加载
	 */
	public void pageLoad() {
		// The same guid selects both the feedback row and its attachments further down.
		String guid = getRequestParameter("guid");
		dataBean = feedbackNormService.getFeedbackNormByRowGuid(guid);
		if(dataBean == null) {
			// Only a message is returned, and dataBean stays null, so getDataBean later gives the
			// page an empty bean.
			addCallbackParam("msg", "问题反馈信息不存在！");
			return;
		}
		// The user name and the organisation name are both resolved from the submitter's user guid
		// and stored as extra keys on the bean.
		dataBean.put("userName", userService.getUserNameByUserGuid(dataBean.getSubmitter()));
		dataBean.put("ouName", ouService.getOuNameByUserGuid(dataBean.getSubmitter()));
		// The time of the most recent reply is shown as the feedback time.
		CockpitFeedbackNormHistory feedbackNormHistory = feedbackNormHistoryService.getLatestFeedbackNormHistory(dataBean.getRowGuid());
		dataBean.put("feedBackTime", feedbackNormHistory.getFeedBackTime());
		//状态1为已反馈，转为显示文本
		dataBean.setStatus("1".equals(dataBean.getStatus()) ? "已反馈" : "待反馈");
		
		// imgBase64 stays empty, and no callback parameter is added, unless an attachment exists.
		String imgBase64 = "";
		List<FrameAttachStorage> attachList = frameAttachInfoNewService.getAttachStorageListByClientGuid(guid);
		if (attachList != null && !attachList.isEmpty()) {
			// Only the first attachment is shown. For a content type of image/png the result has
			// the form "data:image/png;base64," followed by the encoded bytes.
			FrameAttachStorage attachStorage = attachList.get(0);
			String picContentType = attachStorage.getContentType();
			try {
				byte[] fileByte = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
				imgBase64 = "data:" + picContentType + ";base64," + Base64Util.encode(fileByte);
			}
			finally {
				// The stream is closed in finally, so it is released even if reading or encoding
				// throws. A close failure is only printed, so the image that was already built is
				// still returned.
				try {
					attachStorage.getContent().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			addCallbackParam("imgBase64", imgBase64);
		}
		
	}
	
	/**
	 * 内容
	 * @return
	 */
	public CockpitFeedbackNorm getDataBean() {
		// An empty bean stands in for a missing record so page bindings always get an object.
		if(dataBean == null) {
			dataBean = new CockpitFeedbackNorm();
		}
		return dataBean;
	}

	public void setDataBean(CockpitFeedbackNorm dataBean) {
		this.dataBean = dataBean;
	}

}
