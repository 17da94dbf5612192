-- The job scheduler stand-in's jobs: status 1 = started (runs on its cron), 0 = stopped.
-- triggertime, triggercode (200 done, 500 failed) and triggermsg tell of the last run.
CREATE TABLE IF NOT EXISTS frame_job (
    jobguid varchar(50) NOT NULL PRIMARY KEY,
    jobdesc varchar(500),
    jobcron varchar(100),
    executorhandler varchar(100),
    executorparam varchar(500),
    author varchar(100),
    status int NOT NULL DEFAULT 0,
    addtime datetime,
    updatetime datetime,
    triggertime datetime,
    triggercode int,
    triggermsg text
);
