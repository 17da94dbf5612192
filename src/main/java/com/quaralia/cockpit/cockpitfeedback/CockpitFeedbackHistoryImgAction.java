/*
 * Sends the first image attached to the record named by the "guid" request parameter as a base64
 * data URI in the "imgBase64" callback parameter. If there is no attachment, nothing is sent.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.quaralia.basic.controller.BaseController;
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
@RestController("cockpitfeedbackhistoryimgaction")
@Scope("request")
public class CockpitFeedbackHistoryImgAction extends BaseController {
	/**
	 * 问题反馈图片
	 */
	private FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();

	/**
	 * 默认加载
	 */
	public void pageLoad() {
		String guid = getRequestParameter("guid");
		List<FrameAttachStorage> attachList = frameAttachInfoNewService.getAttachStorageListByClientGuid(guid);
		if (attachList != null && !attachList.isEmpty()) {
			// Only the first attachment is encoded, in the form "data:<content
			// type>;base64,<bytes>".
			FrameAttachStorage attachStorage = attachList.get(0);
			String picContentType = attachStorage.getContentType();
			try {
				byte[] fileByte = FileManagerUtil.getContentFromInputStream(attachStorage.getContent());
				String imgBase64 = "data:" + picContentType + ";base64," + Base64Util.encode(fileByte);
				addCallbackParam("imgBase64", imgBase64);
			}
			finally {
				// The stream is closed in finally even if reading or encoding throws. A close
				// failure is only printed.
				try {
					attachList.get(0).getContent().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
