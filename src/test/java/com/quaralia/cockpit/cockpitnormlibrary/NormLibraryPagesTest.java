/*
 * Drives the norm library pages over HTTP through PageClient sessions and checks each effect with
 * direct queries on the cockpit tables through CommonDao. Helpers make a fresh OU under ou-root,
 * give an OU a user with the role-ouadmin role through NormFixture, and read a norm's status in
 * cockpit_norm_apply. The basket test writes the basket row through CockpitNormLibraryService and
 * then applies for it from the workflow page. The reviewer of the owning OU then passes the work
 * item that WorkflowHost finds for it. The single-application test submits one norm at a time and
 * then deletes the application from the "my applications" grid.
 */
package com.quaralia.cockpit.cockpitnormlibrary;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.basic.authentication.UserSession;
import com.quaralia.cockpit.NormFixture;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLibraryService;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The norm library as a user of another OU uses it: the norms of a set and a norm's latest
 * results; a norm put into the basket, applied for in one batch and approved by the OuAdminGroup
 * user of the owning OU, which copies it as a referenced norm of the applying OU; a single
 * application, refused when the owning OU has nobody to review it, and withdrawn from "my
 * applications".
 */
class NormLibraryPagesTest extends CockpitTestBase
{
    /**
     * Page action bean of the library apply workflow page; the batch apply and the reviewer's open
     * and pass steps in the basket test all go through it.
     */
    private static final String FLOW = "cockpitnormlibraryapplyworkflowaction";

    @Autowired
    private TestRestTemplate rest;

    /** A new OU under ou-root. */
    private static String ou() {
        // A random suffix makes each OU new, so its users and norms never meet rows from other
        // tests; the OU is stored as its own base OU.
        String ou = "ou-" + UUID.randomUUID();
        CommonDao.getInstance().execute("insert into frame_ou (ouguid, ouname, parentouguid, baseouguid) values"
                + " (?, '统计局', 'ou-root', ?)", ou, ou);
        return ou;
    }

    /** The OU's OuAdminGroup user, who signs in with User@123. */
    private static String ouWithAdmin(String ou) {
        // The returned value is the user's guid, which the tests use both as the PageClient login
        // and as the transactor passed to WorkflowHost.waiting.
        return NormFixture.userWithRole("ouadmin", "部门管理员", ou, "role-ouadmin");
    }

    /**
     * Null when the norm has no apply row. The tests expect 3 after insertBasket, 0 once the
     * application is sent and 1 after approval.
     */
    private static String applyStatus(String norm) {
        return CommonDao.getInstance().queryString("select status from cockpit_norm_apply where normguid = ?", norm);
    }

    @Test
    void setNormsAndTheirResultsAreShown() throws Exception {
        // The norm belongs to ou-root, and NormFixture.run gives it results for the view page to
        // show to a user of another OU.
        String norm = NormFixture.norm("2", "ou-root", "user-admin", false, 12, 0);
        NormFixture.run(norm);
        // A set with isOpen '1' holds the norm through a cockpit_norm_set_relate row, and the list
        // page is loaded with the set's guid in its url.
        String set = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_norm_set (rowguid, normsetname, belongouguid, isOpen)"
                + " values (?, '库分类', 'ou-root', '1')", set);
        CommonDao.getInstance().execute("insert into cockpit_norm_set_relate (rowguid, normguid, setguid) values (?, ?, ?)",
                UUID.randomUUID().toString(), norm, set);
        PageClient page = new PageClient(rest, "user1", "User@123");
        JSONObject list = page.call("cockpitnormlibrarylistaction", "page_Load", "{url:'cockpit/cockpitnormlibrary/"
                + "cockpitnormlibrarylist?guid=" + set + "', fetch:['dataGridData']}").getJSONObject("controls")
                .getJSONObject("dataGridData");
        // The list reports the norm's owning OU, ou-root, by its display name in belongouname.
        assertEquals("市人民政府", list.getJSONArray("data").getJSONObject(0).getString("belongouname"));

