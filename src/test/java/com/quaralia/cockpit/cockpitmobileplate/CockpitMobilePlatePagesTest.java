/*
 * Drives the mobile plate add, edit, detail and list page actions over HTTP through PageClient,
 * with rows written and read directly through CommonDao. Each test builds its own project row
 * through topic(), so plate-name uniqueness checks never collide with earlier runs. Plates are
 * created through the add page, cards are inserted straight into the table, and the tests then
 * check both the page replies and the resulting table contents.
 */
package com.quaralia.cockpit.cockpitmobileplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mobile plate pages as a signed-in administrator: plates of a topic with their card
 * categories (unique plate name per topic; a category with cards is kept), shown with their cards,
 * listed under the OU → column → category → topic tree, enabled, stopped and deleted only
 * without running cards.
 */
class CockpitMobilePlatePagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Runs the SQL with positional parameters and returns the result as a single string; the tests
     * compare counts and group_concat lists as text.
     */
    private static String query(String sql, Object... params) {
        return CommonDao.getInstance().queryString(sql, params);
    }

    /**
     * Reads the "custom" object of an action reply, where these pages put their msg, error and err
     * texts.
     */
    private static JSONObject custom(JSONObject reply) {
        return reply.getJSONObject("custom");
    }

    /**
     * Inserts a project owned by 'ou-root' with status '1' and a random rowguid, and returns that
     * guid. The project name is "专题" plus the guid, which the detail test later expects back.
     */
    private static String topic() {
        String guid = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, createou, status) values (?, ?,"
                + " 'ou-root', '1')", guid, "专题" + guid);
        return guid;
    }

    /**
     * Calls page_Load before save on the same URL, so save runs with the projectguid already
     * loaded. The categories go as one ';'-separated argument. The order number is the length of
     * that string: "指标卡;趋势卡" gives 7, and "" gives 0.
     */
    private JSONObject addPlate(PageClient page, String topic, String name, String cates) {
        String url = "{url:'cockpit/cockpitmobileplate/cockpitmobileplateadd?projectguid=" + topic + "'";
        page.call("cockpitmobileplateaddaction", "page_Load", url + "}");
        return custom(page.call("cockpitmobileplateaddaction", "save", url + ", args:['" + cates
                + "'], controls:{'dataBean.platename':'" + name + "', 'dataBean.ordernum':'" + cates.length() + "'}}"));
    }

    /**
     * Inserts a card directly into the table with a fresh guid. A null cate gives a card without a
     * category.
     */
    private static void card(String cate, String plate, String status) {
        CommonDao.getInstance().execute("insert into cockpit_mobile_card (rowguid, cardname, cardcateguid, plateguid, status)"
                + " values (?, 'GDP卡', ?, ?, ?)", UUID.randomUUID().toString(), cate, plate, status);
    }

    @Test
    void plateIsAddedWithCardCategoriesEditedAndShown() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String topic = topic();
        assertEquals("保存成功！", addPlate(page, topic, "经济版块", "指标卡;趋势卡").getString("msg"));
        // A duplicate name on add is reported under "error", while the edit page reports the same
        // text under "msg".
        assertEquals("同一专题下版块名称不能重复！", addPlate(page, topic, "经济版块", "").getString("error"));
        addPlate(page, topic, "民生版块", "");
        String guid = query("select rowguid from cockpit_mobile_plate where projectguid = ? and platename = '经济版块'", topic);
        // The plate takes its owning OU from the project's createou.
        assertEquals("ou-root", query("select belongouguid from cockpit_mobile_plate where rowguid = ?", guid));

        String edit = "{url:'cockpit/cockpitmobileplate/cockpitmobileplateedit?guid=" + guid + "'";
        // The edit page returns its categories as a JSON array string, here the two created on
        // add.
        assertEquals(2, JSONArray.parseArray(custom(page.call("cockpitmobileplateeditaction", "page_Load", edit + "}"))
                .getString("cates")).size());
        assertEquals("同一专题下版块名称不能重复！", custom(page.call("cockpitmobileplateeditaction", "save", edit
                + ", args:[''], controls:{'dataBean.platename':'民生版块'}}")).getString("msg"));
        // categories follow the names given: 趋势卡 goes, 质量卡 comes
        page.call("cockpitmobileplateeditaction", "save", edit + ", args:['指标卡;质量卡'], controls:{'dataBean.platename':'经济运行版块'}}");
        // With the names in order, the list reads as the two kept or added categories: 趋势卡 is
        // gone.
        assertEquals("指标卡,质量卡", query("select group_concat(cardcatename order by cardcatename) from cockpit_mobile_card_cate"
                + " where plateguid = ?", guid));
        String quality = query("select rowguid from cockpit_mobile_card_cate where plateguid = ? and cardcatename = '质量卡'", guid);
        // Renames the 质量卡 category in place, so its guid stays valid for the removal below.
        page.call("cockpitmobileplateeditaction", "editCate", edit + ", controls:{categuid:'" + quality
                + "', cardcatename:'质量指标卡'}}");
        String index = query("select rowguid from cockpit_mobile_card_cate where plateguid = ? and cardcatename = '指标卡'", guid);
        card(index, guid, "1");
        // Both categories are sent as one ';'-joined argument. The message names only the category
        // that holds a card.
        assertEquals("卡片分类：指标卡、下已经存在卡片，删除前请先于配置卡片页面解除绑定。", custom(page.call("cockpitmobileplateeditaction",
                "removeCate", edit + ", args:['" + index + ";" + quality + "']}")).getString("err"));
        // Only 指标卡 is left, so the renamed category without cards was still removed despite the
        // error.
        assertEquals(index, query("select group_concat(rowguid) from cockpit_mobile_card_cate where plateguid = ?", guid));

        // "fetch" lists which controls the reply should carry.
        JSONObject detail = page.call("cockpitmobileplatedetailaction", "page_Load", "{url:'cockpit/cockpitmobileplate/"
                + "cockpitmobileplatedetail?guid=" + guid + "', fetch:['dataBean', 'dataGridData', 'project', 'cardCates']}")
                .getJSONObject("controls");
        // The OU name comes back for the plate's 'ou-root' owner.
        assertEquals("市人民政府", detail.getJSONObject("dataBean").getString("belongouname"));
        assertEquals("专题" + topic, detail.getString("project"));
        // The first grid row is the card inserted above, shown by its category name.
        assertEquals("指标卡", detail.getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0).getString("cardCate"));
    }

    @Test
    void plateDetailCountsItsUncategorisedCards() {
        // No plate row exists for this guid; the grid is read only through cards that carry it.
        String plate = UUID.randomUUID().toString();
        card(null, plate, "1");
        JSONObject grid = new PageClient(rest, "admin", "Admin@123").call("cockpitmobileplatedetailaction", "dataGridData",
                "{url:'cockpit/cockpitmobileplate/cockpitmobileplatedetail?guid=" + plate + "'}").getJSONObject("result");
        assertEquals(1, grid.getJSONArray("data").size());
        assertEquals(1, grid.getIntValue("total"));
    }

    @Test
    void platesAreListedUnderTheTopicTreeAndDeletedOnlyWithoutRunningCards() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        CommonDao dao = CommonDao.getInstance();
        // an OU has one mobile cockpit
        String cockpit = query("select rowguid from cockpit where createou = 'ou-child' and type = '2'");
        if (cockpit == null) {
            cockpit = UUID.randomUUID().toString();
            dao.execute("insert into cockpit (rowguid, cockpitname, type, createou) values (?, '移动驾驶舱', '2', 'ou-child')", cockpit);
        }
        String column = UUID.randomUUID().toString();
        String cate = UUID.randomUUID().toString();
        String topic = topic();
        dao.execute("insert into cockpit_column (rowguid, columnname, cockpitguid, status) values (?, '移动栏目', ?, '40')", column, cockpit);
        dao.execute("insert into cockpit_project_cate (rowguid, projectcatename, columnguid) values (?, '移动分类', ?)", cate, column);
        dao.execute("update cockpit_project set projectcateguid = ? where rowguid = ?", cate, topic);
        addPlate(page, topic, "甲版块", "指标卡");
        addPlate(page, topic, "乙版块", "");
        String first = query("select rowguid from cockpit_mobile_plate where projectguid = ? and platename = '甲版块'", topic);
        String second = query("select rowguid from cockpit_mobile_plate where projectguid = ? and platename = '乙版块'", topic);
        card(query("select rowguid from cockpit_mobile_card_cate where plateguid = ?", first), first, "1");

        String url = "{url:'cockpit/cockpitmobileplate/cockpitmobileplatelist?guid=" + topic + "'";
        page.call("cockpitmobileplatelistaction", "page_Load", url + "}");
        String node = "{id:'ou-child', columns:{type:'ou'}}";
        // Walks the tree one level at a time. The OU node is expanded first and must contain the
        // column, then the column must contain the category, then the category must contain the
        // topic. After each check, the found child becomes the next node, carrying its own type
        // value.
        for (String[] level : new String[][] {{column, "column"}, {cate, "projectCate"}, {topic, ""}}) {
            JSONArray nodes = page.call("cockpitmobileplatelistaction", "treeModel", url + ", controls:{treeModel:{node:" + node
                    + "}}}").getJSONObject("result").getJSONArray("nodes");
            assertTrue(nodes.stream().anyMatch(n -> level[0].equals(((Map<?, ?>) n).get("id"))));
            node = "{id:'" + level[0] + "', columns:{type:'" + level[1] + "'}}";
        }
        // A page size of 1 still reports the total of both plates.
        JSONObject grid = page.call("cockpitmobileplatelistaction", "dataGridData", url + ", controls:{dataGridData:"
                + "{pageIndex:0, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        assertEquals("甲版块", grid.getJSONArray("data").getJSONObject(0).getString("plateName"));

        // Enables both plates at once through the grid selection.
        page.call("cockpitmobileplatelistaction", "changeStatus", url + ", controls:{dataGridData:{selectKeys:['" + first
                + "', '" + second + "']}}}");
        assertEquals("2", query("select count(*) from cockpit_mobile_plate where projectguid = ? and status = '1'", topic));
        // Refused because the first plate holds a card with status "1".
        assertEquals("该板块下存在启用中得卡片，无法删除！", custom(page.call("cockpitmobileplatelistaction", "delete",
                url + ", args:['" + first + "']}")).getString("msg"));
        // a batch delete takes only stopped plates
        page.call("cockpitmobileplatelistaction", "deleteSelect", url + ", controls:{dataGridData:{selectKeys:['" + second + "']}}}");
        // Stops the second plate, so the next batch delete removes it.
        page.call("cockpitmobileplatelistaction", "pause", url + ", args:['" + second + "']}");
        page.call("cockpitmobileplatelistaction", "deleteSelect", url + ", controls:{dataGridData:{selectKeys:['" + first
                + "', '" + second + "']}}}");
        // The first plate stays, since it is still enabled and holds its running card.
        assertEquals(first, query("select group_concat(rowguid) from cockpit_mobile_plate where projectguid = ?", topic));
    }
}
