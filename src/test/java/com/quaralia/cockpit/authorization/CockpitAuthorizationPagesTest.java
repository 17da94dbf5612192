/*
 * Drives the content-authorisation page actions through a PageClient signed in as admin, naming an
 * action, a method and a JSON request in each call. The request's url query carries cockpitguid
 * and, for saves scoped to one item or user, id with type or userguid; controls, args and fetch
 * carry the tree selections, arguments and controls to return. Cockpits, topics and categories
 * come from CockpitProjectPagesTest helpers, while mobile plates and cards are inserted directly.
 * Every test loads a page with page_Load before its first save or delete on that action, and
 * checks outcomes by counting cockpit_authorization rows with grants().
 */
package com.quaralia.cockpit.authorization;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.project.CockpitProjectPagesTest;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The content-authorisation pages of PC and mobile cockpits: users are granted a cockpit's
 * categories, topics and cards through the content and user trees, the grants are listed per user
 * and cancelled; then the rules (something must be chosen, nothing to cancel).
 */
class CockpitAuthorizationPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    private PageClient admin() {
        // A fresh client per test, built with admin's login id and password.
        return new PageClient(rest, "admin", "Admin@123");
    }

    private static String checked(String user) {
        // Controls fragment for treeModel2, the user tree, marking one node checked; type 'user'
        // marks the node as a user.
        return "treeModel2:{checkNodes:[{id:'" + user + "', checked:true, columns:{type:'user'}}]}";
    }

    private static int grants(String user, String guid, String type) {
        // Counts grant rows for one user, guid and authtype; the tests use the authtypes 'cate',
        // 'project' and 'card'.
        return CommonDao.getInstance().queryInt("select count(*) from cockpit_authorization where userguid = ?"
                + " and authguid = ? and authtype = ?", user, guid, type);
    }

    private static String names(JSONObject reply) {
        // The grid rows returned as JSON text, so that tests can search them for names.
        return reply.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data").toJSONString();
    }

    @Test
    void usersAreGrantedTopicsAndCategoriesAndListed() {
        PageClient page = admin();
        String cockpit = CockpitProjectPagesTest.cockpit(page);
        String topic = CockpitProjectPagesTest.topic(page, "专题" + UUID.randomUUID());
        String cate = CockpitProjectPagesTest.category(page, cockpit, "分类" + UUID.randomUUID(), topic);
        String url = "{url:'cockpit/authorization/cockpitauthorization?cockpitguid=" + cockpit + "'";
        JSONArray tree = page.call("cockpitauthorizationaction", "page_Load", url + ", fetch:['treeModel']}")
                .getJSONObject("controls").getJSONObject("treeModel").getJSONArray("nodes");
        // Topics hang under their category in the content tree, so the topic node's pid is the
        // category guid.
        assertEquals(topic, tree.getJSONObject(0).getString("id"));
        assertEquals(cate, tree.getJSONObject(0).getString("pid"));

        // args holds category guids first and topic guids second; one save grants the checked user
        // both.
        page.call("cockpitauthorizationaction", "save", url + ", controls:{" + checked("user-user1") + "}, args:['"
                + cate + "', '" + topic + "']}");
        assertEquals(1, grants("user-user1", cate, "cate"));
        assertEquals(1, grants("user-user1", topic, "project"));

        JSONObject list = page.call("cockpitauthlistaction", "page_Load", "{url:'x?cockpitguid=" + cockpit
                + "', fetch:['dataGridData', 'dataGridData2']}");
        // dataGridData lists grants by department and must name user1's department, while
        // dataGridData2 lists them by user.
        assertTrue(names(list).contains("市大数据管理局"));
        JSONObject row = list.getJSONObject("controls").getJSONObject("dataGridData2").getJSONArray("data")
                .getJSONObject(0);
        assertEquals("普通用户", row.getString("username"));
        assertTrue(row.getString("projectnames").startsWith("专题"));
    }

    @Test
    void aTopicsUsersAreReplacedAndAUsersContentIsReset() {
        PageClient page = admin();
        String cockpit = CockpitProjectPagesTest.cockpit(page);
        String topic = CockpitProjectPagesTest.topic(page, "专题" + UUID.randomUUID());
        String cate = CockpitProjectPagesTest.category(page, cockpit, "分类" + UUID.randomUUID(), topic);
        // With id and type=project the page edits the users of one topic, and saveUser replaces
        // them with the checked ones.
        String byTopic = "{url:'x?cockpitguid=" + cockpit + "&id=" + topic + "&type=project'";
        page.call("cockpitauthorizationaction", "page_Load", byTopic + "}");
        page.call("cockpitauthorizationaction", "saveUser", byTopic + ", controls:{" + checked("user-admin") + "}}");
        assertEquals(1, grants("user-admin", topic, "project"));

        String byUser = "{url:'x?cockpitguid=" + cockpit + "&userguid=user-admin'";
        // Loaded for one user, the page reports that user's granted topics in projectguids.
        JSONObject custom = page.call("cockpitauthorizationaction", "page_Load", byUser + "}").getJSONObject("custom");
        assertEquals(topic, custom.getString("projectguids"));
        // Saving content for a user replaces it: the topic grant goes and only the category
        // remains.
        page.call("cockpitauthorizationaction", "saveContent", byUser + ", args:['" + cate + "', '']}");
        assertEquals(0, grants("user-admin", topic, "project"));
        assertEquals(1, grants("user-admin", cate, "cate"));

        page.call("cockpitauthlistaction", "page_Load", "{url:'x?cockpitguid=" + cockpit + "'}");
        // deleteContent takes a user guid and removes that user's remaining grants in the cockpit.
        page.call("cockpitauthlistaction", "deleteContent", "{url:'x?cockpitguid=" + cockpit + "', args:['user-admin']}");
        assertEquals(0, grants("user-admin", cate, "cate"));
    }

    @Test
    void aCategorysUsersAreReplacedWhenSavedAgain() {
        PageClient page = admin();
        String cockpit = CockpitProjectPagesTest.cockpit(page);
        String topic = CockpitProjectPagesTest.topic(page, "专题" + UUID.randomUUID());
        String cate = CockpitProjectPagesTest.category(page, cockpit, "分类" + UUID.randomUUID(), topic);
        String byCate = "{url:'x?cockpitguid=" + cockpit + "&id=" + cate + "&type=cate'";
        page.call("cockpitauthorizationaction", "page_Load", byCate + "}");
        page.call("cockpitauthorizationaction", "saveUser", byCate + ", controls:{" + checked("user-user1") + "}}");
        // Saving the same user twice still leaves one row, not a duplicate.
        page.call("cockpitauthorizationaction", "saveUser", byCate + ", controls:{" + checked("user-user1") + "}}");
        assertEquals(1, grants("user-user1", cate, "cate"));

        // An unchecked node removes the user's grants for both the category and its topic.
        page.call("cockpitauthorizationaction", "saveUser", byCate + ", controls:{treeModel2:{checkNodes:[{id:'user-user1',"
                + " checked:false, columns:{type:'user'}}]}}}");
        assertEquals(0, grants("user-user1", cate, "cate") + grants("user-user1", topic, "project"));
    }

    @Test
    void savingUsersWithoutATypeChangesNoGrant() {
        PageClient page = admin();
        String cockpit = CockpitProjectPagesTest.cockpit(page);
        String topic = CockpitProjectPagesTest.topic(page, "专题" + UUID.randomUUID());
        String url = "{url:'x?cockpitguid=" + cockpit + "&id=" + topic + "'";
        page.call("cockpitauthorizationaction", "page_Load", url + "}");
        // Category argument empty, topic given; this grants user1 the topic.
        page.call("cockpitauthorizationaction", "save", url + ", controls:{" + checked("user-user1") + "}, args:['', '"
                + topic + "']}");
        // Without type in the url, saveUser neither adds admin nor removes user1.
        page.call("cockpitauthorizationaction", "saveUser", url + ", controls:{" + checked("user-admin") + "}}");
        assertEquals(1, grants("user-user1", topic, "project"));
        assertEquals(0, grants("user-admin", topic, "project"));
    }

    @Test
    void mobileCardsAreGrantedByTreeListedAndCancelled() {
        PageClient page = admin();
        String cockpit = UUID.randomUUID().toString();
        String topic = CockpitProjectPagesTest.topic(page, "专题" + UUID.randomUUID());
        String plate = UUID.randomUUID().toString();
        String card = UUID.randomUUID().toString();
        CommonDao dao = CommonDao.getInstance();
        // Type '2' makes the inserted cockpit a mobile cockpit, whose card tree lists plates and
        // cards.
        dao.execute("insert into cockpit (rowguid, cockpitname, type, createou) values (?, '移动驾驶舱', '2', 'ou-root')",
                cockpit);
        String cate = CockpitProjectPagesTest.category(page, cockpit, "分类" + UUID.randomUUID(), topic);
        dao.execute("insert into cockpit_mobile_plate (rowGuid, projectGuid, plateName, status) values (?, ?, '经济版块',"
                + " '1')", plate, topic);
        dao.execute("insert into cockpit_mobile_card (rowguid, cardName, plateGuid, status) values (?, 'GDP卡片', ?, '1')",
                card, plate);
        String url = "{url:'x?cockpitguid=" + cockpit + "'";
        JSONArray tree = page.call("cockpitmobileauthorizationaction", "page_Load", url + ", fetch:['cardTreeModel']}")
                .getJSONObject("controls").getJSONObject("cardTreeModel").getJSONArray("nodes");
        assertTrue(tree.toJSONString().contains(card));

        // The mobile save takes card guids first and category guids second.
        page.call("cockpitmobileauthorizationaction", "save", url + ", controls:{" + checked("user-user1") + "}, args:['"
                + card + "', '" + cate + "']}");
        assertEquals(1, grants("user-user1", card, "card"));
        String byPlate = "{url:'x?cockpitguid=" + cockpit + "&id=" + plate + "&type=plate'";
        // Saving by plate grants admin the plate's card, and user1's earlier grant stays.
        page.call("cockpitmobileauthorizationaction", "saveUser", byPlate + ", controls:{" + checked("user-admin") + "}}");
        assertEquals(1, grants("user-admin", card, "card"));
        assertEquals(1, grants("user-user1", card, "card"));

        String users = names(page.call("cockpitmobileauthlistaction", "page_Load", url + ", controls:{projectguid:'"
                + topic + "'}, fetch:['dataGridData']}"));
        assertTrue(users.contains("系统管理员") && users.contains("普通用户"));
        // deleteUser with dataBean.rowguid set to the card removes every user's grant for that
        // card.
        page.call("cockpitmobileauthlistaction", "deleteUser", url + ", controls:{'dataBean.rowguid':'" + card + "'}}");
        assertEquals(0, grants("user-user1", card, "card") + grants("user-admin", card, "card"));
    }

    @Test
    void grantingNothingAndCancellingNobodyAreTold() {
        PageClient page = admin();
        String cockpit = CockpitProjectPagesTest.cockpit(page);
        String url = "{url:'x?cockpitguid=" + cockpit + "'";
        page.call("cockpitauthorizationaction", "page_Load", url + "}");
        // Both argument lists empty is refused with an error in custom.error.
        assertEquals("请至少选择一个专题或专题分类", page.call("cockpitauthorizationaction", "save", url + ", controls:{"
                + checked("user-user1") + "}, args:['', '']}").getJSONObject("custom").getString("error"));
        page.call("cockpitauthlistaction", "page_Load", url + "}");
        // A topic name nobody was granted yields the message "无授权用户" in custom.msg.
        assertEquals("无授权用户", page.call("cockpitauthlistaction", "deleteUser", url
                + ", controls:{'dataBean.projectname':'" + UUID.randomUUID() + "'}}").getJSONObject("custom")
                .getString("msg"));
    }
}
