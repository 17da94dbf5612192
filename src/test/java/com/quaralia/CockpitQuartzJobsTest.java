/*
 * Integration test of the scheduled Quartz jobs. Each test inserts rows with fresh UUIDs through
 * CommonDao, then calls run(). run() first checks that the job's trigger carries the cron from the
 * job.cron.<name> property, then fires the job at once and waits for it through a temporary
 * listener. The test then asserts on the rows afterwards. Random ids keep the assertions on this
 * run's rows only.
 */
package com.quaralia;

import com.quaralia.core.dao.CommonDao;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Quartz jobs as the start schedules them: each is on the cron of its setting, and a run of
 * it (triggered now on the program's scheduler) changes what the job is for.
 */
class CockpitQuartzJobsTest extends CockpitTestBase
{
    /**
     * Dates one DAY before or after now put seeded rows on either side of a job's cutoff.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private Environment env;

    /** Runs the scheduled job once, now, and waits until it is done. */
    private void run(String name) throws Exception {
        // The trigger key has the job's name. A missing trigger, a trigger that is not a
        // CronTrigger, or a cron that differs from the property fails here, before the job runs.
        assertEquals(env.getProperty("job.cron." + name),
                ((CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey(name))).getCronExpression());
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand back the exception. countDown
        // happens before await returns, so the test thread sees the write.
        JobExecutionException[] failure = new JobExecutionException[1];
        JobListenerSupport listener = new JobListenerSupport()
        {
            @Override
            public String getName() {
                // removeJobListener in the finally block finds the listener by this name.
                return "test-" + name;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                failure[0] = e;
                done.countDown();
            }
        };
        // The listener is added before triggering and matches only this job's key, so no other
        // job's completion can release the latch.
        scheduler.getListenerManager().addJobListener(listener, KeyMatcher.keyEquals(JobKey.jobKey(name)));
        try {
            scheduler.triggerJob(JobKey.jobKey(name));
            // A run that takes longer than 60 seconds fails instead of hanging. A job that ends
            // with a JobExecutionException fails the assertNull below.
            assertTrue(done.await(60, TimeUnit.SECONDS));
            assertNull(failure[0]);
        }
        finally {
            // The listener is removed even when an assertion fails, so it does not stay on the
            // shared scheduler.
            scheduler.getListenerManager().removeJobListener(listener.getName());
        }
    }

    private static String status(String table, String rowguid) {
        // Every test compares this status as a string, including the redlight rows that were
        // inserted with integer statuses.
        return CommonDao.getInstance().queryString("select status from " + table + " where rowguid = ?", rowguid);
    }

    @Test
    void webinfoCheckEndsPublishedInfoPastItsEndDate() throws Exception {
        CommonDao dao = CommonDao.getInstance();
        String sql = "insert into cockpit_info_detail (rowguid, title, status, publishenddate) values (?, ?, ?, ?)";
        String ended = UUID.randomUUID().toString();
        String running = UUID.randomUUID().toString();
        String draft = UUID.randomUUID().toString();
        dao.execute(sql, ended, "到期公告", "1", new Date(System.currentTimeMillis() - DAY));
        dao.execute(sql, running, "在期公告", "1", new Date(System.currentTimeMillis() + DAY));
        // Only the published row ("1") past its end date should become "2". The future row and the
        // past-dated draft show that both conditions are needed.
        dao.execute(sql, draft, "草稿", "0", new Date(System.currentTimeMillis() - DAY));

        run("webinfoInfomationCheck");

        assertEquals("2", status("cockpit_info_detail", ended));
        assertEquals("1", status("cockpit_info_detail", running));
        assertEquals("0", status("cockpit_info_detail", draft));
    }

    @Test
    void deleteNormResultHistoryThinsOldDaysToTheLastBatchAndDropsTheirLogs() throws Exception {
        CommonDao dao = CommonDao.getInstance();
        String norm = UUID.randomUUID().toString();
        // The suffix is a random number from 1000 to 9999. The fixed prefixes make ordering by
        // batchGuid put old before oldLast before recent.
        String counter = String.valueOf((int) (Math.random() * 9000) + 1000);
        String old = "20010101080000" + counter;
        String oldLast = "20010101090000" + counter;
        String recent = "20990101080000" + counter;
        // Both old batches are dated 40 days back, past the 30 kept days, while the recent batch
        // is dated now.
        Date longAgo = new Date(System.currentTimeMillis() - 40 * DAY);
        String sql = "insert into cockpit_norm_result_history (rowguid, OperateDate, NormGuid, FieldCount, batchGuid) values (?, ?, ?, ?, ?)";
        dao.execute(sql, UUID.randomUUID().toString(), longAgo, norm, 1, old);
        dao.execute(sql, UUID.randomUUID().toString(), longAgo, norm, 2, oldLast);
        dao.execute(sql, UUID.randomUUID().toString(), new Date(), norm, 3, recent);
        // Each batch gets a job log row, so the second assertion can check that logs are dropped
        // along with their history rows.
        for (String batch : new String[] {old, oldLast, recent }) {
            dao.execute("insert into cockpit_job_log (rowguid, normGuid, batchGuid, jobStatus) values (?, ?, ?, '1')",
                    UUID.randomUUID().toString(), norm, batch);
        }

        // saveDays is 30 (seed row of frame_config)
        run("deleteNormResultHistory");

        // Of the two old batches of the same norm, only the later one, oldLast, is kept, alongside
        // recent. Ordering makes the list text fixed.
        assertEquals("[" + oldLast + ", " + recent + "]", dao.findList(
                "select batchGuid from cockpit_norm_result_history where NormGuid = ? order by batchGuid", String.class,
                norm).toString());
        assertEquals("[" + oldLast + ", " + recent + "]", dao.findList(
                "select batchGuid from cockpit_job_log where normGuid = ? order by batchGuid", String.class, norm)
                .toString());
    }

    @Test
    void redlightOverdueMarksOpenRedLightsPastTheirExpectedTime() throws Exception {
        CommonDao dao = CommonDao.getInstance();
        String sql = "insert into cockpit_redlight (rowguid, title, status, expectedPerformanceTime) values (?, ?, ?, ?)";
        String overdue = id();
        String open = id();
        String done = id();
        dao.execute(sql, overdue, "超期红灯", 0, new Date(System.currentTimeMillis() - DAY));
        dao.execute(sql, open, "未到期红灯", 0, new Date(System.currentTimeMillis() + DAY));
        // Open (0) and overdue becomes 2. Open and not yet due, and done (1) though past due, keep
        // their status.
        dao.execute(sql, done, "已办结红灯", 1, new Date(System.currentTimeMillis() - DAY));

        run("redlightOverdue");

        assertEquals("2", status("cockpit_redlight", overdue));
        assertEquals("0", status("cockpit_redlight", open));
        assertEquals("1", status("cockpit_redlight", done));
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns null when the user has no score row for the norm; the last assertion relies on that.
     */
    private static Double score(String user, String norm) {
        return CommonDao.getInstance().find("select score from cockpit_norm_score where userGuid = ? and normGuid = ?",
                Double.class, user, norm);
    }

    /** A norm shown on a card of a new plate of the project. */
    private static String normOnProject(String project, String liableou) {
        // Builds the chain plate, card, card_norm, norm that ties the new norm to the project.
        // liableou may be null.
        CommonDao dao = CommonDao.getInstance();
        String plate = id();
        String card = id();
        String norm = id();
        dao.execute("insert into cockpit_mobile_plate (rowGuid, projectGuid) values (?, ?)", plate, project);
        dao.execute("insert into cockpit_mobile_card (rowguid, plateGuid) values (?, ?)", card, plate);
        dao.execute("insert into cockpit_card_norm (rowguid, CardGuid, NormGuid) values (?, ?, ?)", id(), card, norm);
        dao.execute("insert into cockpit_norm (rowguid, normname, liableou) values (?, ?, ?)", norm, "指标" + norm,
                liableou);
        return norm;
    }

    @Test
    void normScoreAddsOneForTheUsersOuAndTwoForTheVisitedProjectCategory() throws Exception {
        CommonDao dao = CommonDao.getInstance();
        String user = "user-user1";
        String cate = id();
        String visited = id();
        String sameCate = id();
        // The two projects share one category, but only visited gets a monitor row for the user.
        dao.execute("insert into cockpit_project (rowguid, projectcateguid) values (?, ?), (?, ?)", visited, cate,
                sameCate, cate);
        dao.execute("insert into cockpit_monitor (rowguid, projectguid, userguid, createtime) values (?, ?, ?, ?)",
                id(), visited, user, new Date());
        String seen = normOnProject(visited, "ou-child");
        String ofCate = normOnProject(sameCate, null);
        String ofOu = id();
        // ofOu is on no project. Its liable ou is ou-child, and the user already has a score of 4
        // for it.
        dao.execute("insert into cockpit_norm (rowguid, normname, liableou) values (?, ?, 'ou-child')", ofOu, "部门指标");
        dao.execute("insert into cockpit_norm_score (rowGuid, normGuid, normName, score, userGuid) values (?, ?, ?, 4, ?)",
                id(), ofOu, "部门指标", user);

        run("normScore");

        // The score of 4 gains 1 for the user's ou, giving 5. ofCate, on the other project of the
        // visited category, gets a new row of 2. seen, on the visited project itself, gets no row.
        assertEquals(5d, score(user, ofOu));
        assertEquals(2d, score(user, ofCate));
        assertNull(score(user, seen));
    }
}
