package com.quaralia.basic.faces.util;

import com.quaralia.core.dto.model.SelectItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's control data helpers.
 */
public class DataUtil
{
    /**
     * Options from a list of maps: a map with the keys "value" and "text" gives one option;
     * any other map gives one option per entry (key as value, value as text).
     */
    public static List<SelectItem> convertMap2ComboBox(List<?> list) {
        List<SelectItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (Object o : list) {
            Map<?, ?> map = (Map<?, ?>) o;
            if (map.containsKey("value") && map.containsKey("text")) {
                Object text = map.get("text");
                items.add(new SelectItem(map.get("value"), text == null ? null : text.toString()));
            }
            else {
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    items.add(new SelectItem(e.getKey(), e.getValue() == null ? null : e.getValue().toString()));
                }
            }
        }
        return items;
    }
}
