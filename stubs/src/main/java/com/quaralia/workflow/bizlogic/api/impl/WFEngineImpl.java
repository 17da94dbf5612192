package com.quaralia.workflow.bizlogic.api.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.core.annotation.scan.OutJarMethod;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.message.remind.config.MessagesRemindEnum;
import com.quaralia.frame.service.message.remind.entity.MessagesMessage;
import com.quaralia.workflow.service.common.custom.ProcessVersionInstance;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivity;
import com.quaralia.workflow.service.common.entity.config.WorkflowActivityOperation;
import com.quaralia.workflow.service.common.entity.execute.WorkflowWorkItem;
import com.quaralia.workflow.service.common.runtime.WorkflowResult9;
import com.quaralia.workflow.service.core.api.IWFEngineAPI9;
import com.quaralia.workflow.service.core.api.IWFInitPageAPI9;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's workflow engine, over the definitions in workflow_process,
 * workflow_activity and workflow_activity_operation. Operate type 9 starts an instance of a
 * process with a work item for the sender at its start activity. Any other operation runs on a
 * waiting work item of its handler: it calls the operation's hook on a new instance of the
 * process's page bean, closes the item (the instance's other waiting items go away), and makes
 * work items for the handlers of the next activity, or ends the instance. Handlers come from the
 * operation's "nextsteplist", else from the activity's handler hook, else (start activity) the
 * starter. Each new work item gets a waiting-handle message unless issendtomessagecenter is false.
 */
@Component
public class WFEngineImpl implements IWFEngineAPI9, IWFInitPageAPI9, ApplicationContextAware
{
    /** operate types: start a process, pass on, send back */
    private static final int START = 9;

    private static final int PASS = 10;

    private static final int BACK = 30;

    /** status of a running instance or a waiting work item */
    private static final int WAITING = 10;

    private static final int HANDLED = 80;

    private static final int ENDED = 90;

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    @Override
    public WorkflowResult9 operate(String json) {
        JSONObject p = JSONObject.parseObject(json);
        String user = StringUtil.isNotBlank(p.getString("userguid")) ? p.getString("userguid")
                : p.getString("sendguid");
        CommonDao dao = CommonDao.getInstance();
        if (p.getIntValue("operatetype") == START) {
            WorkflowActivity first = dao.find("select * from workflow_activity where processguid = ? and isstart = 1",
                    WorkflowActivity.class, p.getString("processguid"));
            if (first == null) {
                throw new IllegalArgumentException("流程不存在：" + p.getString("processguid"));
            }
            ProcessVersionInstance pvi = new ProcessVersionInstance();
            pvi.set("processversioninstanceguid", UUID.randomUUID().toString());
            pvi.set("processguid", p.getString("processguid"));
            pvi.set("activityguid", first.getStr("activityguid"));
            pvi.set("status", WAITING);
            pvi.set("starterguid", user);
            pvi.set("startername", p.getString("displayname"));
            pvi.set("createdate", new Date());
            dao.insert(pvi);
            List<String> handlers = new ArrayList<>();
            handlers.add(user);
            return new WorkflowResult9(first, new WorkflowActivityOperation(), newItems(pvi, first, handlers, p, user));
        }
        WorkflowWorkItem item = dao.find(WorkflowWorkItem.class, p.getString("workitemguid"));
        if (item == null || item.getInt("status") != WAITING) {
            throw new IllegalStateException("工作项不存在或已处理：" + p.getString("workitemguid"));
        }
        if (StringUtil.isNotBlank(user) && !user.equals(item.getOperatorForDisplayGuid())) {
            throw new IllegalStateException("用户不是该工作项的处理人：" + user);
        }
        ProcessVersionInstance pvi = dao.find(ProcessVersionInstance.class, item.getProcessVersionInstanceGuid());
        WorkflowActivity activity = dao.find(WorkflowActivity.class, item.getStr("activityguid"));
        WorkflowActivityOperation operation = operation(activity, p);
        WorkflowActivity next = nextActivity(operation, p);
        List<String> handlers = next == null ? new ArrayList<>() : handlers(pvi, next, p);
        if (next != null && handlers.isEmpty()) {
            throw new IllegalStateException("活动“" + next.getActivityName() + "”没有处理人");
        }
        if (StringUtil.isNotBlank(operation.getStr("hookmethod"))) {
            callHook(pvi, operation.getStr("hookmethod"));
        }
        String pviGuid = item.getProcessVersionInstanceGuid();
        Date now = new Date();
        dao.execute("delete from messages_message where messageguid in (select waithandleguid from workflow_workitem"
                + " where processversioninstanceguid = ? and status = ?)", pviGuid, WAITING);
        item.set("status", HANDLED);
        item.set("operationguid", operation.getStr("operationguid"));
        item.set("operationtype", operation.getOperationType());
        item.set("opinion", p.getString("opinion"));
        item.set("handledate", now);
        dao.update(item);
        dao.execute("delete from workflow_workitem where processversioninstanceguid = ? and status = ?", pviGuid,
                WAITING);
        List<WorkflowWorkItem> items = new ArrayList<>();
        if (next == null) {
            pvi.set("status", ENDED);
            pvi.set("enddate", now);
        }
        else {
            pvi.set("activityguid", next.getStr("activityguid"));
            items = newItems(pvi, next, handlers, p, user);
        }
        dao.update(pvi);
        return new WorkflowResult9(activity, operation, items);
    }

