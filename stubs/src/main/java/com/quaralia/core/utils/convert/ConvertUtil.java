package com.quaralia.core.utils.convert;

/**
 * Stand-in for the framework's value conversions.
 */
public class ConvertUtil
{
    /** "1" and "true" (any case) are true. */
    public static boolean convertStringToBoolean(String value) {
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    public static Integer convertBooleanToInteger(boolean value) {
        return value ? 1 : 0;
    }
}
