/*
 * Drives the data source pages the way a browser does: PageClient calls page_Load and then an
 * action on the same page. Each test checks both the datasource table and the mirror table
 * outside_esen_jdbc. Before each test the esenMyjdbcpool config is pointed at this server's
 * /outside/esen path on the random port, so adds and deletes are forwarded to the running app. One
 * test replaces that address with a local HTTP server to capture what is sent. The shared add and
 * delete helpers return the page's message, which the tests compare literally.
 */
package com.quaralia.datasource;

import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The analysis platform's data source pages as a browser runs them: a source added, edited,
 * authorised to an OU and deleted, each mirrored into the Esen BI stand-in (isexbi=true); then
 * the refusals they rest on.
 */
class DataSourcePagesTest extends CockpitTestBase
{
    /**
     * These page paths are passed as the url argument, and the edit page is the add page with a
     * dsid query.
     */
    private static final String ADD = "eianalysemis/datasource/eiadatasourceadd";

    private static final String LIST = "eianalysemis/datasource/eiadatasourcelist";

    @Autowired
    private TestRestTemplate rest;

    /**
     * The random port of the running server, needed to build the mirror address.
     */
    @LocalServerPort
    private int port;

    /**
     * This runs before each test because the address depends on the port chosen for this run.
     */
    @BeforeEach
    void esenOnThisPort() {
        CommonDao.getInstance().execute("update frame_config set configvalue = ? where configname = 'esenMyjdbcpool'",
                "http://127.0.0.1:" + port + "/outside/esen");
    }

    /**
     * Answers null when no source has that name, which the deletion checks rely on.
     */
    private static String dsid(String name) {
        return CommonDao.getInstance().queryString("select dsid from datasource where dsname = ?", name);
    }

    /**
     * Page actions put their message under custom.msg of the reply.
     */
    private static String msg(JSONObject reply) {
        return reply.getJSONObject("custom").getString("msg");
    }

    /** Adds a source of this machine through the add page; answers the page's message. */
    static String add(PageClient page, String name, String type) {
        boolean mysql = "mysql".equals(type);
        page.call("eiadatasourceaction", "page_Load", "{url:'" + ADD + "'}");
        return msg(page.call("eiadatasourceaction", "add", "{url:'" + ADD + "', controls:{'dataSource.dsName':'" + name
                + "', 'dataSource.dsType':'" + type + "', 'dataSource.serverName':'"
                + (mysql ? "127.0.0.1:3306" : "127.0.0.1:5432") + "', 'dataSource.dbname':'"
                + (mysql ? DataSourceFactory.getFrameDs().getDbName() : "postgres") + "', 'dataSource.loginUser':'"
                + (mysql ? "root" : "postgres") + "', 'dataSource.connectionString':''}, args:['']}"));
    }

