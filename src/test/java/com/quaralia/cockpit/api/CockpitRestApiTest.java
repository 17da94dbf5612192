/*
 * Drives the /cockpit REST endpoints over HTTP against the running application, seeds the rows
 * each case needs straight through CommonDao, and checks both the reply's status code and text and
 * the rows left in the database. Every request goes through call; api builds an ordered JSON body
 * from key/value pairs and hands it to call. board and kylinNorm build fixtures keyed by a fresh
 * random tag, so cases running in the shared test database do not see each other's rows. The cases
 * rely on the seeded users user-admin and user-user1 and the OUs ou-root and ou-child. Two cases
 * point frame_config addresses back at this server's own /outside endpoints by way of the random
 * port.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The /cockpit REST services as their clients call them (a JSON body, dispatched through
 * ServiceUtil.doService): one call per group, then the body forms and reply codes of doService,
 * the visibility of plates and cards, and the state rules of red lights and supervision.
 */
class CockpitRestApiTest extends CockpitTestBase
{
    /**
     * Bound to the random port of the base class, so relative paths such as
     * "/cockpit/getTodayWork" reach this server.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Used only to build absolute addresses written into frame_config, so server-side code that
     * calls out by address reaches this same server.
     */
    @LocalServerPort
    private int port;

    /**
     * The reply is read as a String and then parsed with fastjson, so error replies can be
     * inspected in the same way as successful ones. The content type is passed in as text, which
     * lets a case send a form-encoded body as well as JSON.
     */
    static JSONObject call(TestRestTemplate rest, String path, String type, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.valueOf(type));
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    /** Calls path with a JSON body of the key/value pairs. */
    private JSONObject api(String path, Object... kv) {
        // The true flag makes fastjson keep insertion order, so keys go out in the order given. kv
        // must alternate String key and value: an odd length fails at kv[i + 1], and a non-String
        // key fails the cast. For example, ("userguid", "u1", "remark", "params") becomes
        // {"userguid":"u1","remark":"params"}.
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        return call(rest, path, "application/json", body.toJSONString());
    }

    /**
     * Expects every reply to carry a status object holding code and text; the helper below reads
     * the text from the same object.
     */
    private static String code(JSONObject reply) {
        return reply.getJSONObject("status").getString("code");
    }

    private static String text(JSONObject reply) {
        return reply.getJSONObject("status").getString("text");
    }

    private static CommonDao dao() {
        return CommonDao.getInstance();
    }

    /** A norm with two results, on a public card of a public plate and category; answers the guids. */
    static String[] board(String tag, String cardUsers) {
        // One tag feeds all four guids, and the one-letter prefixes keep them distinct. For
        // example, tag "ab12cd34" gives norm "nab12cd34", card "cab12cd34", plate "pab12cd34" and
        // category "kab12cd34".
        String norm = "n" + tag, card = "c" + tag, plate = "p" + tag, cate = "k" + tag;
        // Open norm of type 2 in domain '001' with rightcontrol '0', owned by user-admin and
        // ou-root; its name carries the tag so queryAllNorm and getRedLightList can find it by
        // name.
        dao().execute("insert into cockpit_norm (rowguid, normname, normdomain, normtype, status, isopen, rightcontrol,"
                + " createuserguid, liableou, liableperson, charttype) values (?, ?, '001', '2', '1', 'true', '0', 'user-admin',"
                + " 'ou-root', 'user-admin', '3')", norm, "产值" + tag);
        // Two results: 12 for the first region and 7 for the second. getNormData later expects the
        // first data value to be 12.
        dao().execute("insert into cockpit_norm_result (rowguid, normguid, fielddim, fieldcount, operatedate) values"
                + " (?, ?, '东区', 12, now()), (?, ?, '西区', 7, now())", "r1" + tag, norm, "r2" + tag, norm);
        // A null cardUsers makes the card public with no user list. Otherwise the card is stored
        // as not public, with cardUsers as its userguids, so only the listed users should see it.
        dao().execute("insert into cockpit_card (rowguid, cardname, cardtype, ispublic, userguids, ordernum, liableperguid,"
                + " liableouguid, groupmemberguids) values (?, ?, '1', ?, ?, 0, 'user-admin', 'ou-root', 'user-admin,user-user1')",
                card, "卡片" + tag, cardUsers == null ? "true" : "false", cardUsers);
        dao().execute("insert into cockpit_card_norm (rowguid, cardguid, normguid, ordernum) values (?, ?, ?, 0)", "cn" + tag, card, norm);
        // The plate's column is "col" plus the tag, which lets a case look plates up by that
        // column or move another plate into it.
        dao().execute("insert into cockpit_plate (rowguid, columnguid, platename, ispublic, status, ordernum) values (?, ?, ?, 'true', '1', 0)",
                plate, "col" + tag, "版块" + tag);
        dao().execute("insert into cockpit_plate_cate (rowguid, plateguid, catename, ispublic, status, ordernum) values (?, ?, ?, 'true', '1', 0)",
                cate, plate, "分类" + tag);
        // The link row repeats the category and card names beside their guids; visibility cases
        // later move cards between categories by changing categuid here.
        dao().execute("insert into cockpit_plate_cate_card (rowguid, plateguid, categuid, catename, cardguid, cardname, ordernum)"
                + " values (?, ?, ?, ?, ?, ?, 0)", "pc" + tag, plate, cate, "分类" + tag, card, "卡片" + tag);
        // Positions are fixed: 0 norm, 1 card, 2 plate, 3 category. Callers index by them.
        return new String[] {norm, card, plate, cate };
    }

