package com.quaralia.core.utils.code;

import java.util.Base64;

/**
 * Stand-in for the framework's base64 helpers.
 */
public class Base64Util
{
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Decodes base64 text; line breaks in it are skipped. */
    public static byte[] decodeBuffer(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
