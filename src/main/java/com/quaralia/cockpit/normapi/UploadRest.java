/*
 * Accepts a multipart file upload and fills a FrameAttachInfo record from the file and the
 * attachguid and normguid form fields. It then stores the record and the file stream through the
 * IAttachService component taken from the container. getJsonResult reports the outcome: status
 * "200" with result "success" when the attachment is stored, otherwise "500" with a description.
 */
package com.quaralia.cockpit.normapi;

import com.quaralia.basic.faces.fileupload.MultipartRequest;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.web.WebUtil;
import com.quaralia.frame.service.attach.api.IAttachService;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/uploadRest")
public class UploadRest {
	
	@RequestMapping(value = "/upload", method = RequestMethod.POST)
	public String upload(HttpServletRequest request) {
		String status = "200";
		String description = "";
		String result = "";
		InputStream in = null;
		try {
			MultipartRequest multiRequest = (MultipartRequest) WebUtil.getMultipartRequest(request);
			in = multiRequest.getFileInputStream();
			FileItem file = multiRequest.getFileItem();		
			FrameAttachInfo frameAttachInfo = new FrameAttachInfo();
			Map<String, List<String>> map = multiRequest.getFormParams();
			// If the attachguid or normguid field is missing, get returns null and the call on it
			// throws. The catch below turns this into a 500 upload failure.
			frameAttachInfo.setAttachGuid(map.get("attachguid").get(0));
			frameAttachInfo.setCliengGuid(map.get("normguid").get(0));
			frameAttachInfo.setCliengTag("normNotes");
			// The content type is the extension including the dot, so report.pdf gives .pdf; a
			// name without a dot gives an empty string.
			frameAttachInfo.setContentType(file.getName().lastIndexOf(".") >= 0 ? file.getName().substring(file.getName().lastIndexOf(".")) : "");
			frameAttachInfo.setAttachFileName(file.getName());
			frameAttachInfo.setAttachLength(file.getSize());
			frameAttachInfo.setUploadDateTime(new Date());
			if (in != null) {
				IAttachService attachService = ContainerFactory.getContainInfo().getComponent(IAttachService.class);
				// A null return from addAttach is treated as a failed upload rather than an
				// exception.
				FrameAttachInfo info = attachService.addAttach(frameAttachInfo,in);
				if (info != null) {
					result = "success";
				} else {
					status = "500";
					description = "上传附件失败";
				}
			} else {
				status = "500";
				description = "未发现附件流";
			}
		} catch (Exception e) {
			status = "500";
			description = "上传附件失败";
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on success, on a null result and on an
			// exception alike.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return getJsonResult(status, description, result);
	}
	
	/**
	 * Builds the response body; all three keys are always present, with empty strings for the ones
	 * that were not set.
	 */
	private static String getJsonResult(String status, String description, String result) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", status);
		map.put("description", description);
		map.put("result", result);
		return JsonUtil.objectToJson(map);
	}
}
