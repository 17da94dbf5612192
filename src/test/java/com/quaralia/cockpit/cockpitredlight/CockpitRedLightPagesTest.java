/*
 * Tests the red-light pages end to end by writing norms, red lights, cards and feedback straight
 * into the tables through CommonDao, then calling page actions through PageClient as the
 * administrator or user1 and checking both the JSON replies and the rows left behind. Each red
 * light gets a fresh UUID that also appears in its title and norm name, so filters on that UUID
 * find only the test's own rows. The tests call page_Load on an action before its save, backout or
 * delete on the same client, as a page would.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The red-light pages: a red light raised on a norm is answered with feedback and a file (the
 * responder is told), shown with its context, listed through its states and revoked; the red
 * lights of PC cards with their steps. Then the rules: only the author edits or deletes feedback,
 * finished and revoked red lights cannot be revoked.
 */
class CockpitRedLightPagesTest extends CockpitTestBase
{
    /**
     * Shared by every PageClient the tests build, for both the administrator and user1.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * A fresh client logged in as the administrator, user-admin in the seeded rows.
     */
    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    /**
     * Actions report success or refusal as the text under custom.msg in the reply.
     */
    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /** A red light raised by the administrator on a new norm, user1 responsible. */
    private static String redLight(String cockpitGuid, int status) {
        // One UUID serves as the norm's rowguid, the red light's rowguid and its normguid, and is
        // embedded in the norm name and the title that later lookups filter on.
        String guid = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_norm (rowguid, normname, normtype, status) values (?, ?, '2',"
                + " '1')", guid, "红灯指标" + guid);
        // cockpitGuid is null for plain red lights and a card rowguid for card red lights; the
        // responder is always user-user1, so notifications and user1's list views can be checked.
        CommonDao.getInstance().execute("insert into cockpit_redlight (rowguid, cockpitGuid, status, createTime,"
                + " expectedPerformanceTime, launchUserGuid, responseUserGuid, title, content, normguid) values (?, ?, ?,"
                + " now(), date_add(now(), interval 3 day), 'user-admin', 'user-user1', ?, '请说明原因', ?)", guid,
                cockpitGuid, status, "红灯" + guid, guid);
        return guid;
    }

    /**
     * feedbackUserType is 0 when the author is user-admin and 1 for anyone else; the card steps
     * page shows type 1 as 责任人.
     */
    private static void feedback(String redLight, String guid, int type, String user, String content) {
        CommonDao.getInstance().execute("insert into cockpit_redlight_feedback (rowguid, redlightGuid, feedbacktype,"
                + " feedbackUserGuid, feedbackUserType, feedbackTime, content) values (?, ?, ?, ?, ?, now(), ?)", guid,
                redLight, type, user, "user-admin".equals(user) ? 0 : 1, content);
    }

    /**
     * Filters the list grid by the UUID in the title and returns the first row, which the tests
     * treat as their own red light.
     */
    private JSONObject listed(PageClient page, String guid) {
        JSONArray rows = page.call("cockpitredlightlistaction", "dataGridData", "{controls:{'dataBean.title':'" + guid
                + "'}}").getJSONObject("result").getJSONArray("data");
        return rows.getJSONObject(0);
    }

    @Test
    void feedbackWithAFileReachesTheResponderAndIsShown() {
        PageClient page = admin();
        String guid = redLight(null, 0);
        // Left without its closing brace so that save can append controls before closing it.
        String url = "{url:'cockpit/cockpitredlight/cockpitredlightfeedbackadd?redLightGuid=" + guid + "'";
        page.call("cockpitredlightfeedbackaddaction", "page_Load", url + "}");
        // The file goes to the iconModel control before save, so the saved feedback carries
        // report.txt as its file name.
        page.upload("cockpitredlightfeedbackaddaction", "iconModel", url + "}", "report.txt",
                "report".getBytes(StandardCharsets.UTF_8));
        assertEquals("反馈成功！", msg(page.call("cockpitredlightfeedbackaddaction", "save", url
                + ", controls:{'dataBean.content':'已约谈相关部门'}}")));

        // Exactly one message, addressed to the responder user-user1 even though the administrator
        // wrote the feedback.
        List<Record> notes = CommonDao.getInstance().findList("select * from messages_message where title like ?",
                Record.class, "%红灯" + guid + "%");
        assertEquals(1, notes.size());
        assertEquals("user-user1", notes.get(0).getStr("targetuserid"));
        assertEquals("【【红灯" + guid + "】红灯新增反馈：已约谈相关部门】", notes.get(0).getStr("title"));

        // fetch limits the returned controls to the feedback grid.
        JSONObject row = page.call("cockpitredlightfeedbacklistaction", "page_Load", "{url:'x?redLightGuid=" + guid
                + "', fetch:['dataGridData']}").getJSONObject("controls").getJSONObject("dataGridData")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("report.txt", row.getString("fileName"));
        // The grid shows the author's display name rather than user-admin.
        assertEquals("系统管理员", row.getString("feedbackUser"));
        JSONObject bean = page.call("cockpitredlightdetailaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['dataBean']}").getJSONObject("controls").getJSONObject("dataBean");
        // Status 0 reads 发起中 on the detail page.
        assertEquals("发起中", bean.getString("statusText"));
        assertEquals("普通用户", bean.getString("responseUserName"));
        assertEquals("红灯指标" + guid, bean.getString("normName"));
    }

