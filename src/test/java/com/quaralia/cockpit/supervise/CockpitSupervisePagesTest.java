/*
 * Seeds a finished supervision item with SQL, then reads it back through the list, detail and card
 * pages. The supervision helper writes the item, then one process row per STEPS entry, then one
 * feedback row from the responder. Each step's handle time is offset by its index so the steps
 * keep the order of STEPS. The tests then check the names the pages join in for users, OUs, step
 * types and statuses.
 */
package com.quaralia.cockpit.supervise;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The supervision (督办) pages: a supervision item taken from launch through signing, delay,
 * feedback and finish is found by the list's search fields and shown with its steps and feedback;
 * the card pages list items by name and status and name each step.
 */
class CockpitSupervisePagesTest extends CockpitTestBase
{
    /**
     * Injected HTTP client for the signed-in PageClients.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Each entry splits on spaces into handletype, handleusertype, handleuserguid and content, so
     * none of the four may hold a space.
     */
    private static final String[] STEPS = {"0 0 user-admin 发起督办", "6 1 user-user1 签收", "8 1 user-user1 申请延期",
        "3 0 user-admin 同意延期", "5 1 user-user1 已完成", "9 0 user-admin 办结"};

    /** A finished supervision item with its steps and the responder's feedback. */
    private static String supervision(String name) {
        // The supervision guid is generated here and tied to the process and feedback rows.
        String guid = UUID.randomUUID().toString();
        CommonDao dao = CommonDao.getInstance();
        // The item runs for seven days from now with status 3, which the card list shows as 办结.
        dao.execute("insert into cockpit_supervise (rowguid, supervisename, launchuserguid, responseuserguid, starttime,"
                + " endtime, content, status, createtime) values (?, ?, 'user-admin', 'user-user1', now(),"
                + " date_add(now(), interval 7 day), '推进审批提速', 3, now())", guid, name);
        // Step i is stamped now plus i seconds, giving increasing times in array order; the card
        // test relies on index 2 being the delay request.
        for (int i = 0; i < STEPS.length; i++) {
            String[] step = STEPS[i].split(" ");
            dao.execute("insert into cockpit_supervise_process (rowguid, superviseguid, handletype, handletime,"
                    + " handleusertype, handleuserguid, content) values (?, ?, ?, date_add(now(), interval ? second), ?,"
                    + " ?, ?)", UUID.randomUUID().toString(), guid, step[0], i, step[1], step[2], step[3]);
        }
        // Table and column names are used as they are spelled in the schema.
        dao.execute("insert into cockpit_supervise_feeedback (rowguid, superviseguid, feeedbackuserguid,"
                + " feeedbackusertype, feeedbacktime, content) values (?, ?, 'user-user1', 1, now(), '已完成')",
                UUID.randomUUID().toString(), guid);
        return guid;
    }

    /**
     * Reads a named grid from a page_Load reply that fetched it under controls.
     */
    private static JSONArray grid(JSONObject reply, String name) {
        return reply.getJSONObject("controls").getJSONObject(name).getJSONArray("data");
    }

    @Test
    void supervisionIsSearchedAndShownWithStepsAndFeedback() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "营商环境督办" + UUID.randomUUID();
        String guid = supervision(name);
        // The list's direct grid call answers under result; the search field matches the unique
        // name to one item.
        JSONArray found = page.call("cockpitsuperviselistaction", "dataGridData", "{controls:{'search.supervisename':'"
                + name + "'}}").getJSONObject("result").getJSONArray("data");
        assertEquals(1, found.size());
        // The responder is shown by display name.
        assertEquals("普通用户", found.getJSONObject(0).getString("responseUsername"));

        JSONObject detail = page.call("cockpitsupervisedetailaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['processDataGridData', 'feedbackDataGridData', 'launchUserName']}");
        assertEquals("系统管理员", detail.getJSONObject("controls").getString("launchUserName"));
        // All six seeded steps are listed.
        assertEquals(6, grid(detail, "processDataGridData").size());
        assertEquals("普通用户", grid(detail, "feedbackDataGridData").getJSONObject(0).getString("feeedbackUserName"));
    }

    @Test
    void cardPagesListSupervisionsByStateAndNameTheSteps() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "项目开工督办" + UUID.randomUUID();
        String guid = supervision(name);
        // The card list filters by name and by status '3'.
        JSONObject row = grid(page.call("cockpitcardsuperviselistaction", "page_Load", "{url:'x', controls:{"
                + "'dataBean.supervisename':'" + name + "', 'dataBean.status':'3'}, fetch:['dataGridData']}"),
                "dataGridData").getJSONObject(0);
        assertEquals("办结", row.getString("statuss"));
        assertEquals("系统管理员", row.getString("launchusername"));

        JSONArray steps = grid(page.call("cockpitcardsuperviseprocessaction", "page_Load", "{url:'x?guid=" + guid
                + "', fetch:['dataGridData']}"), "dataGridData");
        // Step 2 is user1's delay request, with user1's OU joined in as handleouname.
        assertEquals("申请延期", steps.getJSONObject(2).getString("handletypename"));
        assertEquals("市大数据管理局", steps.getJSONObject(2).getString("handleouname"));
        // Step 3 has handle user type 0, shown as 发起人.
        assertEquals("发起人", steps.getJSONObject(3).getString("handeleusertypename"));
    }
}
