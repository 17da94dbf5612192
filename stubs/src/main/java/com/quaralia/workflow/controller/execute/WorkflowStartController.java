package com.quaralia.workflow.controller.execute;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the workflow host's launch page: POST /workflow/start?processguid=... starts an
 * instance of the process for the signed-in user and answers its first work item
 * {processversioninstanceguid, workitemguid, handleurl}; the page at handleurl takes it on.
 */
@RestController
public class WorkflowStartController
{
    @Autowired
    private IWFEngineAPI9 engine;

    @PostMapping("/workflow/start")
    public ResponseEntity<JSONObject> start(@RequestParam("processguid") String processGuid) {
        UserSession user = UserSession.getInstance();
        if (user.getUserGuid() == null) {
            return ResponseEntity.status(401).body(new JSONObject().fluentPut("error", "not signed in"));
        }
        WorkflowWorkItem item = engine.operate(new JSONObject().fluentPut("operatetype", 9)
                .fluentPut("processguid", processGuid).fluentPut("userguid", user.getUserGuid())
                .fluentPut("displayname", user.getDisplayName()).toJSONString()).getWorkItemList().get(0);
        return ResponseEntity.ok(new JSONObject().fluentPut("processversioninstanceguid",
                item.getProcessVersionInstanceGuid()).fluentPut("workitemguid", item.getWorkItemGuid())
                .fluentPut("handleurl", item.getHandleUrl()));
    }
}