    /** Runs the pass operation of the work item's activity (or the one named). */
    public void oP_Pass(String json) {
        operate(JSONObject.parseObject(json).fluentPut("operatetype", PASS).toJSONString());
    }

    /** Runs the back operation of the work item's activity (or the one named). */
    public void oP_Back(String json) {
        operate(JSONObject.parseObject(json).fluentPut("operatetype", BACK).toJSONString());
    }

    @Override
    public String init_getPageUrlOfOperate(String json) {
        JSONObject p = JSONObject.parseObject(json);
        JSONObject reply = new JSONObject();
        CommonDao dao = CommonDao.getInstance();
        WorkflowWorkItem item = dao.find(WorkflowWorkItem.class, p.getString("workitemguid"));
        if (item != null) {
            reply.put("operations", dao.findList("select operationguid, operationname, operationtype"
                    + " from workflow_activity_operation where activityguid = ? order by ordernum", Record.class,
                    item.getStr("activityguid")));
        }
        if (StringUtil.isNotBlank(p.getString("operationguid"))) {
            WorkflowActivityOperation operation = dao.find(WorkflowActivityOperation.class, p.getString("operationguid"));
            WorkflowActivity next = operation == null ? null : nextActivity(operation, p);
            // The engine runs an operation at once when it needs nobody chosen on a page.
            reply.put("isdefoperation", operation != null && (next == null || next.getInt("isstart") == 1
                    || StringUtil.isNotBlank(next.getStr("handlermethod")) || !chosenHandlers(next, p).isEmpty()));
        }
        return reply.toJSONString();
    }

    /** The operation named in the parameters, else the activity's first one of the operate type. */
    private static WorkflowActivityOperation operation(WorkflowActivity activity, JSONObject p) {
        String guid = p.getString("operationguid");
        WorkflowActivityOperation operation = StringUtil.isNotBlank(guid)
                ? CommonDao.getInstance().find(WorkflowActivityOperation.class, guid)
                : CommonDao.getInstance().find("select * from workflow_activity_operation where activityguid = ?"
                        + " and operationtype = ? order by ordernum", WorkflowActivityOperation.class,
                        activity.getStr("activityguid"), p.getIntValue("operatetype"));
        if (operation == null || !activity.getStr("activityguid").equals(operation.getStr("activityguid"))) {
            throw new IllegalStateException("活动“" + activity.getActivityName() + "”没有这个操作：" + guid);
        }
        return operation;
    }

