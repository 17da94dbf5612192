/*
 * Sends one HTTP request per call with Apache HttpClient and returns the response body decoded as
 * UTF-8, or null when the response has no entity. Each public method builds a GET or a POST
 * (URL-encoded form, JSON body or multipart) and hands it to the private send. send copies the
 * optional headers onto the request, runs it on a freshly created default client, and closes both
 * client and response before returning. The body is returned whatever the status code, and an
 * IOException surfaces as a RuntimeException carrying its message.
 */
package com.quaralia.cockpit.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具：GET、表单 POST、JSON POST 与文件分片上传，返回应答正文。Headers are taken from a
 * JSON object of name and value.
 */
public class HttpClientUtil
{
    public static String requestGet(String url) {
        return requestGet(url, null);
    }

    public static String requestGet(String url, JSONObject headers) {
        return send(new HttpGet(url), headers);
    }

    public static String requestFormPost(String url, Map<String, Object> params) {
        return requestFormPost(url, params, null);
    }

    public static String requestFormPost(String url, Map<String, Object> params, JSONObject headers) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // A null map value becomes a pair with a null value rather than being dropped;
                // other values are sent through toString.
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? null : e.getValue().toString()));
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        return send(post, headers);
    }

    public static String requestJsonPost(String url, Map<String, Object> params) {
        return requestJsonPost(url, params, null);
    }

    public static String requestJsonPost(String url, Map<String, Object> params, JSONObject headers) {
        HttpPost post = new HttpPost(url);
        // A null params map is sent as an empty JSON object, {}, and the body carries the
        // application/json content type.
        post.setEntity(new StringEntity(JSON.toJSONString(params == null ? new HashMap<>() : params),
                ContentType.APPLICATION_JSON));
        return send(post, headers);
    }

    /**
     * 文件上传：byte[] 值作为文件（文件名取 fileName，类型取 dxpFileContentType），其余作为表单字段
     */
    public static String requestMapPostWithFile(String url, Map<String, Object> map) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
        // This one content type and the fileName entry apply to every byte[] entry, so several
        // files in one map share the same name and type. Because the loop visits every entry,
        // those two entries are also sent as text fields when they are non-null.
        Object type = map.get("dxpFileContentType");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (e.getValue() instanceof byte[]) {
                builder.addBinaryBody(e.getKey(), (byte[]) e.getValue(),
                        type == null ? ContentType.DEFAULT_BINARY : ContentType.parse(type.toString()),
                        String.valueOf(map.get("fileName")));
            }
            else if (e.getValue() != null) {
                // Null values are skipped entirely, unlike in the form POST.
                builder.addTextBody(e.getKey(), e.getValue().toString(),
                        ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return send(post, null);
    }

    private static String send(HttpRequestBase request, JSONObject headers) {
        if (headers != null) {
            for (Map.Entry<String, Object> e : headers.entrySet()) {
                // setHeader replaces any header of the same name, and String.valueOf sends a null
                // value as the text "null".
                request.setHeader(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(request)) {
            return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
