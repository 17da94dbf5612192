package com.quaralia.job.executor.handler;

import com.quaralia.job.common.vo.ReturnT;

/**
 * Stand-in for the framework's job handler: a bean annotated with @JobHandler("name") that the
 * scheduler runs for the jobs whose executor handler is that name.
 */
public abstract class IJobHandler
{
    public abstract ReturnT<String> execute(JobContextInfo jobContextInfo) throws Exception;
}
