package com.quaralia.basic.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.UriComponentsBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part of the framework's page-action host: what one page-action call carries (visited
 * url, request parameters, view data, controls) and what it gives back (callback params, view
 * data). Kept as an attribute of the HTTP request, where the page action finds it.
 */
public class PageRequest
{
    static final String KEY = "quaralia.pageRequest";

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private final String url;

    private final boolean postback;

    private final Map<String, String> params = new LinkedHashMap<>();

    private final Map<String, String> viewData = new LinkedHashMap<>();

    private final Map<String, Object> callbacks = new LinkedHashMap<>();

    private final Map<String, Object> controls = new LinkedHashMap<>();

    private boolean responseWritten;

    /** An empty page request, for page classes used outside a page-action call. */
    PageRequest(HttpServletRequest request) {
        this.request = request;
        this.response = null;
        this.url = "";
        this.postback = false;
    }

    PageRequest(HttpServletRequest request, HttpServletResponse response, JSONObject body, boolean postback) {
        this.request = request;
        this.response = response;
        this.postback = postback;
        this.url = body.getString("url") == null ? "" : body.getString("url");
        Map<String, List<String>> query = UriComponentsBuilder.fromUriString(url).build().getQueryParams();
        for (Map.Entry<String, List<String>> e : query.entrySet()) {
            params.put(e.getKey(), e.getValue().isEmpty() ? null : e.getValue().get(0));
        }
        JSONObject givenParams = body.getJSONObject("params");
        if (givenParams != null) {
            for (String key : givenParams.keySet()) {
                params.put(key, givenParams.getString(key));
            }
        }
        String state = body.getString("viewData");
        if (state != null && !state.isEmpty()) {
            JSONObject map = JSON.parseObject(new String(Base64.getDecoder().decode(state), StandardCharsets.UTF_8));
            for (String key : map.keySet()) {
                viewData.put(key, map.getString(key));
            }
        }
        JSONObject givenControls = body.getJSONObject("controls");
        if (givenControls != null) {
            controls.putAll(givenControls);
        }
    }

    /** The page request of the current HTTP request, or null outside any HTTP request. */
    public static PageRequest current() {
        RequestAttributes attrs = RequestContextHolder.getRequestAttributes();
        if (!(attrs instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest req = ((ServletRequestAttributes) attrs).getRequest();
        Object page = req.getAttribute(KEY);
        return page instanceof PageRequest ? (PageRequest) page : new PageRequest(req);
    }

    /** The view data as the opaque string the next request sends back (base64 of a JSON map). */
    String encodeViewData() {
        return Base64.getEncoder().encodeToString(JSON.toJSONString(viewData).getBytes(StandardCharsets.UTF_8));
    }

    HttpServletRequest getRequest() {
        return request;
    }

    HttpServletResponse getResponse() {
        return response;
    }

    String getUrl() {
        return url;
    }

    boolean isPostback() {
        return postback;
    }

    /** A request parameter: from the call's "params", else from the query of its "url". */
    public String getParameter(String name) {
        return params.get(name);
    }

    Map<String, String> getViewData() {
        return viewData;
    }

    Map<String, Object> getCallbacks() {
        return callbacks;
    }

    Map<String, Object> getControls() {
        return controls;
    }

    boolean isResponseWritten() {
        return responseWritten;
    }

    void setResponseWritten() {
        responseWritten = true;
    }
}
