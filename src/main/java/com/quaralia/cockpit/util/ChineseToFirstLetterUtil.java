package com.quaralia.cockpit.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母，用于由中文表头生成字段名
 */
public class ChineseToFirstLetterUtil
{
    /**
     * Each Chinese character becomes the first letter of its (first) pinyin reading, letters and
     * digits are kept, everything else is dropped; all lower case. For example, "姓名" gives "xm"
     * and "A区2号" gives "aq2h".
     */
    public static String ChineseToFirstLetter(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0) {
                sb.append(readings[0].charAt(0));
            }
            else if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase();
    }
}
