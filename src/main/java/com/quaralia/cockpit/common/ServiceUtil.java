/*
 * Dispatches JSON requests to service classes by reflection and turns the ReturnData they return
 * into the client's JSON envelope. A request string, optionally prefixed with "params=", is
 * checked as JSON, parsed into a ReceiveData, and passed to the named method on an instance of the
 * service class. The result then goes through toReturnData. A missing method, a thrown exception,
 * or blank or non-JSON input is also answered with an envelope built from ReturnData.errorMsg
 * instead of being thrown.
 */
package com.quaralia.cockpit.common;

import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.reflect.MethodUtils;
import com.quaralia.core.utils.reflect.ReflectUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.core.utils.xml.Xml2JsonUtil;

import java.lang.reflect.Method;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 处理service调用返回结果的
 *
 */

public class ServiceUtil
{
    private static Logger log = Logger.getLogger(ServiceUtil.class);

    /**
     * 将接收的json转换成ReceiveData
     * 
     * @param receiveData
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ReceiveData formReceiveData(String receiveData) {
        // Blank input leaves params as an empty map. A top-level "params" key selects only the
        // nested "params" entry.
        ReceiveData ret = new ReceiveData();
        if (StringUtil.isNotBlank(receiveData)) {
            Map<String, Object> map = JsonUtil.jsonToMap(receiveData);
            if (map.containsKey("params")) {
                // The "params" value must be a JSON object. Any other value fails this cast, and
                // doService reports that as a 服务出错 envelope.
                Map<String, Object> paramMap = (Map<String, Object>) map.get("params");
                ret.setParams(paramMap);
            }
            else {
                ret.setParams(map);
            }
        }
        return ret;
    }

    /**
     * Output is {"status":{code,text},"custom":{...}}. For Error, a description that matches none
     * of the known texts (a bad format, a failed or missing service method, bad json) gets code 0
     * with that text. The descriptions are distinct, so at most one branch fires.
     */
    public static String toReturnData(ReturnData returnData) {
        JSONObject retjson = new JSONObject();
        JSONObject statusJson = new JSONObject();
        if (returnData.getReturnStatus() == ReturnStatus.Error) {

            /*
             * 输入参数不合法
             * token验证失败！
             * 用户未登录！
             * 格式不正确！
             * 异常错误
             */
            if ("输入参数不合法".equals(returnData.getDescription())) {
                statusJson.element("code", "415");
                statusJson.element("text", returnData.getDescription());
            }
            if ("token验证失败！".equals(returnData.getDescription())) {
                statusJson.element("code", "403");
                statusJson.element("text", returnData.getDescription());
            }
            if ("用户未登录！".equals(returnData.getDescription())) {
                statusJson.element("code", "401");
                statusJson.element("text", returnData.getDescription());
            }
            if (ErrorDescription.NOREMAIN_ERROR.equals(returnData.getDescription())) {
                statusJson.element("code", "0");
                statusJson.element("text", returnData.getDescription());
            }
            if (ErrorDescription.EXCEPT_ERROR.equals(returnData.getDescription())) {
                statusJson.element("code", "0");
                statusJson.element("text", returnData.getDescription());
            }
            if (ErrorDescription.USER_NOT_FOUND_ERROR.equals(returnData.getDescription())) {
                statusJson.element("code", "0");
                statusJson.element("text", returnData.getDescription());
            }
            // Fires only when none of the six texts matched, so it never overwrites a code set
            // above.
            if (statusJson.isEmpty()) {
                statusJson.element("code", "0");
                statusJson.element("text", returnData.getDescription());
            }
        }
        else if (returnData.getReturnStatus() == ReturnStatus.OtherSystemsError || returnData.getReturnStatus() == ReturnStatus.OtherError
                || returnData.getReturnStatus() == ReturnStatus.NoExistStatus) {
            // OtherSystemsError, OtherError and NoExistStatus all get code 0 with their own
            // description.
            statusJson.element("code", "0");
            statusJson.element("text", returnData.getDescription());
        }
        // code=100表示操作成功 code=200表示存在收藏
        else if (returnData.getReturnStatus() == ReturnStatus.OperateSuccess || returnData.getReturnStatus() == ReturnStatus.ExistStatus) {
            statusJson.element("code", "1");
            statusJson.element("text", returnData.getDescription());
        }
        else {
            // Every other status lands here with code "1" and the fixed text 请求成功. That includes
            // True and False as well as NoApiFound, InvalidToken and SystemError.
            statusJson.element("code", "1");
            statusJson.element("text", "请求成功");
        }
        retjson.element("status", statusJson);
        // Data starting with "<" is converted from XML and used as custom in place of user data.
        // Other non-blank data is not written anywhere.
        if (StringUtil.isNotBlank(returnData.getData()) && returnData.getData().startsWith("<")) {
            retjson.element("custom", Xml2JsonUtil.xml2JSON(returnData.getData()));
        }
        else {
            JSONObject customJson = new JSONObject();
            if (returnData.getReturnStatus() == ReturnStatus.Error) {
                // 出错时custom为空对象
            }
            else if (returnData.getReturnStatus() == ReturnStatus.False) {
                // For example, falseMsg("x") becomes
                // {"status":{"code":"1","text":"请求成功"},"custom":{"code":"0","text":"x"}}.
                customJson.element("code", "0");
                customJson.element("text", returnData.getDescription());
            }
            else {
                // An "info" entry is parsed as a JSON object and its keys are merged into customJson
                // alongside the other keys.
                for (String key : returnData.getUserdata().keySet()) {
                    if ("info".equals(key)) {
                        // The info value must parse as a JSON object, otherwise fromObject throws
                        // and the doService callers report 服务出错. If info shares a key with another
                        // entry, the surviving value depends on HashMap iteration order.
                        customJson.putAll(JSONObject.fromObject(returnData.getUserdata().get(key)));
                    }
                    else {
                        customJson.element(key, returnData.getUserdata().get(key));
                    }

                }
            }
            retjson.element("custom", customJson);
        }
        return retjson.toString();
    }

