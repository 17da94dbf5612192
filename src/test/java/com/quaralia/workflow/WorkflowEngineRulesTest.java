/*
 * Runs review workflows end to end: a news item or a cockpit project is inserted through its
 * service, an instance is started with WorkflowHost, and the author opens, submits and sends it to
 * reviewers through the page action. The tests then look up waiting work items by instance and
 * handler, operate them as one PageClient or another, and check the item's status, the
 * waiting-handle messages and the instance row. A refused operation shows as a null result from
 * operate and status 500 on that client.
 */
package com.quaralia.workflow;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.domain.Cockpit;
import com.quaralia.cockpit.domain.CockpitProject;
import com.quaralia.cockpit.service.CockpitProjectService;
import com.quaralia.cockpit.service.CockpitService;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The engine rules the review pages rest on: a step is handled once, by one of its handlers, so its
 * hook runs once; only the handler of a waiting work item may operate it, and only with an
 * operation of its step; the not-pass and stop operations reach their hooks; each waiting work
 * item has a waiting-handle message until it is handled.
 */
class WorkflowEngineRulesTest extends CockpitTestBase
{
    /**
     * Page actions that the news and the project-publish workflows are operated through.
     */
    private static final String NEWS = "webinfoworkflowaction";

    private static final String PUBLISH = "cockpitprojectpublishdetailaction";

    @Autowired
    private TestRestTemplate rest;

    /**
     * Cuts the instance guid out of the start URL: 27 is the length of
     * "ProcessVersionInstanceGuid=", and the guid ends at the first & of the whole URL, so this
     * parameter must come before any other &-joined one and be followed by one, otherwise
     * substring throws.
     */
    private static String pviOf(String url) {
        return url.substring(url.indexOf("ProcessVersionInstanceGuid=") + 27, url.indexOf('&'));
    }

    /**
     * Counts waithandle messages whose client identifier is a work item of the instance; the tests
     * expect one per waiting work item.
     */
    private static int waitingMessages(String pvi) {
        return CommonDao.getInstance().queryInt("select count(*) from messages_message where typeid = 'waithandle'"
                + " and clientidentifier in (select workitemguid from workflow_workitem where"
                + " processversioninstanceguid = ?)", pvi);
    }

    /** A piece of news submitted for review to the reviewers; gives the instance guid. */
    private String submitNews(PageClient author, String news, String... reviewers) {
        // The news row is inserted with status 0 before the workflow starts, under the guid that
        // the page later reads from params.
        CockpitInfoDetail detail = new CockpitInfoDetail();
        detail.setRowguid(news);
        detail.setTitle("新闻" + news);
        detail.setStatus("0");
        new CockpitInfoDetailService().insert(detail);
        // The instance is always started as user-user1, and every test passes user1's client as
        // author to match.
        String url = WorkflowHost.start("wf-webinfo", "user-user1");
        JSONObject params = new JSONObject().fluentPut("guid", news);
        // open, submit and the send operation run in this order on the same URL; the send hands
        // the next step to the given reviewers.
        WorkflowHost.open(author, NEWS, url, params);
        WorkflowHost.call(author, NEWS, "submit", url, params);
        WorkflowHost.operate(author, NEWS, url, params, "wf-webinfo-submit-send", reviewers);
        return pviOf(url);
    }

    /** A project of a cockpit of ou-root submitted for publishing; gives the instance guid. */
    private String submitProject(PageClient author, String project) {
        Cockpit cockpit = new Cockpit();
        // A new cockpit in ou-root for each call, so the project's cockpitguid is its own; the
        // stop test later expects it cleared.
        cockpit.setRowguid(UUID.randomUUID().toString());
        cockpit.setCreateOu("ou-root");
        new CockpitService().insert(cockpit);
        CockpitProject item = new CockpitProject();
        item.setRowguid(project);
        item.setProjectType("2");
        item.setStatus("0");
        item.setCockpitguid(cockpit.getRowguid());
        item.setProjectCateGuid("cate-1");
        new CockpitProjectService().insert(item);
        String url = WorkflowHost.start("wf-project-publish", "user-user1");
        JSONObject params = new JSONObject().fluentPut("rowguid", project);
        WorkflowHost.open(author, PUBLISH, url, params);
        WorkflowHost.call(author, PUBLISH, "submit", url, params);
        // No reviewers are passed here; the tests still expect a waiting item for user-admin.
        WorkflowHost.operate(author, PUBLISH, url, params, "wf-project-publish-submit-send");
        return pviOf(url);
    }

