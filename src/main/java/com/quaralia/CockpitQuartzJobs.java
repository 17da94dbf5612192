/*
 * Registers four Quartz jobs with the Spring Boot scheduler by customizing its
 * SchedulerFactoryBean before the scheduler is built. Each entry of JOBS becomes one durable
 * JobDetail and one cron Trigger, both identified by the entry's key. The cron expression comes
 * from the property job.cron.<key>. A missing property makes getRequiredProperty throw, so startup
 * fails instead of running a job with no schedule.
 */
package com.quaralia;

import com.quaralia.cockpit.cockpitnorm.CockpitNormScoreJob;
import com.quaralia.cockpit.cockpitredlight.CockpitRedlightOverdueJob;
import com.quaralia.cockpit.job.DeleteNormResultHistoryJob;
import com.quaralia.cockpit.webinfo.WebinfoInfomationCheckJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * The project's Quartz jobs, scheduled at the start, each on the cron that the setting
 * job.cron.&lt;name&gt; gives it (application.properties).
 */
@Configuration
public class CockpitQuartzJobs implements SchedulerFactoryBeanCustomizer
{
    /**
     * The key is the identity of both the job and its trigger, and also the suffix of its cron
     * property. Map.of rejects duplicate keys and has no fixed iteration order, so the order of
     * registration varies.
     */
    private static final Map<String, Class<? extends Job>> JOBS = Map.of(
            "deleteNormResultHistory", DeleteNormResultHistoryJob.class,
            "redlightOverdue", CockpitRedlightOverdueJob.class,
            "webinfoInfomationCheck", WebinfoInfomationCheckJob.class,
            "normScore", CockpitNormScoreJob.class);

    @Autowired
    private Environment env;

    @Override
    public void customize(SchedulerFactoryBean factory) {
        List<JobDetail> details = new ArrayList<>();
        List<Trigger> triggers = new ArrayList<>();
        for (Map.Entry<String, Class<? extends Job>> job : JOBS.entrySet()) {
            // storeDurably keeps the job registered even when no trigger points at it.
            JobDetail detail = JobBuilder.newJob(job.getValue()).withIdentity(job.getKey()).storeDurably().build();
            details.add(detail);
            triggers.add(TriggerBuilder.newTrigger().forJob(detail).withIdentity(job.getKey())
                    .withSchedule(CronScheduleBuilder.cronSchedule(env.getRequiredProperty("job.cron." + job.getKey())))
                    .build());
        }
        // Both arrays are handed over together so that each trigger finds its job under the shared
        // key.
        factory.setJobDetails(details.toArray(new JobDetail[0]));
        factory.setTriggers(triggers.toArray(new Trigger[0]));
    }
}
