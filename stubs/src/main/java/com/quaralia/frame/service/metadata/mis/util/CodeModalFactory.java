package com.quaralia.frame.service.metadata.mis.util;

import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's code list model factory: the items of a named code list as combo box
 * items (maps with "value" and "text", see ICodeMainService).
 */
public class CodeModalFactory
{
    /**
     * The items of the code list; with addEmpty a blank item comes first. The control type
     * ("下拉列表") and the filter (null at the one call site) are not read.
     */
    public static List<Map<String, Object>> factory(String controlType, String codeName, String filter,
            boolean addEmpty) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (addEmpty) {
            items.add(item("", "请选择"));
        }
        for (CodeItems codeItem : new CodeItemsService9().listCodeItemsByCodeName(codeName)) {
            items.add(item(codeItem.getItemValue(), codeItem.getItemText()));
        }
        return items;
    }

    private static Map<String, Object> item(Object value, String text) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("value", value);
        item.put("text", text);
        return item;
    }
}
