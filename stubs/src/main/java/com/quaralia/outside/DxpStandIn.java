package com.quaralia.outside;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.core.dao.CommonDao;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the data-exchange platform at frame config dxpRestUrl
 * (http://127.0.0.1:&lt;port&gt;/outside/dxp, the client DxpFlowSdk appends the operation and posts
 * JSON): createJob keeps the flow (flowguid, modelname, dsname, jdbcurl, userguid) in
 * outside_dxp_flow and answers "创建成功" (again for a kept flow: its data is replaced, its SQL
 * kept); getFlowSqlByModelGuid answers the SQL kept for the flow, blank until one is kept. The
 * platform's modeller, where a flow's SQL is designed, is not here: flowSql {flowguid, sql} keeps
 * the SQL of a kept flow. Replies are plain text.
 */
@RestController
@RequestMapping(value = "/outside/dxp", produces = "text/plain;charset=UTF-8")
public class DxpStandIn
{
    @PostMapping("/createJob")
    public String createJob(@RequestBody(required = false) String body) {
        JSONObject req = OutsideSupport.params(body);
        String flowGuid = req.getString("flowguid");
        if (flowGuid == null || flowGuid.isEmpty()) {
            return "flowguid is missing";
        }
        CommonDao.getInstance().execute("insert into outside_dxp_flow (flowguid, modelname, dsname, jdbcurl, userguid)"
                + " values (?, ?, ?, ?, ?) on duplicate key update modelname = values(modelname), dsname = values(dsname),"
                + " jdbcurl = values(jdbcurl), userguid = values(userguid)", flowGuid, req.getString("modelname"),
                req.getString("dsname"), req.getString("jdbcurl"), req.getString("userguid"));
        return "创建成功";
    }

    @PostMapping("/getFlowSqlByModelGuid")
    public String getFlowSqlByModelGuid(@RequestBody(required = false) String body) {
        String sql = CommonDao.getInstance().queryString("select flowsql from outside_dxp_flow where flowguid = ?",
                OutsideSupport.params(body).getString("flowguid"));
        return sql == null ? "" : sql;
    }

    @PostMapping("/flowSql")
    public String flowSql(@RequestBody(required = false) String body) {
        JSONObject req = OutsideSupport.params(body);
        return CommonDao.getInstance().execute("update outside_dxp_flow set flowsql = ? where flowguid = ?",
                req.getString("sql"), req.getString("flowguid")) > 0 ? "保存成功" : "no flow " + req.getString("flowguid");
    }
}