    /**
     * An open dynamic (type 5) norm over sales rows of its own in a data source on the test database:
     * the sales above the first parameter in the region given as its one search condition.
     */
    static String kylinNorm(String tag) {
        // The table persists across runs and cases; rows belong to a norm only through their tag.
        dao().execute("create table if not exists kylin_test_sales (tag varchar(50), region varchar(50), amount int)");
        // The second region value holds a single quote, doubled here to fit the SQL literal. The
        // dynamic-norm case passes it as a search condition.
        dao().execute("insert into kylin_test_sales values (?, '东区', 12), (?, 'O''Brien', 3)", tag, tag);
        DataSourceConfig frame = DataSourceFactory.getFrameDs();
        // Copies the frame data source's address and credentials, so the norm's own query runs
        // against this same test database.
        dao().execute("insert into datasource (dstype, dsname, connectionstring, loginuser, loginpwd) values ('mysql', ?, ?, ?, ?)",
                "库" + tag, frame.getUrl(), frame.getUsername(), frame.getPassword());
        // Insert-select takes the dsid of the data source just created, found by its per-tag name.
        // The generated SQL has one ? for the first kylinParams value and one # for the single
        // search condition.
        dao().execute("insert into cockpit_norm (rowguid, normname, normtype, configtype, status, datasourceid, generatesql,"
                + " isopen, rightcontrol, createuserguid) select ?, ?, '5', '2', '1', dsid, ?, 'true', '0', 'user-admin'"
                + " from datasource where dsname = ?", "k" + tag, "动态" + tag,
                "select region, amount from kylin_test_sales where tag = '" + tag + "' and amount > ? and region = #", "库" + tag);
        return "k" + tag;
    }

    /**
     * Eight characters of a random UUID keep guids short; tags of separate calls differ with high
     * likelihood but are not checked for clashes.
     */
    private static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void bodyFormsAndReplyCodesOfDoService() {
        // The same request in three body forms: flat, wrapped under "params", and form-encoded
        // with a "params" field holding the wrapped JSON. Each is expected to answer code 1.
        String plain = "{\"userguid\":\"user-user1\"}";
        assertEquals("1", code(call(rest, "/cockpit/getTodayWork", "application/json", plain)));
        assertEquals("1", code(call(rest, "/cockpit/getTodayWork", "application/json", "{\"params\":" + plain + "}")));
        assertEquals("1", code(call(rest, "/cockpit/getTodayWork", "application/x-www-form-urlencoded",
                "params=" + java.net.URLEncoder.encode("{\"params\":" + plain + "}", java.nio.charset.StandardCharsets.UTF_8))));
        // not JSON, and an Error whose text is none of the known ones: code 0 with that text, custom empty
        JSONObject notJson = call(rest, "/cockpit/getTodayWork", "application/json", "x");
        assertEquals("0", code(notJson));
        assertEquals("没有获取到正确的json参数!", text(notJson));
        assertTrue(notJson.getJSONObject("custom").isEmpty());
        // unknown user (code 0), missing key (code 0 with the key's text), invalid input (415)
        assertEquals("未查询到此用户", text(api("/cockpit/getTodayWork", "userguid", "nobody")));
        assertEquals("cockpitApiName参数不存在！", text(api("/cockpit/genericCockpitAPI", "userguid", "user-user1")));
        // Empty chartName and pageIndex are expected to be rejected as invalid input with code
        // 415, not 0.
        JSONObject invalid = api("/cockpit/getCardTemplateListByChartName", "chartName", "", "pageIndex", "", "pageSize", "10");
        assertEquals("415", code(invalid));
        // the generic dispatcher reaches the same method by name
        assertTrue(api("/cockpit/genericCockpitAPI", "cockpitApiName", "getTodayWork", "userguid", "user-user1")
                .getJSONObject("custom").containsKey("redlightCount"));
    }

