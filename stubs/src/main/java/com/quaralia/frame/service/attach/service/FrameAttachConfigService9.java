package com.quaralia.frame.service.attach.service;

/**
 * Stand-in for the framework's attachment storage settings: attachments are kept as files.
 */
public class FrameAttachConfigService9
{
    public AttachConfig getEnableAttachConfig() {
        return new AttachConfig();
    }

    /**
     * The storage in use.
     */
    public static class AttachConfig
    {
        /** Where attachment content is kept: "file", a folder (see AttachServiceImpl). */
        public String getDatabaseType() {
            return "file";
        }
    }
}