    /** The activity the parameters send to, else the operation's next one, or null at the end. */
    private static WorkflowActivity nextActivity(WorkflowActivityOperation operation, JSONObject p) {
        String guid = operation.getStr("nextactivityguid");
        JSONArray steps = p.getJSONArray("nextsteplist");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            if (StringUtil.isNotBlank(steps.getJSONObject(i).getString("activityguid"))) {
                guid = steps.getJSONObject(i).getString("activityguid");
                break;
            }
        }
        return StringUtil.isBlank(guid) ? null : CommonDao.getInstance().find(WorkflowActivity.class, guid);
    }

    /** The handlers chosen in the parameters' "nextsteplist" for the activity. */
    private static List<String> chosenHandlers(WorkflowActivity next, JSONObject p) {
        List<String> handlers = new ArrayList<>();
        JSONArray steps = p.getJSONArray("nextsteplist");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String guid = step.getString("activityguid");
            JSONArray list = step.getJSONArray("handlerlist");
            for (int j = 0; list != null && (StringUtil.isBlank(guid) || guid.equals(next.getStr("activityguid")))
                    && j < list.size(); j++) {
                handlers.add(list.getJSONObject(j).getString("handlerguid"));
            }
        }
        return handlers;
    }

    private static List<String> handlers(ProcessVersionInstance pvi, WorkflowActivity next, JSONObject p) {
        List<String> handlers = chosenHandlers(next, p);
        if (handlers.isEmpty() && StringUtil.isNotBlank(next.getStr("handlermethod"))) {
            for (String guid : String.valueOf(callHook(pvi, next.getStr("handlermethod"))).split(";")) {
                if (StringUtil.isNotBlank(guid)) {
                    handlers.add(guid);
                }
            }
        }
        if (handlers.isEmpty() && next.getInt("isstart") == 1) {
            handlers.add(pvi.getStr("starterguid"));
        }
        return handlers;
    }

    private static List<WorkflowWorkItem> newItems(ProcessVersionInstance pvi, WorkflowActivity activity,
            List<String> handlers, JSONObject p, String sender) {
        CommonDao dao = CommonDao.getInstance();
        String pviGuid = pvi.getStr("processversioninstanceguid");
        String processName = dao.queryString("select processname from workflow_process where processguid = ?",
                pvi.getStr("processguid"));
        String url = activity.getStr("handleurl");
        List<WorkflowWorkItem> items = new ArrayList<>();
        for (String handler : handlers) {
            WorkflowWorkItem item = new WorkflowWorkItem();
            String guid = UUID.randomUUID().toString();
            item.set("workitemguid", guid);
            item.set("processversioninstanceguid", pviGuid);
            item.set("activityguid", activity.getStr("activityguid"));
            item.set("activityname", activity.getActivityName());
            item.set("transactor", handler);
            item.set("senderguid", sender);
            item.set("sendername", p.getString("displayname"));
            item.set("status", WAITING);
            item.set("handleurl", url + (url.contains("?") ? "&" : "?") + "ProcessVersionInstanceGuid=" + pviGuid
                    + "&WorkItemGuid=" + guid);
            item.set("createdate", new Date());
            if (!Boolean.FALSE.equals(p.getBoolean("issendtomessagecenter"))) {
                MessagesMessage message = new MessagesMessage();
                message.setMessageGuid(UUID.randomUUID().toString());
                message.setTypeID(MessagesRemindEnum.TypeID.waithandle.getValue());
                message.setTitle(processName + "：" + activity.getActivityName());
                message.setTargetUserID(handler);
                message.setFromUserID(sender);
                message.setFromUserName(p.getString("displayname"));
                message.setLinkUrl(item.getHandleUrl());
                message.setClientIdentifier(guid);
                message.setSendTime(new Date());
                dao.insert(message);
                item.set("waithandleguid", message.getStr("messageguid"));
            }
            dao.insert(item);
            items.add(item);
        }
        return items;
    }

    /**
     * Calls the @OutJarMethod hook of that name on a new instance of the process's page bean, with
     * the instance guid, and gives back what it returns.
     */
    private static Object callHook(ProcessVersionInstance pvi, String methodName) {
        String beanName = CommonDao.getInstance().queryString(
                "select beanname from workflow_process where processguid = ?", pvi.getStr("processguid"));
        Class<?> type = context.getType(beanName);
        for (Method method : type.getMethods()) {
            OutJarMethod hook = method.getAnnotation(OutJarMethod.class);
            if (hook != null && hook.methodName().equals(methodName)) {
                Object page = context.getAutowireCapableBeanFactory().createBean(type);
                try {
                    return method.invoke(page, pvi.getStr("processversioninstanceguid"));
                }
                catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                }
                catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(beanName + " 没有流程方法 " + methodName);
    }
}
