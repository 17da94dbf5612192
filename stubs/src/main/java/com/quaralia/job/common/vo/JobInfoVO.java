package com.quaralia.job.common.vo;

import com.quaralia.core.grammar.Record;

/**
 * Stand-in for the framework's job description: one row of the scheduler's job table frame_job.
 */
public class JobInfoVO
{
    private final Record row;

    public JobInfoVO(Record row) {
        this.row = row;
    }

    public String getJobGuid() {
        return row.getStr("jobguid");
    }

    public String getJobDesc() {
        return row.getStr("jobdesc");
    }

    public String getJobCron() {
        return row.getStr("jobcron");
    }

    public String getExecutorHandler() {
        return row.getStr("executorhandler");
    }

    public String getExecutorParam() {
        return row.getStr("executorparam");
    }
}
