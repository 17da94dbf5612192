package com.quaralia.frame.service.message.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.frame.service.message.remind.config.MessagesRemindEnum;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;

import java.util.Date;

/**
 * Stand-in for the framework's message centre service: waiting-handle messages written to and
 * removed from messages_message.
 */
public class MessagesCenterService9
{
    /**
     * Writes a waiting-handle message for the target user. Of the values the framework takes, the
     * message guid, title, target, sender, handle URL, client identifier and send time are kept;
     * the others (arg3, arg8, arg10 to arg14, arg16, arg18 to arg24) are accepted and not kept.
     */
    public boolean insertWaitHandleMessage(String messageGuid, String title, String arg3, String targetUserGuid,
            String targetUserName, String fromUserGuid, String fromUserName, String arg8, String handleUrl,
            String arg10, String arg11, int arg12, String arg13, String arg14, String clientIdentifier,
            String arg16, Date sendTime, String arg18, String arg19, String arg20, Object arg21, Object arg22,
            Object arg23, Object arg24) {
        MessagesMessage message = new MessagesMessage();
        message.setMessageGuid(messageGuid);
        message.setTypeID(MessagesRemindEnum.TypeID.waithandle.getValue());
        message.setTitle(title);
        message.setTargetUserID(targetUserGuid);
        message.setTargetUserName(targetUserName);
        message.setFromUserID(fromUserGuid);
        message.setFromUserName(fromUserName);
        message.setLinkUrl(handleUrl);
        message.setClientIdentifier(clientIdentifier);
        message.setSendTime(sendTime);
        return CommonDao.getInstance().insert(message) > 0;
    }

    /**
     * Removes the user's message for good.
     */
    public void deleteMessageForEver(Object messageGuid, Object userGuid) {
        CommonDao.getInstance().execute("delete from messages_message where messageguid = ? and targetuserid = ?",
                messageGuid, userGuid);
    }
}