    @Test
    void aValueNamingParamsKeepsTheBodysOwnKeys() {
        // A value that happens to equal "params" must not be taken for the wrapper key; the flat
        // body still has to answer code 1.
        assertEquals("1", code(api("/cockpit/getTodayWork", "userguid", "user-user1", "remark", "params")));
    }

    @Test
    void signInTicketIsExchangedForTheUser() {
        // Points the SSO address at this server's /outside/sso, so the ticket exchange calls back
        // into the test application. ticket-user1 is expected to resolve to user-user1, and an
        // unknown ticket to code 0. The config row stays changed for later cases in the same
        // database.
        dao().execute("update frame_config set configvalue = ? where configname = 'xmAddress'", "http://127.0.0.1:" + port + "/outside/sso");
        assertEquals("user-user1", api("/cockpit/getUserInfo", "ssoTicket", "ticket-user1").getJSONObject("custom")
                .getJSONObject("result").getString("userguid"));
        assertEquals("0", code(api("/cockpit/getUserInfo", "ssoTicket", "nosuch")));
    }

    @Test
    void normsAreSubscribedFoundAndCancelled() {
        String norm = board(tag(), null)[0];
        // insert ignore keeps reruns from failing on the existing d001 row; mySubscribe filters by
        // this domain name.
        dao().execute("insert ignore into cockpit_normdomain (rowguid, normdomainnum, normdomainname) values ('d001', '001', '经济')");
        String list = "[\"" + norm + "\"]";
        String count = "select subscribecount from cockpit_norm where rowguid = ?";
        // The norm's subscribecount is expected to go from 0 to 1 on subscribe and back to 0 on
        // cancel, and a second cancel is refused with a message.
        assertEquals("订阅成功", text(api("/cockpit/subscribeNorm", "userguid", "user-user1", "normguidlist", list)));
        assertEquals(1, dao().queryInt(count, norm));
        assertTrue(api("/cockpit/mySubscribe", "normdomainname", "经济", "userguid", "user-user1").toJSONString().contains(norm));
        assertEquals("1", code(api("/cockpit/queryAllNorm", "normname", "产值", "userguid", "user-user1")));
        assertEquals("取消订阅成功", text(api("/cockpit/cancelSubscribeNorm", "userguid", "user-user1", "normguidlist", list)));
        assertEquals(0, dao().queryInt(count, norm));
        assertTrue(text(api("/cockpit/cancelSubscribeNorm", "userguid", "user-user1", "normguidlist", list)).endsWith("不可取消订阅！"));
    }

    @Test
    void normSubscribedTwiceIsCountedOnce() {
        String norm = board(tag(), null)[0];
        String list = "[\"" + norm + "\"]";
        // Two identical subscribe calls from one user are expected to leave the count at 1, not 2.
        api("/cockpit/subscribeNorm", "userguid", "user-user1", "normguidlist", list);
        api("/cockpit/subscribeNorm", "userguid", "user-user1", "normguidlist", list);
        assertEquals(1, dao().queryInt("select subscribecount from cockpit_norm where rowguid = ?", norm));
    }

