/*
 * Drives the cockpit and column pages through PageClient calls, seeding rows directly with
 * CommonDao and checking the outcome by SQL. Each page action is preceded by a page_Load of the
 * same url, and a failed save is followed by a fresh page_Load before the next one. The helpers
 * cockpit, topic and category insert rows keyed and named by random UUIDs, so tests do not collide
 * with each other or with rows left by earlier runs. ownCockpit finds or creates the signed-in
 * user's cockpit through a list page. Replies are read from their "custom", "controls" or "result"
 * object.
 */
package com.quaralia.cockpit.column;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cockpit and column pages as a signed-in administrator: cockpits initialised for an OU (its
 * topics bound to them) and edited, columns with their topic categories (unique name per cockpit;
 * a category with topics is kept), topics bound to a column and unbound, the topic-category tree of
 * the PC and mobile cockpits (a category is deleted only when disabled, without children and
 * without topics), and the one-off copy of columns into topic categories.
 */
class CockpitColumnPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Returns the first column of the first row as a string; the assertNull checks rely on it
     * giving null when no row matches.
     */
    private static String query(String sql, Object... params) {
        return CommonDao.getInstance().queryString(sql, params);
    }

    private static void execute(String sql, Object... params) {
        CommonDao.getInstance().execute(sql, params);
    }

    /**
     * Actions put their messages (msg, error, err) and returned keys such as cockpitguid under
     * "custom" in the reply.
     */
    private static JSONObject custom(JSONObject reply) {
        return reply.getJSONObject("custom");
    }

    /** A cockpit of the type for the OU, and a topic of that OU in it under the category. */
    private static String cockpit(String ou, String type) {
        // The cockpit name carries the guid too, so every cockpit name is unique across runs.
        String guid = UUID.randomUUID().toString();
        execute("insert into cockpit (rowguid, cockpitname, type, createou, createuser) values (?, ?, ?, ?, 'user-admin')",
                guid, "驾驶舱" + guid, type, ou);
        return guid;
    }

    /**
     * A null cockpit or category leaves the topic unattached; the cockpit initialisation test
     * relies on that to see the topic picked up by init.
     */
    private static String topic(String ou, String cockpit, String cate) {
        String guid = UUID.randomUUID().toString();
        execute("insert into cockpit_project (rowguid, projectname, createou, status, ordernum, cockpitguid, projectcateguid)"
                + " values (?, ?, ?, '1', 1, ?, ?)", guid, "专题" + guid, ou, cockpit, cate);
        return guid;
    }

    /**
     * Status "1" is shown as enabled and "0" as disabled by the list page; a null parent makes a
     * top-level category.
     */
    private static String category(String name, String cockpit, String type, String status, String parent) {
        String guid = UUID.randomUUID().toString();
        execute("insert into cockpit_project_cate (rowguid, projectcatename, status, ordernum, cockpitguid, type, pcateguid)"
                + " values (?, ?, ?, 1, ?, ?, ?)", guid, name, status, cockpit, type, parent);
        return guid;
    }

    @Test
    void cockpitIsInitialisedForAnOuWithItsTopicsAndEdited() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // A fresh OU has no cockpit yet, so init creates one instead of finding an existing one.
        String ou = UUID.randomUUID().toString();
        String topic = topic(ou, null, null);
        page.call("cockpitaddaction", "page_Load", "{url:'cockpit/column/cockpitadd'}");
        // The args are the cockpit name, the type and the OU.
        JSONObject reply = custom(page.call("cockpitaddaction", "init", "{args:['区驾驶舱', '1', '" + ou + "']}"));
        assertEquals("初始化成功", reply.getString("msg"));
        String guid = reply.getString("cockpitguid");
        // Init binds the OU's unattached topic to the new cockpit.
        assertEquals(guid, query("select cockpitguid from cockpit_project where rowguid = ?", topic));

        // The brace is left open so each call can append its args before closing it.
        String edit = "{url:'cockpit/column/cockpitedit?cockpitguid=" + guid + "'";
        page.call("cockpiteditaction", "page_Load", edit + "}");
        // Args are the cockpit key, the new name, the type "0" and the OU.
        page.call("cockpiteditaction", "editCockpit", edit + ", args:['" + guid + "', '区级驾驶舱', '0', '" + ou + "']}");
        assertEquals("区级驾驶舱", query("select cockpitname from cockpit where rowguid = ?", guid));

        // a user who is no administrator initialises the cockpit of his own OU, whatever OU he names
        PageClient user = new PageClient(rest, "user1", "User@123");
        user.call("cockpiteditaction", "page_Load", "{url:'cockpit/column/cockpitedit'}");
        String own = custom(user.call("cockpiteditaction", "init", "{args:['局驾驶舱', '1', 'ou-root']}")).getString("cockpitguid");
        // user1 named ou-root, yet the cockpit was created in ou-child, the OU the check expects
        // for that user.
        assertEquals("ou-child", query("select createou from cockpit where rowguid = ?", own));
    }

    @Test
    void columnIsAddedWithCategoriesRenamedAndShown() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String cockpit = cockpit("ou-root", "1");
        String add = "{url:'cockpit/column/cockpitcolumnadd?cockpitguid=" + cockpit + "'";
        page.call("cockpitcolumnaddaction", "page_Load", add + "}");
        // The args hold the category names separated by ";", so this save creates two categories
        // under the column.
        page.call("cockpitcolumnaddaction", "save", add + ", args:['经济分类;民生分类'], controls:{'dataBean.columnname':'经济'}}");
        page.call("cockpitcolumnaddaction", "page_Load", add + "}");
        // A second column with the same name in the same cockpit is refused with the
        // duplicate-name error and is not written.
        assertEquals("主题名称重复，请修改！", custom(page.call("cockpitcolumnaddaction", "save", add
                + ", args:[''], controls:{'dataBean.columnname':'经济'}}")).getString("error"));
        page.call("cockpitcolumnaddaction", "page_Load", add + "}");
        page.call("cockpitcolumnaddaction", "process", add + ", args:[''], controls:{'dataBean.columnname':'交通'}}");
        String guid = query("select rowguid from cockpit_column where cockpitguid = ? and columnname = '经济'", cockpit);
        // A column written by save has status "50", and one written by process has status "20".
        assertEquals("50", query("select status from cockpit_column where rowguid = ?", guid));
        assertEquals("20", query("select status from cockpit_column where cockpitguid = ? and columnname = '交通'", cockpit));

        String edit = "{url:'cockpit/column/cockpitcolumnadd?guid=" + guid + "'";
        // The edit page returns the column's categories as a JSON string in "cates"; the two come
        // from the first save.
        JSONArray cates = JSONArray.parseArray(custom(page.call("cockpitcolumnaddaction", "page_Load", edit + "}")).getString("cates"));
        assertEquals(2, cates.size());
        // Renaming onto another column's name in the same cockpit is refused as well.
        assertEquals("主题名称重复，请修改！", custom(page.call("cockpitcolumnaddaction", "save", edit
                + ", args:[''], controls:{'dataBean.columnname':'交通'}}")).getString("error"));
        page.call("cockpitcolumnaddaction", "save", edit + ", args:['经济分类;财政分类'], controls:{'dataBean.columnname':'经济运行'}}");
        // Three, not two: the existing economy category is kept rather than added again, the
        // finance one is new, and the livelihood one stays although it is not listed.
        assertEquals("3", query("select count(*) from cockpit_project_cate where columnguid = ?", guid));

        String livelihood = query("select rowguid from cockpit_project_cate where columnguid = ? and projectcatename = '民生分类'", guid);
        // editCate takes the category key and its new name from controls rather than args.
        page.call("cockpitcolumnaddaction", "editCate", edit + ", controls:{categuid:'" + livelihood + "', projectcatename:'民生保障'}}");
        String topic = topic("ou-root", cockpit, livelihood);
        // Once a topic is bound to the column under the category, removeCate answers with "err"
        // and keeps the category.
        execute("update cockpit_project set columnguid = ? where rowguid = ?", guid, topic);
        assertEquals("当前专题分类下已经存在专题，请先于配置专题页面解除绑定。", custom(page.call("cockpitcolumnaddaction",
                "removeCate", edit + ", args:['" + livelihood + "']}")).getString("err"));
        String finance = query("select rowguid from cockpit_project_cate where columnguid = ? and projectcatename = '财政分类'", guid);
        // The finance category has no topic, so it is removed outright.
        page.call("cockpitcolumnaddaction", "removeCate", edit + ", args:['" + finance + "']}");
        assertNull(query("select rowguid from cockpit_project_cate where rowguid = ?", finance));

        JSONObject detail = page.call("cockpitcolumndetailaction", "page_Load", "{url:'cockpit/column/cockpitcolumndetail?guid="
                + guid + "', fetch:['dataBean', 'dataGridData']}").getJSONObject("controls");
        // The detail page shows the OU's name rather than its key for createou.
        assertEquals("市人民政府", detail.getJSONObject("dataBean").getString("createou"));
        // The grid lists the bound topic under the category's new name.
        assertEquals("民生保障", detail.getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0).getString("projectCate"));
    }

    @Test
    void topicsAreBoundToAColumnAndUnbound() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        // A fresh OU means the bind and configuration grids count only the topics made in this
        // test.
        String ou = UUID.randomUUID().toString();
        String cockpit = cockpit(ou, "1");
        String column = UUID.randomUUID().toString();
        execute("insert into cockpit_column (rowguid, columnname, cockpitguid, createou, status) values (?, '经济', ?, ?, '40')",
                column, cockpit, ou);
        String cate = UUID.randomUUID().toString();
        // This category is tied to the column only; it has no cockpit or type.
        execute("insert into cockpit_project_cate (rowguid, projectcatename, columnguid) values (?, '经济分类', ?)", cate, column);
        String topic = topic(ou, cockpit, null);

        String bind = "{url:'cockpit/column/cockpitprojectbind?columnguid=" + column + "&categuid=" + cate + "'";
        page.call("cockpitprojectbindaction", "page_Load", bind + "}");
        JSONObject grid = page.call("cockpitprojectbindaction", "dataGridData", bind + "}").getJSONObject("result");
        // Only the one topic of the cockpit is offered for binding.
        assertEquals(1, grid.getIntValue("total"));
        page.call("cockpitprojectbindaction", "bind", bind + ", controls:{dataGridData:{selectKeys:['" + topic + "']}}}");
        // Binding sets both the topic's column and its category.
        assertEquals(cate, query("select projectcateguid from cockpit_project where rowguid = ? and columnguid = ?", topic, column));
        // A second, unbound topic, so the total below shows that the configuration grid counts
        // only bound topics.
        topic(ou, cockpit, null);

        String conf = "{url:'cockpit/column/cockpitprojectconf?columnguid=" + column + "&type=1'";
        JSONArray tree = page.call("cockpitprojectconfaction", "page_Load", conf + ", fetch:['treeModel']}")
                .getJSONObject("controls").getJSONObject("treeModel").getJSONArray("nodes");
        // The category is the third node of the tree; the check does not look at the first two.
        assertEquals("经济分类", tree.getJSONObject(2).getString("text"));
        // An empty name filter yields 1 although the OU has two topics.
        assertEquals(1, page.call("cockpitprojectconfaction", "dataGridData", conf + ", controls:{'dataBean.projectname':''}}")
                .getJSONObject("result").getIntValue("total"));
        JSONObject row = page.call("cockpitprojectconfaction", "dataGridData", conf + ", controls:{'dataBean.projectname':'专题"
                + topic + "'}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        assertEquals("经济分类", row.getString("catename"));
        // Unbinding clears both the category and the column of the topic, as the next two checks
        // read.
        page.call("cockpitprojectconfaction", "deleteSelect", conf + ", controls:{dataGridData:{selectKeys:['" + topic + "']}}}");
        assertNull(query("select projectcateguid from cockpit_project where rowguid = ?", topic));
        assertNull(query("select columnguid from cockpit_project where rowguid = ?", topic));
    }

    /** The cockpit of the type of the administrator's OU, initialised through the list page when there is none. */
    private String ownCockpit(PageClient page, String bean, String url) {
        // page_Load returns an empty cockpitguid when the user's OU has no cockpit of the page's
        // type; init then creates one.
        String guid = custom(page.call(bean, "page_Load", url + "}")).getString("cockpitguid");
        if (guid.isEmpty()) {
            // The mobile list page's init still yields a type "2" cockpit although "1" is passed,
            // as the mobile test checks.
            guid = custom(page.call(bean, "init", url + ", args:['市驾驶舱', '1', 'ou-root']}")).getString("cockpitguid");
        }
        return guid;
    }

    @Test
    void categoriesAreListedAsATreeAndDeletedOnlyWhenDisabledAndFree() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String url = "{url:'cockpit/column/cockpitcolumnlist'";
        String cockpit = ownCockpit(page, "cockpitcolumnlistaction", url);
        // A short random tag keeps the names unique while the refusal message can be compared word
        // for word.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Parent is disabled but has an enabled child; "bound" is disabled but holds a topic;
        // "free" is enabled until changestatus below disables it.
        String parent = category("上级" + tag, cockpit, "1", "0", null);
        String child = category("下级" + tag, cockpit, "1", "1", parent);
        String bound = category("已绑" + tag, cockpit, "1", "0", null);
        topic("ou-root", cockpit, bound);
        String free = category("空闲" + tag, cockpit, "1", "1", null);

        // A page size of 1000 brings every row into one page, so the child can be found whatever
        // else the table holds.
        JSONArray rows = page.call("cockpitcolumnlistaction", "dataGridData", url + ", controls:{dataGridData:{pageIndex:0,"
                + " pageSize:1000}}}").getJSONObject("result").getJSONArray("data");
        // Each row carries id and pid, which form the tree.
        Map<?, ?> row = rows.stream().map(r -> (Map<?, ?>) r).filter(r -> child.equals(r.get("id"))).findFirst().get();
        assertEquals(parent, row.get("pid"));
        assertEquals("启用", row.get("status"));

        // changestatus takes the category key and the new status.
        assertEquals("停用成功！", custom(page.call("cockpitcolumnlistaction", "changestatus", url + ", args:['" + free + "', '0']}"))
                .getString("msg"));
        JSONObject reply = custom(page.call("cockpitcolumnlistaction", "deleteSelect", url + ", controls:{dataGridData:"
                + "{selectKeys:['" + parent + "', '" + bound + "', '" + child + "', '" + free + "']}}}"));
        // The message joins one reason per refused category in the order of the selected keys:
        // parent has children, bound has a topic, child is not disabled; nothing is said of free.
        assertEquals("“上级" + tag + "”下有子专题分类，不可删除！“已绑" + tag + "”已绑定专题，不可删除！“下级" + tag
                + "”未停用，不可删除！", reply.getString("msg"));
        // Three of the four survive; only the freed, disabled category without children or topics
        // is deleted.
        assertEquals("3", query("select count(*) from cockpit_project_cate where rowguid in (?, ?, ?, ?)", parent, bound, child, free));
        assertNull(query("select rowguid from cockpit_project_cate where rowguid = ?", free));
    }

    @Test
    void selectedCategoriesAreStopped() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        for (String bean : new String[] { "cockpitcolumnlistaction", "mobilecockpitcolumnlistaction" }) {
            // The category has no cockpit, and stopChange disables it from either list bean.
            String cate = category("待停" + UUID.randomUUID(), null, "1", "1", null);
            // Both beans are loaded with the PC list url.
            page.call(bean, "page_Load", "{url:'cockpit/column/cockpitcolumnlist'}");
            assertEquals("停用成功！", custom(page.call(bean, "stopChange", "{controls:{dataGridData:{selectKeys:['" + cate
                    + "']}}}")).getString("msg"));
            assertEquals("0", query("select status from cockpit_project_cate where rowguid = ?", cate));
        }
    }

    @Test
    void cockpitOfAUserInASubDepartmentIsFoundAgain() {
        String unit = "ou-" + UUID.randomUUID();
        String office = "ou-" + UUID.randomUUID();
        // The office sits under the new unit, and both rows name the unit as their base OU.
        execute("insert into frame_ou (ouguid, ouname, parentouguid, baseouguid) values (?, '区政府', 'ou-root', ?),"
                + " (?, '办公室', ?, ?)", unit, unit, office, unit, unit);
        // nanoTime makes the login id unique on every run.
        String clerk = "clerk" + System.nanoTime();
        execute("insert into frame_user (userguid, loginid, displayname, password, ouguid) values (?, ?, '科员',"
                + " '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72', ?)", clerk, clerk, office);
        PageClient page = new PageClient(rest, clerk, "User@123");
        for (String list : new String[] { "cockpitcolumnlist", "mobilecockpitcolumnlist" }) {
            String url = "{url:'cockpit/column/" + list + "'";
            // The first load may create the cockpit through init; the second load must return the
            // same key for this user.
            String guid = ownCockpit(page, list + "action", url);
            assertEquals(guid, custom(page.call(list + "action", "page_Load", url + "}")).getString("cockpitguid"));
        }
    }

    @Test
    void columnWithATakenNameIsNotSubmitted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String cockpit = cockpit("ou-root", "1");
        String add = "{url:'cockpit/column/cockpitcolumnadd?cockpitguid=" + cockpit + "'";
        page.call("cockpitcolumnaddaction", "page_Load", add + "}");
        // process checks names as save does: the second attempt is refused and only one row
        // exists.
        page.call("cockpitcolumnaddaction", "process", add + ", args:[''], controls:{'dataBean.columnname':'民生'}}");
        page.call("cockpitcolumnaddaction", "page_Load", add + "}");
        assertEquals("主题名称重复，请修改！", custom(page.call("cockpitcolumnaddaction", "process", add
                + ", args:[''], controls:{'dataBean.columnname':'民生'}}")).getString("error"));
        assertEquals("1", query("select count(*) from cockpit_column where cockpitguid = ? and columnname = '民生'", cockpit));
    }

    @Test
    void mobileCockpitCategoriesAreListedAndDeletedOnlyWhenDisabled() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String url = "{url:'cockpit/column/mobilecockpitcolumnlist'";
        String cockpit = ownCockpit(page, "mobilecockpitcolumnlistaction", url);
        assertEquals("2", query("select type from cockpit where rowguid = ?", cockpit));
        String name = "移动" + UUID.randomUUID();
        // Both categories share the name prefix; one is enabled and one disabled.
        String enabled = category(name + "甲", cockpit, "2", "1", null);
        String disabled = category(name + "乙", cockpit, "2", "0", null);
        // The name filter matches by prefix, so the total is 2.
        JSONObject grid = page.call("mobilecockpitcolumnlistaction", "dataGridData", url + ", controls:{'dataBean.cockpitguid':'"
                + cockpit + "', 'dataBean.projectcatename':'" + name + "'}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        page.call("mobilecockpitcolumnlistaction", "deleteSelect", url + ", controls:{'dataBean.cockpitguid':'" + cockpit
                + "', dataGridData:{selectKeys:['" + enabled + "', '" + disabled + "']}}}");
        // Only the disabled category is deleted, so the enabled one is all that group_concat
        // returns.
        assertEquals(enabled, query("select group_concat(rowguid) from cockpit_project_cate where projectcatename like ?", name + "%"));
    }

    @Test
    void columnsAreCopiedIntoTopicCategories() {
        String cockpit = cockpit("ou-root", "1");
        String column = UUID.randomUUID().toString();
        // The column has status "40" and order 3; its copy still gets status "1".
        execute("insert into cockpit_column (rowguid, columnname, cockpitguid, status, ordernum) values (?, '迁移主题', ?, '40', 3)",
                column, cockpit);
        // the copies keep the columns' keys: copies of an earlier run on this database go first
        execute("delete from cockpit_project_cate where rowguid in (select rowguid from cockpit_column)");
        // the codes go on from the latest topic category's
        category("最新分类", cockpit, "1", "1", null);
        // A code of ztfl500 and the current time make this the latest category, so new codes
        // continue from it.
        execute("update cockpit_project_cate set apicode = 'ztfl500', createtime = now() where projectcatename = '最新分类'"
                + " and cockpitguid = ?", cockpit);
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        page.call("cockpitcolumntoprojectcateaction", "page_Load", "{url:'cockpit/column/cockpitcolumntoprojectcate'}");
        // init copies every column and takes no args.
        assertEquals("更新成功", custom(page.call("cockpitcolumntoprojectcateaction", "init", "{}")).getString("msg"));
        // The copy is found by the column's own key.
        Record cate = CommonDao.getInstance().find("select * from cockpit_project_cate where rowguid = ?", Record.class, column);
        assertEquals("迁移主题", cate.getStr("projectcatename"));
        assertEquals("1", cate.getStr("status"));
        assertEquals("1", cate.getStr("type"));
        assertEquals(cockpit, cate.getStr("cockpitguid"));
        assertTrue(cate.getStr("apicode").startsWith("ztfl5"));
    }
}
