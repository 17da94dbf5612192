/*
 * Streams a stored attachment back to the client as a file download. A POST to
 * /download/downloadmodelfile reads the attachGuid request parameter and looks up storage records
 * by that client guid. It then writes the first record's content to the response, with that
 * record's content type and a URL-encoded filename. When nothing matches, the response gets no
 * body, and any exception is logged and answered with status 500.
 */
package com.quaralia.indexmodel.action;

import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/download")
public class AttachFileDownLoadAction {
	
	private static final Logger log = Logger.getLogger(AttachFileDownLoadAction.class);
	
	@RequestMapping(value = "/downloadmodelfile",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
	public void downloadModelFile(HttpServletRequest request,HttpServletResponse response) {
		OutputStream outPutStream = null;
		try {
			outPutStream = response.getOutputStream();
			String attachGuid=request.getParameter("attachGuid");
			FrameAttachInfoNewService9 attachService =new FrameAttachInfoNewService9();
			// Only the first stored record is sent, and a null or empty list skips all writing.
			List<FrameAttachStorage> storgeList = attachService.getAttachStorageListByClientGuid(attachGuid);
			if (storgeList != null && !storgeList.isEmpty()) {
				FrameAttachStorage attach =  storgeList.get(0);
				response.setContentType(attach.getContentType());
				// URLEncoder encodes the name as UTF-8 form data, so "a b.pdf" becomes "a+b.pdf"
				// in the header.
				response.setHeader("Content-disposition", "attachment;filename= \"" + URLEncoder.encode(attach.getAttachFileName(), "utf8") + "\"");
				InputStream in = attach.getContent();
				try {
					int temp = 0;
					// The loop copies one byte per read and stops at -1, which marks the end of
					// the stream.
					while ((temp = in.read()) != -1) {
						outPutStream.write(temp);
					}
					outPutStream.flush();
				}
				finally {
					// The input is closed even when a write fails, while the response stream is
					// left to the container.
					in.close();
				}
			}
		}  
		catch (Exception e) {
			log.error("文件返回异常:",e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
