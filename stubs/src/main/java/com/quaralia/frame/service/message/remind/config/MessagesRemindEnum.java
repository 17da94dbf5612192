package com.quaralia.frame.service.message.remind.config;

/**
 * Stand-in for the framework's message centre constants: the message types.
 */
public class MessagesRemindEnum
{
    /**
     * Message types, stored in messages_message.typeid.
     */
    public enum TypeID
    {
        /** a system reminder, read only */
        sysremind("sysremind"),
        /** a waiting-handle message: something the target user has to do */
        waithandle("waithandle");

        private final String value;

        TypeID(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
