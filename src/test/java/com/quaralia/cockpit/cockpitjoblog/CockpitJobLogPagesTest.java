/*
 * Runs a real norm job end to end and checks the pages that read what it leaves behind. runNorm
 * seeds a sales table, a data source pointing back at the framework database, a norm whose SQL
 * selects only its own rows and a scheduler job. It then triggers the job from the norm list page
 * and waits for a job-log row. The tests read that run through the job-log list and detail pages
 * and the norm's result-change list. They also feed the home dashboard and statistics actions with
 * hand-inserted norm logs, red-light rows and topic visits, and check that user1 is refused a
 * root-OU norm's result log.
 */
package com.quaralia.cockpit.cockpitjoblog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The job-log, home and statistics pages over a norm job really run: the norm's job is triggered
 * from the norm list, its run is listed and shown with its log, the norm's result changes listed;
 * the home dashboard and the statistics page count what was made. A user of another OU may not
 * read a norm's result log.
 */
class CockpitJobLogPagesTest extends CockpitTestBase
{
    @Autowired
    private TestRestTemplate rest;

    /** A norm of the root OU whose job reads two rows of a table on this machine, run once. */
    private static String runNorm(PageClient page, String name) throws InterruptedException {
        CommonDao dao = CommonDao.getInstance();
        String guid = UUID.randomUUID().toString();
        // The table is shared by every run and is created only if absent. The tag column, which
        // holds the norm's guid, tells one run's rows from another's.
        dao.execute("create table if not exists joblog_test_sales (tag varchar(50), region varchar(50), amount int)");
        // Inserts two rows, 12 for 东区 and 7 for 西区, both with this run's tag, so the norm's query
        // returns exactly these two.
        dao.execute("insert into joblog_test_sales values (?, '东区', 12), (?, '西区', 7)", guid, guid);
        // The frame data source's URL and credentials are copied into a new datasource row, so the
        // job connects back to the same database where joblog_test_sales lives. The name carries
        // the guid so the norm insert can find this row again.
        DataSourceConfig frame = DataSourceFactory.getFrameDs();
        dao.execute("insert into datasource (dstype, dsname, connectionstring, loginuser, loginpwd) values ('mysql', ?, ?,"
                + " ?, ?)", "库" + guid, frame.getUrl(), frame.getUsername(), frame.getPassword());
        // The norm takes its dsid by selecting that datasource row by name. It uses the same guid
        // as rowguid and as xxljobid, which ties it to the frame_job row inserted next. The
        // generated SQL maps region to fielddim and amount to fieldcount and filters on this run's
        // tag.
        dao.execute("insert into cockpit_norm (rowguid, normname, normtype, configtype, status, needcheck, datasourceid,"
                + " generatesql, xxljobid, liableou, OrderNum, CreateTime) select ?, ?, '2', '2', '1', 'false', dsid, ?, ?,"
                + " 'ou-root', 1, now() from datasource where dsname = ?", guid, name, "select region as fielddim, amount"
                + " as fieldcount from joblog_test_sales where tag = '" + guid + "'", guid, "库" + guid);
        // The job row uses the guid both as jobguid and as the executor parameter of the
        // cockpitNormWarningJob handler. The test does not wait for its cron schedule; the run is
        // triggered through executeJobs below.
        dao.execute("insert into frame_job (jobguid, jobdesc, jobcron, executorhandler, executorparam, status, addtime)"
                + " values (?, ?, '0 0 1 * * ?', 'cockpitNormWarningJob', ?, 0, now())", guid, name, guid);
        // The norm list is loaded first. executeJobs is then called on that page with this norm's
        // guid as the selected key, and must report success.
        page.call("cockpitnormlistaction", "page_Load", "{url:'cockpit/cockpitnorm/cockpitnormlist'}");
        assertEquals("指标任务执行成功！", page.call("cockpitnormlistaction", "executeJobs",
                "{controls:{dataGridData:{selectKeys:['" + guid + "']}}}").getJSONObject("custom").getString("msg"));
        // the scheduler runs the job off the caller's thread
        String ran = "select count(*) from cockpit_job_log where normguid = ?";
        // Polls up to 100 times at 100 ms, about ten seconds, until the job has written a log row
        // for this norm. The method returns either way, so a run that never finishes shows up as
        // failed assertions in the caller.
        for (int i = 0; i < 100 && dao.queryInt(ran, guid) == 0; i++) {
            Thread.sleep(100);
        }
        return guid;
    }

