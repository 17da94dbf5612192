package com.quaralia.basic.faces.tree;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.basic.faces.fileupload.AttachHandler9;
import com.quaralia.basic.faces.fileupload.AttachStorage;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.AttachServiceImpl;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the framework's upload handler: stores each uploaded file as an attachment of one
 * object (client guid, tag, info) in the uploader's name, around the page's hooks.
 */
public class DefaultFileUploadHandlerImpl9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String clientGuid;

    private final String clientTag;

    private final String clientInfo;

    private final AttachHandler9 handler;

    private final String userGuid;

    private final String userName;

    /** In the name of the signed-in user, without hooks. */
    public DefaultFileUploadHandlerImpl9(String clientGuid, String clientTag, String clientInfo) {
        this(clientGuid, clientTag, clientInfo, null, UserSession.getInstance().getUserGuid(),
                UserSession.getInstance().getDisplayName());
    }

    public DefaultFileUploadHandlerImpl9(String clientGuid, String clientTag, String clientInfo,
            AttachHandler9 handler, String userGuid, String userName) {
        this.clientGuid = clientGuid;
        this.clientTag = clientTag;
        this.clientInfo = clientInfo;
        this.handler = handler;
        this.userGuid = userGuid;
        this.userName = userName;
    }

    /**
     * Stores the file unless the before-hook refuses it, then runs the after-hook on the stored
     * attachment. Answers the attachment's guid and file name (empty when refused).
     */
    public Map<String, Object> saveAttach(AttachStorage attach) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (handler != null && !handler.beforeSaveAttachToDB(attach)) {
            return result;
        }
        FrameAttachInfo info = new FrameAttachInfo();
        info.setAttachGuid(UUID.randomUUID().toString());
        info.setAttachFileName(attach.getAttachFileName());
        info.setContentType(attach.getContentType());
        info.setCliengGuid(clientGuid);
        info.setCliengTag(clientTag);
        info.setCliengInfo(clientInfo);
        info.setStorageType("file");
        info.setUploadUserGuid(userGuid);
        info.setUploadUserDisplayName(userName);
        InputStream in = attach.getIn();
        if (in instanceof ByteArrayInputStream) {
            // the before-hook may have read it already
            ((ByteArrayInputStream) in).reset();
        }
        new AttachServiceImpl().addAttach(info, in);
        if (handler != null) {
            handler.afterSaveAttachToDB(new FrameAttachInfoNewService9().getAttachStorageDetail(info.getAttachGuid()));
        }
        result.put("attachGuid", info.getAttachGuid());
        result.put("attachFileName", info.getAttachFileName());
        return result;
    }

    public void deleteAttach(String attachGuid) {
        new AttachServiceImpl().deleteAttachByGuid(attachGuid);
    }

    /** The attachments of the object so far. */
    public List<FrameAttachInfo> listAttach() {
        return new FrameAttachInfoNewService9().getAttachInfoList(clientGuid, clientTag, clientInfo);
    }
}
