package com.quaralia.job.sdk;

import com.quaralia.core.EpointFrameDsManager;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.job.common.vo.JobInfoVO;
import com.quaralia.job.common.vo.ReturnT;
import com.quaralia.job.executor.handler.IJobHandler;
import com.quaralia.job.executor.handler.JobContextInfo;
import com.quaralia.job.executor.handler.annotation.JobHandler;
import com.quaralia.util.EpointJobUtil;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.Date;

/**
 * Stand-in for the framework's job scheduler client. Jobs are rows of frame_job (added there by
 * the project's EiAnalyseXxlJobUtil). A started job with a cron (seconds first, Quartz syntax)
 * runs on it; triggerJob runs a job once at once. Both run on the program's Quartz threads, one
 * run of a job at a time: the bean annotated @JobHandler with the job's executor handler name is
 * called with the job's parameter, or with the one given to triggerJob.
 */
@Component
public class EpointJobClient
{
    private static final Logger LOG = LoggerFactory.getLogger(EpointJobClient.class);

    private static final String GROUP = "frame-job";

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private ApplicationContext context;

    private static Record row(String jobGuid) {
        return CommonDao.getInstance().find("select * from frame_job where jobguid = ?", Record.class, jobGuid);
    }

    private static ReturnT<String> notFound(String jobGuid) {
        return new ReturnT<>(ReturnT.FAIL_CODE, "job not found: " + jobGuid);
    }

    public ReturnT<JobInfoVO> findJob(String jobGuid) {
        Record row = row(jobGuid);
        return row == null ? new ReturnT<>(ReturnT.FAIL_CODE, "job not found: " + jobGuid)
                : new ReturnT<>(new JobInfoVO(row));
    }

    /** Starts the job: it runs on its cron from now on, and after restarts. */
    public ReturnT<String> startJob(String jobGuid) {
        Record row = row(jobGuid);
        if (row == null) {
            return notFound(jobGuid);
        }
        String cron = row.getStr("jobcron");
        if (StringUtil.isBlank(cron) || !CronExpression.isValidExpression(cron)) {
            return new ReturnT<>(ReturnT.FAIL_CODE, "cron invalid: " + cron);
        }
        try {
            schedule(jobGuid, cron);
        }
        catch (Exception e) {
            return new ReturnT<>(ReturnT.FAIL_CODE, e.getMessage());
        }
        CommonDao.getInstance().execute("update frame_job set status = 1, updatetime = ? where jobguid = ?",
                new Date(), jobGuid);
        return ReturnT.SUCCESS;
    }

    /** Stops the job: its cron no longer runs it. */
    public ReturnT<String> stopJob(String jobGuid) {
        if (row(jobGuid) == null) {
            return notFound(jobGuid);
        }
        try {
            scheduler.unscheduleJob(TriggerKey.triggerKey(jobGuid, GROUP));
        }
        catch (SchedulerException e) {
            return new ReturnT<>(ReturnT.FAIL_CODE, e.getMessage());
        }
        CommonDao.getInstance().execute("update frame_job set status = 0, updatetime = ? where jobguid = ?",
                new Date(), jobGuid);
        return ReturnT.SUCCESS;
    }

    /** Removes the job from the table and the scheduler; a job that is not there is removed already. */
    public ReturnT<String> removeJob(String jobGuid) {
        try {
            scheduler.deleteJob(JobKey.jobKey(jobGuid, GROUP));
        }
        catch (SchedulerException e) {
            return new ReturnT<>(ReturnT.FAIL_CODE, e.getMessage());
        }
        CommonDao.getInstance().execute("delete from frame_job where jobguid = ?", jobGuid);
        return ReturnT.SUCCESS;
    }

    /** Runs the job once, now, off the caller's thread; a blank parameter runs it with its own. */
    public ReturnT<String> triggerJob(String jobGuid, String executorParam) {
        if (row(jobGuid) == null) {
            return notFound(jobGuid);
        }
        try {
            scheduler.addJob(detail(jobGuid), true);
            scheduler.triggerJob(JobKey.jobKey(jobGuid, GROUP),
                    new JobDataMap(Collections.singletonMap("param", executorParam)));
        }
        catch (SchedulerException e) {
            return new ReturnT<>(ReturnT.FAIL_CODE, e.getMessage());
        }
        return ReturnT.SUCCESS;
    }

    /** At the start, the started jobs run on their crons again. */
    @EventListener(ApplicationReadyEvent.class)
    public void scheduleStartedJobs() {
        for (Record row : CommonDao.getInstance().findList("select * from frame_job where status = 1", Record.class)) {
            try {
                schedule(row.getStr("jobguid"), row.getStr("jobcron"));
            }
            catch (Exception e) {
                LOG.error("job " + row.getStr("jobguid") + " not scheduled: " + e.getMessage());
            }
        }
    }

    private static JobDetail detail(String jobGuid) {
        return JobBuilder.newJob(Run.class).withIdentity(jobGuid, GROUP).storeDurably().build();
    }

    /** Puts the job on its cron; a cron with no time to come leaves it without a trigger. */
    private void schedule(String jobGuid, String cron) throws Exception {
        TriggerKey key = TriggerKey.triggerKey(jobGuid, GROUP);
        if (new CronExpression(cron).getNextValidTimeAfter(new Date()) == null) {
            scheduler.unscheduleJob(key);
            return;
        }
        scheduler.scheduleJob(detail(jobGuid), Collections.singleton(TriggerBuilder.newTrigger().withIdentity(key)
                .withSchedule(CronScheduleBuilder.cronSchedule(cron).withMisfireHandlingInstructionDoNothing())
                .build()), true);
    }

    /** Runs the job's handler and notes the run's start and result on the job's row. */
    void run(String jobGuid, String executorParam) {
        Record row = row(jobGuid);
        if (row == null) {
            return;
        }
        String name = row.getStr("executorhandler");
        String param = StringUtil.isBlank(executorParam) ? row.getStr("executorparam") : executorParam;
        Date start = new Date();
        int code = ReturnT.FAIL_CODE;
        String msg = "no job handler named " + name;
        try {
            IJobHandler handler = handler(name);
            if (handler != null) {
                ReturnT<String> result = handler.execute(new JobContextInfo(param));
                code = result == null ? ReturnT.SUCCESS_CODE : result.getCode();
                msg = result == null ? null : result.getMsg();
            }
        }
        catch (Throwable e) {
            LOG.error("job " + jobGuid + " failed", e);
            msg = e.toString();
        }
        finally {
            // the thread goes back to the pool without a frame data source bound to it
            EpointFrameDsManager.close();
        }
        CommonDao.getInstance().execute(
                "update frame_job set triggertime = ?, triggercode = ?, triggermsg = ? where jobguid = ?", start, code,
                msg, jobGuid);
    }

    private IJobHandler handler(String name) {
        for (Object bean : context.getBeansWithAnnotation(JobHandler.class).values()) {
            JobHandler mark = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(bean), JobHandler.class);
            if (bean instanceof IJobHandler && mark != null && mark.value().equals(name)) {
                return (IJobHandler) bean;
            }
        }
        return null;
    }

    /**
     * The Quartz job that runs one scheduler job, named by its key.
     */
    @DisallowConcurrentExecution
    public static class Run implements Job
    {
        @Override
        public void execute(JobExecutionContext ctx) {
            EpointJobUtil.getJobClient().run(ctx.getJobDetail().getKey().getName(),
                    ctx.getMergedJobDataMap().getString("param"));
        }
    }
}