    @Test
    void platesCategoriesAndCardsAreShownByTheirVisibility() {
        String t = tag();
        String[] open = board(t, null);
        String[] own = board(tag(), "user-user1");
        String[] other = board(tag(), "user-admin");
        // Moves the private cards of user-user1 and user-admin into the public board's category,
        // so one category holds three cards of different visibility.
        dao().execute("update cockpit_plate_cate_card set categuid = ? where cardguid in (?, ?)", open[3], own[1], other[1]);
        // The third plate is made non-public with no roles and moved into the first plate's
        // column, so the column lookup has to filter it out for user-user1.
        dao().execute("update cockpit_plate set ispublic = 'false', roleguids = null where rowguid = ?", other[2]);
        dao().execute("update cockpit_plate set columnguid = ? where rowguid = ?", "col" + t, other[2]);

        // user-user1 should see the public card and the card listing him, but not the card listing
        // only user-admin; user-admin should see that card.
        String cards = api("/cockpit/getCardByCateguid", "userguid", "user-user1", "categuid", open[3]).toJSONString();
        assertTrue(cards.contains(open[1]) && cards.contains(own[1]) && !cards.contains(other[1]));
        assertTrue(api("/cockpit/getCardByCateguid", "userguid", "user-admin", "categuid", open[3]).toJSONString().contains(other[1]));
        String plates = api("/cockpit/getPlateByColumnguid", "userguid", "user-user1", "columnguid", "col" + t).toJSONString();
        assertTrue(plates.contains(open[2]) && !plates.contains(other[2]));
        assertTrue(api("/cockpit/getCardInfoByCardguid", "userguid", "user-user1", "cardguid", own[1]).toJSONString().contains("卡片"));
        assertEquals("categuid参数不能为空", text(api("/cockpit/getCardByCateguid", "userguid", "user-user1", "categuid", "")));
    }

    @Test
    void cardDataIsReadWhereTheUserMaySeeIt() {
        // The card is restricted to user-admin, yet getNormData for user-user1 is expected to
        // return the norm's first result, 12. The card-level read is refused, and an unknown user
        // gets its own message.
        String[] b = board(tag(), "user-admin");
        JSONObject norm = api("/cockpit/getNormData", "normGuid", b[0], "userGuid", "user-user1").getJSONObject("custom");
        assertEquals(12, norm.getJSONArray("cockpitData").getJSONObject(0).getIntValue("data"));
        assertEquals("该用户无权限查看该卡片", text(api("/cockpit/getCardNormData", "cardGuid", b[1], "userGuid", "user-user1")));
        assertEquals("用户不存在", text(api("/cockpit/getNormData", "normGuid", b[0], "userGuid", "nobody")));
    }

    @Test
    void dynamicNormTakesItsSearchConditionsAsValues() {
        String norm = kylinNorm(tag());
        // kylinParams [1] fills the ? (amount > 1) and kylinCondition fills the # with the quoted
        // region, so only the row of amount 3 matches. An empty condition list is expected to be
        // rejected as a count mismatch.
        JSONObject data = api("/cockpit/getNormData", "normGuid", norm, "userGuid", "user-user1", "kylinParams", "[1]",
                "kylinCondition", "[\"O'Brien\"]").getJSONObject("custom");
        assertEquals(3, data.getJSONArray("cockpitData").getJSONObject(0).getIntValue("amount"));
        assertEquals("自定义搜索条件个数不匹配，请检查!", text(api("/cockpit/getNormData", "normGuid", norm, "userGuid", "user-user1",
                "kylinParams", "[1]", "kylinCondition", "[]")));
    }

    @Test
    void restrictedNormAfterAnOpenOneOnACardShowsTheUsersOuOnly() {
        String t = tag();
        String card = board(t, null)[1];
        // A second norm, of type 1 with rightcontrol '1', is added at order 1, after the open norm
        // at order 0. It has one result with no OU (999) and one for ou-child (5).
        dao().execute("insert into cockpit_norm (rowguid, normname, normdomain, normtype, status, isopen, rightcontrol, createuserguid)"
                + " values (?, ?, '001', '1', '1', 'true', '1', 'user-admin')", "r" + t, "财政" + t);
        dao().execute("insert into cockpit_norm_result (rowguid, normguid, ouguid, fieldcount, operatedate) values"
                + " (?, ?, null, 999, now()), (?, ?, 'ou-child', 5, now())", "ra" + t, "r" + t, "rb" + t, "r" + t);
        dao().execute("insert into cockpit_card_norm (rowguid, cardguid, normguid, ordernum) values (?, ?, ?, 1)", "cr" + t, card, "r" + t);
        String norms = api("/cockpit/getCardNormData", "cardGuid", card, "userGuid", "user-user1").getJSONObject("custom")
                .getString("normList");
        // The normList text is expected to carry only the ou-child value, rendered as the string
        // "5.0", and none of the 999 row.
        assertTrue(norms.contains("\"cockpitData\":\"5.0\"") && !norms.contains("999"));
    }

