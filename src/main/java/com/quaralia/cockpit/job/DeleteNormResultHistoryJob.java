/*
 * Quartz job that purges old data. Each run builds one CommonDao on the frame data source and
 * hands it to both services. It deletes norm result history using the saveDays config value, then
 * clears the cockpit job log.
 */
package com.quaralia.cockpit.job;

import com.quaralia.cockpit.cockpitjoblog.service.CockpitJobLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormResultHistoryService;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.database.jdbc.config.DataSourceFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DeleteNormResultHistoryJob implements Job {

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        ICommonDao service = CommonDao.getInstance(DataSourceFactory.getFrameDs());
        CockpitNormResultHistoryService cockpitNormResultHistoryService = new CockpitNormResultHistoryService(service);
        CockpitJobLogService jobLogService = new CockpitJobLogService(service);
        // Passed on as the raw config string; no parsing or default is applied here.
        String saveDays = ConfigUtil.getFrameConfigValue("saveDays");
        //删除指标历史数据表
        cockpitNormResultHistoryService.deleteHistoryBysaveDays(saveDays);
        //删除cockpit_job_log定时任务日志表
        jobLogService.deleteCockpitJobLogByBatchguid();
        // Reached only if both deletes return without throwing.
        System.out.println("删除成功！");
    }

}
