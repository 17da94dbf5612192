/*
 * Drives the news pages over HTTP as two logged-in users through PageClient, and reads each
 * outcome back from the tables with CommonDao. The first test runs the whole review. Admin adds a
 * category, user1 adds news with an attachment and submits it through WorkflowHost to admin, and
 * admin opens the list row's review link and passes it. Along the way the status column moves 0,
 * 3, 1 and the list labels follow. The second test checks that deleting attachments removes only
 * the attachment group. Titles carry a UUID, so lookups by title find this run's row.
 */
package com.quaralia.cockpit.webinfo;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.WorkflowHost;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * News review: a category and a piece of news with an attachment are added on their pages, the
 * author submits the news for review on the workflow page and picks the reviewer, the reviewer
 * opens it from the news list and passes it, and the news is published.
 */
class WebinfoReviewPagesTest extends CockpitTestBase
{
    /**
     * The action name used by every workflow call in this class, for the author and the reviewer
     * alike.
     */
    private static final String FLOW = "webinfoworkflowaction";

    @Autowired
    private TestRestTemplate rest;

    /**
     * Reads the raw status column of one news row. The first test expects 0 after saving, 3 while
     * under review and 1 once passed; the list shows the last two as 审核中 and 发布.
     */
    private static String status(String news) {
        return CommonDao.getInstance().queryString("select status from cockpit_info_detail where rowguid = ?", news);
    }

    @Test
    void newsIsSubmittedPassedAndPublished() {
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        PageClient author = new PageClient(rest, "user1", "User@123");
        String name = "政策" + UUID.randomUUID();
        // Each action is loaded with page_Load before its save. The URL here names the child
        // organisation the category belongs to.
        admin.call("webinfocategoryaddaction", "page_Load",
                "{url:'frame/pages/eianalysemis/cockpit/webinfo/webinfocategoryadd?belongouguid=ou-child'}");
        admin.call("webinfocategoryaddaction", "save", "{controls:{'dataBean.categoryName':'" + name + "'}}");
        String category = CommonDao.getInstance().queryString(
                "select rowguid from cockpit_info_category where categoryname = ?", name);

        String add = "{url:'frame/pages/eianalysemis/cockpit/webinfo/webinfoinfomationadd?categoryguid=" + category + "'}";
        author.call("webinfoinfomationaddaction", "page_Load", add);
        // The file is uploaded under the same add URL before save. The last check of the test
        // finds it filed under the news guid followed by 3.
        author.upload("webinfoinfomationaddaction", "attachModel", add, "policy.txt",
                "政策全文".getBytes(StandardCharsets.UTF_8));
        // The two args are the body HTML and a trailing '0'. The saved row then has status 0.
        author.call("webinfoinfomationaddaction", "save", "{controls:{'dataBean.title':'" + name
                + "', 'dataBean.categoryGuid':'" + category + "'}, args:['<p>正文</p>', '0']}");
        String news = CommonDao.getInstance().queryString("select rowguid from cockpit_info_detail where title = ?", name);
        assertEquals("0", status(news));

        // Starts a wf-webinfo process for user1. The returned URL is what every later workflow
        // call of the author runs against, and the guid param ties it to this news.
        String url = WorkflowHost.start("wf-webinfo", "user-user1");
        JSONObject params = new JSONObject().fluentPut("guid", news);
        WorkflowHost.open(author, FLOW, url, params);
        WorkflowHost.call(author, FLOW, "submit", url, params);
        // Sends the submit step with user-admin as the chosen reviewer. The returned bar is
        // expected to report isdefoperation false.
        JSONObject bar = WorkflowHost.operate(author, FLOW, url, params, "wf-webinfo-submit-send", "user-admin");
        assertFalse(bar.getBooleanValue("isdefoperation"));
        assertEquals("3", status(news));

        String grid = "{url:'frame/pages/eianalysemis/cockpit/webinfo/webinfoinfomationlist', controls:{"
                + "'dataBean.categoryGuid':'" + category + "', dataGridData:{pageIndex:0, pageSize:10}}}";
        JSONObject row = admin.call("webinfoinfomationlistaction", "dataGridData", grid).getJSONObject("result")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("审核中", row.getString("status"));
        // The list row's pviurl is the reviewer's workflow page for this news. Admin opens it
        // before operating, just as the author did, and passes no params.
        String review = row.getString("pviurl");
        WorkflowHost.open(admin, FLOW, review, null);
        WorkflowHost.operate(admin, FLOW, review, null, "wf-webinfo-check-pass");

        assertEquals("1", status(news));
        assertEquals("发布", admin.call("webinfoinfomationlistaction", "dataGridData", grid).getJSONObject("result")
                .getJSONArray("data").getJSONObject(0).getString("status"));
        // Attachments are stored under the news guid with suffix 3. The second test shows that
        // suffix 2 holds the list picture.
        assertEquals(Arrays.asList("policy.txt"), CommonDao.getInstance().findList(
                "select attachfilename from frame_attachinfo where cliengguid = ?", String.class, news + "3"));
    }

    @Test
    void deletingTheAttachmentsKeepsTheListPicture() {
        PageClient author = new PageClient(rest, "user1", "User@123");
        String name = "附件" + UUID.randomUUID();
        String add = "{url:'frame/pages/eianalysemis/cockpit/webinfo/webinfoinfomationadd'}";
        author.call("webinfoinfomationaddaction", "page_Load", add);
        // The list picture and the attachment go to different upload models before save. The
        // counts at the end tell them apart by suffix.
        author.upload("webinfoinfomationaddaction", "listPicModel", add, "list.png", new byte[] {1, 2});
        author.upload("webinfoinfomationaddaction", "attachModel", add, "policy.txt", "政策全文".getBytes(StandardCharsets.UTF_8));
        author.call("webinfoinfomationaddaction", "save", "{controls:{'dataBean.title':'" + name + "'}, args:['<p>正文</p>', '0']}");
        String news = CommonDao.getInstance().queryString("select rowguid from cockpit_info_detail where title = ?", name);

        // Called with an empty argument. The counts below show that the suffix-3 attachments are
        // gone while the suffix-2 list picture stays.
        author.call("webinfoinfomationaddaction", "deleteAttach", "{args:['']}");
        String count = "select count(*) from frame_attachinfo where cliengguid = ?";
        assertEquals(1, CommonDao.getInstance().queryInt(count, news + "2"));
        assertEquals(0, CommonDao.getInstance().queryInt(count, news + "3"));
    }
}
