package com.quaralia.frame.service.message.remind.api;

import com.quaralia.frame.service.message.remind.entity.MessagesMessage;

import java.util.List;

/**
 * Stand-in for the framework's reminder sender (a Spring bean).
 */
public interface IMessagesRemindService
{
    /**
     * Writes each message into the message centre. A message without a title gets the given title,
     * one without content the given content.
     */
    void sendMessageList(List<MessagesMessage> messages, String content, String title, Object options);
}
