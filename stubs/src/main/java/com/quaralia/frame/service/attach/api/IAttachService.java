package com.quaralia.frame.service.attach.api;

import com.quaralia.frame.service.attach.entity.FrameAttachInfo;

import java.io.InputStream;

/**
 * Stand-in for the framework's attachment service interface (a bean: AttachServiceImpl).
 */
public interface IAttachService
{
    FrameAttachInfo addAttach(FrameAttachInfo info, InputStream in);

    void deleteAttachByGuid(String guid);
}
