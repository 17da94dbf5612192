package com.quaralia.sso.client.util;

/**
 * Stand-in for the sign-in client's string helpers.
 */
public class StringUtil
{
    /** False for null, and for text that is empty or only blanks. */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
