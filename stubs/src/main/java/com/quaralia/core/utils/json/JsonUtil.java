package com.quaralia.core.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the framework's JSON helpers, on fastjson.
 */
public class JsonUtil
{
    public static String objectToJson(Object value) {
        return JSON.toJSONString(value);
    }

    public static String listToJson(List<?> list) {
        return JSON.toJSONString(list);
    }

    public static Map<String, Object> jsonToMap(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new LinkedHashMap<>();
        }
        return JSON.parseObject(json, LinkedHashMap.class);
    }

    public static Map<String, String> jsonToMapString(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject obj = JSON.parseObject(json);
        if (obj != null) {
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
        }
        return map;
    }

    /** Each element of a JSON array as the given type (a record takes the object's fields). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        JSONArray arr = json == null || json.trim().isEmpty() ? new JSONArray() : JSON.parseArray(json);
        for (Object o : arr) {
            if (Map.class.isAssignableFrom(clazz) && o instanceof Map) {
                try {
                    Map<String, Object> row = (Map<String, Object>) clazz.getDeclaredConstructor().newInstance();
                    row.putAll((Map<String, Object>) o);
                    list.add((T) row);
                }
                catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            else if (clazz == String.class) {
                list.add((T) (o == null ? null : o.toString()));
            }
            else {
                list.add(JSON.toJavaObject((JSON) JSON.toJSON(o), clazz));
            }
        }
        return list;
    }

    public static Object jsonToObject(String json, Class<?> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
