package com.quaralia.core.utils.code;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the framework's text encoding helpers: URL encoding in UTF-8, the form in which
 * pages and callers send encoded text (a page's encodeURIComponent).
 */
public class EncodeUtil
{
    public static String encode(String text) {
        return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    public static String decode(String text) {
        return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** Text a page encoded with encodeURIComponent. */
    public static String decodeByJs(String text) {
        return decode(text);
    }
}
