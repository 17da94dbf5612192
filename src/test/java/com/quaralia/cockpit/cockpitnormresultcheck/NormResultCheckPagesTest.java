/*
 * Exercises the result check of a norm through the check list, the relation list and the result
 * workflow page. It reads cockpit_norm_result_check and cockpit_norm_result directly. A norm made
 * with the fixture's true flag gets a held check row from NormFixture.run instead of result rows.
 * The owner starts a wf-normresult instance, passes the check guid as page params, submits it and
 * sends it on. The leader of the norm's OU then passes or refuses it. In these tests the check
 * status reads 0 when held, 1 after submit, 2 after a pass and 4 after a refusal, and
 * cockpit_norm_result gets rows only on a pass.
 */
package com.quaralia.cockpit.cockpitnormresultcheck;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.cockpit.NormFixture;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The result check of a norm: the norm job holds a changed result for check; its owner edits a
 * row on the workflow page (a negative number is refused), submits it, and the leader (role
 * 分管领导) of the norm's OU finds it on the check list and passes it: the norm's results become
 * the approved rows. The list and the relation page show the check on the way. A refused check
 * leaves the norm's results as they were, and the owner deletes it.
 */
class NormResultCheckPagesTest extends CockpitTestBase
{
    /**
     * Workflow page action bean used both for the owner's edit and submit and for the leader's
     * check.
     */
    private static final String FLOW = "cockpitnormresultapplyworkflowaction";

    @Autowired
    private TestRestTemplate rest;

    private static String status(String check) {
        return CommonDao.getInstance().queryString("select applystatus from cockpit_norm_result_check where rowguid = ?", check);
    }

    private static String results(String norm) {
        // Joins each result row as dim=count in sortnum order, giving 东区=12,西区=9 after the
        // approval below. group_concat gives null when there are no rows, which is how the held
        // state is checked.
        return CommonDao.getInstance().queryString("select group_concat(fielddim, '=', fieldcount order by sortnum)"
                + " from cockpit_norm_result where normguid = ?", norm);
    }

    /** A leader (role 分管领导) of the OU, who signs in with User@123. */
    private static String leaderOf(String ou) {
        return NormFixture.userWithRole("leader", "分管领导", ou, "role-leader");
    }

    private static String checkOf(String norm) {
        // Takes the newest check of the norm by createdate. Each test runs its norm once, so this
        // is the check that run made.
        return CommonDao.getInstance().queryString("select rowguid from cockpit_norm_result_check where normguid = ?"
                + " order by createdate desc limit 1", norm);
    }

    @Test
    void heldResultIsEditedSubmittedAndApprovedIntoTheNormResults() throws Exception {
        String ou = "ou-" + UUID.randomUUID();
        String leader = leaderOf(ou);
        String norm = NormFixture.norm("2", ou, "user-user1", true, 12, 7);
        NormFixture.run(norm);
        String check = checkOf(norm);
        assertEquals("0", status(check));
        // While the check is held, the norm itself has no result rows.
        assertEquals(null, results(norm));

        PageClient owner = new PageClient(rest, "user1", "User@123");
        JSONObject rows = owner.call("cockpitnormresultcheckrelationlistaction", "page_Load", "{url:'cockpit/"
                + "cockpitnormresultcheck/cockpitnormresultcheckrelationlist?checkGuid=" + check + "', fetch:['dataGridData']}")
                .getJSONObject("controls").getJSONObject("dataGridData");
        // The relation page lists the two held rows tied to the check.
        assertEquals(2, rows.getIntValue("total"));

        JSONObject params = new JSONObject().fluentPut("checkGuid", check);
        // The instance guid is the text after the 27-character key ProcessVersionInstanceGuid= up
        // to the url's first '&'. For example, ...?ProcessVersionInstanceGuid=abc&x=1 gives abc.
        String url = WorkflowHost.start("wf-normresult", "user-user1");
        String pvi = url.substring(url.indexOf("ProcessVersionInstanceGuid=") + 27, url.indexOf('&'));
        // params carry checkGuid, so the page fills dataGridData with that check's held rows,
        // which are edited and sent back through edit().
        JSONArray grid = owner.call(FLOW, "page_Load", new JSONObject().fluentPut("url", url).fluentPut("params", params)
                .fluentPut("fetch", new String[] {"dataGridData"}).toJSONString()).getJSONObject("controls")
                .getJSONObject("dataGridData").getJSONArray("data");
        // A fieldcount of -1 in the second row makes saveResult answer with custom.error and save
        // nothing. The same row set to 9 is then saved.
        grid.getJSONObject(1).put("fieldcount", "-1");
        assertEquals("指标结果列必须要是非负数值型", owner.call(FLOW, "saveResult", edit(url, params, grid))
                .getJSONObject("custom").getString("error"));
        grid.getJSONObject(1).put("fieldcount", "9");
        assertEquals("保存成功", owner.call(FLOW, "saveResult", edit(url, params, grid)).getJSONObject("custom").getString("msg"));
        // submit runs before the send operation, and only after both does the check read status 1.
        WorkflowHost.call(owner, FLOW, "submit", url, params);
        WorkflowHost.operate(owner, FLOW, url, params, "wf-normresult-submit-send");
        assertEquals("1", status(check));

        PageClient reviewer = new PageClient(rest, leader, "User@123");
        // getPage, given the instance guid, returns the url of the leader's review page.
        String review = reviewer.call("cockpitnormresultchecklistaction", "getPage", "{url:'cockpit/cockpitnormresultcheck/"
                + "cockpitnormresultchecklist', args:['" + pvi + "']}").getJSONObject("custom").getString("page");
        WorkflowHost.open(reviewer, FLOW, review, null);
        WorkflowHost.operate(reviewer, FLOW, review, null, "wf-normresult-check-pass");
        assertEquals("2", status(check));
        // The approved rows replace the norm's results: the first row keeps 12 and the edited
        // second row now holds 9.
        assertEquals("东区=12,西区=9", results(norm));

        // The administrator's check list, with an empty name filter, still shows the check after
        // it is passed.
        JSONObject list = new PageClient(rest, "admin", "Admin@123").call("cockpitnormresultchecklistaction", "dataGridData",
                "{url:'cockpit/cockpitnormresultcheck/cockpitnormresultchecklist', controls:{'dataBean.normname':'',"
                        + " dataGridData:{pageIndex:0, pageSize:50}}}").getJSONObject("result");
        assertTrue(list.getJSONArray("data").toJSONString().contains(check));
    }