    public static String doService(String receiveParam, Class<?> service) {
        // 以调用者的方法名作为要反射调用的方法名
        StackTraceElement stack[] = Thread.currentThread().getStackTrace();
        // Index 0 is getStackTrace, 1 is this method and 2 is its caller. So this overload must be
        // called directly from the method whose name matches the service method, and going through
        // a helper would look up the helper's name instead. For example, a caller named
        // getUserList dispatches to the service's getUserList(ReceiveData).
        return doService(receiveParam, service, stack[2].getMethodName());
    }

    public static boolean isJson(String content) {
        try {
            // Used only as a validity check. The real parse happens again in formReceiveData
            // through JsonUtil.
            com.alibaba.fastjson.JSONObject.parseObject(content);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过反射调用service中与methodName对应的方法，并将返回结果转换成json字符串
     *
     * @param receivejson
     * @param service
     * @param methodName
     * @return
     */
    public static String doService(String receivejson, Class<?> service, String methodName) {
        // 调用相应的方法
        try {
            if (log.isDebugEnabled()) {
                log.debug("收到请求:" + methodName);
                log.debug("收到参数：" + receivejson);
            }
            // 去掉params=前缀，只保留json部分
            if (receivejson.startsWith("params=")) {
                // Keeps the text from the first '{' through the last '}', so params={"a":1}
                // becomes {"a":1}. With no '{' the substring call throws, and the catch reports
                // 服务出错.
                receivejson = receivejson.substring(receivejson.indexOf('{'), receivejson.lastIndexOf('}') + 1);
            }
            // Blank or non-JSON text skips dispatch and falls through to the 没有获取到正确的json参数
            // envelope at the end.
            if (StringUtil.isNotBlank(receivejson) && isJson(receivejson)) {
                ReceiveData receiveData = formReceiveData(receivejson);
                // 这里不需要校验token。由访问的具体方法校验
                Method m = MethodUtils.getMethod(service, methodName);
                if (m != null) {
                    Object obj = ReflectUtil.getObjByClassNameAndParameter(service.getName(), new Class[]{}, new Object[]{});
                    // The target must accept a single ReceiveData and return a ReturnData. A null
                    // return makes toReturnData throw, and that is reported as 服务出错!null.
                    ReturnData returnData = (ReturnData) m.invoke(obj, receiveData);
                    String ret = toReturnData(returnData);
                    if (log.isDebugEnabled()) {
                        log.debug("返回值：" + ret);
                    }
                    return ret;
                }
                else {
                    String msg = "根据方法名：" + methodName + "没能反射获取到正确的方法，请检查服务类：" + service.getName() + "中是否有此方法，或者有以此开头的方法";
                    if (log.isDebugEnabled()) {
                        log.debug(msg);
                    }
                    // This text matches no known description, so status is code 0 with it and
                    // custom is empty.
                    return toReturnData(ReturnData.errorMsg(msg));
                }

            }

        }
        catch (Exception e) {
            // Reflection, parsing and service failures all end here. The text is 服务出错! plus the
            // exception message, which matches no known description and so gets code 0.
            e.printStackTrace();
            log.error(e);
            return toReturnData(ReturnData.errorMsg("服务出错!" + e.getMessage()));
        }
        // Reached only when the input was blank or failed isJson.
        return toReturnData(ReturnData.errorMsg("没有获取到正确的json参数!"));
    }

    /**
     * 通过反射调用service中与methodName对应的无参方法，并将返回结果转换成json字符串
     *
     * @param service
     * @param methodName
     * @return
     */
    public static String doService(Class<?> service, String methodName) {
        // 调用相应的方法
        try {
            if (log.isDebugEnabled()) {
                log.debug("收到请求:" + methodName);
            }
            ReturnData returnData;
            // Follows the same flow as the overload above but without request parsing.
            Method m = MethodUtils.getMethod(service, methodName);
            if (m != null) {
                Object obj = ReflectUtil.getObjByClassNameAndParameter(service.getName(), new Class[]{}, new Object[]{});
                // Invoked with no arguments, so a matched method that declares parameters throws
                // IllegalArgumentException, which the catch reports.
                returnData = (ReturnData) m.invoke(obj);
                String ret = toReturnData(returnData);
                if (log.isDebugEnabled()) {
                    log.debug("返回值：" + ret);
                }
                return ret;
            }
            else {
                String msg = "根据方法名：" + methodName + "没能反射获取到正确的方法，请检查服务类：" + service.getName() + "中是否有此方法，或者有以此开头的方法";
                log.debug(msg);
                return toReturnData(ReturnData.errorMsg(msg));
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            return toReturnData(ReturnData.errorMsg("服务出错!" + e.getMessage()));
        }
    }

}
