/*
 * Drives the problem-feedback pages over HTTP through PageClient, with rows seeded straight into
 * cockpit_feedback_norm by the feedback helper. The first test follows one feedback from reply to
 * display. It loads the reply page, adds an image and saves, then reads back the message table,
 * the reply list, the image page and the detail page to check each effect. The second test checks
 * the split by OU from a plain user's side, on both the list and the reply page. Each seeded title
 * carries a random UUID, so this test's rows can be told apart from any others in the table.
 */
package com.quaralia.cockpit.cockpitfeedback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The problem-feedback pages: feedback sent from the mobile app is listed (a plain user sees his
 * OU's), answered with an image (the submitter is told, the feedback marked answered), its replies
 * listed and the image shown; a user of another OU may not answer.
 */
class CockpitFeedbackPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Inserts one unanswered feedback (status '0') submitted now by the given user for the given
     * OU, and returns its new rowguid. The description is fixed, so only the title, submitter and
     * OU vary between callers.
     */
    private static String feedback(String title, String submitter, String ou) {
        String guid = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_feedback_norm (rowguid, feedbackTitle, feedbackDescribe,"
                + " submitter, submitOu, submitTime, status) values (?, ?, '季度数据与统计局不一致', ?, ?, now(), '0')", guid,
                title, submitter, ou);
        return guid;
    }

    /**
     * Reads the row array from a page reply shaped controls → dataGridData → data. fastjson
     * returns null for a missing key, so a reply without any of these levels, such as a failed
     * call, throws NullPointerException here.
     */
    private static JSONArray grid(JSONObject reply) {
        return reply.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data");
    }

    @Test
    void feedbackIsAnsweredWithAnImageAndTheSubmitterIsTold() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String guid = feedback("GDP数据有误" + UUID.randomUUID(), "user-user1", "ou-child");
        // The url part is left unclosed so the same page address can be finished by "}" alone or
        // extended with a controls part before closing.
        String url = "{url:'cockpit/cockpitfeedback/cockpitfeedbackhistoryadd?guid=" + guid + "'";
        // The page is loaded before the upload and the save on the same client, so both later
        // calls act on the page opened for this feedback's guid.
        page.call("cockpitfeedbackhistoryaddaction", "page_Load", url + "}");
        page.upload("cockpitfeedbackhistoryaddaction", "iconModel", url + "}", "fix.png",
                "picture".getBytes(StandardCharsets.UTF_8));
        // The reply text embeds the feedback guid, which makes the message title looked up next
        // unique to this run. The message must be addressed to the submitter, user-user1.
        assertEquals("反馈成功！", page.call("cockpitfeedbackhistoryaddaction", "save", url
                + ", controls:{'dataBean.feedbackdescribe':'已更正" + guid + "'}}").getJSONObject("custom").getString("msg"));
        assertEquals("user-user1", CommonDao.getInstance().queryString(
                "select targetuserid from messages_message where title = ?", "【问题反馈回复：已更正" + guid + "】"));

        // The reply list is keyed by the feedback guid and asked for dataGridData. Its first row
        // is the administrator's reply just saved, flagged as carrying an image.
        JSONObject reply = grid(page.call("cockpitfeedbackhistorylistaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['dataGridData']}")).getJSONObject(0);
        assertEquals("系统管理员", reply.getString("userName"));
        assertEquals(1, reply.getIntValue("hasImg"));
        // The image page is keyed by the reply row's rowguid, not by the feedback guid, and
        // answers with a png data URL in custom.imgBase64.
        assertEquals("data:image/png;base64,cGljdHVyZQ==", page.call("cockpitfeedbackhistoryimgaction", "page_Load",
                "{url:'x?guid=" + reply.getString("rowguid") + "'}").getJSONObject("custom").getString("imgBase64"));
        // After the save, the detail page shows the feedback as answered and gives ou-child under
        // its display name.
        JSONObject bean = page.call("cockpitfeedbackdetailaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['dataBean']}").getJSONObject("controls").getJSONObject("dataBean");
        assertEquals("已反馈", bean.getString("status"));
        assertEquals("市大数据管理局", bean.getString("ouName"));
    }

    @Test
    void aPlainUserSeesAndAnswersOnlyHisOusFeedback() {
        String own = feedback("本单位" + UUID.randomUUID(), "user-user1", "ou-child");
        String other = feedback("他单位" + UUID.randomUUID(), "user-admin", "ou-root");
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        // user1's list is loaded with an empty title filter. The whole grid is turned into text so
        // both guids can be searched for in one string.
        String listed = grid(user1.call("cockpitfeedbacklistaction", "page_Load", "{url:'x', controls:{"
                + "'dataBean.feedbacktitle':''}, fetch:['dataGridData']}")).toJSONString();
        assertTrue(listed.contains(own) && !listed.contains(other));

        // Opening the reply page for the root OU's feedback must be refused. The client's status
        // field holds HTTP 403 after the call, and the reply holds the error text.
        JSONObject refused = user1.call("cockpitfeedbackhistoryaddaction", "page_Load", "{url:'x?guid=" + other + "'}");
        assertEquals(403, user1.status);
        assertEquals("当前用户无权回复该问题反馈", refused.getString("error"));
    }
}
