package com.quaralia.frame.service.attach.entity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * Stand-in for the framework's stored attachment: the attachment record with its file content.
 * The content is read into memory once, so callers can reset() and re-read it.
 */
public class FrameAttachStorage extends FrameAttachInfo
{
    private static final long serialVersionUID = 1L;

    private transient File file;

    private transient InputStream content;

    public FrameAttachStorage() {
    }

    public FrameAttachStorage(FrameAttachInfo info, File file) {
        putAll(info);
        this.file = file;
    }

    public InputStream getContent() {
        if (content == null) {
            try {
                content = new ByteArrayInputStream(file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return content;
    }
}