    /**
     * Returns the controls.dataGridData.data row array of a page reply.
     */
    private static JSONArray grid(JSONObject reply) {
        return reply.getJSONObject("controls").getJSONObject("dataGridData").getJSONArray("data");
    }

    @Test
    void aNormRunIsListedAndShownWithItsLog() throws InterruptedException {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "分区销售额" + UUID.randomUUID();
        String norm = runNorm(page, name);
        // Filtering the job-log list by the unique norm name brings up this run's row, whose
        // status text must read as a successful run.
        JSONObject row = grid(page.call("cockpitjobloglistaction", "page_Load", "{url:'x', controls:{'dataBean.normname':'"
                + name + "'}, fetch:['dataGridData']}")).getJSONObject(0);
        assertEquals(name, row.getString("normName"));
        assertEquals("执行成功", row.getString("jobStatusText"));
        // Filtering by normGuid instead must give exactly one row: one trigger, one job log.
        assertEquals(1, grid(page.call("cockpitjobloglistaction", "page_Load", "{url:'x', controls:{'dataBean.normGuid':'"
                + norm + "'}, fetch:['dataGridData']}")).size());

        // The detail page is keyed by the log row's rowguid, and its log text must name the norm.
        JSONObject log = page.call("cockpitjoblogdetailaction", "page_Load", "{url:'x?guid=" + row.getString("rowguid")
                + "', fetch:['dataBean']}").getJSONObject("controls").getJSONObject("dataBean");
        assertTrue(log.getString("jobLog").contains("指标名称：" + name));

        // The norm's result-change list holds one entry, of type 任务运行, for the single run.
        JSONArray changes = grid(page.call("cockpitnormjobloglistaction", "page_Load", "{url:'x?guid=" + norm
                + "', fetch:['dataGridData']}"));
        assertEquals(1, changes.size());
        assertEquals("任务运行", changes.getJSONObject(0).getString("resultType"));
    }

