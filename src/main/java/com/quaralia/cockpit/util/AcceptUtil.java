/*
 * Turns a JSON request body into maps whose keys are looked up without regard to case, and reads
 * single values, nested maps and lists of maps out of them. getParamMap parses the text and wraps
 * the result; getParam, getMap and getMapList then read from such a map, the last two wrapping
 * what they find the same way. Failures are printed and reported as null rather than thrown.
 */
package com.quaralia.cockpit.util;

import com.quaralia.core.utils.code.EncodeUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.util.LogCreater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.log4j.Logger;

public class AcceptUtil {
    private static Logger logger = LogCreater.createLog(AcceptUtil.class);

    public static Map<String, Object> getParamMap(String requestParams) {
        try {
            // 获取请求参数
            String receivejson = EncodeUtil.decode(EncodeUtil.encode(requestParams));
            // 参数首尾不是大括号时，截取第一个“{”到最后一个“}”之间的内容
            if (StringUtil.isNotBlank(receivejson) && (!receivejson.startsWith("{") && receivejson.indexOf("{") != -1
                    || !receivejson.endsWith("}") && receivejson.indexOf("}") > -1)) {
                receivejson = receivejson.substring(receivejson.indexOf("{"), receivejson.lastIndexOf("}") + 1);
            }
            Map<String, Object> map = JsonUtil.jsonToMap(receivejson);
            logger.info("获取参数：" + map);
            return mapToCaseInsensitiveMap(map);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Map转CaseInsensitiveMap
     * 
     * @param map
     * @return
     */
    public static Map<String, Object> mapToCaseInsensitiveMap(Map<String, Object> map) {
        // Lookups then ignore key case, so getParam("OUGUID", map) finds a key sent as "ouguid".
        Map<String, Object> caseMap = new CaseInsensitiveMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            caseMap.put(entry.getKey(), entry.getValue());
        }
        return caseMap;
    }

    /**
     * 从请求的json中取值，如果不存在则返回“”
     * 
     * @param key
     * @param params
     * @return
     */
    public static String getParam(String key, Map<String, Object> params) {
        // An absent key and a null value both give the empty string.
        Object value = params.get(key);
        if (value != null) {
            return value.toString();
        }
        return "";
    }

    /**
     * 读取内嵌map数据
     * 
     * @param key
     * @param params
     * @return
     */
    public static Map<String, Object> getMap(String key, Map<String, Object> params) {
        try {
            // The cast is unchecked. An absent key makes mapToCaseInsensitiveMap fail on null, and
            // a non-map value fails at the cast; both end in the catch, which returns null.
            Map<String, Object> map = (Map<String, Object>) params.get(key);
            return mapToCaseInsensitiveMap(map);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<Map<String, Object>> getMapList(String key, Map<String, Object> params) {
        try {
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) params.get(key);
            return mapListToCaseInsensitiveMapList(mapList);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mapList转CaseInsensitiveMapList
     * 
     * @param mapList
     * @return
     */
    public static List<Map<String, Object>> mapListToCaseInsensitiveMapList(List<Map<String, Object>> mapList) {
        List<Map<String, Object>> caseMapList = new ArrayList<>();
        // Each element is cast to Map only here, so a list holding other values throws inside the
        // loop and getMapList returns null.
        for (Map<String, Object> map : mapList) {
            caseMapList.add(mapToCaseInsensitiveMap(map));
        }
        return caseMapList;
    }

}