    @Test
    void refusedResultLeavesTheNormResultsAndIsDeleted() throws Exception {
        String ou = "ou-" + UUID.randomUUID();
        String leader = leaderOf(ou);
        String norm = NormFixture.norm("1", ou, "user-user1", true, 4, 5);
        NormFixture.run(norm);
        String check = checkOf(norm);
        PageClient owner = new PageClient(rest, "user1", "User@123");
        // getTurnBackProcess on a check whose workflow was never started answers 未发起流程.
        String list = "{url:'cockpit/cockpitnormresultcheck/cockpitnormresultchecklist', args:['" + check + "']}";
        assertEquals("未发起流程", owner.call("cockpitnormresultchecklistaction", "getTurnBackProcess", list)
                .getJSONObject("custom").getString("msg"));

        JSONObject params = new JSONObject().fluentPut("checkGuid", check);
        String url = WorkflowHost.start("wf-normresult", "user-user1");
        String pvi = url.substring(url.indexOf("ProcessVersionInstanceGuid=") + 27, url.indexOf('&'));
        // The page is opened with the check guid and submitted without edits, so the rows under
        // review are the held ones.
        WorkflowHost.open(owner, FLOW, url, params);
        WorkflowHost.call(owner, FLOW, "submit", url, params);
        WorkflowHost.operate(owner, FLOW, url, params, "wf-normresult-submit-send");
        PageClient reviewer = new PageClient(rest, leader, "User@123");
        String review = WorkflowHost.waiting(pvi, leader);
        WorkflowHost.open(reviewer, FLOW, review, null);
        // The nopass step sets status 4 and writes no result rows for the norm.
        WorkflowHost.operate(reviewer, FLOW, review, null, "wf-normresult-check-nopass");
        assertEquals("4", status(check));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_result where normguid = ?", norm));

        // deleteResult on the refused check also removes its cockpit_norm_result_check_relation
        // rows.
        owner.call("cockpitnormresultchecklistaction", "deleteResult", list);
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_result_check_relation"
                + " where checkguid = ?", check));
    }

    /**
     * Builds the saveResult payload: the work item's url and params, plus the edited rows under
     * dataGridData as page 0 with page size 10.
     */
    private static String edit(String url, JSONObject params, JSONArray grid) {
        return new JSONObject().fluentPut("url", url).fluentPut("params", params).fluentPut("controls",
                new JSONObject().fluentPut("dataGridData", new JSONObject().fluentPut("pageIndex", 0).fluentPut("pageSize", 10)
                        .fluentPut("data", grid))).toJSONString();
    }
}
