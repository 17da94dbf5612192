package com.quaralia;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A signed-in caller of page actions (POST /rest/{bean}/{method}) for the tests: keeps the
 * session cookie and the view data of the last reply, as a page in the browser does.
 */
public class PageClient
{
    private final TestRestTemplate rest;

    private final String cookie;

    private String viewData;

    /** Last reply's HTTP status */
    public int status;

    public PageClient(TestRestTemplate rest, String loginId, String password) {
        this.rest = rest;
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("loginid", loginId);
        form.add("password", password);
        cookie = rest.postForEntity("/rest/login", form, String.class).getHeaders().getFirst(HttpHeaders.SET_COOKIE)
                .split(";")[0];
    }

    /** Calls the page's method with the JSON body; page_Load starts the page afresh. */
    public JSONObject call(String bean, String method, String body) {
        return send(bean, method, body, null, null);
    }

    /** Uploads a file into the page's upload control, with the JSON body in the part "request". */
    public JSONObject upload(String bean, String control, String body, String fileName, byte[] content) {
        return send(bean, control, body, fileName, content);
    }

    private JSONObject send(String bean, String method, String body, String fileName, byte[] content) {
        JSONObject json = JSON.parseObject(body);
        if (!"page_Load".equals(method) && viewData != null && !json.containsKey("viewData")) {
            json.put("viewData", viewData);
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, cookie);
        Object entity = json.toJSONString();
        if (fileName == null) {
            headers.setContentType(MediaType.APPLICATION_JSON);
        }
        else {
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
            parts.add("request", json.toJSONString());
            parts.add("file", new ByteArrayResource(content) {
                @Override
                public String getFilename() {
                    return fileName;
                }
            });
            entity = parts;
        }
        ResponseEntity<JSONObject> reply = rest.postForEntity("/rest/" + bean + "/" + method,
                new HttpEntity<>(entity, headers), JSONObject.class);
        status = reply.getStatusCodeValue();
        if (reply.getBody() != null && reply.getBody().containsKey("viewData")) {
            viewData = reply.getBody().getString("viewData");
        }
        return reply.getBody();
    }
}
