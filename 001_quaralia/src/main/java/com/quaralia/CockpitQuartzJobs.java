package com.quaralia;

import java.util.ArrayList;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * The project's Quartz jobs, scheduled at the start, each on the cron that the setting
 * job.cron.&lt;name&gt; gives it (application.properties). A job class left out of the build (see
 * the compiler excludes in pom.xml) is named in the log and not scheduled.
 */
@Configuration
public class CockpitQuartzJobs implements SchedulerFactoryBeanCustomizer
{
    private static final String[][] JOBS = {
            { "deleteNormResultHistory", "com.quaralia.cockpit.job.DeleteNormResultHistoryJob" },
            { "redlightOverdue", "com.quaralia.cockpit.cockpitredlight.CockpitRedlightOverdueJob" },
            { "webinfoInfomationCheck", "com.quaralia.cockpit.webinfo.WebinfoInfomationCheckJob" },
            { "normScore", "com.quaralia.cockpit.cockpitnorm.CockpitNormScoreJob" } };

    private static final Logger LOG = LoggerFactory.getLogger(CockpitQuartzJobs.class);

    @Autowired
    private Environment env;

    @Override
    public void customize(SchedulerFactoryBean factory) {
        List<JobDetail> details = new ArrayList<>();
        List<Trigger> triggers = new ArrayList<>();
        for (String[] job : JOBS) {
            Class<? extends Job> clazz;
            try {
                clazz = Class.forName(job[1]).asSubclass(Job.class);
            }
            catch (ClassNotFoundException e) {
                LOG.warn("Quartz job not in the build, not scheduled: " + job[1]);
                continue;
            }
            JobDetail detail = JobBuilder.newJob(clazz).withIdentity(job[0]).storeDurably().build();
            details.add(detail);
            triggers.add(TriggerBuilder.newTrigger().forJob(detail).withIdentity(job[0])
                    .withSchedule(CronScheduleBuilder.cronSchedule(env.getRequiredProperty("job.cron." + job[0])))
                    .build());
        }
        factory.setJobDetails(details.toArray(new JobDetail[0]));
        factory.setTriggers(triggers.toArray(new Trigger[0]));
    }
}
