package com.quaralia.outside;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.core.dao.CommonDao;

import java.util.Date;
import java.util.UUID;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the coordination platform at frame config INTERMEDIATE_PLATFORM_URL
 * (http://127.0.0.1:&lt;port&gt;/outside/platform/, with the closing slash: the caller appends
 * "appinfo" and "transmit"). appinfo lists the coordination units of outside/platform.json; transmit
 * checks the sending app's appkey and each target, then records the tasks in outside_platform_task.
 * The platform's answer comes back later through /cockpit/pushCoordinateResult with a task's
 * instanceguid. Replies: code "1" with data, or code "0" with msg.
 */
@RestController
@RequestMapping(value = "/outside/platform", produces = "application/json;charset=UTF-8")
public class PlatformStandIn
{
    private final JSONObject data = OutsideSupport.data("platform.json");

    @PostMapping("/appinfo")
    public String appinfo() {
        return new JSONObject().fluentPut("code", "1").fluentPut("data", data.getJSONArray("units")).toJSONString();
    }

    @PostMapping("/transmit")
    public String transmit(@RequestBody(required = false) String body) {
        JSONObject req = OutsideSupport.params(body);
        String source = req.getString("sourceappguid");
        if (!has("sources", source, req.getString("appkey"))) {
            return error("appkey 与来源应用不符");
        }
        JSONArray tasks = req.getJSONArray("tasks");
        if (tasks == null || tasks.isEmpty()) {
            return error("没有任务");
        }
        for (int i = 0; i < tasks.size(); i++) {
            if (!has("units", tasks.getJSONObject(i).getString("targetappguid"), null)) {
                return error("未知的协调单位：" + tasks.getJSONObject(i).getString("targetappguid"));
            }
        }
        Date now = new Date();
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            CommonDao.getInstance().execute("insert into outside_platform_task (rowguid, instanceguid, sourceappguid,"
                    + " targetappguid, material, description, transmittime) values (?, ?, ?, ?, ?, ?, ?)",
                    UUID.randomUUID().toString(), t.getString("instanceguid"), source, t.getString("targetappguid"),
                    t.getString("material"), t.getString("description"), now);
        }
        return new JSONObject().fluentPut("code", "1").fluentPut("data", tasks.size()).toJSONString();
    }

    /** Whether the list holds an app with this guid (and this appkey, when one is asked for). */
    private boolean has(String list, String appguid, String appkey) {
        for (Object o : data.getJSONArray(list)) {
            JSONObject app = (JSONObject) o;
            if (app.getString("appguid").equals(appguid) && (appkey == null || appkey.equals(app.getString("appkey")))) {
                return true;
            }
        }
        return false;
    }

    private static String error(String msg) {
        return new JSONObject().fluentPut("code", "0").fluentPut("msg", msg).toJSONString();
    }
}
