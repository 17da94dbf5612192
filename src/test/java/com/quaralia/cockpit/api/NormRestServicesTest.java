/*
 * Exercises the cockpit's REST endpoints through the autowired TestRestTemplate and asserts either
 * on the parsed reply or on rows read back through CommonDao. Each test seeds its own rows, giving
 * names and guids a random tag so repeated runs do not collide. Most calls go through api() as
 * anonymous JSON posts. Calls that need a signed-in user carry user1Json() headers, so the server
 * attributes them to user1 and its department ou-child. The chart test stops the shared renderer
 * and, in its finally block, restarts it if nothing listens on port 6666, so later tests can still
 * reach it.
 */
package com.quaralia.cockpit.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.outside.RenderStandIn;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The norm catalogue (/cockpitnorm), the workbench (/gzpt), the norm library server, the upload
 * service and the normapi services joined at /normapi/{service}/{method}, as their clients call them.
 */
class NormRestServicesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /**
     * Chart renderer the workbench chart endpoint reaches on localhost port 6666; only
     * workbenchChartWaitsForARendererThatIsStillStarting stops and restarts it.
     */
    @Autowired
    private RenderStandIn renderer;

    /**
     * Delegates to CockpitRestApiTest.call with a JSON content type and returns the parsed reply;
     * the bodies passed here use unquoted keys and single-quoted strings.
     */
    private JSONObject api(String path, String body) {
        return CockpitRestApiTest.call(rest, path, "application/json", body);
    }

    /** JSON headers carrying the session cookie of user1 (ou-child), signed in afresh */
    private HttpHeaders user1Json() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("loginid", "user1");
        form.add("password", "User@123");
        // Keeps only the name=value pair before the first ';' of the first Set-Cookie header,
        // dropping attributes such as Path; if the login sets no cookie, getFirst returns null and
        // this line throws.
        String cookie = rest.postForEntity("/rest/login", form, String.class).getHeaders().getFirst(HttpHeaders.SET_COOKIE).split(";")[0];
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.COOKIE, cookie);
        return headers;
    }

    private static String text(JSONObject reply) {
        // Error messages come back under status.text, e.g. "rankmode参数不存在！" when rankmode is
        // missing.
        return reply.getJSONObject("status").getString("text");
    }

    private static String tag() {
        // The first eight characters of a UUID string are hex digits before the first hyphen, e.g.
        // "3f9a0c1e", short enough to embed in names and guids.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    void catalogueCountsSearchesAndVisits() {
        String t = tag();
        // Element 0 of the board helper's result is the new norm's guid.
        String norm = CockpitRestApiTest.board(t, null)[0];
        // Searching for '产值' plus the tag must match exactly the norm board just created, so total
        // is 1.
        JSONObject list = api("/cockpitnorm/getList", "{keyword:'产值" + t + "', name:'', rankmode:'1', current:'1', pagesize:'10'}");
        assertEquals(1, list.getJSONObject("custom").getJSONObject("result").getIntValue("total"));
        api("/cockpitnorm/getDetail", "{rowguid:'" + norm + "'}");
        // The getList call above raised searchnum to 1, and getDetail raised visitnum to 1.
        assertEquals(1, CommonDao.getInstance().queryInt("select searchnum from cockpit_norm where rowguid = ?", norm));
        assertEquals(1, CommonDao.getInstance().queryInt("select visitnum from cockpit_norm where rowguid = ?", norm));
        assertEquals("rankmode参数不存在！", text(api("/cockpitnorm/getList", "{keyword:'x'}")));
    }

    @Test
    void workbenchShowsTheNormChartAndManagesApps() {
        String norm = CockpitRestApiTest.board(tag(), null)[0];
        // Fetching a norm's result also renders its chart, so the reply carries an imageurl
        // besides resulttype.
        JSONObject result = api("/gzpt/getIndexResult", "{indexguid:'" + norm + "'}").getJSONObject("custom");
        assertEquals("3,5", result.getString("resulttype"));
        // Removes everything up to and including "attachGuid=", leaving the attachment guid at the
        // end of the image URL.
        String attach = result.getString("imageurl").replaceAll(".*attachGuid=", "");
        // The rendered chart is stored as an attachment whose cliengguid is the norm guid plus
        // "-echarts".
        assertEquals(norm + "-echarts", CommonDao.getInstance().queryString("select cliengguid from frame_attachinfo where attachguid = ?", attach));
        assertEquals("指标不存在", text(api("/gzpt/getIndexResult", "{indexguid:'nosuch'}")));

        String info = "i" + tag();
        // Status '1' is the enabled state, which the delete call below must refuse.
        CommonDao.getInstance().execute("insert into cockpit_info_detail (rowguid, title, status) values (?, '通知', '1')", info);
        assertEquals("启用状态下的应用无法删除", text(api("/gzpt/deleteApplicaion", "{appguid:'" + info + "', apptype:'3'}")));
        // Taking the app offline sets its status to '2'; apptype '3' addresses cockpit_info_detail
        // rows, as the status read shows.
        api("/gzpt/offlineApplicaion", "{appguid:'" + info + "', apptype:'3'}");
        assertEquals("2", CommonDao.getInstance().queryString("select status from cockpit_info_detail where rowguid = ?", info));
        assertEquals("请输入用户标识!", text(api("/gzpt/searchNormByUser", "{userguid:''}")));
    }

    @Test
    void workbenchChartWaitsForARendererThatIsStillStarting() throws Exception {
        String norm = CockpitRestApiTest.board(tag(), null)[0];
        // Stopped first so that the chart request below has no renderer to reach until the thread
        // starts one.
        renderer.stop();
        // Marker file the fake launcher script creates, letting the thread know the server has
        // launched its renderer.
        Path started = Paths.get(System.getProperty("java.io.tmpdir"), "renderer-" + tag());
        try {
            // If some other program still answers on port 6666 after the stop, the delay cannot be
            // staged and the test is skipped.
            assumeTrue(!listening(), "another program serves the renderer port");
            // a renderer that listens half a second after its launcher started
            Files.write(Paths.get(ClassPathUtil.getDeployWarPath(), "frame/pages/eianalysemis/cockpit/cockpitnorm/"
                    + "phantomjs_linux/bin/phantomjs"), ("#!/bin/sh\ntouch " + started + "\nsleep 5\n").getBytes());
            // Polls every 50 ms, at most 200 times (10 seconds), for the marker, then waits
            // another 500 ms before starting the renderer; the server's request is thus in flight
            // while the renderer is not yet listening.
            Thread late = new Thread(() -> {
                for (int i = 0; i < 200 && !Files.exists(started); i++) {
                    LockSupport.parkNanos(50000000L);
                }
                LockSupport.parkNanos(500000000L);
                renderer.start();
            });
            late.start();
            // Blocks until the server gives up or obtains the image from the late renderer.
            JSONObject result = api("/gzpt/getIndexResult", "{indexguid:'" + norm + "'}").getJSONObject("custom");
            // Joined before asserting so that renderer.start() has run even if the reply came back
            // early.
            late.join();
            assertTrue(result.containsKey("imageurl"));
        }
        finally {
            Files.deleteIfExists(started);
            // Covers the skipped-assumption path and a thread that never started the renderer, so
            // later tests find port 6666 served.
            if (!listening()) {
                renderer.start();
            }
        }
    }

    private static boolean listening() {
        // A refused or failed connection throws IOException and counts as not listening; a
        // successful connect is closed at once by try-with-resources.
        try (Socket probe = new Socket("localhost", 6666)) {
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    @Test
    void workbenchListsAnAppOnceWithItsOwnCategory() {
        String t = tag();
        // Two categories in the same column; the app below belongs only to the first, so a join
        // over the column's categories could list it twice.
        CommonDao.getInstance().execute("insert into cockpit_project_cate (rowguid, projectcatename, columnguid) values"
                + " (?, ?, ?), (?, ?, ?)", "k1" + t, "分类一" + t, "col" + t, "k2" + t, "分类二" + t, "col" + t);
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, columnguid, projectcateguid,"
                + " projecttype, status, createou, createtime) values (?, ?, ?, ?, '1', '1', 'ou-root', now())",
                "p" + t, "应用" + t, "col" + t, "k1" + t);
        // The appname filter is the tag, so only this test's app can match.
        JSONArray apps = api("/gzpt/getApplicaionStatistics", "{ouguid:'ou-root', appname:'" + t + "'}")
                .getJSONObject("custom").getJSONArray("detaillist");
        assertEquals(1, apps.size());
        // The row must carry the name of the app's own category, not that of its sibling in the
        // column.
        assertEquals("分类一" + t, apps.getJSONObject(0).getString("field"));
    }

    @Test
    void libraryBasketFollowsTheSignedInUser() {
        String norm = CockpitRestApiTest.board(tag(), null)[0];
        HttpHeaders headers = user1Json();
        // the server drops the first 15 characters and the last one of the body
        String before = rest.postForObject("/cockpitnormlibraryserver/getBasket", new HttpEntity<>("{\"requestData\":{}}", headers),
                String.class);
        // basket "0" with type "1" puts a single norm into the basket.
        String body = "{\"requestData\":{\"basket\":\"0\",\"label_id\":\"" + norm + "\",\"type\":\"1\"}}";
        String reply = rest.postForObject("/cockpitnormlibraryserver/getBasket", new HttpEntity<>(body, headers), String.class);
        assertEquals(JSON.parseObject(before).getIntValue("custom") + 1, JSON.parseObject(reply).getIntValue("custom"));
        // The apply row records the department of the signed-in user1 (ou-child), not of any user
        // named in the body.
        assertEquals("ou-child", CommonDao.getInstance().queryString("select applyouguid from cockpit_norm_apply where normguid = ?", norm));
        // a set put into the basket and taken out again leaves the norm in it
        String set = "{\"requestData\":{\"basket\":\"%s\",\"label_id\":\"s" + norm + "\",\"type\":\"2\"}}";
        // basket "0" puts the set in and basket "1" takes it out again; label_id is a set id built
        // from the norm guid.
        rest.postForObject("/cockpitnormlibraryserver/getBasket", new HttpEntity<>(String.format(set, "0"), headers), String.class);
        rest.postForObject("/cockpitnormlibraryserver/getBasket", new HttpEntity<>(String.format(set, "1"), headers), String.class);
        // Still exactly one apply row for the norm, the one from the single-norm addition.
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from cockpit_norm_apply where normguid = ?", norm));
    }

    @Test
    void uploadKeepsTheFileAsANoteAttachmentOfTheNorm() {
        String attach = "a" + tag();
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("attachguid", attach);
        parts.add("normguid", "n" + attach);
        // ByteArrayResource reports no filename by default, and without one the multipart part
        // would not be sent as a file; hence the override.
        parts.add("file", new ByteArrayResource("圈阅".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "note.txt";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        assertEquals("200", JSON.parseObject(rest.postForObject("/uploadRest/upload", new HttpEntity<>(parts, headers), String.class))
                .getString("status"));
        // The uploaded file is kept as an attachment tagged normNotes.
        assertEquals("normNotes", CommonDao.getInstance().queryString("select cliengtag from frame_attachinfo where attachguid = ?", attach));
        // Without attachguid the same upload is refused with status "500".
        parts.remove("attachguid");
        assertEquals("500", JSON.parseObject(rest.postForObject("/uploadRest/upload", new HttpEntity<>(parts, headers), String.class))
                .getString("status"));
    }

    @Test
    void topicAddedOnTheBigScreenTakesTheNextApiCode() {
        String latest = "pj" + tag(), topic = "pj" + tag();
        // Created a day in the future so it is the newest project by createtime; addProject
        // derives the next code from it, zt500 becoming zt501.
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, apicode, createtime) values (?, 'zt500',"
                + " now() + interval 1 day)", latest);
        api("/normapi/pcandbigscreen/addProject", "{userguid:'user-admin', ouguid:'ou-root', rowguid:'" + topic + "',"
                + " projectname:'专题', cockpitguid:'', columnguid:'', screen:'1'}");
        // Removed before asserting so the future-dated row does not lead the ordering for other
        // tests.
        CommonDao.getInstance().execute("delete from cockpit_project where rowguid = ?", latest);
        assertEquals("zt501", CommonDao.getInstance().queryString("select apicode from cockpit_project where rowguid = ?", topic));
    }

    @Test
    void topicIsDeletedOnlyByItsOwnDepartmentOnTheBigScreen() {
        // Both topics share the creating user user-admin and differ only in department, so the
        // outcome depends on the department alone.
        String theirs = "pj" + tag(), own = "pj" + tag();
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, createou, createuser, createtime) values"
                + " (?, '市政府专题', 'ou-root', 'user-admin', now()), (?, '大数据局专题', 'ou-child', 'user-admin', now())", theirs, own);
        // user1 belongs to ou-child, the department of the "own" topic.
        HttpHeaders headers = user1Json();
        for (String topic : new String[] {theirs, own }) {
            rest.postForObject("/normapi/pcandbigscreen/delProject", new HttpEntity<>("{\"rowguid\":\"" + topic + "\"}", headers),
                    String.class);
        }
        // The ou-root topic survives the signed-in user1's delete, while the ou-child one is gone.
        assertEquals(1, CommonDao.getInstance().queryInt("select count(*) from cockpit_project where rowguid = ?", theirs));
        assertEquals(0, CommonDao.getInstance().queryInt("select count(*) from cockpit_project where rowguid = ?", own));
    }

    @Test
    void thinkTankNoteKeepsTheCreatorsAndTheReceiversDepartments() {
        String norm = CockpitRestApiTest.board(tag(), null)[0];
        // Creator user-admin is in ou-root and receiver user1 is in ou-child; the note must store
        // both departments.
        String note = api("/normapi/thinktank/insertNormNotes", "{userguid:'user-admin', normguid:'" + norm + "', notes:'关注',"
                + " receiveuserguid:'user-user1', attachguid:'', cockpitGuid:'', columnGuid:'', projectCateGuid:'', projectGuid:'',"
                + " plateGuid:'', cardCateGuid:'', cardGuid:''}").getJSONObject("custom").getString("noteguid");
        assertEquals("ou-root", CommonDao.getInstance().queryString("select createouguid from cockpit_norm_notes where rowguid = ?", note));
        assertEquals("ou-child", CommonDao.getInstance().queryString("select receiveouguid from cockpit_norm_notes where rowguid = ?", note));
    }

    @Test
    void thinkTankListsAUserWithoutBaseDepartmentOnlyTheOwnDepartmentsNorms() {
        String t = tag();
        CommonDao dao = CommonDao.getInstance();
        // A new department under ou-root with one user in it; both norms carry the tag, but only
        // n1 is liable to that department.
        dao.execute("insert into frame_ou (ouguid, ouname, parentouguid) values (?, '科室', 'ou-root')", "ou" + t);
        dao.execute("insert into frame_user (userguid, loginid, displayname, ouguid) values (?, ?, '科员', ?)", "u" + t, "u" + t,
                "ou" + t);
        dao.execute("insert into cockpit_norm (rowguid, normname, liableou, status) values (?, ?, ?, '1'), (?, ?, 'ou-root',"
                + " '1')", "n1" + t, "本科室" + t, "ou" + t, "n2" + t, "他部门" + t);
        JSONObject custom = api("/normapi/thinktank/getCockpitNormSetList", "{userguid:'u" + t + "', ouguid:'', setguid:'',"
                + " first:'0', pageSize:'10', normname:'" + t + "'}").getJSONObject("custom");
        // Only the norm of the user's own department is counted, not the ou-root one.
        assertEquals(1, custom.getIntValue("total"));
    }

    @Test
    void normapiDynamicNormTakesItsSearchConditionsAsValues() {
        String norm = CockpitRestApiTest.kylinNorm(tag());
        // In Java "\\'" yields \' inside the single-quoted kylinCondition, so the condition value
        // arrives as O'Brien with its apostrophe.
        JSONObject one = api("/normapi/norm/getNormData", "{normGuid:'" + norm + "', userGuid:'user-user1', kylinParams:'[1]',"
                + " kylinCondition:'[\"O\\'Brien\"]'}").getJSONObject("custom");
        assertEquals(3, one.getJSONArray("cockpitData").getJSONObject(0).getIntValue("amount"));
        // The list endpoint takes the same parameters per norm inside normParams and must give the
        // same amount, 3.
        JSONObject list = api("/normapi/norm/getNormListData", "{userguid:'user-user1', normParams:'[{normguid:\"" + norm
                + "\", kylinParams:[1], kylinCondition:[\"O\\'Brien\"]}]'}").getJSONObject("custom");
        assertEquals(3, list.getJSONArray("normList").getJSONObject(0).getJSONArray("cockpitData").getJSONObject(0)
                .getIntValue("amount"));
        // One kylinParams entry with no condition is rejected as a count mismatch.
        assertEquals("自定义搜索条件个数不匹配，请检查!", text(api("/normapi/norm/getNormData", "{normGuid:'" + norm + "',"
                + " userGuid:'user-user1', kylinParams:'[1]', kylinCondition:'[]'}")));
    }

    @Test
    void mobileCardWithTwoDimensionsShowsEachOuterValueItsOwnInnerData() {
        String t = tag();
        CommonDao dao = CommonDao.getInstance();
        dao.execute("insert into cockpit_norm (rowguid, normname, normtype, status, isopen, rightcontrol, createuserguid)"
                + " values (?, ?, '2', '1', 'true', '0', 'user-admin')", "n" + t, "分区产值" + t);
        // Two result rows with different outer (fielddim) and inner (fielddim2) values: 东区 with 工业
        // and 西区 with 服务业.
        dao.execute("insert into cockpit_norm_result (rowguid, normguid, fielddim, fielddim2, fieldcount, operatedate) values"
                + " (?, ?, '东区', '工业', 10, now()), (?, ?, '西区', '服务业', 8, now())", "r1" + t, "n" + t, "r2" + t, "n" + t);
        dao.execute("insert into cockpit_mobile_card (rowguid, cardname, status, process) values (?, ?, '1', '0')", "c" + t, "卡片" + t);
        dao.execute("insert into cockpit_card_norm (rowguid, cardguid, normguid, ordernum) values (?, ?, ?, 0)", "cn" + t, "c" + t, "n" + t);
        // Ordernum 1 maps the outer dimension to FieldDim and ordernum 2 maps the inner one to
        // FieldDim2.
        dao.execute("insert into cockpit_card_norm_dim (rowguid, cardguid, cardnormguid, ordernum, label, dim) values"
                + " (?, ?, ?, 1, '区域', 'FieldDim'), (?, ?, ?, 2, '产业', 'FieldDim2')", "d1" + t, "c" + t, "cn" + t, "d2" + t,
                "c" + t, "cn" + t);
        // Grants the card to user1 so that the mobile request made as user1 is allowed to read it.
        dao.execute("insert into cockpit_authorization (rowguid, authguid, userguid) values (?, ?, 'user-user1')", "a" + t, "c" + t);
        JSONArray data = api("/normapi/mobile/getCardNormData", "{cardGuid:'c" + t + "', userGuid:'user-user1'}")
                .getJSONObject("custom").getJSONArray("normList").getJSONObject(0).getJSONArray("cockpitData");
        // Each outer value must hold only its own inner row, e.g. 东区 only 工业; inner rows shared
        // across outer values would give two entries.
        for (int i = 0; i < data.size(); i++) {
            JSONArray inner = data.getJSONObject(i).getJSONArray("data");
            assertEquals(1, inner.size());
            assertEquals("东区".equals(data.getJSONObject(i).getString("dim1")) ? "工业" : "服务业",
                    inner.getJSONObject(0).getString("dim2"));
        }
        // Checked after the loop so that an empty data list, which the loop would pass, still
        // fails.
        assertEquals(2, data.size());
    }

    @Test
    void normapiServicesAreReachedByServiceAndMethod() {
        String[] b = CockpitRestApiTest.board(tag(), null);
        // Empty context fields appended to the bodies that record where an action was taken.
        String ctx = "cockpitGuid:'', columnGuid:'', projectCateGuid:'', projectGuid:'', plateGuid:'', cardCateGuid:'', cardGuid:''";
        api("/normapi/norm/addSubscribeNorm", "{normGuid:'" + b[0] + "', subscriber:'user-user1', " + ctx + "}");
        assertEquals("true", api("/normapi/norm/isSubscribeNorm", "{normGuid:'" + b[0] + "', subscriber:'user-user1'}")
                .getJSONObject("custom").getString("isSubscribe"));
        String red = "rl" + tag();
        api("/normapi/redlight/launchRedLight", "{redLightGuid:'" + red + "', launchUserGuid:'user-admin', responseUserGuid:'user-user1',"
                + " normGuid:'" + b[0] + "', expectedPerformanceTime:'', title:'偏低', content:'请核实', " + ctx + "}");
        api("/normapi/redlight/urgeRedLight", "{redLightGuid:'" + red + "', userGuid:'user-admin', content:'请尽快'}");
        api("/normapi/redlight/cancelRedLight", "{redLightGuid:'" + red + "', userGuid:'user-admin'}");
        // The red light went through launch, urge and cancel; cancelling leaves status 3.
        assertEquals(3, CommonDao.getInstance().queryInt("select status from cockpit_redlight where rowguid = ?", red));
        assertTrue(api("/normapi/thinktank/insertNormNotes", "{userguid:'user-admin', normguid:'" + b[0] + "', notes:'关注',"
                + " receiveuserguid:'user-user1', attachguid:'', " + ctx + "}").getJSONObject("custom").containsKey("noteguid"));
        assertEquals("普通用户", api("/normapi/pcandbigscreen/getUserInfo", "{userguid:'user-user1'}").getJSONObject("custom")
                .getJSONObject("result").getString("username"));
        assertEquals("用户不存在", text(api("/normapi/mobile/getCockpitByUser", "{userguid:'nobody'}")));
        // Status code "1" marks success and "0" failure, as the unknown-service reply below shows.
        assertEquals("1", api("/normapi/cardtemplate/getCardList", "{pageIndex:'0', pageSize:'10', keyword:'', type:''}")
                .getJSONObject("status").getString("code"));
        // The first path segment picks the service, and an unknown one is reported by name.
        JSONObject noService = api("/normapi/nosuch/getCardList", "{}");
        assertEquals("0", noService.getJSONObject("status").getString("code"));
        assertEquals("没有此服务：nosuch", text(noService));
    }
}
