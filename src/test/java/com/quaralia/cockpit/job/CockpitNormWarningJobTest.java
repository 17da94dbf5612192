/*
 * Runs the norm computation job for real through the scheduler. Each test builds a CockpitNorm
 * from name/value settings and registers a scheduler job for it, with the job handler name and the
 * norm's rowguid as its parameter. It then triggers that job from the norm list page, the
 * scheduler client or a timing, and polls cockpit_job_log until a new log row appears. The outcome
 * is checked in the result, history, check, warning, message and frame_job tables. salesSource and
 * norm set the shared dao field, so logCount, logAfter and counts work only after one of them has
 * run.
 */
package com.quaralia.cockpit.job;

import com.quaralia.CockpitTestBase;
import com.quaralia.PageClient;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.eianalyse.task.service.EiAnalyseXxlJobUtil;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.util.EpointJobUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The norm computation job, run as the norm pages run it: a scheduler job per norm (added through
 * EiAnalyseXxlJobUtil, as the norm add pages do) run by the norm list page, or on the timing the
 * job edit page gives it. The rule norms read a table of sales in the test database through a
 * datasource row.
 */
class CockpitNormWarningJobTest extends CockpitTestBase
{
    /** The SQL a rule norm's page generates: sales per region. */
    private static final String SALES_SQL = "select sum(sou.amount) fieldcount,sou.region fielddim from norm_job_sales sou where 1=1 group by sou.region";

    /**
     * The API norm calls an endpoint on this running server through this port.
     */
    @LocalServerPort
    private int port;

    @Autowired
    private TestRestTemplate rest;

    /**
     * Stays null until salesSource or norm assigns it.
     */
    private CommonDao dao;

    /** A datasource row on the test database, which holds the sales table. */
    private String salesSource() {
        dao = CommonDao.getInstance();
        // The table is emptied and refilled on each call, so every norm sees the same four sales:
        // east 120 + 200 = 320, west 80, south 0.
        dao.execute("create table if not exists norm_job_sales (region varchar(20), amount int, saledate date)");
        dao.execute("delete from norm_job_sales");
        Object[][] rows = { {"东区", 120, "2026-12-01" }, {"东区", 200, "2026-12-02" }, {"西区", 80, "2026-12-01" },
                {"南区", 0, "2026-12-03" } };
        for (Object[] row : rows) {
            dao.execute("insert into norm_job_sales (region, amount, saledate) values (?, ?, ?)", row);
        }
        DataSource ds = new DataSource();
        ds.setDsType("mysql");
        ds.setDsName("销售库");
        // The datasource points at the same schema the DAO uses, so the job's own connection reads
        // the table filled above.
        ds.setConnectionString("jdbc:mariadb://127.0.0.1:3306/" + dao.queryString("select database()"));
        ds.setLoginUser("root");
        ds.setLoginPwd("");
        dao.insert(ds);
        // The key is assigned by the insert and becomes the norm's datasourceid.
        return String.valueOf(ds.getDsID());
    }

    /** A rule norm over the sales per region, with its scheduler job. */
    private CockpitNorm salesNorm(String... settings) throws Exception {
        // The caller's settings are appended after these pairs and applied in order, so a later
        // pair overrides one of these; the weekly test replaces normtype and generatesql this way.
        String[] sales = {"normtype", "2", "configtype", "1", "datasourceid", salesSource(), "datatableguid",
                "norm_job_sales", "DataTableNameEN", "norm_job_sales", "relatelist",
                "[{\"DataFieldNameEN\":\"region\"}]", "generatesql", SALES_SQL };
        String[] all = Arrays.copyOf(sales, sales.length + settings.length);
        System.arraycopy(settings, 0, all, sales.length, settings.length);
        return norm(all);
    }

