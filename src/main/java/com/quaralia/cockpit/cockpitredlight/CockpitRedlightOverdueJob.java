/*
 * A Quartz job that marks overdue red lights: it loads every red light, sets status 2 on each one
 * still at status 0 whose expected performance time is before now, and writes the whole list back
 * in one batch call.
 */
package com.quaralia.cockpit.cockpitredlight;

import com.quaralia.cockpit.cockpitredlight.domain.CockpitRedLight;
import com.quaralia.cockpit.cockpitredlight.service.CockpitRedLightService;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 红灯超期扫描，更改超期红灯的状态
 */
public class CockpitRedlightOverdueJob implements Job
{
    // 日志记录
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Set when the job object is created, so every comparison in the run uses that same moment.
     */
    private Date now = new Date();
    private String infoname = "";
    
    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        CockpitRedLightService cockpitRedLightService = new CockpitRedLightService();
        List<CockpitRedLight> redlightlist =  cockpitRedLightService.getAllCockpitRedLight();
        for(CockpitRedLight info : redlightlist){
            // Rows with a null status or a null expected time are skipped, and rows with any
            // status other than 0 are left as they are.
            if(info.getStatus() != null && info.getStatus().intValue() == 0 && info.getExpectedPerformanceTime() != null
                    && (info.getExpectedPerformanceTime().getTime()<now.getTime())){
                infoname+=info.getTitle()+",";
                info.setStatus(2);
            }
        }
        // Every loaded row is passed to the batch update, including rows that were not changed.
        cockpitRedLightService.updateBatch(redlightlist);
    }
    


}
