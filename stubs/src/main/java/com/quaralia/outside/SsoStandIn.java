package com.quaralia.outside;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the sign-in ticket service at frame config xmAddress
 * (http://127.0.0.1:&lt;port&gt;/outside/sso): token/get hands an access token to an app of
 * outside/sso.json whose appId and appSecret match; auth/hwlogin exchanges a ticket of that file for
 * its user's login id, given a token it handed out. Replies: status "0" with data, or status "1" with msg.
 */
@RestController
@RequestMapping(value = "/outside/sso", produces = "application/json;charset=UTF-8")
public class SsoStandIn
{
    private final JSONObject data = OutsideSupport.data("sso.json");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    @GetMapping("/token/get")
    public String tokenGet(@RequestParam(required = false) String appId, @RequestParam(required = false) String appSecret) {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.size(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("appId").equals(appId) && app.getString("appSecret").equals(appSecret)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return ok(new JSONObject().fluentPut("accessToken", token));
            }
        }
        return error("appId 或 appSecret 错误");
    }

    @GetMapping("/auth/hwlogin")
    public String hwlogin(@RequestParam(required = false) String accessToken, @RequestParam(required = false) String ssoTicket) {
        if (accessToken == null || !tokens.contains(accessToken)) {
            return error("accessToken 无效");
        }
        String loginId = ssoTicket == null ? null : data.getJSONObject("tickets").getString(ssoTicket);
        return loginId == null ? error("ssoTicket 无效") : ok(new JSONObject().fluentPut("username", loginId));
    }

    private static String ok(JSONObject body) {
        return new JSONObject().fluentPut("status", "0").fluentPut("data", body).toJSONString();
    }

    private static String error(String msg) {
        return new JSONObject().fluentPut("status", "1").fluentPut("msg", msg).toJSONString();
    }
}
