/*
 * Exercises the card module's pages through PageClient as the administrator, using services and
 * direct SQL to seed rows and to read results back. The helpers build what the pages need: a
 * special class saved through its own page, templates and cards inserted through their services,
 * and a norm whose SQL reads a table registered under a data source that points back at the test
 * database. Each test calls page_Load on a page before its other actions, except the notes list.
 * Random UUIDs in names and tags keep rows from earlier runs out of lookups and counts.
 */
package com.quaralia.cockpit.cockpitcard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplate;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The PC card pages run as a browser runs them, through POST /rest/{bean}/{method} as a signed-in
 * administrator: special classes, card templates with their picture, cards with related norms and
 * generated chart code, card notes and card authorisation; then the host's rules the pages rest
 * on (input bound after pageLoad reaches save, grid paging and row count).
 */
class CockpitCardPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    private static String guidOf(String table, String nameColumn, String name) {
        return CommonDao.getInstance().queryString("select rowguid from " + table + " where " + nameColumn + " = ?", name);
    }

    /**
     * Saves a class with the administrator as liable person and both test users as members, then
     * asserts the save message. It returns the GUID found by the class's unique name. The member
     * list is what the card test later expects to see copied onto a card.
     */
    private String addSpecialClass(PageClient page, String name) {
        page.call("cockpitcardspecialclassaddaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardspecialclassadd'}");
        JSONObject reply = page.call("cockpitcardspecialclassaddaction", "save", "{controls:{'dataBean.classname':'" + name
                + "', 'dataBean.liableouguid':'ou-root', 'dataBean.liableperguid':'user-admin',"
                + " 'dataBean.groupmemberguids':'user-admin,user-user1'}}");
        assertEquals("保存成功！", reply.getJSONObject("custom").getString("msg"));
        return guidOf("cockpit_card_specialclass", "classname", name);
    }

    /**
     * Inserts a template with the given chart code, named after its own GUID so that it never
     * collides with another. Cards refer to it by the returned GUID.
     */
    private static String template(String code) {
        CockpitCardTemplate template = new CockpitCardTemplate();
        template.setRowguid(UUID.randomUUID().toString());
        template.setChartName("模板" + template.getRowguid());
        template.setChartCode(code);
        new CockpitCardTemplateService().insert(template);
        return template.getRowguid();
    }

    /**
     * Inserts a type-1 card at order 0 straight through the service, without the add page.
     * templateGuid is null where a test needs no chart.
     */
    private static CockpitCard card(String name, String templateGuid) {
        CockpitCard card = new CockpitCard();
        card.setRowguid(UUID.randomUUID().toString());
        card.setCardName(name);
        card.setTemplateGuid(templateGuid);
        card.setCardType("1");
        card.setOrderNum(0);
        new CockpitCardService().insert(card);
        return card;
    }

    /** A norm whose SQL reads rows of this test's tag from a table of a data source on this machine. */
    private static String norm(String tag) {
        CommonDao dao = CommonDao.getInstance();
        // The table is shared by every test and run, so rows are told apart by tag and the norm's
        // SQL filters on that tag.
        dao.execute("create table if not exists card_test_sales (tag varchar(50), region varchar(50), amount int)");
        // Two rows, 12 and 7. Ordered by amount descending, 东区 comes before 西区, which is the order
        // the generated chart code must show.
        dao.execute("insert into card_test_sales values (?, '东区', 12), (?, '西区', 7)", tag, tag);
        // The data source is registered with the frame database's own URL and credentials, so the
        // norm's SQL runs against the same database this test writes to.
        DataSourceConfig frame = DataSourceFactory.getFrameDs();
        dao.execute("insert into datasource (dstype, dsname, connectionstring, loginuser, loginpwd) values ('mysql', ?, ?, ?, ?)",
                "库" + tag, frame.getUrl(), frame.getUsername(), frame.getPassword());
        // The table record takes its dsid from the data source just inserted, found by that
        // source's unique name.
        dao.execute("insert into table_basicinfo (tableguid, tablename, sql_tablename, dsid)"
                + " select ?, '销售表', 'card_test_sales', dsid from datasource where dsname = ?", tag, "库" + tag);
        String normGuid = UUID.randomUUID().toString();
        // The norm takes its table id from the table record. Its SQL aliases region to fielddim
        // and amount to fieldcount, and the card test expects these as the x-axis and series
        // values in the generated code.
        dao.execute("insert into cockpit_norm (rowguid, normdomain, normname, normtype, status, datatableguid, generatesql,"
                + " OrderNum, CreateTime) select ?, ?, '分区销售额', '2', '1', tableid, ?, 1, now() from table_basicinfo"
                + " where tableguid = ?", normGuid, tag, "select region as fielddim, amount as fieldcount from"
                + " card_test_sales where tag = '" + tag + "' order by amount desc", tag);
        return normGuid;
    }

    @Test
    void specialClassIsAddedFoundAndDeleted() {
        PageClient page = admin();
        String name = "专班" + UUID.randomUUID();
        String guid = addSpecialClass(page, name);

        page.call("cockpitcardspecialclasslistaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardspecialclasslist'}");
        JSONObject grid = page.call("cockpitcardspecialclasslistaction", "dataGridData",
                "{controls:{'dataBean.classname':'" + name + "'}}").getJSONObject("result");
        assertEquals(1, grid.getIntValue("total"));
        // The member GUIDs come back as user names, each followed by a comma, the last one
        // included.
        assertEquals("系统管理员,普通用户,", grid.getJSONArray("data").getJSONObject(0).getString("groupmembername"));

        page.call("cockpitcardspecialclasslistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}");
        assertNull(guidOf("cockpit_card_specialclass", "classname", name));
    }

    @Test
    void templateIsAddedWithItsPictureListedAndShown() {
        PageClient page = admin();
        String name = "折线" + UUID.randomUUID();
        page.call("cockpitcardtemplateaddaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardtemplateadd'}");
        // The picture is uploaded before save. The template detail below lists it as the
        // template's file, so save ties the upload to the new row.
        JSONObject uploaded = page.upload("cockpitcardtemplateaddaction", "fileUploadModel", "{}", "line.png",
                "picture".getBytes(StandardCharsets.UTF_8)).getJSONObject("result");
        assertEquals("line.png", uploaded.getJSONArray("uploaded").getJSONObject(0).getString("attachFileName"));
        page.call("cockpitcardtemplateaddaction", "save", "{controls:{'dataBean.chartname':'" + name
                + "', 'dataBean.charttype':'1', 'dataBean.chartcode':'option = {series:[{data:seriesData}]};'}}");
        String guid = guidOf("cockpit_card_template", "chartname", name);

        page.call("cockpitcardtemplatelistaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardtemplatelist'}");
        JSONArray rows = page.call("cockpitcardtemplatelistaction", "dataGridData",
                "{controls:{'dataBean.chartname':'" + name + "'}}").getJSONObject("result").getJSONArray("data");
        // The list shows a fixed icon path for the template, not the uploaded file.
        assertEquals("/frame/pages/eianalysemis/cockpit/image/zxt.png", rows.getJSONObject(0).getString("ChartIcon"));

        JSONObject detail = page.call("cockpitcardtemplateaddaction", "page_Load",
                "{url:'cockpit/cockpitcard/cockpitcardtemplateadd?guid=" + guid + "', fetch:['fileUploadModel']}");
        // Field names differ in case between the dataBean under custom (ChartName) and the upload
        // control's files (attachfilename). Each assertion follows the casing as returned.
        assertEquals(name, detail.getJSONObject("custom").getJSONObject("dataBean").getString("ChartName"));
        assertEquals("line.png", detail.getJSONObject("controls").getJSONObject("fileUploadModel").getJSONArray("files")
                .getJSONObject(0).getString("attachfilename"));
    }

    @Test
    void zipTemplateIsListedAndDeletedWithoutARegisteredModule() {
        PageClient page = admin();
        String guid = UUID.randomUUID().toString();
        // The zip template row is inserted directly, with no module registered for it, yet listing
        // and deleting must still work.
        CommonDao.getInstance().execute("insert into cockpit_card_template_js (rowguid, chartname, status) values (?, ?, '1')",
                guid, "压缩包模板" + guid);
        // One request body serves both calls: the name filter finds the row for page_Load, and
        // args carries the GUID for deleteSelected.
        String url = "{url:'cockpit/cockpitcard/cockpitcardtemplatelistjs', controls:{'dataBean.chartname':'" + guid + "'},"
                + " args:['" + guid + "'], fetch:['dataGridData']}";
        assertTrue(page.call("cockpitcardtemplatelistjsaction", "page_Load", url).toJSONString().contains(guid));
        assertEquals("删除成功", page.call("cockpitcardtemplatelistjsaction", "deleteSelected", url).getJSONObject("custom")
                .getString("msg"));
        // The delete writes an operation log entry whose content is the delete prefix plus the
        // GUID, under the card template module name.
        assertEquals("卡片模板", CommonDao.getInstance().queryString("select modulename from frame_operatelog where"
                + " operatecontent = ?", "删除:" + guid));
    }

    @Test
    void zipTemplateInAFolderWithAReadmeIsUploaded() throws Exception {
        PageClient page = admin();
        String guid = UUID.randomUUID().toString();
        // The zip keeps template.json inside a folder with a README beside it. The upload still
        // finds the JSON below the top level and is not stopped by the other entry.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("template/template.json"));
            // The JSON's guid becomes the stored row GUID, and its name becomes the chart name.
            out.write(("{\"guid\":\"" + guid + "\",\"name\":\"上传模板\",\"cardData\":[],\"thumbnail\":\"t.png\"}")
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("template/README"));
            out.write("read me".getBytes(StandardCharsets.UTF_8));
        }
        page.call("cockpitcardtemplatelistjsaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardtemplatelistjs'}");
        page.upload("cockpitcardtemplatelistjsaction", "fileUploadModel", "{}", "template.zip", zip.toByteArray());
        assertEquals("上传模板", CommonDao.getInstance().queryString(
                "select chartname from cockpit_card_template_js where rowguid = ?", guid));
    }

    @Test
    void cardIsAddedRelatedCodedAndDeleted() {
        PageClient page = admin();
        // The code holds xAxisData and seriesData, which generateCode replaces with the related
        // norm's values.
        String templateGuid = template("option = {xAxis:{data:xAxisData},series:[{data:seriesData}]};");
        String classGuid = addSpecialClass(page, "专班" + UUID.randomUUID());
        String name = "卡片" + UUID.randomUUID();
        // normDomain 001 travels in the URL of both page_Load and save.
        page.call("cockpitcardaddaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardadd?normDomain=001'}");
        page.call("cockpitcardaddaction", "save", "{url:'cockpit/cockpitcard/cockpitcardadd?normDomain=001',"
                + " controls:{'dataBean.cardname':'" + name + "', 'dataBean.templateguid':'" + templateGuid
                + "', 'dataBean.cardtype':'1', 'dataBean.specialclassguid':'" + classGuid + "'}}");
        String cardGuid = guidOf("cockpit_card", "cardname", name);
        // Saving a card with a special class copies that class's member GUIDs onto the card.
        assertEquals("user-admin,user-user1", new CockpitCardService().getCockpitCardByRowguid(cardGuid).getGroupmemberguids());

        String url = "{url:'cockpit/cockpitnorm/cockpitnormrelatelist?cardguid=" + cardGuid + "'";
        page.call("cockpitnormrelatelistaction", "page_Load", url + "}");
        // The norm's tag is the card GUID's first eight characters, so its rows belong to this
        // card alone. relate takes the selected norm GUIDs from the grid.
        page.call("cockpitnormrelatelistaction", "relate", url + ", controls:{dataGridData:{selectKeys:['"
                + norm(cardGuid.substring(0, 8)) + "']}}}");
        page.call("cockpitcardlistaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardlist'}");
        JSONObject row = page.call("cockpitcardlistaction", "dataGridData", "{controls:{'dataBean.cardname':'" + name
                + "'}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        // normCount in the card list counts the norms related above.
        assertEquals(1, row.getIntValue("normCount"));

        assertEquals("生成返回代码成功！", page.call("cockpitcardlistaction", "generateCode", "{args:['" + cardGuid + "']}")
                .getJSONObject("custom").getString("msg"));
        // The values appear as quoted strings in the order of the norm's SQL: 东区 and 12 first, 西区
        // and 7 second.
        assertEquals("option = {xAxis:{data:[\"东区\",\"西区\"]},series:[{data:[\"12\",\"7\"]}]};",
                new CockpitCardService().getCockpitCardByRowguid(cardGuid).getReturnChartCode());

        // A template used by a card cannot be deleted. Deleting the card also removes its norm
        // relations, which the final count of 0 checks.
        assertEquals("该模板被卡片关联无法删除", page.call("cockpitcardtemplatelistaction", "deleteTemplate",
                "{args:['" + templateGuid + "']}").getJSONObject("custom").getString("msg"));
        page.call("cockpitcardlistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + cardGuid + "']}}}");
        assertNull(new CockpitCardService().getCockpitCardByRowguid(cardGuid));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_card_norm where cardguid = ?", cardGuid));
    }

    @Test
    void singleValueCardKeepsEachNormsValueInItsPlaceholderWhenOneQueryFails() {
        PageClient page = admin();
        String card = card("单值" + UUID.randomUUID(), template("a={{singlevalueindex1}};b={{singlevalueindex2}}")).getRowguid();
        // The two norms take disjoint slices of the card GUID as tags, so each one reads only its
        // own two rows.
        String failing = norm(card.substring(0, 8));
        String working = norm(card.substring(9, 13));
        CommonDao dao = CommonDao.getInstance();
        // Type 2 is the single-value card type, whose template uses numbered placeholders instead
        // of chart arrays.
        dao.execute("update cockpit_card set cardtype = '2' where rowguid = ?", card);
        dao.execute("update cockpit_norm set generatesql = 'select nosuchcolumn as fieldcount from card_test_sales'"
                + " where rowguid = ?", failing);
        // The failing norm is related with order 2 and the working one with order 1.
        dao.execute("insert into cockpit_card_norm (rowguid, cardguid, normguid, ordernum) values (?, ?, ?, 2), (?, ?, ?, 1)",
                UUID.randomUUID().toString(), card, failing, UUID.randomUUID().toString(), card, working);
        page.call("cockpitcardlistaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardlist'}");
        page.call("cockpitcardlistaction", "generateCode", "{args:['" + card + "']}");
        // The failed query leaves its placeholder empty instead of stopping generation. The
        // working norm's first value, 12 from the 东区 row, still fills its own placeholder.
        assertEquals("a=;b=12", new CockpitCardService().getCockpitCardByRowguid(card).getReturnChartCode());
    }

    @Test
    void cardNotesAreListedAndShown() {
        PageClient page = admin();
        CockpitCard card = card("卡片" + UUID.randomUUID(), null);
        // The note is inserted directly with user1 as author. The notes list turns that GUID into
        // a user name without a page_Load first.
        CommonDao.getInstance().execute("insert into cockpit_card_notes (rowguid, CardName, cardguid, notes, createuserguid,"
                + " operatedate) values (?, ?, ?, '东区增长较快', 'user-user1', now())", card.getRowguid(),
                card.getCardName(), card.getRowguid());
        JSONObject row = page.call("cockpitcardnoteslistaction", "dataGridData", "{controls:{'dataBean.cardname':'"
                + card.getCardName() + "'}}").getJSONObject("result").getJSONArray("data").getJSONObject(0);
        assertEquals("普通用户", row.getString("username"));
        // The URL's path part is a placeholder; the guid parameter alone is enough for the detail
        // page to find the note.
        JSONObject detail = page.call("cockpitcardnotesdetailaction", "page_Load", "{url:'x?guid=" + card.getRowguid()
                + "', fetch:['dataBean']}");
        assertEquals("东区增长较快", detail.getJSONObject("controls").getJSONObject("dataBean").getString("notes"));
    }

    @Test
    void cardIsAuthorisedToTheUsersOfAnOu() {
        PageClient page = admin();
        String guid = card("卡片" + UUID.randomUUID(), null).getRowguid();
        String url = "{url:'cockpit/cockpitcard/cockpitcardauthorize?guid=" + guid + "'";
        page.call("cockpitcardauthorizeaction", "page_Load", url + "}");
        // With args false the card is made private. Checking the ou-child node authorises that
        // OU's users, which here come out as user-user1 alone.
        JSONObject reply = page.call("cockpitcardauthorizeaction", "save", url + ", args:['false'], controls:{userTreeData:"
                + "{checkNodes:[{id:'ou-child', checked:true, columns:{nodetype:'ou'}}]}}}");
        assertEquals("卡片授权用户成功", reply.getJSONObject("custom").getString("msg"));
        CockpitCard card = new CockpitCardService().getCockpitCardByRowguid(guid);
        assertEquals("false", card.getIsPublic());
        assertEquals("user-user1", card.getUserGuids());
    }

    @Test
    void inputBoundAfterPageLoadReachesSave() {
        PageClient page = admin();
        String guid = addSpecialClass(page, "专班" + UUID.randomUUID());
        // pageLoad reloads the stored class on every call; the new name is bound after it
        String url = "{url:'cockpit/cockpitcard/cockpitcardspecialclassadd?guid=" + guid + "'";
        page.call("cockpitcardspecialclassaddaction", "page_Load", url + "}");
        // Only the name is sent with this save. The liable person still reads user-admin
        // afterwards, so a field left unbound keeps its stored value.
        page.call("cockpitcardspecialclassaddaction", "save", url + ", controls:{'dataBean.classname':'改名" + guid + "'}}");
        assertEquals(guid, guidOf("cockpit_card_specialclass", "classname", "改名" + guid));
        assertEquals("user-admin", CommonDao.getInstance().queryString(
                "select liableperguid from cockpit_card_specialclass where rowguid = ?", guid));
    }

    @Test
    void gridPagesAndCountsRows() {
        PageClient page = admin();
        String name = "分页" + UUID.randomUUID();
        card(name + "a", null);
        card(name + "b", null);
        card(name + "c", null);
        page.call("cockpitcardlistaction", "page_Load", "{url:'cockpit/cockpitcard/cockpitcardlist'}");
        // With pageSize 2, pageIndex 1 is the second page and holds the third card alone, while
        // total counts all three matching cards.
        JSONObject grid = page.call("cockpitcardlistaction", "dataGridData", "{controls:{'dataBean.cardname':'" + name
                + "', dataGridData:{pageIndex:1, pageSize:2}}}").getJSONObject("result");
        assertEquals(3, grid.getIntValue("total"));
        assertEquals(1, grid.getJSONArray("data").size());
    }
}