    /** A norm with the settings, and its scheduler job as the norm pages add it. */
    private CockpitNorm norm(String... settings) throws Exception {
        dao = CommonDao.getInstance();
        CockpitNorm norm = new CockpitNorm();
        norm.setRowguid(UUID.randomUUID().toString());
        norm.setNormname("指标" + norm.getRowguid().substring(0, 8));
        norm.setStatus("1");
        // Settings come in name/value pairs; an odd count would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            norm.set(settings[i], settings[i + 1]);
        }
        // The job is registered before the norm row exists, and the returned job id is stored on
        // the norm so runs and the edit page can find it.
        norm.setXxlJobId(new EiAnalyseXxlJobUtil().addXxlJob(norm.getNormname(), "", "cockpitNormWarningJob",
                norm.getRowguid(), "系统管理员"));
        dao.insert(norm);
        return norm;
    }

    private int logCount(CockpitNorm norm) {
        return dao.queryInt("select count(*) from cockpit_job_log where normguid = ?", norm.getRowguid());
    }

    /** Waits (up to 30 s) for a run of the norm's job after the given number of logs; its log. */
    private Record logAfter(CockpitNorm norm, int before) throws Exception {
        // Polls every 100 ms, up to 300 times (30 s), and stops as soon as the count moves. On
        // timeout it still returns the newest log, which may be an older run's or null.
        for (int i = 0; i < 300 && logCount(norm) == before; i++) {
            Thread.sleep(100);
        }
        // Newest start time first, so find yields the run just awaited.
        return dao.find("select * from cockpit_job_log where normguid = ? order by jobstarttime desc, jobendtime desc",
                Record.class, norm.getRowguid());
    }

    /** Runs the norm's job from the norm list page (its run button), and waits for the log of that run. */
    private Record run(CockpitNorm norm) throws Exception {
        // The count is taken before triggering, so logAfter waits for a log that is newer than any
        // existing one.
        int before = logCount(norm);
        assertEquals("true", admin().call("cockpitnormlistaction", "executeJob",
                "{\"args\":[\"" + norm.getRowguid() + "\"]}").getString("result"));
        return logAfter(norm, before);
    }

    /**
     * Signs in again on every call.
     */
    private PageClient admin() {
        return new PageClient(rest, "admin", "Admin@123");
    }

    /** fielddim to fieldcount of the rows the SQL gives. */
    private Map<String, Double> counts(String sql, Object... args) {
        // A TreeMap makes the comparison independent of row order, and doubles let SQL integer
        // sums equal the stored results.
        Map<String, Double> counts = new TreeMap<>();
        for (Record r : dao.findList(sql, Record.class, args)) {
            counts.put(r.getStr("fielddim"), ((Number) r.get("fieldcount")).doubleValue());
        }
        return counts;
    }

    @Test
    void ruleNormWritesTheSqlResultHistoryLogAndWarning() throws Exception {
        // With needCheck false, the result is written directly instead of waiting for a check.
        CockpitNorm norm = salesNorm("needCheck", "false", "isneedwarning", "1");
        String rule = UUID.randomUUID().toString();
        dao.execute("insert into cockpit_warningrule (rowguid, normguid, rulename, warningtype, status) values (?, ?, ?, '1', '1')",
                rule, norm.getRowguid(), "东区销售额过高");
        // One compute: the east field above 300 warns user-user1.
        dao.execute("insert into cockpit_warningrule_compute (rowguid, warningruleguid, fieldnameen, computecontent, userguids) values (?, ?, ?, ?, ?)",
                UUID.randomUUID().toString(), rule, "东区", "{\"ComputeType\":\">\",\"ComputeValue\":\"300\"}", "user-user1");

        Record log = run(norm);

        assertEquals("1", log.getStr("jobstatus"));
        Map<String, Double> expected = counts(SALES_SQL);
        // SALES_SQL yields three regions: east, west and south.
        assertEquals(3, expected.size());
        assertEquals(expected, counts("select fielddim, fieldcount from cockpit_norm_result where normguid = ? and batchguid = ?",
                norm.getRowguid(), log.getStr("batchguid")));
        assertEquals(expected, counts("select fielddim, fieldcount from cockpit_norm_result_history where normguid = ? and batchguid = ?",
                norm.getRowguid(), log.getStr("batchguid")));
        Record warning = dao.find("select * from cockpit_warning_result where normguid = ?", Record.class,
                norm.getRowguid());
        assertEquals("user-user1", warning.getStr("userguid"));
        // East sums 120 + 200 = 320, above 300, so one warning records 320.0.
        assertEquals("320.0", warning.getStr("normresult"));
        // The message to the user links to the warning row just written.
        assertEquals(1, dao.queryInt("select count(*) from messages_message where targetuserid = ? and title = ? and linkurl = ?",
                "user-user1", "【指标预警】", "advPage/product_warningmanager?rowguid=" + warning.getStr("rowguid")));
        assertNotNull(dao.find("select lastupdatetime from cockpit_norm where rowguid = ?", Object.class,
                norm.getRowguid()));
    }

    @Test
    void aComputeWithoutItsValueLeavesTheRulesOtherComputesWarning() throws Exception {
        CockpitNorm norm = salesNorm("needCheck", "false", "isneedwarning", "1");
        String rule = UUID.randomUUID().toString();
        dao.execute("insert into cockpit_warningrule (rowguid, normguid, rulename, warningtype, status) values (?, ?, ?, '1', '1')",
                rule, norm.getRowguid(), "东区销售额过高");
        String compute = "insert into cockpit_warningrule_compute (rowguid, warningruleguid, fieldnameen, computecontent, userguids) values (?, ?, '东区', ?, ?)";
        // The first compute has no ComputeValue; the run still succeeds, and only the complete
        // second compute warns, as the single userguid shows.
        dao.execute(compute, rule + "-1", rule, "{\"ComputeType\":\">\"}", "user-admin");
        dao.execute(compute, rule + "-2", rule, "{\"ComputeType\":\">\",\"ComputeValue\":\"300\"}", "user-user1");

        assertEquals("1", run(norm).getStr("jobstatus"));
        assertEquals("user-user1", dao.queryString("select group_concat(userguid) from cockpit_warning_result where normguid = ?",
                norm.getRowguid()));
    }

    @Test
    void weeklyNormOfThisWeekKeepsItsCount() throws Exception {
        // normtype and generatesql are overridden to group the sales by the year-week of saledate.
        CockpitNorm norm = salesNorm("normtype", "1", "needCheck", "false", "timewindow", "3", "statisticsCycle", "3",
                "isCumsum", "0", "generatesql", "select sum(sou.amount) fieldcount,date_format(sou.saledate,'%x-%v') fieldtimewindow"
                        + " from norm_job_sales sou where 1=1 group by fieldtimewindow");
        dao.execute("delete from norm_job_sales");
        // A single sale of 12 today, so exactly one week key is expected.
        dao.execute("insert into norm_job_sales (region, amount, saledate) values ('东区', 12, curdate())");

        assertEquals("1", run(norm).getStr("jobstatus"));
        // The expected key comes from the database's own date_format, so it matches the week the
        // job computed.
        assertEquals(Map.of(dao.queryString("select date_format(curdate(),'%x-%v')"), 12d), counts(
                "select fieldtimewindow fielddim, fieldcount from cockpit_norm_result where normguid = ?", norm.getRowguid()));
    }

    @Test
    void datedRunWritesHistoryOfThatDayOnly() throws Exception {
        CockpitNorm norm = salesNorm("needCheck", "false", "TimeFieldNameEN", "saledate");

        int before = logCount(norm);
        // as the REST service's run does for a given day (the list page runs for now only)
        assertTrue(EpointJobUtil.getJobClient().triggerJob(norm.getXxlJobId(), norm.getRowguid() + ",2026-12-01")
                .success());
        Record log = logAfter(norm, before);

        assertEquals("1", log.getStr("jobstatus"));
        // A dated run leaves cockpit_norm_result empty.
        assertEquals(0, dao.queryInt("select count(*) from cockpit_norm_result where normguid = ?", norm.getRowguid()));
        // Only that day's sales count: east 120 rather than 320, west 80, and south 0 although its
        // sale was on another day.
        Map<String, Double> expected = new TreeMap<>(Map.of("东区", 120d, "西区", 80d, "南区", 0d));
        assertEquals(expected, counts("select fielddim, fieldcount from cockpit_norm_result_history where normguid = ? and date(operatedate) = ?",
                norm.getRowguid(), "2026-12-01"));
    }

    @Test
    void changedResultOfANormNeedingCheckWaitsForTheLiablePerson() throws Exception {
        // needCheck is not set to false here, and a liable person is named.
        CockpitNorm norm = salesNorm("liableperson", "user-user1");

        run(norm);

        // The result is not written; a pending check row with applystatus "0" holds it instead.
        assertEquals(0, dao.queryInt("select count(*) from cockpit_norm_result where normguid = ?", norm.getRowguid()));
        String check = dao.queryString("select rowguid from cockpit_norm_result_check where normguid = ? and applystatus = '0'",
                norm.getRowguid());
        assertEquals(counts(SALES_SQL), counts("select fielddim, fieldcount from cockpit_norm_result_check_relation where checkguid = ?",
                check));
        // The liable person gets one message linking to that check.
        assertEquals(1, dao.queryInt("select count(*) from messages_message where targetuserid = ? and linkurl like ?",
                "user-user1", "%checkGuid=" + check));
    }

    @Test
    void apiNormFiltersTheReplyWithItsScript() throws Exception {
        String api = UUID.randomUUID().toString();
        // The API row points at this server's tag list endpoint.
        CommonDao.getInstance().execute("insert into cockpit_apiinfo (rowguid, serviceName, requestType, apiUrl, contentType) values (?, ?, '2', ?, '1')",
                api, "标签列表", "http://127.0.0.1:" + port + "/outside/label/rest/portrait/getAllTagList");
        // The filter script maps the reply's custom array to dim/cnt pairs, where cnt is the
        // length of each tag's alias, and matchmap maps those pairs to fielddim/fieldcount.
        CockpitNorm norm = norm("normtype", "2", "configtype", "3", "needCheck", "false", "apiguid", api, "apiparams",
                "{\"params\":{\"subAlias\":\"enterprise\"}}", "apifilter",
                "result = result.custom.map(function (t) { return {dim: t.name, cnt: t.alias.length}; });",
                "matchmap", "{\"fieldcount\":\"cnt\",\"fielddim\":\"dim\"}");

        Record log = run(norm);

        assertEquals("1", log.getStr("jobstatus"));
        Map<String, Double> expected = new TreeMap<>(Map.of("统一社会信用代码", 10d, "企业名称", 7d, "所属行业", 8d, "注册资本", 10d));
        assertEquals(expected, counts("select fielddim, fieldcount from cockpit_norm_result where normguid = ?",
                norm.getRowguid()));
    }

    @Test
    void normWithoutItsDataSourceLogsAFailedRun() throws Exception {
        // No datasource has key 999999, so the run fails.
        CockpitNorm norm = norm("normtype", "1", "configtype", "2", "datasourceid", "999999", "generatesql",
                "select 1 fieldcount");

        Record log = run(norm);

        // Status "2" marks a failed run, and the log carries the job's error text.
        assertEquals("2", log.getStr("jobstatus"));
        assertTrue(log.getStr("joblog").contains("error:指标对应的数据源不存在"));
    }

    @Test
    void jobEditPageRunsTheJobOnItsTimingUntilManualAndTheListRemovesIt() throws Exception {
        // The same failing norm is used so that each timed run logs quickly.
        CockpitNorm norm = norm("normtype", "1", "configtype", "2", "datasourceid", "999999", "generatesql",
                "select 1 fieldcount");
        // %s takes the controls of each save.
        String page = "{\"url\":\"cockpit/cockpitnorm/cockpitnormjobedit?guid=" + norm.getRowguid()
                + "\",\"controls\":{%s}}";
        String job = "select * from frame_job where jobguid = ?";
        PageClient admin = admin();

        int before = logCount(norm);
        assertEquals("修改成功!", admin.call("cockpitnormjobeditaction", "save",
                String.format(page, "\"dataBean.tasktiming\":\"1\",\"dataBean.intervalseconds\":\"2\""))
                .getString("result"));
        // tasktiming "1" with 2 seconds becomes a cron firing every two seconds, and the job is
        // started (status 1).
        assertEquals("0/2 * * * * ?", dao.find(job, Record.class, norm.getXxlJobId()).getStr("jobcron"));
        assertEquals(1, dao.find(job, Record.class, norm.getXxlJobId()).getInt("status"));
        // A timed run is awaited, and it fails like the manual one.
        assertEquals("2", logAfter(norm, before).getStr("jobstatus"));

        assertEquals("修改成功!", admin.call("cockpitnormjobeditaction", "save",
                String.format(page, "\"dataBean.tasktiming\":\"0\"")).getString("result"));
        // tasktiming "0" stops the job.
        assertEquals(0, dao.find(job, Record.class, norm.getXxlJobId()).getInt("status"));
        // The first 500 ms let a run that had already started write its log; the next 2.5 s,
        // longer than the 2 s interval, must add none.
        Thread.sleep(500);
        int stopped = logCount(norm);
        Thread.sleep(2500);
        assertEquals(stopped, logCount(norm));

        // The norm is disabled before it is deleted from the list page, and its frame_job row is
        // removed with it.
        dao.execute("update cockpit_norm set status = '0' where rowguid = ?", norm.getRowguid());
        admin.call("cockpitnormlistaction", "deleteSelect",
                "{\"controls\":{\"dataGridData\":{\"selectKeys\":[\"" + norm.getRowguid() + "\"]}}}");
        assertEquals(0, dao.queryInt("select count(*) from frame_job where jobguid = ?", norm.getXxlJobId()));
    }
}
