/*
 * Scheduled Quartz job that expires published information. Each record with status "1" whose
 * publish end date is earlier than the job's timestamp is set to status "2". The full list is then
 * written back in one batch update.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.cockpit.webinfo.domain.CockpitInfoDetail;
import com.quaralia.cockpit.webinfo.service.CockpitInfoDetailService;
import com.quaralia.core.utils.string.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class WebinfoInfomationCheckJob implements Job
{
    private Logger  logger    = Logger.getLogger(this.getClass());

    /**
     * Reference time, fixed when the job object is created, not when execute runs.
     */
    private Date    now       = new Date();

    private String  infoname  = "";

    @Override
    public void execute(JobExecutionContext jobExecutionContext)
            throws JobExecutionException
    {
        CockpitInfoDetailService service = new CockpitInfoDetailService();

        List<CockpitInfoDetail> infolist = service.getInfoListByCondition("", 0, -1, "", "");
        for (CockpitInfoDetail info : infolist) {
            if ("1".equals(info.getStatus()) && StringUtil.isNotBlank(info.getPublishEndDate())
                    && info.getPublishEndDate().getTime() < now.getTime()) {
                infoname += info.getTitle() + ",";
                info.setStatus("2");
            }
        }
        // The batch also includes records whose status did not change.
        service.updateBatch(infolist);

    }

}