    /**
     * Deletes one source by selecting its id in the list grid, with an empty name filter and a
     * page size of 100.
     */
    private static String delete(PageClient page, String id) {
        page.call("eiadatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        return msg(page.call("eiadatasourcelistaction", "deleteSelect", "{controls:{'dataSource.dsName':'',"
                + " dataGridData:{pageIndex:0, pageSize:100, selectKeys:['" + id + "']}}}"));
    }

    @Test
    void sourceIsAddedEditedAuthorisedAndDeleted() {
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String name = "库" + UUID.randomUUID();
        // Success is a close-and-alert script, and the mirror row checked below shows that the add
        // was forwarded.
        assertEquals("epoint.alertAndClose('保存成功', '', null, null, 'success')", add(admin, name, "mysql"));
        String id = dsid(name);
        CommonDao dao = CommonDao.getInstance();
        assertEquals("jdbc:mysql://127.0.0.1:3306/" + DataSourceFactory.getFrameDs().getDbName(),
                dao.queryString("select url from outside_esen_jdbc where dsname = ?", name));

        String edit = ADD + "?dsid=" + id;
        admin.call("eiadatasourceaction", "page_Load", "{url:'" + edit + "'}");
        // The save goes through the edit url and sends only the description and order number.
        admin.call("eiadatasourceaction", "save", "{url:'" + edit + "', controls:{'dataSource.dsDesc':'本机库',"
                + " ordernumber:'4'}, args:['']}");
        assertEquals("本机库", dao.queryString("select dsdesc from datasource where dsid = ?", id));

        String ou = "eianalysemis/datasource/datasourceouinvoke?dsid=" + id;
        admin.call("datasourceouinvokeaction", "page_Load", "{url:'" + ou + "'}");
        // Authorising the source to ou-child precedes user1's list query, which then finds exactly
        // one match.
        admin.call("datasourceouinvokeaction", "save", "{url:'" + ou + "', controls:{treeModel:{selectNode:"
                + "[{value:'ou-child', text:'市大数据管理局'}]}}}");
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        user1.call("eiadatasourcelistaction", "page_Load", "{url:'" + LIST + "'}");
        JSONObject seen = user1.call("eiadatasourcelistaction", "dataGridData", "{controls:{'dataSource.dsName':'" + name
                + "'}}").getJSONObject("result");
        assertEquals(1, seen.getIntValue("total"));
        // The list grid gives loginpwd to this user as an empty string.
        assertEquals("", seen.getJSONArray("data").getJSONObject(0).getString("loginpwd"));

        // Deleting removes both the source row and its mirror row.
        assertEquals("删除成功", delete(admin, id));
        assertNull(dsid(name));
        assertNull(dao.queryString("select url from outside_esen_jdbc where dsname = ?", name));
    }

    @Test
    void takenNamesOtherOusAndSourcesEsenDoesNotHoldAreRefused() {
        PageClient admin = new PageClient(rest, "admin", "Admin@123");
        String name = "库" + UUID.randomUUID();
        add(admin, name, "mysql");
        // A second add under the same name is refused with a warning instead of closing the page.
        assertEquals("epoint.alert('数据源名称已存在','','','warning')", add(admin, name, "mysql"));
        // After changeStatus with an empty flag, user1 is refused the deletion with a message that
        // names the source.
        admin.call("eiadatasourcelistaction", "changeStatus", "{args:['" + dsid(name) + "', '']}");
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        assertEquals("无权删除'" + name + "'数据源;", delete(user1, dsid(name)));

        // After changeStatus with 'true', user1 cannot even open the OU authorisation page; the
        // reply status is 403.
        admin.call("eiadatasourcelistaction", "changeStatus", "{args:['" + dsid(name) + "', 'true']}");
        user1.call("datasourceouinvokeaction", "page_Load", "{url:'eianalysemis/datasource/datasourceouinvoke?dsid="
                + dsid(name) + "'}");
        assertEquals(403, user1.status);

        String pg = "库" + UUID.randomUUID();
        // The mirror does not take a postgresql source. The add reports the mirror failure yet
        // still closes as success, and a later delete reports the mirror delete failure while the
        // source row stays.
        assertEquals("epoint.alertAndClose('亿信新增失败', '', null, null, 'success')", add(admin, pg, "postgresql"));
        assertEquals("亿信删除失败", delete(admin, dsid(pg)));
        assertEquals(pg, CommonDao.getInstance().queryString("select dsname from datasource where dsid = ?", dsid(pg)));
    }

    @Test
    void passwordsGoToEsenInTheRequestBodyNotItsAddress() throws IOException {
        String[] seen = new String[2];
        // Port 0 lets the system choose a free port. The handler records the raw query and the
        // body, and answers with the success text that lets the add finish normally.
        HttpServer esen = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        esen.createContext("/esen", exchange -> {
            seen[0] = exchange.getRequestURI().getRawQuery();
            seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "addJdbc success".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        esen.start();
        // The finally block stops the server even if the add fails.
        try {
            CommonDao.getInstance().execute("update frame_config set configvalue = ? where configname = 'esenMyjdbcpool'",
                    "http://127.0.0.1:" + esen.getAddress().getPort() + "/esen");
            assertEquals("epoint.alertAndClose('保存成功', '', null, null, 'success')",
                    add(new PageClient(rest, "admin", "Admin@123"), "库" + UUID.randomUUID(), "mysql"));
        }
        finally {
            esen.stop(0);
        }
        // No query string reached the mirror, while the body held both password fields.
        assertNull(seen[0]);
        assertTrue(seen[1].contains("password=") && seen[1].contains("pw="));
    }
}
