/*
 * Runs the plate pages as admin and checks them against the cockpit_plate tables and the icon
 * files written to disk. addTheme and addPlate load the add page, upload ICON through the page's
 * iconModel (always for a plate, only when asked for a theme), save the form, and look the new row
 * up by its UUID-bearing name. The other tests build on these helpers. The category test checks
 * that a child's code is its parent's code plus 0001. The link test inserts card and norm links
 * directly, then checks that filtering by a category code also takes in the codes below it.
 */
package com.quaralia.cockpit.cockpitplate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plate pages as a signed-in administrator: themes and plates with their icons (kept as an
 * attachment and as a file under the deployment folder), plate authorisation by roles, plate
 * categories coded under their parent and authorised to users, and the card and norm links of a
 * plate listed by category and unlinked.
 */
class CockpitPlatePagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * The bytes uploaded as theme.png or plate.png; the tests check only that the stored icon path
     * ends in the row's guid with .png.
     */
    private static final byte[] ICON = "\u0089PNG icon".getBytes(StandardCharsets.ISO_8859_1);

    private static String query(String sql, Object... params) {
        return CommonDao.getInstance().queryString(sql, params);
    }

    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /**
     * The icon upload happens between page_Load and save, so the saved theme picks it up. ordernum
     * is 2 with an icon and 5 without, and status is 1.
     */
    private String addTheme(PageClient page, String name, boolean icon) {
        page.call("cockpitplatecolumnaddaction", "page_Load", "{url:'cockpit/cockpitplate/cockpitplatecolumnadd'}");
        if (icon) {
            page.upload("cockpitplatecolumnaddaction", "iconModel", "{}", "theme.png", ICON);
        }
        page.call("cockpitplatecolumnaddaction", "save", "{controls:{'dataBean.columnname':'" + name
                + "', 'dataBean.ordernum':'" + (icon ? 2 : 5) + "', 'dataBean.status':'1'}}");
        return query("select rowguid from cockpit_plate_column where columnname = ?", name);
    }

    /**
     * The theme guid travels in the url as columnguid; without it the add page refuses with
     * 请选择主题！. The plate url is saved as given.
     */
    private String addPlate(PageClient page, String theme, String name) {
        String url = "{url:'cockpit/cockpitplate/cockpitplateadd?columnguid=" + theme + "'";
        page.call("cockpitplateaddaction", "page_Load", url + "}");
        page.upload("cockpitplateaddaction", "iconModel", url + "}", "plate.png", ICON);
        page.call("cockpitplateaddaction", "save", url + ", controls:{'dataBean.platename':'" + name
                + "', 'dataBean.plateurl':'https://h5.example/p', 'dataBean.ordernum':'1'}}");
        return query("select rowguid from cockpit_plate where platename = ?", name);
    }

    @Test
    void themeIsAddedWithItsIconListedEditedAndDeleted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "主题" + UUID.randomUUID();
        // A second theme whose name starts with the same text, so a name search matches both.
        String guid = addTheme(page, name, true);
        addTheme(page, name + "乙", false);
        // The icon is stored under the cockpit icon folder as the theme's guid plus .png.
        assertTrue(query("select columnicon from cockpit_plate_column where rowguid = ?", guid)
                .endsWith("/frame/pages/eianalysemis/cockpit/icon/" + guid + ".png"));

        page.call("cockpitplatecolumnlistaction", "page_Load", "{url:'cockpit/cockpitplate/cockpitplatecolumnlist'}");
        // With pageIndex 1 and pageSize 1, the one row returned is the theme with the icon, while
        // total still counts both matches.
        JSONObject grid = page.call("cockpitplatecolumnlistaction", "dataGridData", "{controls:{'dataBean.columnname':'"
                + name + "', dataGridData:{pageIndex:1, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        assertEquals(name, grid.getJSONArray("data").getJSONObject(0).getString("ColumnName"));

        String url = "{url:'cockpit/cockpitplate/cockpitplatecolumnedit?guid=" + guid + "'";
        // The edit page reports the icon's file path under custom.obj.filepath. deletePicture,
        // given that path, removes the file and clears columnicon.
        String file = page.call("cockpitplatecolumneditaction", "page_Load", url + "}").getJSONObject("custom")
                .getJSONObject("obj").getString("filepath");
        assertTrue(new File(file).exists());
        // The rename is saved before the picture is deleted, and it survives the picture's
        // removal.
        page.call("cockpitplatecolumneditaction", "save", url + ", controls:{'dataBean.columnname':'" + name + "改'}}");
        assertEquals("删除成功！", msg(page.call("cockpitplatecolumneditaction", "deletePicture", url + ", args:['" + file + "']}")));
        assertFalse(new File(file).exists());
        assertNull(query("select columnicon from cockpit_plate_column where rowguid = ?", guid));
        assertEquals(name + "改", query("select columnname from cockpit_plate_column where rowguid = ?", guid));

        // deleteSelect removes the theme row picked by its guid in selectKeys.
        page.call("cockpitplatecolumnlistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}");
        assertNull(query("select rowguid from cockpit_plate_column where rowguid = ?", guid));
    }

    @Test
    void plateIsAddedUnderAThemeListedEditedAuthorisedAndDeleted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        assertEquals("请选择主题！", msg(page.call("cockpitplateaddaction", "page_Load", "{url:'cockpit/cockpitplate/cockpitplateadd'}")));
        String themeName = "主题" + UUID.randomUUID();
        String theme = addTheme(page, themeName, false);
        String name = "版块" + UUID.randomUUID();
        String guid = addPlate(page, theme, name);
        // Plate icons are named after the plate's guid, as theme icons are.
        assertTrue(query("select plateicon from cockpit_plate where rowguid = ?", guid).endsWith(guid + ".png"));

        page.call("cockpitplatelistaction", "page_Load", "{url:'cockpit/cockpitplate/cockpitplatelist'}");
        JSONObject row = page.call("cockpitplatelistaction", "dataGridData", "{controls:{'dataBean.columnguid':'" + theme
                + "'}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        assertEquals(themeName, row.getString("ColumnName"));
        // A plate saved without a type is listed as H5链接; the edit below saves platetype 1.
        assertEquals("H5链接", row.getString("PlateTypeName"));

        String edit = "{url:'cockpit/cockpitplate/cockpitplateedit?guid=" + guid + "'";
        page.call("cockpitplateeditaction", "page_Load", edit + "}");
        page.call("cockpitplateeditaction", "save", edit + ", controls:{'dataBean.platename':'" + name + "改',"
                + " 'dataBean.platetype':'1'}}");
        assertEquals("1", query("select platetype from cockpit_plate where platename = ?", name + "改"));

        String auth = "{url:'cockpit/cockpitplate/cockpitplateauthorize?guid=" + guid + "'";
        page.call("cockpitplateauthorizeaction", "page_Load", auth + "}");
        // Roles are sent comma-separated in selectedRoles and stored in roleguids joined by
        // semicolons. Reloading the page marks exactly those two roles as checked in uirepeat.
        assertEquals("版块授权角色成功", msg(page.call("cockpitplateauthorizeaction", "save", auth
                + ", args:['false'], controls:{selectedRoles:'role-leader,role-operator'}}")));
        assertEquals("role-leader;role-operator", query("select roleguids from cockpit_plate where rowguid = ?", guid));
        JSONArray roles = page.call("cockpitplateauthorizeaction", "page_Load", auth + "}").getJSONObject("custom")
                .getJSONArray("uirepeat");
        assertEquals(2, roles.stream().filter(r -> Boolean.TRUE.equals(((java.util.Map<?, ?>) r).get("checked"))).count());

        page.call("cockpitplatelistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}");
        assertNull(query("select rowguid from cockpit_plate where rowguid = ?", guid));
    }

    @Test
    void categoriesAreCodedUnderTheirParentListedAuthorisedAndDeleted() {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String plate = addPlate(page, addTheme(page, "主题" + UUID.randomUUID(), false), "版块" + UUID.randomUUID());
        // The url's closing quote is left off so that a catecode parameter can be appended first.
        String add = "{url:'cockpit/cockpitplate/cockpitplatecateadd?plateguid=" + plate;
        page.call("cockpitplatecateaddaction", "page_Load", add + "'}");
        page.call("cockpitplatecateaddaction", "save", add + "', controls:{'dataBean.catename':'经济'}}");
        String parent = query("select catecode from cockpit_plate_cate where plateguid = ? and catename = '经济'", plate);
        // Passing the parent's catecode in the url makes the next saved category its child.
        page.call("cockpitplatecateaddaction", "page_Load", add + "&catecode=" + parent + "'}");
        page.call("cockpitplatecateaddaction", "save", add + "&catecode=" + parent + "', controls:{'dataBean.catename':'工业'}}");
        // The top-level code has four characters, and the child's code is the parent's code with
        // 0001 appended; a parent code P gives P0001.
        assertEquals(4, parent.length());
        assertEquals(parent + "0001", query("select catecode from cockpit_plate_cate where plateguid = ? and catename = '工业'", plate));
        // An unknown category guid on the add page is answered with 分类信息不存在！.
        assertEquals("分类信息不存在！", msg(page.call("cockpitplatecateaddaction", "page_Load",
                "{url:'cockpit/cockpitplate/cockpitplatecateadd?guid=nope'}")));

        String list = "{url:'cockpit/cockpitplate/cockpitplatecatelist?plateguid=" + plate + "'";
        page.call("cockpitplatecatelistaction", "page_Load", list + "}");
        // Expanding the parent's node in the tree returns 工业 as its child, and the plate's grid
        // counts both categories.
        JSONArray children = page.call("cockpitplatecatelistaction", "cateTreeModel", list + ", controls:{cateTreeModel:{node:"
                + "{id:'" + parent + "'}}}}").getJSONObject("result").getJSONArray("nodes");
        assertEquals("工业", children.getJSONObject(0).getString("text"));
        assertEquals(2, page.call("cockpitplatecatelistaction", "dataGridData", list + ", controls:{'dataBean.catename':''}}")
                .getJSONObject("result").getIntValue("total"));

        String guid = query("select rowguid from cockpit_plate_cate where plateguid = ? and catename = '经济'", plate);
        String auth = "{url:'cockpit/cockpitplate/cockpitplatecateauthorize?guid=" + guid + "'";
        page.call("cockpitplatecateauthorizeaction", "page_Load", auth + "}");
        // Ticking ou-child as an OU node stores that OU's user, user-user1, in userguids. An
        // unknown category guid is answered with 该版块分类缺失.
        assertEquals("版块分类授权用户成功", msg(page.call("cockpitplatecateauthorizeaction", "save", auth + ", args:['false'],"
                + " controls:{userTreeData:{checkNodes:[{id:'ou-child', checked:true, columns:{nodetype:'ou'}}]}}}")));
        assertEquals("user-user1", query("select userguids from cockpit_plate_cate where rowguid = ?", guid));
        assertEquals("该版块分类缺失", msg(page.call("cockpitplatecateauthorizeaction", "save",
                "{url:'x?guid=nope', args:['true'], controls:{userTreeData:{}}}")));

        String child = query("select rowguid from cockpit_plate_cate where plateguid = ? and catename = '工业'", plate);
        // Deleting the child leaves only the parent category on the plate.
        page.call("cockpitplatecatelistaction", "deleteSelect", list + ", controls:{dataGridData:{selectKeys:['" + child + "']}}}");
        assertEquals(guid, query("select group_concat(rowguid) from cockpit_plate_cate where plateguid = ?", plate));
    }

    @Test
    void cardAndNormLinksAreListedByCategoryAndUnlinked() {
        String plate = UUID.randomUUID().toString();
        CommonDao dao = CommonDao.getInstance();
        // Category b's code is category a's code plus 0001, so b counts as being under a.
        String[] cates = {plate + "a", plate + "b"};
        dao.execute("insert into cockpit_plate_cate (rowguid, plateguid, catename, catecode) values (?, ?, '经济', ?), (?, ?, '工业', ?)",
                cates[0], plate, "x" + plate, cates[1], plate, "x" + plate + "0001");
        // Link 0 goes to category a, and links 1 and 2 go to b; each card and norm link takes i as
        // its ordernum.
        for (int i = 0; i < 3; i++) {
            String cate = cates[i == 0 ? 0 : 1];
            dao.execute("insert into cockpit_plate_cate_card (rowguid, plateguid, categuid, cardguid, cardname, ordernum)"
                    + " values (?, ?, ?, ?, ?, ?)", plate + "card" + i, plate, cate, "card" + i, "卡片" + i, i);
            dao.execute("insert into cockpit_plate_cate_norm (rowguid, plateguid, categuid, normguid, normname, ordernum)"
                    + " values (?, ?, ?, ?, ?, ?)", plate + "norm" + i, plate, cate, "norm" + i, "指标" + i, i);
        }
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String cards = "{url:'cockpit/cockpitplate/cockpitplatecatecardlist?guid=" + plate;
        page.call("cockpitplatecatecardlistaction", "page_Load", cards + "'}");
        // Filtering by b's guid gives its two card links.
        assertEquals(2, page.call("cockpitplatecatecardlistaction", "dataGridData", cards + "&categuid=" + cates[1] + "'}")
                .getJSONObject("result").getIntValue("total"));
        // a category code takes in the categories below it
        assertEquals(3, page.call("cockpitplatecatecardlistaction", "dataGridData", cards + "', controls:{'dataBean.catecode':'x"
                + plate + "'}}").getJSONObject("result").getIntValue("total"));
        // Removing card2 leaves two card links on the plate.
        page.call("cockpitplatecatecardlistaction", "deleteSelect", cards + "', controls:{dataGridData:{selectKeys:['" + plate
                + "card2']}}}");
        assertEquals("2", query("select count(*) from cockpit_plate_cate_card where plateguid = ?", plate));

        String norms = "{url:'cockpit/cockpitplate/cockpitplatecatenormlist?guid=" + plate + "'";
        page.call("cockpitplatecatenormlistaction", "page_Load", norms + "}");
        // The norm link 指标1 is listed with the name of its category, 工业.
        JSONObject row = page.call("cockpitplatecatenormlistaction", "dataGridData", norms + ", controls:{'dataBean.normname':"
                + "'指标1'}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        assertEquals("工业", row.getString("catename"));
        // Unlinking norm1 leaves two norm links on the plate.
        page.call("cockpitplatecatenormlistaction", "deleteSelect", norms + ", controls:{dataGridData:{selectKeys:['" + plate
                + "norm1']}}}");
        assertEquals("2", query("select count(*) from cockpit_plate_cate_norm where plateguid = ?", plate));
    }
}