    @Test
    void homeAndStatisticsCountWhatWasMade() throws InterruptedException {
        PageClient page = new PageClient(rest, "admin", "Admin@123");
        String name = "热门指标" + UUID.randomUUID();
        String norm = runNorm(page, name);
        // Adds nine log rows of OperateType '1' for this norm by user-admin, all dated now, which
        // give the counts of 9 checked below.
        for (int i = 0; i < 9; i++) {
            CommonDao.getInstance().execute("insert into cockpit_norm_log (rowguid, OperateDate, NormGuid, UserGuid,"
                    + " OperateType) values (?, now(), ?, 'user-admin', '1')", UUID.randomUUID().toString(), norm);
        }
        JSONObject home = page.call("cockpitindexaction", "page_Load", "{url:'x'}").getJSONObject("custom")
                .getJSONObject("cIndex");
        // The new norm must lead the home page's hotNormSubscribe list. The day count of normAPI
        // only has to reach 9, since other rows may also be dated today.
        assertEquals(name, home.getJSONArray("hotNormSubscribe").getJSONObject(0).getString("name"));
        assertTrue(home.getJSONObject("normAPI").getIntValue("day") >= 9);
        // getHotNormTop5 answers with JSON text that must start with this norm at value 9, i.e.
        // ranked first.
        assertTrue(page.call("cockpitstatisticsaction", "getHotNormTop5", "{}").getString("result")
                .startsWith("[{\"name\":\"" + name + "\",\"value\":9}"));
        // The heat statistics of one norm group its logs by day. Nine logs dated now give a single
        // entry, today's date with value 9.
        assertEquals("[{\"name\":\"" + java.time.LocalDate.now() + "\",\"value\":9}]", page.call("cockpitstatisticsaction",
                "getNormHeatStatistics", "{args:['" + norm + "']}").getString("result"));
        // The heat table by OU must include 市人民政府, the name the test expects for the norms' liable
        // OU ou-root.
        assertTrue(page.call("cockpitstatisticsaction", "dataGridData", "{controls:{exhibitval:'heat'}}").getJSONObject("result")
                .toJSONString().contains("市人民政府"));
        // A red-light row for the norm, reusing its guid as the row key, must make 市人民政府's
        // red-light rate in dataGridData2 greater than zero.
        CommonDao.getInstance().execute("insert into cockpit_redlight (rowguid, normguid) values (?, ?)", norm, norm);
        JSONArray rates = page.call("cockpitstatisticsaction", "dataGridData2", "{controls:{warningval:'redlightrate'}}")
                .getJSONObject("result").getJSONArray("data");
        assertTrue(java.util.stream.IntStream.range(0, rates.size()).mapToObj(rates::getJSONObject)
                .anyMatch(r -> "市人民政府".equals(r.getString("name")) && r.getDoubleValue("nums") > 0));

        String topic = UUID.randomUUID().toString();
        // A topic of ou-root with one visit by user-admin dated now must show one view for
        // 'today'.
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, status, createou) values (?, ?,"
                + " '1', 'ou-root')", topic, "访问专题" + topic);
        CommonDao.getInstance().execute("insert into cockpit_monitor (rowguid, projectguid, userguid, createtime) values"
                + " (?, ?, 'user-admin', now())", topic, topic);
        String views = page.call("cockpitstatisticsaction", "getProjectPageViewStatistics", "{args:['today']}")
                .getString("result");
        assertTrue(views.contains("{\"name\":\"访问专题" + topic + "\",\"value\":1}"));
        // The by-norm-count table must list the same OU.
        JSONArray byNorms = page.call("cockpitstatisticsaction", "dataGridData", "{controls:{exhibitval:'indnums'}}")
                .getJSONObject("result").getJSONArray("data");
        assertTrue(byNorms.toJSONString().contains("市人民政府"));
    }

    @Test
    void homeSearchPanelCountsSearchesOnly() {
        CommonDao dao = CommonDao.getInstance();
        String subscribed = UUID.randomUUID().toString(), searched = UUID.randomUUID().toString();
        // Inserts two bare enabled norms, one to be logged as subscribed and one as searched, each
        // named with its guid.
        dao.execute("insert into cockpit_norm (rowguid, normname, status) values (?, ?, '1'), (?, ?, '1')", subscribed,
                "订阅" + subscribed, searched, "检索" + searched);
        for (int i = 0; i < 8; i++) {
            // Each pass logs the first norm with OperateType '5' and the second with '1'. After
            // eight passes the searched norm has 8 rows of type '1' and the other has none.
            dao.execute("insert into cockpit_norm_log (rowguid, OperateDate, NormGuid, UserGuid, OperateType) values"
                    + " (?, now(), ?, 'user-admin', '5'), (?, now(), ?, 'user-admin', '1')", UUID.randomUUID().toString(),
                    subscribed, UUID.randomUUID().toString(), searched);
        }
        // Only the hotNormSearch panel of the home page is read here.
        JSONArray search = new PageClient(rest, "admin", "Admin@123").call("cockpitindexaction", "page_Load", "{url:'x'}")
                .getJSONObject("custom").getJSONObject("cIndex").getJSONArray("hotNormSearch");
        assertTrue(java.util.stream.IntStream.range(0, search.size()).mapToObj(search::getJSONObject)
                .anyMatch(n -> ("检索" + searched).equals(n.getString("name")) && n.getIntValue("value") == 8));
        // The norm with only type '5' rows must not appear in the search panel at all, so the
        // panel counts type '1' rows only.
        assertFalse(search.toJSONString().contains(subscribed));
    }

    @Test
    void topicNotVisitedTodayShowsZeroViews() {
        String topic = UUID.randomUUID().toString();
        CommonDao.getInstance().execute("insert into cockpit_project (rowguid, projectname, status, createou) values (?, ?,"
                + " '1', 'ou-root')", topic, "旧访问专题" + topic);
        // The only visit is dated 60 days back, so for 'today' the topic must still be listed,
        // with value 0 rather than left out.
        CommonDao.getInstance().execute("insert into cockpit_monitor (rowguid, projectguid, userguid, createtime) values"
                + " (?, ?, 'user-admin', now() - interval 60 day)", topic, topic);
        String views = new PageClient(rest, "admin", "Admin@123").call("cockpitstatisticsaction",
                "getProjectPageViewStatistics", "{args:['today']}").getString("result");
        assertTrue(views.contains("{\"name\":\"旧访问专题" + topic + "\",\"value\":0}"));
    }

    @Test
    void anotherOusUserMayNotReadANormsResultLog() throws InterruptedException {
        String norm = runNorm(new PageClient(rest, "admin", "Admin@123"), "指标" + UUID.randomUUID());
        PageClient user1 = new PageClient(rest, "user1", "User@123");
        // The result-log list of a root-OU norm is refused to user1 with HTTP 403 and the error
        // text.
        JSONObject refused = user1.call("cockpitnormjobloglistaction", "page_Load", "{url:'x?guid=" + norm + "'}");
        assertEquals(403, user1.status);
        assertEquals("此账号无权限操作", refused.getString("error"));
    }
}
