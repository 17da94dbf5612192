package com.quaralia.frame.service.message.remind.impl;

import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.remind.api.IMessagesRemindService;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;

import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's reminder sender: sending writes one messages_message row a message.
 */
@Service
public class MessagesRemindServiceImpl implements IMessagesRemindService
{
    @Override
    public void sendMessageList(List<MessagesMessage> messages, String content, String title, Object options) {
        CommonDao dao = CommonDao.getInstance();
        for (MessagesMessage message : messages) {
            if (StringUtil.isBlank(message.get("messageguid"))) {
                message.setMessageGuid(UUID.randomUUID().toString());
            }
            if (StringUtil.isBlank(message.get("title"))) {
                message.setTitle(title);
            }
            if (StringUtil.isBlank(message.get("messagecontent")) && StringUtil.isNotBlank(content)) {
                message.setMessageContent(content);
            }
            if (message.get("sendtime") == null) {
                message.setSendTime(new Date());
            }
            dao.insert(message);
        }
    }
}
