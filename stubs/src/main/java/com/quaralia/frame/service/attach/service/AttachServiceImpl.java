package com.quaralia.frame.service.attach.service;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.frame.service.attach.api.IAttachService;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import org.springframework.stereotype.Service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's attachment service: a row in frame_attachinfo per file, the file
 * in the folder named by the setting attach.folder (default ./attach) under its attachment guid.
 */
@Service
public class AttachServiceImpl implements IAttachService
{
    /** The folder that holds the attachment files. */
    static File folder() {
        String path = ConfigUtil.getConfigValue("attach.folder");
        return new File(path == null || path.trim().isEmpty() ? "./attach" : path.trim());
    }

    static File fileOf(String attachGuid) {
        return new File(folder(), attachGuid);
    }

    /**
     * Stores the file and its record; a blank guid, length or upload time is filled in. Returns
     * the record.
     */
    @Override
    public FrameAttachInfo addAttach(FrameAttachInfo info, InputStream in) {
        if (info.getAttachGuid() == null || info.getAttachGuid().isEmpty()) {
            info.setAttachGuid(UUID.randomUUID().toString());
        }
        File file = fileOf(info.getAttachGuid());
        try {
            Files.createDirectories(file.getParentFile().toPath());
            long length = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (info.getAttachLength() == null || info.getAttachLength() == 0) {
                info.setAttachLength(length);
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (info.getUploadDateTime() == null) {
            info.setUploadDateTime(new Date());
        }
        CommonDao.getInstance().insert(info);
        return info;
    }

    /**
     * Deletes the attachment with this guid, and every attachment of the object with this client
     * guid (callers pass either).
     */
    @Override
    public void deleteAttachByGuid(String guid) {
        CommonDao dao = CommonDao.getInstance();
        List<String> guids = dao.findList("select attachguid from frame_attachinfo where attachguid = ? or cliengguid = ?",
                String.class, guid, guid);
        for (String attachGuid : guids) {
            dao.execute("delete from frame_attachinfo where attachguid = ?", attachGuid);
            fileOf(attachGuid).delete();
        }
    }
}
