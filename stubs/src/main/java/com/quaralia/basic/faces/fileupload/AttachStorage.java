package com.quaralia.basic.faces.fileupload;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Stand-in for the framework's uploaded file as upload handlers see it: its name, content type
 * and content.
 */
public class AttachStorage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String attachFileName;

    private final String contentType;

    private transient InputStream in;

    public AttachStorage(String attachFileName, String contentType, byte[] content) {
        this.attachFileName = attachFileName;
        this.contentType = contentType;
        this.in = new ByteArrayInputStream(content);
    }

    public String getAttachFileName() {
        return attachFileName;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getIn() {
        return in;
    }

    public void setIn(InputStream in) {
        this.in = in;
    }
}
