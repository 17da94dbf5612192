package com.quaralia.workflow.service.common.runtime;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Stand-in for the framework's operation parameters, handed to the engine as the JSON that
 * {@link #ConvertToJson()} gives (the same keys a page sends: operatetype, processguid, sendguid,
 * workitemguid, processversioninstanceguid, operationguid, opinion, issendtomessagecenter and
 * nextsteplist [{activityguid, handlerlist [{handlerguid}]}]).
 */
public class WorkflowParameter9
{
    private final JSONObject json = new JSONObject();

    public void setOperateType(int operateType) {
        json.put("operatetype", operateType);
    }

    public void setProcessGuid(String processGuid) {
        json.put("processguid", processGuid);
    }

    public void setSendGuid(String sendGuid) {
        json.put("sendguid", sendGuid);
    }

    public void setWorkItemGuid(Object workItemGuid) {
        json.put("workitemguid", workItemGuid);
    }

    public void setProcessVersionInstanceGuid(String processVersionInstanceGuid) {
        json.put("processversioninstanceguid", processVersionInstanceGuid);
    }

    public void setOperationGuid(Object operationGuid) {
        json.put("operationguid", operationGuid);
    }

    public void setOpinion(String opinion) {
        json.put("opinion", opinion);
    }

    public void setIsSendToMessageCenter(boolean isSendToMessageCenter) {
        json.put("issendtomessagecenter", isSendToMessageCenter);
    }

    public void setWorkFlowParameterActivity(List<WorkflowParameterActivity9> activities) {
        JSONArray steps = new JSONArray();
        for (WorkflowParameterActivity9 activity : activities) {
            JSONArray handlers = new JSONArray();
            if (activity.transactorlst != null) {
                for (WorkflowTransactor9 transactor : activity.transactorlst) {
                    handlers.add(new JSONObject().fluentPut("handlerguid", transactor.transactor));
                }
            }
            steps.add(new JSONObject().fluentPut("activityguid", activity.nextActivityGuid).fluentPut("handlerlist",
                    handlers));
        }
        json.put("nextsteplist", steps);
    }

    public String ConvertToJson() {
        return json.toJSONString();
    }
}