    @Test
    void cardsAreFollowedCountedNotedAndTraced() {
        String card = board(tag(), null)[1];
        String list = "[\"" + card + "\"]";
        api("/cockpit/subscribeCard", "userGuid", "user-user1", "cardGuidList", list);
        assertTrue(api("/cockpit/getMySubscribeCardList", "userGuid", "user-user1").toJSONString().contains(card));
        // Subscribing the same card again is refused with a message naming already-subscribed
        // cards.
        assertTrue(text(api("/cockpit/subscribeCard", "userGuid", "user-user1", "cardGuidList", list)).startsWith("卡片列表中存在已订阅"));
        api("/cockpit/cardSearch", "cardGuid", card);
        api("/cockpit/cardForward", "cardGuid", card);
        // After one cardSearch and one cardForward, searchCount is expected to be 1, so the
        // forward must not add to it. An empty cardGuid is refused with a message.
        assertEquals(1, dao().queryInt("select searchCount from cockpit_card where rowguid = ?", card));
        assertEquals("请传入参数cardGuid", text(api("/cockpit/cardSearch", "cardGuid", "")));
        // The responsible user's display name is looked up from the card's liableperguid,
        // user-admin.
        assertEquals("系统管理员", api("/cockpit/getDatas", "cardguid", card).getJSONObject("custom").getString("liableusername"));

        // A note made by user-user1 returns its noteguid. user-admin may not change it, and its
        // author may delete it.
        String note = api("/cockpit/insertCardNotes", "userguid", "user-user1", "cardguid", card, "notes", "东区增长较快")
                .getJSONObject("custom").getString("noteguid");
        assertEquals("非本人创建批注，请勿修改", text(api("/cockpit/modifyCardNotes", "noteguid", note, "notes", "x", "userguid", "user-admin")));
        assertEquals("1", code(api("/cockpit/deleteCardNotes", "noteguid", note, "userguid", "user-user1")));
    }

    @Test
    void aUsersCardOrderIsHisOwn() {
        String first = board(tag(), null)[1], second = board(tag(), null)[1];
        String list = "[\"" + first + "\", \"" + second + "\"]";
        api("/cockpit/subscribeCard", "userGuid", "user-user1", "cardGuidList", list);
        api("/cockpit/subscribeCard", "userGuid", "user-admin", "cardGuidList", list);
        // user-user1 orders second before first, with cancelTop "0"; user-admin's subscriptions of
        // the same cards are left as they are.
        api("/cockpit/sortCard", "userguid", "user-user1", "cancelTop", "0", "cardGuidList",
                "[{\"cardguid\": \"" + second + "\", \"ordernum\": 1}, {\"cardguid\": \"" + first + "\", \"ordernum\": 2}]");
        String mine = api("/cockpit/getMySubscribeCardList", "userGuid", "user-user1", "pageSize", "100").toJSONString();
        // The user's list follows his own order, while the card's shared ordernum stays at the 0
        // that board gave it, so the sort must be stored per user.
        assertTrue(mine.indexOf(second) < mine.indexOf(first));
        assertEquals(0, dao().queryInt("select ordernum from cockpit_card where rowguid = ?", second));
    }