    private static String newsStatus(String news) {
        return new CockpitInfoDetailService().getWebinfoInfomation(news).getStatus();
    }

    @Test
    void aStepIsHandledOnceByOneOfItsHandlers() {
        PageClient user = new PageClient(rest, "user1", "User@123");
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String news = UUID.randomUUID().toString();
        // Two reviewers give the step two waiting work items, hence two messages.
        String pvi = submitNews(user, news, "user-admin", "user-user1");
        String adminItem = WorkflowHost.waiting(pvi, "user-admin");
        String userItem = WorkflowHost.waiting(pvi, "user-user1");
        assertEquals(2, waitingMessages(pvi));

        WorkflowHost.open(admin, NEWS, adminItem, null);
        // The admin's pass sets status 1, removes both messages and leaves user1's item no longer
        // waiting.
        WorkflowHost.operate(admin, NEWS, adminItem, null, "wf-webinfo-check-pass");
        assertEquals("1", newsStatus(news));
        assertEquals(0, waitingMessages(pvi));
        assertNull(WorkflowHost.waiting(pvi, "user-user1"));

        // user1's item was closed by the admin's pass, so nopass fails with 500, and so does a
        // second operation on the admin's handled item; status stays 1, so the hook did not run
        // again.
        WorkflowHost.open(user, NEWS, userItem, null);
        assertNull(WorkflowHost.operate(user, NEWS, userItem, null, "wf-webinfo-check-nopass"));
        assertEquals(500, user.status);
        WorkflowHost.open(admin, NEWS, adminItem, null);
        assertNull(WorkflowHost.operate(admin, NEWS, adminItem, null, "wf-webinfo-check-nopass"));
        assertEquals(500, admin.status);
        assertEquals("1", newsStatus(news));
    }

    @Test
    void onlyTheHandlerOperatesAndOnlyWithAnOperationOfItsStep() {
        PageClient user = new PageClient(rest, "user1", "User@123");
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String project = UUID.randomUUID().toString();
        // Only user-admin waits on the review step.
        String review = WorkflowHost.waiting(submitProject(user, project), "user-admin");

        // user1 is not the handler, so check-pass fails; the admin is, but submit-send belongs to
        // the first step, so that fails as well.
        WorkflowHost.open(user, PUBLISH, review, null);
        assertNull(WorkflowHost.operate(user, PUBLISH, review, null, "wf-project-publish-check-pass"));
        assertEquals(500, user.status);
        WorkflowHost.open(admin, PUBLISH, review, null);
        assertNull(WorkflowHost.operate(admin, PUBLISH, review, null, "wf-project-publish-submit-send"));
        assertEquals(500, admin.status);
        // Neither refusal touches the project, whose status is 2 after submitting.
        assertEquals("2", new CockpitProjectService().getCockpitProject(project).getStatus());
    }

    @Test
    void notPassAndStopReachTheirHooks() {
        PageClient user = new PageClient(rest, "user1", "User@123");
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String news = UUID.randomUUID().toString();
        String item = WorkflowHost.waiting(submitNews(user, news, "user-admin"), "user-admin");
        // After the send the news has status 3, and nopass brings it back to 0.
        assertEquals("3", newsStatus(news));
        WorkflowHost.open(admin, NEWS, item, null);
        WorkflowHost.operate(admin, NEWS, item, null, "wf-webinfo-check-nopass");
        assertEquals("0", newsStatus(news));

        String project = UUID.randomUUID().toString();
        String pvi = submitProject(user, project);
        item = WorkflowHost.waiting(pvi, "user-admin");
        WorkflowHost.open(admin, PUBLISH, item, null);
        // stop must reset the project to status 0, clear its cockpit and category to empty strings
        // and set the instance row's status to 90.
        WorkflowHost.operate(admin, PUBLISH, item, null, "wf-project-publish-check-stop");
        CockpitProject stopped = new CockpitProjectService().getCockpitProject(project);
        assertEquals("0", stopped.getStatus());
        assertEquals("", stopped.getCockpitguid());
        assertEquals("", stopped.getProjectCateGuid());
        assertEquals(90, CommonDao.getInstance().queryInt(
                "select status from workflow_pvi where processversioninstanceguid = ?", pvi));
    }
}
