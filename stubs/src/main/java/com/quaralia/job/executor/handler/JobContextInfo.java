package com.quaralia.job.executor.handler;

/**
 * Stand-in for the framework's job run context: the parameter the job runs with.
 */
public class JobContextInfo
{
    private final String executorParam;

    public JobContextInfo(String executorParam) {
        this.executorParam = executorParam;
    }

    public String getExecutorParam() {
        return executorParam;
    }
}
