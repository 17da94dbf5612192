package com.quaralia.cockpit.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helper of the chart renderer calls (EchartsUtil).
 */
public class HttpUtil
{
    /**
     * POSTs the parameters as a url-encoded form in the given charset and returns the reply body,
     * read in the same charset.
     */
    public static String post(String url, Map<String, String> params, String charset)
            throws ClientProtocolException, IOException {
        List<NameValuePair> form = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, charset));
        try (CloseableHttpClient client = HttpClients.createDefault();
                CloseableHttpResponse response = client.execute(post)) {
            return EntityUtils.toString(response.getEntity(), charset);
        }
    }
}
