package com.quaralia.eiAnalyse.bizlogic;

/**
 * 公共字符串方法
 */
public class ComFunctions
{
    /**
     * Removes from the end of the text every character that occurs in trimChars, e.g. "a,b,,"
     * with "," gives "a,b". A null text stays null.
     */
    public static String TrimEnd(String text, String trimChars) {
        if (text == null || trimChars == null) {
            return text;
        }
        int end = text.length();
        while (end > 0 && trimChars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }
}
