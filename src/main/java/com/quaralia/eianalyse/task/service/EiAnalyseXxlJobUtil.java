package com.quaralia.eianalyse.task.service;

import com.quaralia.core.dao.CommonDao;

import java.util.Date;
import java.util.UUID;

/**
 * 作业调度登记：在调度中心的作业表(frame_job)中新增、修改作业。Jobs are added stopped; the scheduler
 * client (EpointJobUtil.getJobClient()) starts, stops, triggers and removes them.
 */
public class EiAnalyseXxlJobUtil
{
    /**
     * 新增作业
     * 
     * @return 作业标识
     */
    public String addXxlJob(String jobDesc, String cron, String executorHandler, String executorParam, String author)
            throws Exception {
        String jobGuid = UUID.randomUUID().toString();
        Date now = new Date();
        CommonDao.getInstance().execute(
                "insert into frame_job (jobguid, jobdesc, jobcron, executorhandler, executorparam, author, status, addtime, updatetime) values (?, ?, ?, ?, ?, ?, 0, ?, ?)",
                jobGuid, jobDesc, cron, executorHandler, executorParam, author, now, now);
        return jobGuid;
    }

    /**
     * 修改作业；a started job runs on a changed cron once it is started again
     */
    public void updateXxlJob(String jobGuid, String jobDesc, String cron, String executorHandler,
            String executorParam, String author) throws Exception {
        int n = CommonDao.getInstance().execute(
                "update frame_job set jobdesc = ?, jobcron = ?, executorhandler = ?, executorparam = ?, author = ?, updatetime = ? where jobguid = ?",
                jobDesc, cron, executorHandler, executorParam, author, new Date(), jobGuid);
        if (n == 0) {
            throw new Exception("作业不存在：" + jobGuid);
        }
    }
}