    @Test
    void listShowsTheStatesAndRevokes() {
        PageClient page = admin();
        // Status 2 still lists as 发起中 until feedback of type 2 exists, after which the list shows
        // 催办.
        String guid = redLight(null, 2);
        page.call("cockpitredlightlistaction", "page_Load", "{url:'cockpit/cockpitredlight/cockpitredlightlist'}");
        assertEquals("发起中", listed(page, guid).getString("statusText"));
        feedback(guid, UUID.randomUUID().toString(), 2, "user-admin", "请尽快办理");
        assertEquals("催办", listed(page, guid).getString("statusText"));

        // backout takes the red light's rowguid as its only argument.
        assertEquals("撤销成功！", msg(page.call("cockpitredlightlistaction", "backout", "{args:['" + guid + "']}")));
        assertEquals("撤销", listed(page, guid).getString("statusText"));
        // After revocation user1, the responder, gets no row for this red light.
        JSONArray mine = new PageClient(rest, "user1", "User@123").call("cockpitredlightlistaction", "page_Load",
                "{url:'x', controls:{'dataBean.title':'" + guid + "'}, fetch:['dataGridData']}")
                .getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data");
        assertEquals(0, mine.size());
    }

    @Test
    void cardRedLightsAreListedWithTheirSteps() {
        PageClient page = admin();
        String card = UUID.randomUUID().toString();
        String name = "卡片" + card;
        CommonDao.getInstance().execute("insert into cockpit_card (rowguid, cardname, cardtype) values (?, ?, '1')", card,
                name);
        // Linking the red light to the card through cockpitGuid is what makes it appear on the
        // card red-light list.
        String guid = redLight(card, 0);
        // Feedback of type 1 from the responder, which the steps page names 办结.
        feedback(guid, UUID.randomUUID().toString(), 1, "user-user1", "已办结");
        JSONObject row = page.call("cockpitcardredlightlistaction", "page_Load", "{url:'x', controls:{"
                + "'dataBean.cardname':'" + name + "'}, fetch:['dataGridData']}").getJSONObject("controls")
                .getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0);
        // The card list reports status 0 as 进行中 in its column statuss.
        assertEquals("进行中", row.getString("statuss"));
        assertEquals("普通用户", row.getString("responseusername"));

        JSONObject step = page.call("cockpitcardredlightprocessaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['dataGridData']}").getJSONObject("controls").getJSONObject("dataGridData")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("责任人", step.getString("feedbackusertypename"));
        assertEquals("办结", step.getString("feedbacktypename"));
    }

    @Test
    void onlyTheAuthorEditsOrDeletesFeedback() {
        // The administrator writes the feedback, so user1 is not its author.
        String guid = redLight(null, 0);
        String answer = UUID.randomUUID().toString();
        feedback(guid, answer, 0, "user-admin", "原反馈");
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        // Giving the feedback's guid as well as redLightGuid opens the add page on that existing
        // feedback for editing.
        String url = "{url:'x?redLightGuid=" + guid + "&guid=" + answer + "'";
        user1.call("cockpitredlightfeedbackaddaction", "page_Load", url + "}");
        assertEquals("非本人添加的反馈信息不可修改！", msg(user1.call("cockpitredlightfeedbackaddaction", "save", url
                + ", controls:{'dataBean.content':'改'}}")));
        assertEquals("非本人添加的反馈信息不可删除！", msg(user1.call("cockpitredlightdetailaction", "deleteFeedback",
                "{url:'x?guid=" + guid + "', args:['" + answer + "']}")));
        // Neither refused call changed the stored content.
        assertEquals("原反馈", CommonDao.getInstance().queryString(
                "select content from cockpit_redlight_feedback where rowguid = ?", answer));

        PageClient page = admin();
        page.call("cockpitredlightfeedbacklistaction", "page_Load", "{url:'x?redLightGuid=" + guid + "'}");
        // The administrator, its author, deletes it through the list's selected keys.
        assertEquals("删除成功！", msg(page.call("cockpitredlightfeedbacklistaction", "deleteFeedbackList",
                "{url:'x?redLightGuid=" + guid + "', controls:{dataGridData:{selectKeys:['" + answer + "']}}}")));
        // queryString gives null here because the row is gone.
        assertNull(CommonDao.getInstance().queryString("select content from cockpit_redlight_feedback where rowguid = ?",
                answer));
    }

    @Test
    void feedbackEditedByTheAdministratorKeepsItsAuthor() {
        String guid = redLight(null, 0);
        String answer = UUID.randomUUID().toString();
        // This time user1 is the author and the administrator edits.
        feedback(guid, answer, 0, "user-user1", "原反馈");
        PageClient page = admin();
        String url = "{url:'x?redLightGuid=" + guid + "&guid=" + answer + "'";
        page.call("cockpitredlightfeedbackaddaction", "page_Load", url + "}");
        // The administrator's edit of another user's feedback is accepted, unlike user1's edit of
        // the administrator's.
        assertEquals("修改反馈成功！", msg(page.call("cockpitredlightfeedbackaddaction", "save", url
                + ", controls:{'dataBean.content':'改'}}")));
        // Saving the edit leaves the original author in feedbackUserGuid.
        assertEquals("user-user1", CommonDao.getInstance().queryString(
                "select feedbackUserGuid from cockpit_redlight_feedback where rowguid = ?", answer));
    }

    @Test
    void finishedAndRevokedRedLightsCannotBeRevoked() {
        PageClient page = admin();
        page.call("cockpitredlightlistaction", "page_Load", "{url:'cockpit/cockpitredlight/cockpitredlightlist'}");
        // Status 1 is refused as finished; status 3 as already revoked.
        assertEquals("该红灯已办结，不可撤销！", msg(page.call("cockpitredlightlistaction", "backout",
                "{args:['" + redLight(null, 1) + "']}")));
        assertEquals("该红灯已撤销，不可再次撤销！", msg(page.call("cockpitredlightlistaction", "backout",
                "{args:['" + redLight(null, 3) + "']}")));
    }
}
