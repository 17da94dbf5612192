package com.quaralia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.workflow.bizlogic.api.impl.WFEngineImpl;

import java.util.Collections;

/**
 * What the workflow host does around a workflow page in the tests: starts a process for a user
 * (its launch page), opens the page of a work item, and runs an operation from the page's
 * operation bar as the browser does (getPageUrlOfOperate, then getoperate with the chosen
 * handlers when the engine asks for them).
 */
public class WorkflowHost
{
    /** Starts the process for the user and gives the handle url of the first work item. */
    public static String start(String processGuid, String userGuid) {
        return new WFEngineImpl().operate(new JSONObject().fluentPut("operatetype", 9)
                .fluentPut("processguid", processGuid).fluentPut("userguid", userGuid).toJSONString())
                .getWorkItemList().get(0).getHandleUrl();
    }

    /** The handle url of the user's waiting work item of the instance. */
    public static String waiting(String pviGuid, String userGuid) {
        return CommonDao.getInstance().queryString("select handleurl from workflow_workitem where"
                + " processversioninstanceguid = ? and transactor = ? and status = 10", pviGuid, userGuid);
    }

    /** Opens the work item's page; params are request parameters besides the url's. */
    public static JSONObject open(PageClient page, String bean, String url, JSONObject params) {
        return page.call(bean, "page_Load", new JSONObject().fluentPut("url", url).fluentPut("params", params)
                .toJSONString());
    }

    /** Calls a method of the open page. */
    public static JSONObject call(PageClient page, String bean, String method, String url, JSONObject params) {
        return page.call(bean, method, new JSONObject().fluentPut("url", url).fluentPut("params", params)
                .toJSONString());
    }

    /**
     * Runs the operation on the work item of the open page: the page asks for its operation bar
     * and runs a default operation at once; otherwise it sends the operation with the handlers
     * chosen. Gives the operation bar (the reply of getoperate when the operation ran at once), or
     * null when the page failed (see page.status).
     */
    public static JSONObject operate(PageClient page, String bean, String url, JSONObject params, String operation,
            String... handlers) {
        JSONObject data = new JSONObject().fluentPut("workitemguid", url.substring(url.indexOf("WorkItemGuid=") + 13))
                .fluentPut("operationguid", operation);
        JSONObject reply = page.call(bean, "getPageUrlOfOperate", body(url, params, data));
        JSONObject bar = reply.containsKey("result") ? JSON.parseObject(reply.getString("result")) : null;
        if (bar != null && bar.containsKey("operations") && !bar.getBooleanValue("isdefoperation")) {
            JSONArray list = new JSONArray();
            for (String handler : handlers) {
                list.add(new JSONObject().fluentPut("handlerguid", handler));
            }
            data.put("nextsteplist", Collections.singletonList(new JSONObject().fluentPut("handlerlist", list)));
            page.call(bean, "getoperate", body(url, params, data));
        }
        return bar;
    }

    private static String body(String url, JSONObject params, JSONObject data) {
        return new JSONObject().fluentPut("url", url).fluentPut("params", params)
                .fluentPut("args", Collections.singletonList(data.toJSONString())).toJSONString();
    }
}
