package com.quaralia.core.utils.string;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the framework's string helpers.
 */
public class StringUtil
{
    /** True for null, and for a value whose text is empty or only blanks. */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static List<String> change2ArrayList(String[] values) {
        return values == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values));
    }

    public static String join(List<String> values, String separator) {
        return values == null ? "" : String.join(separator, values);
    }

    /** Quotes each value for an SQL "in" list: 'a','b'. */
    public static String joinSql(String[] values) {
        return values == null ? "" : joinSql(Arrays.asList(values));
    }

    public static String joinSql(List<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                sb.append(sb.length() > 0 ? "," : "").append('\'')
                        .append(v == null ? "" : v.replace("'", "''")).append('\'');
            }
        }
        return sb.toString();
    }

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase();
    }

    public static String toUpperCase(String value) {
        return value == null ? null : value.toUpperCase();
    }
}
