/*
 * Advances an API code by bumping its last three characters while the rest stays as a prefix.
 * Numeric endings run from 001 to 999, then roll into letter endings from 00A up to ZZZ, after
 * which an exception is thrown. getNextApiCode splits off the ending, getNextLastThreeApiCode
 * chooses the numeric or letter path, and getNextLastThreeApiCodeContainsChar does the carrying.
 */
package com.quaralia.cockpit.util;

import com.quaralia.core.utils.string.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CockpitUtil {

    public static String getNextApiCode(String apiCode) throws Exception {
        // A code needs more than three characters so that a prefix remains, e.g. "ORD041" gives
        // "ORD042".
        if (StringUtil.isNotBlank(apiCode) && apiCode.length() > 3) {
            //apiCode最后三位，规则为001-999，00A-ZZZ
            int len = apiCode.length();
            String lastThreeCode = apiCode.substring(len - 3, len);
            apiCode = apiCode.substring(0, len - 3) + getNextLastThreeApiCode(lastThreeCode);
            return apiCode;
        }
        else {
            throw new Exception("传入的apiCode不符合规范");
        }
    }

    //获取最后三位的下一个apiCode，规则为001-999，00A-ZZZ
    private static String getNextLastThreeApiCode(String apiCode) throws Exception {

        // Any uppercase letter sends the ending down the letter path; otherwise parseInt is used,
        // which throws NumberFormatException on other non-digits.
        String regex = ".*[A-Z]+.*";
        Matcher m = Pattern.compile(regex).matcher(apiCode);
        if (m.matches()) {
            if ("ZZZ".equals(apiCode)) {
                throw new Exception("apiCode已超过上限");
            }
            apiCode = getNextLastThreeApiCodeContainsChar(apiCode);
        }
        else {
            // The last numeric value switches to the first letter value instead of going to 1000,
            // which would not fit three characters.
            if ("999".equals(apiCode)) {
                apiCode = "00A";
            }
            else {
                // 只有数字001-999
                apiCode = String.format("%03d", Integer.parseInt(apiCode) + 1);
            }
        }

        return apiCode;
    }

    /**
     * Increments from the right like an odometer: '0' becomes 'A', a character below 'Z' goes up
     * by one, and 'Z' becomes '0' and carries left, so "00Z" gives "0A0" and "0ZZ" gives "A00".
     */
    public static String getNextLastThreeApiCodeContainsChar(String apiCode) {
        char[] tempChar = apiCode.toCharArray();
        // 从最后一位开始判断自增
        for (int i = tempChar.length - 1; i >= 0; i--) {
            // 如果当前字符是0,置为A即可返回
            if ('0' == tempChar[i]) {
                tempChar[i] = 'A';
                break;
            }
            // 当前字符是非Z,进行自增即可返回
            else if (tempChar[i] < 'Z') {
                tempChar[i] += 1;
                break;
            }
            // 当前位为Z,需要置0后,判断下一位
            else {
                tempChar[i] = '0';
            }
        }
        return String.valueOf(tempChar);
    }

    /**
     * Whether the file suffix (".png", taken from an upload's content type) is an image's, which
     * alone may be written into the deployed icon folder.
     */
    public static boolean isImageSuffix(String suffix) {
        // The whole string must match, leading dot included, ignoring case, so ".JPG" passes while
        // "png" and null do not.
        return suffix != null && suffix.matches("(?i)\\.(png|jpe?g|gif|bmp|webp|x-icon)");
    }
}