    @Test
    void redLightIsLaunchedAnsweredAndFinished() {
        String t = tag();
        String norm = board(t, null)[0];
        String guid = "rl" + t;
        // Launched with every location guid empty; the row is expected to start at status 0.
        JSONObject launch = api("/cockpit/launchRedLight", "redLightGuid", guid, "cockpitGuid", "", "columnGuid", "", "projectCateGuid", "",
                "projectGuid", "", "plateGuid", "", "cardCateGuid", "", "cardGuid", "", "launchUserGuid", "user-admin",
                "responseUserGuid", "user-user1", "normGuid", norm, "expectedPerformanceTime", "2027-01-10 18:00:00",
                "title", "西区偏低", "content", "请核实");
        assertEquals("1", code(launch));
        assertEquals(0, dao().queryInt("select status from cockpit_redlight where rowguid = ?", guid));
        // After the responder's feedback, searching his red lights by the tagged norm name should
        // find exactly one; finishing by the launcher sets status 1.
        api("/cockpit/redLightFeedback", "redLightGuid", guid, "userGuid", "user-user1", "type", "1", "content", "已核实");
        assertEquals(1, api("/cockpit/getRedLightList", "userGuid", "user-user1", "type", "1", "normname", "产值" + t,
                "pageNum", "0", "pageSize", "10")
                .getJSONObject("custom").getJSONArray("redLightList").size());
        api("/cockpit/finishRedLight", "redLightGuid", guid, "userGuid", "user-admin", "content", "办结");
        assertEquals(1, dao().queryInt("select status from cockpit_redlight where rowguid = ?", guid));
        // An unknown responseUserGuid is expected to be refused by name lookup before any row is
        // written.
        assertEquals("未查询到此用户", text(api("/cockpit/launchRedLight", "redLightGuid", "x" + guid, "launchUserGuid", "user-admin",
                "responseUserGuid", "nobody", "normGuid", norm, "expectedPerformanceTime", "", "title", "", "content", "",
                "cockpitGuid", "", "columnGuid", "", "projectCateGuid", "", "projectGuid", "", "plateGuid", "", "cardCateGuid", "", "cardGuid", "")));
    }

    @Test
    void redLightIsFinishedOnlyByItsLauncherOrResponder() {
        String norm = board(tag(), null)[0];
        String guid = "rl" + tag();
        api("/cockpit/launchRedLight", "redLightGuid", guid, "cockpitGuid", "", "columnGuid", "", "projectCateGuid", "",
                "projectGuid", "", "plateGuid", "", "cardCateGuid", "", "cardGuid", "", "launchUserGuid", "user-admin",
                "responseUserGuid", "user-admin", "normGuid", norm, "expectedPerformanceTime", "", "title", "自查", "content", "请核实");
        // Launcher and responder are both user-admin, so finishing as user-user1 is expected to
        // leave status at 0.
        api("/cockpit/finishRedLight", "redLightGuid", guid, "userGuid", "user-user1", "content", "办结");
        assertEquals(0, dao().queryInt("select status from cockpit_redlight where rowguid = ?", guid));
    }

    @Test
    void redLightOfTheApiServiceIsFinishedOnlyByItsLauncherOrResponder() throws Exception {
        String guid = "rl" + tag();
        // Inserted directly with status 0, and then driven through the service class itself rather
        // than over HTTP.
        dao().execute("insert into cockpit_redlight (rowguid, status, launchuserguid, responseuserguid, content) values"
                + " (?, 0, 'user-admin', 'user-admin', '请核实')", guid);
        Map<String, Object> params = new HashMap<>();
        params.put("redLightGuid", guid);
        params.put("userGuid", "user-user1");
        params.put("content", "办结");
        ReceiveData data = new ReceiveData();
        data.setParams(params);
        // First a stranger's finish, which must keep status 0; then the launcher's, which must set
        // status 1 on the same ReceiveData.
        new CockpitRestRedLightService().finishRedLight(data);
        assertEquals(0, dao().queryInt("select status from cockpit_redlight where rowguid = ?", guid));
        params.put("userGuid", "user-admin");
        new CockpitRestRedLightService().finishRedLight(data);
        assertEquals(1, dao().queryInt("select status from cockpit_redlight where rowguid = ?", guid));
    }

