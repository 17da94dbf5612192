package com.quaralia.frame.service.metadata.code.api;

import com.quaralia.frame.service.metadata.code.entity.CodeMain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's code list API: turns code lists into combo box items.
 */
public interface ICodeMainService
{
    /**
     * One item per code list, value and text its name, as maps with the keys "value" and "text"
     * (what DataUtil.convertMap2ComboBox reads); with addEmpty a blank item comes first.
     */
    static List<Map<String, Object>> changeCodeSelectItems(List<CodeMain> codeMains, boolean addEmpty) {
        List<Map<String, Object>> items = new ArrayList<>();
        if (addEmpty) {
            items.add(item("", "请选择"));
        }
        for (CodeMain codeMain : codeMains) {
            items.add(item(codeMain.getStr("codename"), codeMain.getStr("codename")));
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
