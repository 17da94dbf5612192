package com.quaralia.frame.service.message.remind.factory;

import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.frame.service.message.remind.api.IMessagesRemindService;

/**
 * Stand-in for the framework's factory of the reminder sender.
 */
public class MessagesReminSendFactory
{
    public static IMessagesRemindService getMessageRemindImpl() {
        return ContainerFactory.getContainInfo().getComponent(IMessagesRemindService.class);
    }
}