    @Test
    void rejectedDelayKeepsTheDeadline() {
        String card = board(tag(), null)[1];
        String guid = "sv" + tag();
        // Launch, then signing by the responder (status 1), then a delay request by the responder,
        // then a rejection by the launcher (result "0").
        api("/cockpit/launchSupervise", "superviseGuid", guid, "cockpitGuid", card, "superviseName", "北区督办", "launchUserGuid",
                "user-admin", "responseUserGuid", "user-user1", "startTime", "", "endTime", "2027-01-10 18:00", "content", "请提升");
        api("/cockpit/receiveSupervise", "superviseGuid", guid, "userGuid", "user-user1");
        api("/cockpit/applySuperviseDelay", "superviseGuid", guid, "userGuid", "user-user1", "endTime", "2027-01-20 18:00", "reason", "数据未到");
        api("/cockpit/handleSuperviseDelay", "superviseGuid", guid, "userGuid", "user-admin", "result", "0");
        assertEquals(1, dao().queryInt("select status from cockpit_supervise where rowguid = ?", guid));
        // Rejection is expected to return status to 1 with the deadline unchanged, compared at
        // minute precision as it was sent.
        assertEquals("2027-01-10 18:00", dao().queryString("select date_format(endtime, '%Y-%m-%d %H:%i') from cockpit_supervise"
                + " where rowguid = ?", guid));
    }

    @Test
    void deadlineChangedByTheLauncherIsInTheDelayHistory() {
        String card = board(tag(), null)[1];
        String guid = "sv" + tag();
        api("/cockpit/launchSupervise", "superviseGuid", guid, "cockpitGuid", card, "superviseName", "东区督办", "launchUserGuid",
                "user-admin", "responseUserGuid", "user-user1", "startTime", "", "endTime", "2027-01-10 18:00", "content", "请提升");
        api("/cockpit/receiveSupervise", "superviseGuid", guid, "userGuid", "user-user1");
        // The launcher moves the deadline after signing; getSuperviseDetail must list the move as
        // the first delay entry with the new end time.
        api("/cockpit/superviseDelay", "superviseGuid", guid, "launchUserGuid", "user-admin", "endTime", "2027-01-15 18:00");
        assertEquals("2027-01-15 18:00", api("/cockpit/getSuperviseDetail", "superviseGuid", guid, "userGuid", "user-admin")
                .getJSONObject("custom").getJSONObject("basicInfo").getJSONArray("delayInfoList").getJSONObject(0).getString("newEndTime"));
    }

    @Test
    void supervisionMovesThroughItsStates() {
        // Points the intermediate platform at this server's /outside/platform/, so coordination
        // requests land in outside_platform_task and the test can find them.
        dao().execute("update frame_config set configvalue = ? where configname = 'INTERMEDIATE_PLATFORM_URL'",
                "http://127.0.0.1:" + port + "/outside/platform/");
        String card = board(tag(), null)[1];
        String guid = "sv" + tag();
        api("/cockpit/launchSupervise", "superviseGuid", guid, "cockpitGuid", card, "superviseName", "西区督办", "launchUserGuid",
                "user-admin", "responseUserGuid", "user-user1", "startTime", "", "endTime", "2027-01-10 18:00", "content", "请提升");
        assertEquals("1", code(api("/cockpit/updateSupervise", "superviseGuid", guid, "launchUserGuid", "user-admin", "responseUserGuid",
                "user-user1", "startTime", "", "endTime", "2027-01-12 18:00", "content", "两周内")));
        // user-admin is not the responder, so his signing is expected to fail with code 0; the
        // responder's signing sets status 1, after which updateSupervise is refused.
        assertEquals("0", code(api("/cockpit/receiveSupervise", "superviseGuid", guid, "userGuid", "user-admin")));
        api("/cockpit/receiveSupervise", "superviseGuid", guid, "userGuid", "user-user1");
        assertEquals(1, dao().queryInt("select status from cockpit_supervise where rowguid = ?", guid));
        assertEquals("督办已签收，不可修改！", text(api("/cockpit/updateSupervise", "superviseGuid", guid, "launchUserGuid", "user-admin",
                "responseUserGuid", "user-user1", "startTime", "", "endTime", "2027-01-12 18:00", "content", "改")));

        // A delay request sets status 2; approval with result "1" returns it to 1.
        api("/cockpit/applySuperviseDelay", "superviseGuid", guid, "userGuid", "user-user1", "endTime", "2027-01-20 18:00", "reason", "数据未到");
        assertEquals(2, dao().queryInt("select status from cockpit_supervise where rowguid = ?", guid));
        api("/cockpit/handleSuperviseDelay", "superviseGuid", guid, "userGuid", "user-admin", "result", "1");
        assertEquals(1, dao().queryInt("select status from cockpit_supervise where rowguid = ?", guid));

        assertEquals("1", code(api("/cockpit/superviseCoordinate", "superviseGuid", guid, "userGuid", "user-user1", "systemGuids", "[\"unit-fgw\"]")));
        // Finds the platform task whose instanceguid is a process row of this supervision, the row
        // that the coordination call produced.
        String instance = dao().queryString("select instanceguid from outside_platform_task where instanceguid in"
                + " (select rowguid from cockpit_supervise_process where superviseguid = ?)", guid);
        // Pushing a result for that instance is expected to store its material as the process
        // row's coordinateresult.
        api("/cockpit/pushCoordinateResult", "instanceguid", instance, "material", "已协调");
        assertEquals("已协调", dao().queryString("select coordinateresult from cockpit_supervise_process where rowguid = ?", instance));

        // The responder's finish sets status 3; an unknown supervision guid is refused with a
        // not-found message.
        api("/cockpit/finishSupervise", "superviseGuid", guid, "userGuid", "user-user1", "content", "已完成");
        assertEquals(3, dao().queryInt("select status from cockpit_supervise where rowguid = ?", guid));
        assertEquals("未找到督办信息！", text(api("/cockpit/finishSupervise", "superviseGuid", "x" + guid, "userGuid", "user-user1", "content", "")));
    }

