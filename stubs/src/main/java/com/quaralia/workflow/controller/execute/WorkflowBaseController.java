package com.quaralia.workflow.controller.execute;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;

/**
 * Stand-in for the framework's base of workflow pages: a page action whose operation bar comes
 * from the workflow engine.
 */
public abstract class WorkflowBaseController extends BaseController
{
    /**
     * The engine's answer for the page's work item and operation (the JSON data), asked for the
     * signed-in user.
     */
    public String getPageUrlOfOperate(String data) {
        JSONObject json = JSONObject.parseObject(data);
        json.put("userguid", userSession.getUserGuid());
        return ContainerFactory.getContainInfo().getComponent(IWFInitPageAPI9.class)
                .init_getPageUrlOfOperate(json.toJSONString());
    }
}
