package com.quaralia.cockpit.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Filter of a list query: each condition adds " and ..." to a where clause, its values bound as
 * "?" parameters. getSql() starts with " where 1=1", so it follows the table name directly.
 */
public class SqlCondition
{
    /**
     * How a condition compares: EXACT "field = ?", LESS "field < ?", CUSTOM a ready " and ..."
     * fragment whose own "?" values follow it.
     */
    public enum SqlType
    {
        EXACT, LESS, CUSTOM
    }

    private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** field name to its fragment; a later put on the same name replaces the earlier one */
    private final Map<String, String> fragments = new LinkedHashMap<>();

    private final Map<String, List<Object>> values = new LinkedHashMap<>();

    /**
     * Search fields of a page: each control named "search.&lt;field&gt;" with a non-blank value
     * matches rows whose field contains that value.
     */
    public static SqlCondition getSearchCondition(Object components) {
        SqlCondition condition = new SqlCondition();
        if (components instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) components).entrySet()) {
                String name = String.valueOf(e.getKey());
                Object value = e.getValue();
                if (name.startsWith("search.") && value != null && !value.toString().trim().isEmpty()) {
                    String field = name.substring("search.".length());
                    if (FIELD.matcher(field).matches()) {
                        condition.put(field, " and " + field + " like ?", SqlType.CUSTOM,
                                "%" + value.toString().trim() + "%");
                    }
                }
            }
        }
        return condition;
    }

    public void put(String field, Object value) {
        put(field, value, SqlType.EXACT);
    }

    public void put(String field, Object value, SqlType type, Object... params) {
        if (type == SqlType.CUSTOM) {
            fragments.put(field, String.valueOf(value));
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, params);
            values.put(field, list);
        }
        else if (FIELD.matcher(field).matches()) {
            fragments.put(field, " and " + field + (type == SqlType.LESS ? " < ?" : " = ?"));
            values.put(field, Collections.singletonList(value));
        }
    }

    public String getSql() {
        StringBuilder sql = new StringBuilder(" where 1=1");
        for (String fragment : fragments.values()) {
            sql.append(fragment);
        }
        return sql.toString();
    }

    public Object[] getParams() {
        List<Object> all = new ArrayList<>();
        for (List<Object> list : values.values()) {
            all.addAll(list);
        }
        return all.toArray();
    }
}