    @Test
    void warningRulesFeedbackAndNewsAreServed() {
        String[] b = board(tag(), null);
        // One rule, value below 10, on the board's norm; reading rules by the card is expected to
        // show it under doubleNorm.doubleList.
        api("/cockpit/insertWarningSignleRule", "userGuid", "user-user1", "ruleList",
                "[{\"cockpitNormGuid\":\"" + b[0] + "\",\"ruleName\":\"过低\",\"filter\":\"<\",\"filtervalue\":\"10\"}]");
        assertEquals("10", api("/cockpit/getWarningRuleDetail", "cardGuid", b[1], "userGuid", "user-user1").getJSONObject("custom")
                .getJSONObject("doubleNorm").getJSONArray("doubleList").getJSONObject(0).getString("filtervalue"));
        assertEquals("用户标识不能为空", text(api("/cockpit/getWarningInfoList", "userguid", "")));

        String fb = "fb" + tag();
        // All location guids are empty apart from card and norm. Only the submitter may read the
        // detail; another user gets a refusal message.
        api("/cockpit/insertFeedback", "rowGuid", fb, "feedbackTitle", "口径", "feedbackDescribe", "西区口径不同", "submitter", "user-user1",
                "cockpitGuid", "", "columnGuid", "", "projectCateGuid", "", "projectGuid", "", "plateGuid", "", "cardCateGuid", "",
                "cardGuid", b[1], "normGuid", b[0]);
        assertEquals("口径", api("/cockpit/getMyFeedbackDetail", "feedbackGuid", fb, "userGuid", "user-user1").getJSONObject("custom")
                .getString("feedbackTitle"));
        assertTrue(text(api("/cockpit/getMyFeedbackDetail", "feedbackGuid", fb, "userGuid", "user-admin")).startsWith("当前用户不是该问题反馈的反馈人"));

        String cate = "wc" + tag();
        // categorynum takes three characters of the tag, the ones after the "wc" prefix.
        dao().execute("insert into cockpit_info_category (rowguid, categoryname, categorynum, ordernum) values (?, ?, ?, 0)",
                cate, "公告" + cate, cate.substring(2, 5));
        dao().execute("insert into cockpit_info_detail (rowguid, categoryguid, title, content, status, infotype, pubtime, publishdate)"
                + " values (?, ?, '上线通知', '<p>上线</p>', '1', 'news', now(), now())", "i" + cate, cate);
        // A published news item is read back by its id; an empty categoryguid on the list call is
        // refused with a message.
        assertEquals("上线通知", api("/cockpit/getInfoDetail", "infoId", "i" + cate).getJSONObject("custom").getJSONObject("result").getString("title"));
        assertEquals("请传入参数categoryguid", text(api("/cockpit/getWebinfoInfomationList", "categoryguid", "")));
    }
}