        JSONObject view = page.call("cockpitnormlibraryresultviewaction", "page_Load", "{url:'cockpit/cockpitnormlibrary/"
                + "cockpitnormlibraryresultview?guid=" + norm + "', fetch:['dataGridData']}");
        // The view puts the number of result rows, 2, in custom.count, and returns the second
        // row's fieldcount masked as asterisks instead of the stored value.
        assertEquals(2, view.getJSONObject("custom").getIntValue("count"));
        assertEquals("*****", view.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data")
                .getJSONObject(1).getString("fieldcount"));
        // An unknown guid does not fail the request; the page answers with msg 'error'.
        assertEquals("error", page.call("cockpitnormlibraryresultviewaction", "page_Load",
                "{url:'cockpit/cockpitnormlibrary/cockpitnormlibraryresultview?guid=none'}").getJSONObject("custom")
                .getString("msg"));
    }

    @Test
    void basketIsAppliedForAndApprovedIntoAReferencedNorm() {
        // Unlike ou(), no frame_ou row is inserted for the owning OU; only its admin user and the
        // norm are made in it.
        String ou = "ou-" + UUID.randomUUID();
        String reviewer = ouWithAdmin(ou);
        String norm = NormFixture.norm("1", ou, "user-admin", false, 3, 4);
        String applicantOu = ou();
        String applicant = "applicant" + System.nanoTime();
        // A fresh user in applicantOu. The session built below carries the same guid, name and OU,
        // so the basket row is tied to this user and OU.
        CommonDao.getInstance().execute("insert into frame_user (userguid, loginid, displayname, password, ouguid)"
                + " values (?, ?, '申请人', '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72', ?)",
                applicant, applicant, applicantOu);
        UserSession session = new UserSession();
        session.setUserGuid(applicant);
        session.setDisplayName("申请人");
        session.setOuGuid(applicantOu);
        // The service is called directly rather than through a page, so the basket row exists
        // before the applicant signs in.
        new CockpitNormLibraryService().insertBasket(norm, session, "1");
        assertEquals("3", applyStatus(norm));

        PageClient page = new PageClient(rest, applicant, "User@123");
        // The workflow page is loaded in the applicant's session first. batchapply then sends the
        // basket with a reason and a norm number and answers 申请成功！.
        page.call(FLOW, "page_Load", "{url:'frame/pages/eianalysemis/cockpit/cockpitnormlibrary/cockpitnormlibraryapplyworkflow'}");
        assertEquals("申请成功！", page.call(FLOW, "batchapply", "{controls:{reason:'对比分析', normNum:'001'}}")
                .getJSONObject("custom").getString("msg"));
        assertEquals("0", applyStatus(norm));
        // pviguid ties the apply row to its workflow instance: the applicant's grid must list it,
        // and the reviewer's waiting work item is looked up by it.
        String pvi = CommonDao.getInstance().queryString("select pviguid from cockpit_norm_apply where normguid = ?", norm);
        JSONObject mine = page.call("cockpitnormlibrarymyapplyaction", "dataGridData", "{url:'cockpit/cockpitnormlibrary/"
                + "cockpitnormlibrarymyapply', controls:{dataGridData:{pageIndex:0, pageSize:50}}}").getJSONObject("result");
        assertEquals(true, mine.toJSONString().contains(pvi));

        PageClient admin = new PageClient(rest, reviewer, "User@123");
        // WorkflowHost.waiting gives the url of the work item that waits for the reviewer. Opening
        // it and operating the pass step approves the application.
        String url = WorkflowHost.waiting(pvi, reviewer);
        WorkflowHost.open(admin, FLOW, url, null);
        WorkflowHost.operate(admin, FLOW, url, null, "wf-normlibrary-apply-sh-pass");
        assertEquals("1", applyStatus(norm));
        // Approval copies the norm into the applicant OU: the copy points back through
        // previousguid and carries normsource 引用.
        assertEquals("引用", CommonDao.getInstance().queryString("select normsource from cockpit_norm where previousguid = ?"
                + " and belongouguid = ?", norm, applicantOu));
    }

    @Test
    void singleApplicationNeedsAReviewerAndIsWithdrawn() {
        // lonely's OU has no admin user, so its application finds no next handler and is refused
        // with 未获取到下一步处理人！.
        String lonely = NormFixture.norm("1", ou(), "user-admin", false, 1, 1);
        String ou = ou();
        ouWithAdmin(ou);
        String norm = NormFixture.norm("1", ou, "user-admin", false, 1, 1);
        PageClient page = new PageClient(rest, "user1", "User@123");
        // type=1 with a norm guid applies for a single norm; %s takes the norm guid.
        String apply = "{url:'cockpit/cockpitnormlibrary/cockpitnormlibraryapply?type=1&guid=%s', controls:{reason:'引用'}}";
        assertEquals("未获取到下一步处理人！", page.call("cockpitnormlibraryapplyaction", "applySubmit",
                String.format(apply, lonely)).getJSONObject("custom").getString("msg"));
        // The refused application leaves no apply row behind.
        assertNull(applyStatus(lonely));
        assertEquals("申请成功！", page.call("cockpitnormlibraryapplyaction", "applySubmit", String.format(apply, norm))
                .getJSONObject("custom").getString("msg"));
        assertEquals("0", applyStatus(norm));

        // The rowguid selects the application in the grid. The pvi is kept to check that
        // withdrawing it also removes the workflow_pvi row.
        String row = CommonDao.getInstance().queryString("select rowguid from cockpit_norm_apply where normguid = ?", norm);
        String pvi = CommonDao.getInstance().queryString("select pviguid from cockpit_norm_apply where normguid = ?", norm);
        page.call("cockpitnormlibrarymyapplyaction", "deleteSelect", "{url:'cockpit/cockpitnormlibrary/cockpitnormlibrarymyapply',"
                + " controls:{dataGridData:{selectKeys:['" + row + "']}}}");
        assertNull(applyStatus(norm));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from workflow_pvi where processversioninstanceguid = ?", pvi));
    }
}
