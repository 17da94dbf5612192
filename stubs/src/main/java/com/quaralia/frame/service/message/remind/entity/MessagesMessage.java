package com.quaralia.frame.service.message.remind.entity;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

/**
 * Stand-in for the framework's message entity: one row of the message centre (messages_message).
 */
@Entity(table = "messages_message", id = "messageguid")
public class MessagesMessage extends BaseEntity
{
    private static final long serialVersionUID = 1L;

    public void setMessageGuid(String messageGuid) {
        set("messageguid", messageGuid);
    }

    public void setTypeID(String typeID) {
        set("typeid", typeID);
    }

    public void setTitle(String title) {
        set("title", title);
    }

    public void setMessageContent(String messageContent) {
        set("messagecontent", messageContent);
    }

    public void setTargetUserID(String targetUserID) {
        set("targetuserid", targetUserID);
    }

    public void setTargetUserName(String targetUserName) {
        set("targetusername", targetUserName);
    }

    public void setFromUserID(String fromUserID) {
        set("fromuserid", fromUserID);
    }

    public void setFromUserName(String fromUserName) {
        set("fromusername", fromUserName);
    }

    public void setLinkUrl(String linkUrl) {
        set("linkurl", linkUrl);
    }

    public void setClientIdentifier(String clientIdentifier) {
        set("clientidentifier", clientIdentifier);
    }

    public void setAPPKey(String appKey) {
        set("appkey", appKey);
    }

    public void setUrgencyLevel(String urgencyLevel) {
        set("urgencylevel", urgencyLevel);
    }

    public void setIsTiming(String isTiming) {
        set("istiming", isTiming);
    }

    public void setSendTime(Date sendTime) {
        set("sendtime", sendTime);
    }
}
