package com.quaralia.frame.service.attach.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Stand-in for the framework's attachment record (table frame_attachinfo): the file's name, type
 * and length, the object it belongs to (client guid, tag, info) and who uploaded it when.
 */
@Entity(table = "frame_attachinfo", id = "attachguid")
public class FrameAttachInfo extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public String getAttachGuid() {
        return super.getStr("attachguid");
    }

    public void setAttachGuid(String attachGuid) {
        super.set("attachguid", attachGuid);
    }

    public String getAttachFileName() {
        return super.getStr("attachfilename");
    }

    public void setAttachFileName(String attachFileName) {
        super.set("attachfilename", attachFileName);
    }

    public String getContentType() {
        return super.getStr("contenttype");
    }

    public void setContentType(String contentType) {
        super.set("contenttype", contentType);
    }

    public Long getAttachLength() {
        return super.getLong("attachlength");
    }

    public void setAttachLength(long attachLength) {
        super.set("attachlength", attachLength);
    }

    public String getCliengGuid() {
        return super.getStr("cliengguid");
    }

    public void setCliengGuid(String cliengGuid) {
        super.set("cliengguid", cliengGuid);
    }

    public void setCliengTag(String cliengTag) {
        super.set("cliengtag", cliengTag);
    }

    public void setCliengInfo(String cliengInfo) {
        super.set("clienginfo", cliengInfo);
    }

    public void setStorageType(Object storageType) {
        super.set("storagetype", storageType);
    }

    public void setAttachStorageGuid(Object attachStorageGuid) {
        super.set("attachstorageguid", attachStorageGuid);
    }

    public void setAttachConnectionStringName(String name) {
        super.set("attachconnectionstringname", name);
    }

    public void setUploadUserGuid(String uploadUserGuid) {
        super.set("uploaduserguid", uploadUserGuid);
    }

    public void setUploadUserDisplayName(String uploadUserDisplayName) {
        super.set("uploaduserdisplayname", uploadUserDisplayName);
    }

    public Date getUploadDateTime() {
        return super.getDate("uploaddatetime");
    }

    public void setUploadDateTime(Date uploadDateTime) {
        super.set("uploaddatetime", uploadDateTime);
    }
}
