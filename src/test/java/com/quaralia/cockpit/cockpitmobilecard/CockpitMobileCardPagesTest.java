/*
 * Runs the mobile card pages through PageClient, as admin and once as user1, against data seeded
 * with SQL. Each test builds its own Fixture. Its constructor inserts a topic, a plate with two
 * card categories, norms of types 1, 2 and 4 with results, and two templates, all named with a
 * short random tag. card and cardNorm add cards and card-norm slots on demand, and review adds a
 * pending result check inside a workflow instance. Tests call page actions by bean and method
 * name, then check both the JSON replies and the rows the actions write or remove.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.service.AttachServiceImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mobile card pages run as a browser runs them, through POST /rest/{bean}/{method} as a
 * signed-in administrator, on a plate with card categories, norms of each type with results and
 * card templates made by each test: cards with norm slots, dimensions and field mappings, the
 * card lists and their tree, norm pickers, result review records and their results; then the
 * rules the pages rest on (required area descriptions and dimensions, the review and delete
 * guards, the rows a delete removes).
 */
class CockpitMobileCardPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Returns a new client signed in as admin on each call.
     */
    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    private static CommonDao dao() {
        return CommonDao.getInstance();
    }

    private static String guid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the first column of the first row as text. The delete tests expect null from it once
     * the row is gone.
     */
    private static String one(String sql, Object... args) {
        return dao().queryString(sql, args);
    }

    private static int count(String sql, Object... args) {
        return dao().queryInt(sql, args);
    }

    private static JSONObject custom(JSONObject reply) {
        return reply.getJSONObject("custom");
    }

    /**
     * Reads the rows of a dataGridData method reply, which nests them under result.data rather
     * than under controls.
     */
    private static JSONArray rows(JSONObject reply) {
        return reply.getJSONObject("result").getJSONArray("data");
    }

    /** A plate of a topic with two card categories, norms of type 1, 2 and 4 with results, two templates. */
    private static class Fixture
    {
        /**
         * Eight characters of a UUID, appended to every name the fixture makes. A name search for
         * tag therefore finds only this fixture's norms, templates, cards and sets.
         */
        final String tag = UUID.randomUUID().toString().substring(0, 8);

        /**
         * Guids of the plate, its two categories cate and cate2, and the topic the plate belongs
         * to.
         */
        final String plate = guid(), cate = guid(), cate2 = guid(), project = guid();

        /**
         * n1, n2 and n4 are the guids of the norms of type 1, 2 and 4; t1 and t2 are those of the
         * two templates.
         */
        final String n1 = guid(), n2 = guid(), n4 = guid(), t1 = guid(), t2 = guid();

        /**
         * The plate is enabled and belongs to ou-root; both categories hang under it.
         */
        Fixture() {
            dao().execute("insert into cockpit_project (rowguid, projectname) values (?, ?)", project, "专题" + tag);
            dao().execute("insert into cockpit_mobile_plate (rowguid, projectguid, platename, ordernum, status, belongouguid)"
                    + " values (?, ?, ?, 1, '1', 'ou-root')", plate, project, "板块" + tag);
            dao().execute("insert into cockpit_mobile_card_cate (rowguid, plateguid, cardcatename) values (?, ?, '经济类'),"
                    + " (?, ?, '民生类')", cate, plate, cate2, plate);
            norm(n1, "单值" + tag, "1");
            norm(n2, "多值" + tag, "2");
            norm(n4, "列表" + tag, "4");
            // Seeds one value 5.0 for the type-1 norm and two rows for the type-2 norm, 12.0 for
            // 东区 and 7.5 for 西区. The type-4 norm gets one JSON row with the keys name and tax.
            result(n1, "1", 5.0, null, null);
            result(n2, "2", 12.0, "东区", null);
            result(n2, "2", 7.5, "西区", null);
            result(n4, "4", null, null, "{\"name\":\"甲公司\",\"tax\":\"30\"}");
            // t1 asks for two area descriptions and has a preview URL. Its norm list wants a
            // type-2 norm in position 1 and a type-4 norm in position 2, whose shown fields are 企业
            // and 税额.
            template(t1, "双指标" + tag, 2, "/mobile/view/t1",
                    "[{\"sortNum\":1,\"normType\":\"2\"},{\"sortNum\":2,\"normType\":\"4\",\"showField\":\"企业,税额\"}]");
            // t2 has no descriptions and no URL. Its list defines two slots: slot-a of type 0,
            // carrying a nested JSON list with one type-4 norm (unit 家, fields 企业 and 税额), and
            // slot-b of type 1.
            template(t2, "槽位" + tag, 0, null, "[{\"rowguid\":\"slot-a\",\"type\":\"0\",\"norm\":\"[{\\\"normType\\\":\\\"4\\\","
                    + "\\\"normUnit\\\":\\\"家\\\",\\\"showField\\\":\\\"企业,税额\\\"}]\"},{\"rowguid\":\"slot-b\",\"type\":\"1\"}]");
        }

        /**
         * Inserts an enabled norm of ou-root with the given type.
         */
        private static void norm(String guid, String name, String type) {
            dao().execute("insert into cockpit_norm (rowguid, normname, normtype, status, liableou, ordernum, createtime)"
                    + " values (?, ?, ?, '1', 'ou-root', 1, now())", guid, name, type);
        }

        /**
         * Inserts one result row with sortnum 1. fielddim2 is filled with a fixed second value
         * only when dim is given, which gives the type-2 norm two dimensions.
         */
        private static void result(String norm, String type, Double count, String dim, String json) {
            dao().execute("insert into cockpit_norm_result (rowguid, normguid, normtype, fieldcount, fielddim, fielddim2,"
                    + " resultjson, sortnum, operatedate) values (?, ?, ?, ?, ?, ?, ?, 1, now())", guid(), norm, type, count,
                    dim, dim == null ? null : "2026", json);
        }

        /**
         * Every template is enabled, uses icon.png and the parameter {"p":1}, and has normnum 2;
         * only the name, description count, URL and norm list differ.
         */
        private static void template(String guid, String name, int descNum, String url, String normList) {
            dao().execute("insert into cockpit_card_template_js (rowguid, chartname, charticon, paramter, descnum, normnum,"
                    + " normlist, url, ordernum, status) values (?, ?, 'icon.png', '{\"p\":1}', ?, 2, ?, ?, 1, '1')", guid,
                    name, descNum, normList, url);
        }

        /**
         * Inserts a card in this plate, owned by ou-root with user-admin liable and always on
         * template t1, and returns its guid. The tag is appended to the name. cardCate may be null
         * to make an uncategorised card.
         */
        String card(String name, String status, String process, String cardCate) {
            String guid = guid();
            dao().execute("insert into cockpit_mobile_card (rowguid, cardname, plateguid, cardcateguid, status, process,"
                    + " ordernum, liableperguid, belongouguid, cardmodelguid) values (?, ?, ?, ?, ?, ?, 0, 'user-admin',"
                    + " 'ou-root', ?)", guid, name + tag, plate, cardCate, status, process, t1);
            return guid;
        }

        /**
         * Links a card to a norm in a slot of the given order and type; norm and type may be null.
         */
        String cardNorm(String card, String norm, int order, String type) {
            String guid = guid();
            dao().execute("insert into cockpit_card_norm (rowguid, cardguid, normguid, ordernum, normtype) values (?, ?, ?, ?, ?)",
                    guid, card, norm, order, type);
            return guid;
        }
    }

    @Test
    void addPageBuildsACardFromATemplateAndSendsItForReview() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String url = "{url:'cockpit/cockpitmobilecard/cockpitmobilecardadd?guid=" + f.plate + "&cateGuid=" + f.cate + "'";
        // page_Load on the add page creates the card and returns its rowguid in custom.
        String card = custom(page.call("cockpitmobilecardaddaction", "page_Load", url + "}")).getString("rowguid");
        // Choosing t1 through change reports two slots, and the grid shows the first as a
        // multi-value slot.
        assertEquals(2, custom(page.call("cockpitmobilecardaddaction", "change", url + ", args:['" + f.t1 + "']}"))
                .getIntValue("normNum"));
        JSONArray slots = rows(page.call("cockpitmobilecardaddaction", "dataGridData", url + "}"));
        assertEquals("多值指标", slots.getJSONObject(0).getString("normTypeText"));
        // The two slots are filled directly in the database, matching t1's list: n2 into order 1
        // and n4 into order 2.
        dao().execute("update cockpit_card_norm set normguid = ? where cardguid = ? and ordernum = 1", f.n2, card);
        dao().execute("update cockpit_card_norm set normguid = ? where cardguid = ? and ordernum = 2", f.n4, card);
        // The form also edits the first slot's grid row, giving it label 分区 and order 3.
        String form = ", controls:{'dataBean.cardname':'卡片" + f.tag + "', 'dataBean.cardmodelguid':'" + f.t1
                + "', 'dataBean.process':'1', 'dataBean.status':'1', dataGridData:{data:[{rowguid:'"
                + slots.getJSONObject(0).getString("rowguid") + "', label:'分区', orderNum:'3'}]}}}";

        // t1 asks for two area descriptions, so a single one is refused.
        assertEquals("请填写完整卡片区域描述！", custom(page.call("cockpitmobilecardaddaction", "save", url
                + ", args:['[\"甲\"]']" + form)).getString("error"));
        // With both descriptions, the save still fails while the multi-value slot has no dimension
        // row. After one FieldDim row is inserted for it, the third save goes through and returns
        // the new check's guid.
        assertEquals("请配置全关联得所有多维指标得维度信息！", custom(page.call("cockpitmobilecardaddaction", "save", url
                + ", args:['[\"甲\",\"乙\"]']" + form)).getString("error"));
        dao().execute("insert into cockpit_card_norm_dim (rowguid, cardguid, cardnormguid, dim, ordernum) values (?, ?, ?,"
                + " 'FieldDim', 1)", guid(), card, slots.getJSONObject(0).getString("rowguid"));
        String check = custom(page.call("cockpitmobilecardaddaction", "save", url + ", args:['[\"甲\",\"乙\"]']" + form))
                .getString("checkguid");

        // The card takes its category and plate from the page URL.
        assertEquals(f.cate + "|" + f.plate, one("select concat(cardcateguid, '|', plateguid) from cockpit_mobile_card"
                + " where rowguid = ?", card));
        // a card under review keeps its area descriptions on the review record
        assertEquals("[\"甲\",\"乙\"]", one("select cardareasummary from cockpit_card_norm_result_check where rowguid = ?", check));
        // The first slot now sits at order 3 with its new label.
        assertEquals("分区", one("select label from cockpit_card_norm where cardguid = ? and ordernum = 3", card));
        // The check holds copies of the norms' results: n2's two plus n4's one give 3.
        assertEquals(3, count("select count(*) from cockpit_card_norm_result where checkguid = ?", check));
        // closeClick with the card's guid removes all of its slots.
        page.call("cockpitmobilecardaddaction", "closeClick", url + ", args:['" + card + "']}");
        assertEquals(0, count("select count(*) from cockpit_card_norm where cardguid = ?", card));
    }

    @Test
    void dimensionPageCreatesThenUpdatesTheDimensionsOfAMultiValueSlot() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // The card is disabled and not sent for review (status and process '0'), with n2 in a
        // multi-value slot.
        String card = f.card("卡片", "0", "0", f.cate);
        String slot = f.cardNorm(card, f.n2, 1, "2");
        String url = "{url:'cockpit/cockpitmobilecard/cockpitdimconf?cardguid=" + card + "&cardnormguid=" + slot + "'";
        // n2's results fill both fielddim and fielddim2, so the page counts two dimensions.
        assertEquals(2, custom(page.call("cockpitdimconfaction", "page_Load", url + "}")).getIntValue("dimcount"));
        // The first save writes both rows: FieldDim as 区域 at order 2 and FieldDim2 as 年份 at order
        // 1.
        page.call("cockpitdimconfaction", "save", url + ", controls:{label:'区域', ordernum:2, label2:'年份', ordernum2:1}}");
        // After a fresh load, a save that sends only label renames FieldDim to 地区 and keeps its
        // order 2 and the FieldDim2 row. group_concat would show any extra rows, so none were
        // added.
        page.call("cockpitdimconfaction", "page_Load", url + "}");
        page.call("cockpitdimconfaction", "save", url + ", controls:{label:'地区'}}");
        assertEquals("FieldDim:地区:2,FieldDim2:年份:1", one("select group_concat(concat(dim, ':', label, ':', ordernum)"
                + " order by dim) from cockpit_card_norm_dim where cardnormguid = ?", slot));
    }

    @Test
    void mappingPageMapsTheTemplateFieldsOfAListSlot() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("卡片", "0", "0", f.cate);
        // The slot sits at order 2, matching t1's type-4 entry (sortNum 2), whose shown fields 企业
        // and 税额 the page maps.
        String slot = f.cardNorm(card, f.n4, 2, "4");
        String url = "{url:'cockpit/cockpitmobilecard/cockpitmappingconf?cardnormguid=" + slot + "&cardmodelguid=" + f.t1 + "'";
        JSONObject reply = page.call("cockpitmappingconfaction", "page_Load", url + ", fetch:['dataGridData']}");
        // The field choices come from the keys of n4's result JSON, and the first is name.
        assertEquals("name", custom(reply).getJSONArray("fieldData").getJSONObject(0).getString("id"));
        // page_Load has made one map row per shown field; the row for 企业 is found by showfield and
        // mapped to name.
        String enterprise = one("select rowguid from cockpit_card_norm_map where cardnormguid = ? and showfield = '企业'", slot);
        page.call("cockpitmappingconfaction", "save", url + ", controls:{dataGridData:{data:[{rowguid:'" + enterprise
                + "', mapfield:'name'}]}}}");
        assertEquals("name", one("select mapfield from cockpit_card_norm_map where rowguid = ?", enterprise));

        // A slot on a random norm guid has no results, so the page refuses with an error text.
        String empty = f.cardNorm(card, guid(), 2, "4");
        assertEquals("该列表指标还未生成结果集，无法关联字段！", custom(page.call("cockpitmappingconfaction", "page_Load",
                "{url:'x?cardnormguid=" + empty + "&cardmodelguid=" + f.t1 + "'}")).getString("error"));
    }

    @Test
    void normPickerListsUnrelatedNormsRelatesThemAndFillsASlot() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("卡片", "0", "0", f.cate);
        // normtype=2 limits the picker to multi-value norms, so the tag search finds only n2.
        String url = "{url:'x?cardguid=" + card + "&plateguid=" + f.plate + "&normtype=2'";
        page.call("choosenormlistaction", "page_Load", url + "}");
        JSONArray found = rows(page.call("choosenormlistaction", "dataGridData", url + ", controls:{'dataBean.normname':'"
                + f.tag + "'}}"));
        assertEquals(1, found.size());
        assertEquals("多值指标", found.getJSONObject(0).getString("normtypeText"));
        // After relate, n2 is no longer offered for this card.
        page.call("choosenormlistaction", "relate", url + ", controls:{dataGridData:{selectKeys:['" + f.n2 + "']}}}");
        assertEquals(0, rows(page.call("choosenormlistaction", "dataGridData", url + ", controls:{'dataBean.normname':'"
                + f.tag + "'}}")).size());

        // Adds an empty slot at order 2. choose with n4, the card and '2' writes the norm into the
        // slot with that order.
        String slot = f.cardNorm(card, null, 2, "4");
        page.call("choosenormlistaction", "choose", url + ", args:['" + f.n4 + "', '" + card + "', '2']}");
        assertEquals(f.n4, one("select normguid from cockpit_card_norm where rowguid = ?", slot));
    }

    @Test
    void olderNormPickerCopiesTheNormTypeIntoTheRelation() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("卡片", "0", "0", f.cate);
        String url = "{url:'x?cardguid=" + card + "&plateguid=" + f.plate + "'";
        page.call("cockpitmobilechoosenormaction", "page_Load", url + "}");
        // With no type filter, all three fixture norms are offered.
        assertEquals(3, rows(page.call("cockpitmobilechoosenormaction", "dataGridData", url + ", controls:{'dataBean.normname':'"
                + f.tag + "'}}")).size());
        // relate creates the link row and copies n4's type '4' into it.
        page.call("cockpitmobilechoosenormaction", "relate", url + ", controls:{dataGridData:{selectKeys:['" + f.n4 + "']}}}");
        assertEquals("4", one("select normtype from cockpit_card_norm where cardguid = ? and normguid = ?", card, f.n4));
    }

    @Test
    void cardListSearchesSortsPagesWalksItsTreeAndDeletes() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // Three cards in the plate, one of them without a category; only a is enabled.
        String a = f.card("列表a", "1", "0", f.cate);
        f.card("列表b", "0", "0", f.cate);
        f.card("列表c", "0", "0", null);
        page.call("cockpitmobilecardlistaction", "page_Load", "{url:'cockpit/cockpitmobilecard/cockpitmobilecardlist'}");
        // Asks for page 0 of size 2, sorted by name ascending. total still counts all three, and
        // the first row is 列表a, shown as 启用 with the admin's display name as liable person.
        JSONObject grid = page.call("cockpitmobilecardlistaction", "dataGridData", "{controls:{'dataBean.plateguid':'" + f.plate
                + "', dataGridData:{pageIndex:0, pageSize:2, sortField:'cardname', sortOrder:'asc'}}}").getJSONObject("result");
        assertEquals(3, grid.getIntValue("total"));
        assertEquals("列表a" + f.tag, grid.getJSONArray("data").getJSONObject(0).getString("cardName"));
        assertEquals("启用", grid.getJSONArray("data").getJSONObject(0).getString("statusText"));
        assertEquals("系统管理员", grid.getJSONArray("data").getJSONObject(0).getString("liableper"));

        // Expanding the plate node gives its two categories as cardCate nodes.
        JSONArray nodes = page.call("cockpitmobilecardlistaction", "treeModel", "{controls:{treeModel:{node:{id:'" + f.plate
                + "', columns:{type:'plate'}}}}}").getJSONObject("result").getJSONArray("nodes");
        assertEquals("cardCate", nodes.getJSONObject(0).getJSONObject("columns").getString("type"));
        assertEquals(2, nodes.size());

        // pause sets status '0' before deleteSelect removes the card row.
        page.call("cockpitmobilecardlistaction", "pause", "{args:['" + a + "']}");
        assertEquals("0", one("select status from cockpit_mobile_card where rowguid = ?", a));
        page.call("cockpitmobilecardlistaction", "deleteSelect", "{controls:{dataGridData:{selectKeys:['" + a + "']}}}");
        assertNull(one("select rowguid from cockpit_mobile_card where rowguid = ?", a));
    }

    @Test
    void plateCardListStartsCardsIntoReviewAndGuardsDeletes() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // The card has process '1' and a multi-value slot holding n2.
        String card = f.card("审核", "0", "1", f.cate);
        f.cardNorm(card, f.n2, 1, "2");
        String url = "{url:'cockpit/cockpitmobilecard/cockpitmobilecardconflist?guid=" + f.plate + "'";
        JSONObject tree = page.call("cockpitmobilecardconflistaction", "page_Load", url + ", fetch:['treeModel']}");
        // The page's tree for this plate starts with three nodes.
        assertEquals(3, tree.getJSONObject("controls").getJSONObject("treeModel").getJSONArray("nodes").size());
        // hasCate with an empty category answers that the plate has categories and one must be
        // chosen.
        assertEquals("该板块下存在卡片分类，请选择卡片分类!", custom(page.call("cockpitmobilecardconflistaction", "hasCate",
                url + ", args:['']}")).getString("msg"));

        // start opens a check in status '0' with n2's two results copied into it. It also leaves
        // the card enabled, which is why deleteSelect is refused next.
        page.call("cockpitmobilecardconflistaction", "start", url + ", args:['" + card + "']}");
        String check = one("select rowguid from cockpit_card_norm_result_check where cardguid = ? and applystatus = '0'", card);
        assertEquals(2, count("select count(*) from cockpit_card_norm_result where checkguid = ?", check));
        assertEquals("选中卡片中存在已启用的卡片，请先停用！", custom(page.call("cockpitmobilecardconflistaction", "deleteSelect",
                url + ", controls:{dataGridData:{selectKeys:['" + card + "']}}}")).getString("msg"));

        // With the check in status '1', delete is refused as under review. After status '2' and a
        // pause, deleteSelect removes the card.
        dao().execute("update cockpit_card_norm_result_check set applystatus = '1' where rowguid = ?", check);
        assertEquals("该卡片正在审核，无法删除！", custom(page.call("cockpitmobilecardconflistaction", "delete",
                url + ", args:['" + card + "']}")).getString("msg"));
        dao().execute("update cockpit_card_norm_result_check set applystatus = '2' where rowguid = ?", check);
        page.call("cockpitmobilecardconflistaction", "pause", url + ", args:['" + card + "']}");
        page.call("cockpitmobilecardconflistaction", "deleteSelect", url + ", controls:{dataGridData:{selectKeys:['" + card
                + "']}}}");
        assertNull(one("select rowguid from cockpit_mobile_card where rowguid = ?", card));
    }

    @Test
    void categoryPagePutsUncategorisedCardsIntoACategory() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // The only uncategorised card in the plate is listed on the page for cate2, and conf moves
        // the selected card into cate2.
        String card = f.card("未分类", "0", "0", null);
        String url = "{url:'x?guid=" + f.plate + "&cateGuid=" + f.cate2 + "'";
        page.call("cockpitmobilecardconfaction", "page_Load", url + "}");
        assertEquals(1, page.call("cockpitmobilecardconfaction", "dataGridData", url + "}").getJSONObject("result")
                .getIntValue("total"));
        page.call("cockpitmobilecardconfaction", "conf", url + ", controls:{dataGridData:{selectKeys:['" + card + "']}}}");
        assertEquals(f.cate2, one("select cardcateguid from cockpit_mobile_card where rowguid = ?", card));
    }

    @Test
    void normSetPageGivesTheCardANormSet() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("指标集", "0", "0", f.cate);
        String set = guid();
        // An open set ('1') is shown as 公开. conf with its guid stores it on the card.
        dao().execute("insert into cockpit_norm_set (rowguid, normsetname, isopen, createtime) values (?, ?, '1', now())", set,
                "集" + f.tag);
        String url = "{url:'x?guid=" + card + "'";
        page.call("cockpitmobilecardconfnormsetaction", "page_Load", url + "}");
        JSONArray sets = rows(page.call("cockpitmobilecardconfnormsetaction", "dataGridData", url
                + ", controls:{'dataBean.normsetname':'" + f.tag + "'}}"));
        assertEquals("公开", sets.getJSONObject(0).getString("openstatus"));
        assertEquals("授权成功!", custom(page.call("cockpitmobilecardconfnormsetaction", "conf", url + ", args:['" + set
                + "']}")).getString("msg"));
        assertEquals(set, one("select normsetguid from cockpit_mobile_card where rowguid = ?", card));
    }

    @Test
    void detailPageShowsTheCardItsTemplateAndNorms() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("详情", "1", "0", f.cate);
        // A summary stored as a JSON array is shown joined by commas. The model name comes from
        // the card's template t1, and a type-4 slot is shown as 列表指标.
        dao().execute("update cockpit_mobile_card set cardareasummary = '[\"甲\",\"乙\"]' where rowguid = ?", card);
        f.cardNorm(card, f.n4, 1, "4");
        JSONObject controls = page.call("cockpitmobilecarddetailaction", "page_Load", "{url:'x?guid=" + card
                + "', fetch:['dataBean', 'dataGridData']}").getJSONObject("controls");
        assertEquals("双指标" + f.tag, controls.getJSONObject("dataBean").getString("modelname"));
        assertEquals("甲,乙", controls.getJSONObject("dataBean").getString("cardareasummary"));
        assertEquals("列表指标", controls.getJSONObject("dataGridData").getJSONArray("data").getJSONObject(0).getString("typetext"));
    }

    @Test
    void editPageSavesTheCardAndNotifiesWhenSentForReview() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("编辑", "0", "0", f.cate);
        // With normguids holding n1 and n4, the page's normSetList returns two entries.
        dao().execute("update cockpit_mobile_card set normguids = ? where rowguid = ?", f.n1 + "," + f.n4, card);
        String url = "{url:'cockpit/cockpitmobilecard/cockpitmobilecardedit?guid=" + card + "'";
        JSONObject load = page.call("cockpitmobilecardeditaction", "page_Load", url + ", fetch:['cockpitPlate', 'normSetList']}");
        assertEquals(2, load.getJSONObject("controls").getJSONArray("normSetList").size());
        // change answers with the chosen template's paramter value.
        assertEquals("{\"p\":1}", custom(page.call("cockpitmobilecardeditaction", "change", url + ", args:['" + f.t1 + "']}"))
                .getString("result"));
        // Saving with process '1' stores the name and the summary, which is kept as [一,二] without
        // quotes. It also posts a message naming the card as sent for review.
        page.call("cockpitmobilecardeditaction", "save", url + ", args:['[\"一\",\"二\"]'], controls:{'dataBean.cardname':'改"
                + f.tag + "', process:'1'}}");
        assertEquals("改" + f.tag + "|[一,二]", one("select concat(cardname, '|', cardareasummary) from cockpit_mobile_card"
                + " where rowguid = ?", card));
        assertEquals(1, count("select count(*) from messages_message where title = ?", "名称为[改" + f.tag + "]的卡片已送审，请耐心等待！"));
    }

    @Test
    void normPageListsTheCardsNormsAndUnlinksOne() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("指标", "0", "0", f.cate);
        f.cardNorm(card, f.n1, 1, "1");
        f.cardNorm(card, f.n2, 2, "2");
        String url = "{url:'x?cardguid=" + card + "'";
        // page_Load reports hasModel for a card on template t1.
        assertEquals("hasModel", custom(page.call("cockpitmobilecardnormaction", "page_Load", url + "}")).getString("hasModel"));
        assertEquals(2, rows(page.call("cockpitmobilecardnormaction", "dataGridData", url + "}")).size());
        // cancelRelate takes norm guids as selected keys, not slot rowguids, so only n2's link
        // remains.
        page.call("cockpitmobilecardnormaction", "cancelRelate", url + ", controls:{dataGridData:{selectKeys:['" + f.n1 + "']}}}");
        assertEquals(f.n2, one("select group_concat(normguid) from cockpit_card_norm where cardguid = ?", card));
    }

    @Test
    void normPageShowsOnePageOfTheCardsNorms() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String card = f.card("分页", "0", "0", f.cate);
        f.cardNorm(card, f.n1, 1, "1");
        f.cardNorm(card, f.n2, 2, "2");
        f.cardNorm(card, f.n4, 3, "4");
        // pageIndex counts from zero: with three slots and page size 2, page 1 holds only the
        // third.
        String url = "{url:'x?cardguid=" + card + "', controls:{dataGridData:{pageIndex:1, pageSize:2}}}";
        JSONObject grid = page.call("cockpitmobilecardnormaction", "dataGridData", url).getJSONObject("result");
        assertEquals(3, grid.getIntValue("total"));
        assertEquals(1, grid.getJSONArray("data").size());
    }

    @Test
    void slotCardPageConfiguresTemplateSlotsAndPreviews() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String url = "{url:'cockpit/cockpitmobilecard/cardadd?guid=" + f.plate + "&cateGuid=" + f.cate + "'";
        // The page is loaded for the plate and category. getModelName with t2 lays out t2's slots
        // before save names the card and sets its template.
        page.call("cardaddaction", "page_Load", url + "}");
        page.call("cardaddaction", "getModelName", url + ", args:['" + f.t2 + "']}");
        page.call("cardaddaction", "save", url + ", controls:{'dataBean.cardname':'槽位" + f.tag + "', 'dataBean.cardmodelguid':'"
                + f.t2 + "'}}");
        // The saved card is found by its unique name.
        String card = one("select rowguid from cockpit_mobile_card where cardname = ?", "槽位" + f.tag);
        // getCardDataInfo reports slot-a's type '0' from t2's list.
        assertEquals("0", custom(page.call("cardaddaction", "getCardDataInfo", url + ", args:['slot-a']}")).getString("type"));
        // Rows are taken by position. The second carries unit 家 from slot-a's nested norm, and the
        // third is a relation whose unit saveUnit sets to 户. The fourth is a field row whose value
        // saveField sets to tax, and the join checks that this field belongs to that relation.
        JSONArray slot = rows(page.call("cardaddaction", "dataGridData", url + "}"));
        assertEquals("家", slot.getJSONObject(1).getString("edescribe"));
        String relation = slot.getJSONObject(2).getString("rowguid");
        page.call("cardaddaction", "saveUnit", url + ", args:['" + relation + "', '户']}");
        page.call("cardaddaction", "saveField", url + ", args:['" + slot.getJSONObject(3).getString("rowguid") + "', 'tax']}");
        assertEquals("户|tax", one("select concat(r.unit, '|', f.fieldvalue) from cockpit_card_norm_relation r join"
                + " cockpit_card_norm_relation_field f on f.relationguid = r.rowguid where r.rowguid = ? and f.fieldvalue is not null",
                relation));
        // t2 has no URL, so preview is refused; an unknown template guid gives a different error
        // text.
        assertEquals("该模板暂无法预览！", custom(page.call("cardaddaction", "getViewUrl", url + ", args:['" + f.t2
                + "'], controls:{'dataBean.cardname':'槽位" + f.tag + "'}}")).getString("error"));
        assertEquals("为找到该模板！", custom(page.call("cardaddaction", "getViewUrl", url + ", args:['" + guid()
                + "'], controls:{'dataBean.cardname':'槽位" + f.tag + "'}}")).getString("error"));

        // reopened for editing, a new template replaces the card's slots
        String edit = "{url:'cockpit/cockpitmobilecard/cardadd?cardGuid=" + card + "'";
        // Lists the card's relation rowguids in a fixed order, so two lists compare equal only if
        // the same rows remain.
        String slots = "select group_concat(rowguid order by rowguid) from cockpit_card_model_relation where cardguid = ?";
        String before = one(slots, card);
        // After the reload by cardGuid and a fresh choice of t2, the rowguid list must differ from
        // before while the count stays 2, one per slot in t2.
        page.call("cardaddaction", "page_Load", edit + "}");
        page.call("cardaddaction", "getModelName", edit + ", args:['" + f.t2 + "']}");
        assertNotEquals(before, one(slots, card));
        assertEquals(2, count("select count(*) from cockpit_card_model_relation where cardguid = ?", card));
        // t1 has a URL, so preview returns it.
        assertEquals("/mobile/view/t1", custom(page.call("cardaddaction", "getViewUrl", edit + ", args:['" + f.t1
                + "'], controls:{'dataBean.cardname':'槽位" + f.tag + "'}}")).getString("url"));
    }

    @Test
    void slotNormPickerChoosesANormOfTheSlotsType() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String relation = guid();
        // A bare relation row of type 4. With normtype=4 the tag search finds only n4, and choose
        // writes it into the row.
        dao().execute("insert into cockpit_card_norm_relation (rowguid, normtype) values (?, '4')", relation);
        String url = "{url:'x?rowguid=" + relation + "&normtype=4'";
        page.call("newchoosenormlistaction", "page_Load", url + "}");
        JSONArray norms = rows(page.call("newchoosenormlistaction", "dataGridData", url + ", controls:{'dataBean.normname':'"
                + f.tag + "'}}"));
        assertEquals(1, norms.size());
        assertEquals("启用", norms.getJSONObject(0).getString("statusText"));
        page.call("newchoosenormlistaction", "choose", url + ", args:['" + f.n4 + "']}");
        assertEquals(f.n4, one("select normguid from cockpit_card_norm_relation where rowguid = ?", relation));
    }

    @Test
    void slotFieldMappingPageOffersResultKeysAndMapsOne() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String field = guid();
        // A field row keyed 企业. The page offers n4's result keys, first name, and choose stores
        // the picked key as fieldvalue. A random norm guid has no results and is refused.
        dao().execute("insert into cockpit_card_norm_relation_field (rowguid, fieldkey) values (?, '企业')", field);
        String url = "{url:'x?rowguid=" + field + "&normguid=" + f.n4 + "'";
        JSONObject load = page.call("newcockpitmappingconfaction", "page_Load", url + ", fetch:['dataGridData']}");
        assertEquals("name", load.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data")
                .getJSONObject(0).getString("normfield"));
        page.call("newcockpitmappingconfaction", "choose", url + ", args:['name']}");
        assertEquals("name", one("select fieldvalue from cockpit_card_norm_relation_field where rowguid = ?", field));
        assertEquals("该列表指标还未生成结果集，无法关联字段！", custom(page.call("newcockpitmappingconfaction", "page_Load",
                "{url:'x?rowguid=" + field + "&normguid=" + guid() + "'}")).getString("error"));
    }

    @Test
    void templatePickerListsTemplatesAndRestoresTheIcon() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // Stores an icon.png attachment for t1. getPic returns the icon name and writes the file
        // under the deploy path at images/<t1>/icon.png.
        FrameAttachInfo info = new FrameAttachInfo();
        info.setAttachFileName("icon.png");
        info.setCliengGuid(f.t1);
        new AttachServiceImpl().addAttach(info, new ByteArrayInputStream("icon".getBytes(StandardCharsets.UTF_8)));
        // The tag search finds both fixture templates.
        JSONArray list = rows(page.call("cockpitmobilecardtemplatelistaction", "dataGridData", "{controls:{'dataBean.chartname':'"
                + f.tag + "'}}"));
        assertEquals(2, list.size());
        assertEquals("icon.png", custom(page.call("cockpitmobilecardtemplatelistaction", "getPic", "{args:['" + f.t1 + "']}"))
                .getString("chartIcon"));
        assertTrue(new File(ClassPathUtil.getDeployWarPath() + "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + f.t1
                + "/icon.png").isFile());
    }

    @Test
    void categoryPageShowsOnePageOfTheUncategorisedCards() {
        Fixture f = new Fixture();
        f.card("未分类一", "0", "0", null);
        f.card("未分类二", "0", "0", null);
        // Two uncategorised cards; page 1 of size 1 holds the second, while total still counts
        // two.
        JSONObject second = admin().call("cockpitmobilecardconfaction", "dataGridData", "{url:'x?guid=" + f.plate
                + "', controls:{dataGridData:{pageIndex:1, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, second.getIntValue("total"));
        assertEquals(1, second.getJSONArray("data").size());
    }

    @Test
    void normResultPagesShowTheRowsWithColumnsByNormType() {
        Fixture f = new Fixture();
        PageClient page = admin();
        // n2 has two result rows, so page 0 of size 1 holds one while total is 2.
        JSONObject grid = page.call("normdimdatalistaction", "dataGridData", "{url:'x?normguid=" + f.n2
                + "', controls:{dataGridData:{pageIndex:0, pageSize:1}}}").getJSONObject("result");
        assertEquals(2, grid.getIntValue("total"));
        assertEquals(1, grid.getJSONArray("data").size());

        // n4's page sets up three columns, and its data row carries the JSON value "30" under tax.
        // An unknown norm answers msg "error".
        JSONArray columns = custom(page.call("normlistdatalistaction", "page_Load", "{url:'x?normguid=" + f.n4 + "'}"))
                .getJSONArray("columns");
        assertEquals(3, columns.size());
        assertEquals("30", rows(page.call("normlistdatalistaction", "dataGridData", "{url:'x?normguid=" + f.n4 + "'}"))
                .getJSONObject(0).getString("tax"));
        assertEquals("error", custom(page.call("normlistdatalistaction", "page_Load", "{url:'x?normguid=" + guid() + "'}"))
                .getString("msg"));
    }

    /** A review record of a new card with the norm's results copied, in a process waiting for the admin. */
    private static String review(Fixture f, String card, String norm) {
        // Adds a slot with no type and a check in status '1' tied to a new instance guid, and
        // copies the norm's results into the check through the slot. The instance and work item
        // get status 10. The item's transactor is user-admin, and its handle URL embeds the
        // instance guid, which getPage returns.
        String check = guid(), pvi = guid();
        String slot = f.cardNorm(card, norm, 1, null);
        dao().execute("insert into cockpit_card_norm_result_check (rowguid, cardguid, createdate, applystatus, cardareasummary,"
                + " pviguid) values (?, ?, now(), '1', 'x', ?)", check, card, pvi);
        dao().execute("insert into cockpit_card_norm_result (rowguid, cardnormguid, normguid, normtype, fieldcount, fielddim,"
                + " checkguid) select uuid(), ?, normguid, normtype, fieldcount, fielddim, ? from cockpit_norm_result"
                + " where normguid = ?", slot, check, norm);
        dao().execute("insert into workflow_pvi (processversioninstanceguid, status, createdate) values (?, 10, now())", pvi);
        dao().execute("insert into workflow_workitem (workitemguid, processversioninstanceguid, transactor, status, handleurl,"
                + " createdate) values (?, ?, 'user-admin', 10, 'handle?pvi=" + pvi + "', now())", guid(), pvi);
        return check;
    }

    @Test
    void reviewListFindsRecordsOpensTheHandlingPageAndDeletes() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String check = review(f, f.card("审核列表", "1", "1", f.cate), f.n1);
        String pvi = one("select pviguid from cockpit_card_norm_result_check where rowguid = ?", check);
        page.call("cockpitmobilecardresultchecklistaction", "page_Load", "{url:'cockpit/cockpitmobilecard/resultchecklist'}");
        // A search by card name with an empty status filter finds the one record, whose status '1'
        // is shown as 审核中.
        JSONArray found = rows(page.call("cockpitmobilecardresultchecklistaction", "dataGridData", "{controls:{cardName:'审核列表"
                + f.tag + "', 'dataBean.applystatus':''}}"));
        assertEquals(1, found.size());
        assertEquals("审核中", found.getJSONObject(0).getString("applyStatusText"));
        // getPage returns the work item's handle URL; an unknown instance gives 对应流程不存在.
        assertEquals("handle?pvi=" + pvi, custom(page.call("cockpitmobilecardresultchecklistaction", "getPage", "{args:['" + pvi
                + "']}")).getString("page"));
        assertEquals("对应流程不存在", custom(page.call("cockpitmobilecardresultchecklistaction", "getPage", "{args:['" + guid()
                + "']}")).getString("msg"));
        // user1 is not the item's transactor, so getTurnBackProcess refuses.
        PageClient user = new PageClient(rest, "user1", "User@123");
        assertEquals("部门用户不是该资源审核流程的处理人，无法审核该资源", custom(user.call("cockpitmobilecardresultchecklistaction",
                "getTurnBackProcess", "{args:['" + check + "']}")).getString("msg"));

        // deleteResult removes the record together with its copied results.
        page.call("cockpitmobilecardresultchecklistaction", "deleteResult", "{args:['" + check + "']}");
        assertEquals(0, count("select count(*) from cockpit_card_norm_result_check where rowguid = ?", check));
        assertEquals(0, count("select count(*) from cockpit_card_norm_result where checkguid = ?", check));
    }

    @Test
    void reviewDetailShowsTheRecordToItsHandlerAndSavesTheSummary() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String check = review(f, f.card("审核详情", "1", "1", f.cate), f.n2);
        String url = "{url:'x?checkguid=" + check + "'";
        JSONObject load = page.call("cockpitmobilecardresultcheckdetailaction", "page_Load", url + ", fetch:['dataGridData']}");
        // admin is the transactor, so isHandlerUser is true. cardModel is t1, and the copied
        // type-2 rows are shown as 多值指标.
        assertEquals(Boolean.TRUE, custom(load).getBoolean("isHandlerUser"));
        assertEquals(f.t1, custom(load).getString("cardModel"));
        assertEquals("多值指标", load.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data")
                .getJSONObject(0).getString("normtype"));
        // save stores the given summary on the check record.
        page.call("cockpitmobilecardresultcheckdetailaction", "save", url + ", args:['[\"审核描述\"]']}");
        assertEquals("[\"审核描述\"]", one("select cardareasummary from cockpit_card_norm_result_check where rowguid = ?", check));
        // Without checkguid in the URL the page answers 主键不存在.
        assertEquals("主键不存在", custom(page.call("cockpitmobilecardresultcheckdetailaction", "page_Load", "{url:'x'}"))
                .getString("msg"));
    }

    @Test
    void reviewResultsShowWholeNumbersPlainAndTakeEdits() {
        Fixture f = new Fixture();
        PageClient page = admin();
        String check = review(f, f.card("审核结果", "1", "1", f.cate), f.n2);
        String url = "{url:'x?checkGuid=" + check + "&normGuid=" + f.n2 + "'";
        JSONObject load = page.call("cockpitmobilecardresultlistaction", "page_Load", url + ", fetch:['dataGridData']}");
        // For a multi-value norm the third column is fielddim.
        assertEquals("fielddim", custom(load).getJSONArray("columns").getJSONObject(2).getString("field"));
        JSONArray data = load.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data");
        // Row order is not fixed, so the 东区 row is picked by its FieldDim. Its stored 12.0 is
        // shown as "12".
        JSONObject east = "东区".equals(data.getJSONObject(0).getString("FieldDim")) ? data.getJSONObject(0) : data.getJSONObject(1);
        assertEquals("12", east.getString("fieldcount"));
        // saveResult sends FieldCount 15 for that row, and the copy is updated by rowguid.
        page.call("cockpitmobilecardresultlistaction", "saveResult", url + ", controls:{dataGridData:{data:[{rowguid:'"
                + east.getString("rowguid") + "', FieldCount:'15'}]}}}");
        assertEquals(1, count("select count(*) from cockpit_card_norm_result where rowguid = ? and fieldcount = 15",
                east.getString("rowguid")));
        // An unknown checkGuid answers msg "error".
        assertEquals("error", custom(page.call("cockpitmobilecardresultlistaction", "page_Load", "{url:'x?checkGuid=" + guid()
                + "'}")).getString("msg"));
    }
}
