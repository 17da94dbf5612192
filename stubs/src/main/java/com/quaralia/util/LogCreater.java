package com.quaralia.util;

import org.apache.log4j.Logger;

/**
 * Stand-in for the framework's logger factory.
 */
public class LogCreater
{
    public static Logger createLog(Class<?> clazz) {
        return Logger.getLogger(clazz);
    }
}
