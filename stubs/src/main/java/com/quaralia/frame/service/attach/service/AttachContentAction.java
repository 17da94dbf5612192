package com.quaralia.frame.service.attach.service;

import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the framework's attachment content address, which the REST services hand out
 * for pictures and files: GET /rest/attachAction/getContent?attachGuid=... answers the file.
 */
@RestController
public class AttachContentAction
{
    @GetMapping("/rest/attachAction/getContent")
    public void getContent(@RequestParam("attachGuid") String attachGuid, HttpServletResponse response)
            throws IOException {
        FrameAttachStorage attach = new FrameAttachInfoNewService9().getAttachStorageDetail(attachGuid);
        if (attach == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String type = attach.getContentType();
        response.setContentType(type != null && type.contains("/") ? type : "application/octet-stream");
        try (InputStream in = attach.getContent()) {
            in.transferTo(response.getOutputStream());
        }
    }
}
