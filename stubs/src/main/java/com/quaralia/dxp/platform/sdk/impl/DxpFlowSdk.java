package com.quaralia.dxp.platform.sdk.impl;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.dxp.platform.sdk.domain.ModelFlowType;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Stand-in for the data-exchange platform's client SDK: posts a request as JSON to the platform
 * at the given REST address and answers the reply text, or why there was none. The platform is
 * not on this machine.
 */
public class DxpFlowSdk
{
    /** Asks the platform to create a data flow job reading the given JDBC source. */
    public String createJob(String dxpRestUrl, String modelName, String flowGuid, String dsName, String jdbcUrl,
            String schema, String userName, String password, String nodeGuid, String dbName, ModelFlowType type,
            String userGuid, String ouGuid, String baseOuGuid) {
        JSONObject body = new JSONObject(true);
        body.put("modelname", modelName);
        body.put("flowguid", flowGuid);
        body.put("dsname", dsName);
        body.put("jdbcurl", jdbcUrl);
        body.put("schema", schema);
        body.put("username", userName);
        body.put("password", password);
        body.put("nodeguid", nodeGuid);
        body.put("dbname", dbName);
        body.put("modeltype", type == null ? null : type.name());
        body.put("userguid", userGuid);
        body.put("ouguid", ouGuid);
        body.put("baseouguid", baseOuGuid);
        return post(dxpRestUrl, "createJob", body);
    }

    /** Asks the platform for the SQL of a flow model. */
    public String getFlowSqlByModelGuid(String dxpRestUrl, String flowGuid) {
        JSONObject body = new JSONObject();
        body.put("flowguid", flowGuid);
        return post(dxpRestUrl, "getFlowSqlByModelGuid", body);
    }

    private static String post(String baseUrl, String operation, JSONObject body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl.replaceAll("/+$", "") + "/" + operation))
                    .timeout(Duration.ofSeconds(30)).header("Content-Type", "application/json;charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8)).build();
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            return client.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        }
        catch (IOException | IllegalArgumentException e) {
            return "dxp request " + operation + " failed: " + e.getMessage();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "dxp request " + operation + " interrupted";
        }
    }
}
