/*
 * Wraps fastjson for the jobs. It turns JSON text into typed objects, lists and maps, and turns
 * objects or lists back into JSON text, with the one-argument overloads defaulting dates to
 * yyyy-MM-dd HH:mm:ss. Serialization always goes through configMapping, which registers a date
 * serializer for the given format, together with WriteMapNullValue and WriteNullStringAsEmpty. The
 * map conversions chain together: an object is serialized, parsed into a JSONObject and then
 * copied key by key, with nested objects converted recursively.
 */
package com.quaralia.cockpit.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimpleDateFormatSerializer;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonUtil
{
    /**
     * 描述：json字符串转换为相应的实体对象(默认加载内置的日期格式)
     * @param jsonString
     *            json字符串
     * @param pojoClass
     *            pojo对象类
     * @return
     */
    public static <T> T jsonToObject(String jsonString, Class<T> pojoClass) {
        return jsonToObject(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 描述：json字符串转换为相应的实体对象(添加自定义日期格式)
     * @param jsonString
     *            json字符串
     * @param pojoClass
     *            pojo对象类
     * @param dateFormat
     *            自定义日期格式
     * @return
     */
    public static <T> T jsonToObject(String jsonString, Class<T> pojoClass, String dateFormat) {
        // With no text or no format, the custom parser is bypassed and fastjson's plain
        // parseObject runs, so no date format is applied.
        if (null == jsonString || "".equals(jsonString) || null == dateFormat || "".equals(dateFormat)) {
            return JSON.parseObject(jsonString, pojoClass);
        }
        DefaultJSONParser parser = new DefaultJSONParser(jsonString);
        parser.setDateFormat(dateFormat);
        T pojo = parser.parseObject(pojoClass);
        // Resolves reference tasks the parser recorded while building the object; this must run
        // after parseObject and before close.
        parser.handleResovleTask(pojo);
        parser.close();
        return pojo;
    }

    /**
     * 描述：json字符串转换为相应的实体对象列表(默认加载内置的日期格式)
     * @param jsonString
     *            json数组字符串
     * @param pojoClass
     *            pojo对象类
     * @return
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass) {
        return jsonToList(jsonString, pojoClass, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 描述：json字符串转换为相应的实体对象列表(添加自定义日期格式)
     * @param jsonString
     *            json数组字符串
     * @param pojoClass
     *            pojo对象类
     * @param dateFormat
     *            自定义日期格式
     * @return
     */
    public static <T> List<T> jsonToList(String jsonString, Class<T> pojoClass, String dateFormat) {
        return JSON.parseArray(jsonString, pojoClass);
    }

    /**
     * 描述：java对象转换为json字符串(默认加载内置的日期格式)
     * @param javaObj
     *            java对象
     * @return
     */
    public static String objectToJson(Object javaObj) {
        return objectToJson(javaObj, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 描述：java对象转换为json字符串(添加自定义日期格式)
     * @param javaObj
     *            java对象
     * @param dateFormat
     *            自定义日期格式
     * @return
     */
    public static String objectToJson(Object javaObj, String dateFormat) {
        SerializeConfig configMapping = configMapping(dateFormat);
        // WriteMapNullValue keeps null-valued fields in the output and WriteNullStringAsEmpty
        // writes null Strings as "", so a bean whose name is null gives "name":"" instead of
        // dropping the field.
        String jsonString = JSON.toJSONString(javaObj, configMapping, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
        return jsonString;
    }

    /**
     * 描述：java列表转换为json字符串(默认加载内置的日期格式)
     * @param list
     *            java列表对象
     * @return
     */
    public static <T> String listToJson(List<T> list) {
        // Resolves to the Object-typed overload below, which serializes exactly as objectToJson
        // does.
        return listToJson(list, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 描述：java列表对象转换为json字符串(添加自定义日期格式)
     * @param javaObj
     *            java列表对象
     * @param dateFormat
     *            自定义日期格式
     * @return
     */
    public static String listToJson(Object javaObj, String dateFormat) {
        SerializeConfig configMapping = configMapping(dateFormat);
        String jsonString = JSON.toJSONString(javaObj, configMapping, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullStringAsEmpty);
        return jsonString;
    }

    /**
     * 描述：json字符串对象转换为MAP对象
     * @param jsonString
     *            json字符串
     * @return Map<String, Object>
     */
    public static Map<String, Object> jsonToMap(String jsonString) {
        if (null == jsonString || "".equals(jsonString)) {
            // Empty or null input yields a new empty HashMap rather than null.
            return new HashMap<String, Object>();
        }
        JSONObject json = JSON.parseObject(jsonString);
        // json has static type JSONObject, so this binds to the private JSONObject overload, not
        // the public Object one, which would serialize it again.
        return jsonToMap(json);
    }


    /**
     * 描述：json字符串对象转换为MAP对象，Value全部格式化为String
     * @param jsonString
     *            json字符串
     * @return Map<String, String>
     */
    public static Map<String, String> jsonToMapString(String jsonString) {
        Map<String, String> result;
        if (null == jsonString || "".equals(jsonString)) {
            return new HashMap<>();
        } else {
            result = new HashMap<>();
        }
        Map<String, Object> maps = jsonToMap(jsonString);
        if (maps != null && maps.isEmpty() == false) {
            for (Map.Entry<String, Object> item : maps.entrySet()) {
                // String.valueOf turns every value into text: {"a":1,"b":null} becomes a="1" and
                // b="null", and a nested object becomes its map's toString.
                result.put(item.getKey(),String.valueOf(item.getValue()));
            }
        }
        return result;
    }


    /**
     * 描述：java对象转换为MAP对象
     * @param obj
     *            java对象
     * @return Map<String, Object>
     */
    public static Map<String, Object> jsonToMap(Object obj){
        // Round-trips through objectToJson with the default date format, so Date fields come back
        // as formatted strings, not Date values.
        return jsonToMap(objectToJson(obj));
    }

    /**
     * 描述：JSONObject对象转换为MAP对象(详见jsonToMap)
     * @param json
     * @return Map<String, Object>
     */
    private static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> columnValMap = new HashMap<String, Object>();
        Set<String> jsonKeys = json.keySet();
        for (String key : jsonKeys) {
            Object JsonValObj = json.get(key);
            if (JsonValObj instanceof JSONObject) {
                // JsonValObj is typed Object, so this calls the public jsonToMap(Object), which
                // reserializes the nested JSONObject and parses it again. Nested objects become
                // HashMaps, while arrays and scalars are kept as fastjson returned them.
                columnValMap.put(key, jsonToMap(JsonValObj));
            } else {
                columnValMap.put(key, JsonValObj);
            }
        }
        return columnValMap;
    }

    /**
     * 描述：日期数字格式配置
     * @return SerializeConfig
     */
    private static SerializeConfig configMapping(String format) {
        SerializeConfig mapping = new SerializeConfig();
        // A null or empty format returns an empty config, leaving dates to fastjson's default
        // output.
        if (null != format && !"".equals(format)) {
            // The same format is registered separately for java.util.Date, java.sql.Date and
            // Timestamp values.
            mapping.put(Date.class, new SimpleDateFormatSerializer(format));
            mapping.put(java.sql.Date.class, new SimpleDateFormatSerializer(format));
            mapping.put(Timestamp.class, new SimpleDateFormatSerializer(format));
        }
        return mapping;
    }
}
