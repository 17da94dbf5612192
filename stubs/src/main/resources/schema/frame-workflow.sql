-- Workflow engine of the framework stand-in.
-- Definitions: a process, its activities and each activity's operations. beanname is the page bean
-- whose @OutJarMethod hooks the process calls, handlermethod the hook that names an activity's
-- handlers (guids, each ended by a semicolon), hookmethod the hook an operation calls. A blank nextactivityguid ends
-- the process.
CREATE TABLE IF NOT EXISTS workflow_process (
    processguid varchar(50) NOT NULL PRIMARY KEY,
    processname varchar(100),
    beanname varchar(100)
);
CREATE TABLE IF NOT EXISTS workflow_activity (
    activityguid varchar(50) NOT NULL PRIMARY KEY,
    processguid varchar(50),
    activityname varchar(100),
    isstart int DEFAULT 0,
    handleurl varchar(500),
    handlermethod varchar(100),
    KEY idx_workflow_activity_process (processguid)
);
CREATE TABLE IF NOT EXISTS workflow_activity_operation (
    operationguid varchar(50) NOT NULL PRIMARY KEY,
    activityguid varchar(50),
    operationname varchar(100),
    operationtype int,
    nextactivityguid varchar(50),
    hookmethod varchar(100),
    ordernum int DEFAULT 0,
    KEY idx_workflow_operation_activity (activityguid)
);
-- Runtime: process instances (status 10 running, 90 ended) and work items (status 10 waiting,
-- 80 handled). A handled item keeps the operation it was handled with.
CREATE TABLE IF NOT EXISTS workflow_pvi (
    processversioninstanceguid varchar(50) NOT NULL PRIMARY KEY,
    processguid varchar(50),
    activityguid varchar(50),
    status int,
    starterguid varchar(50),
    startername varchar(100),
    materialtable varchar(100),
    materialguid varchar(50),
    createdate datetime(3),
    enddate datetime
);
CREATE TABLE IF NOT EXISTS workflow_workitem (
    workitemguid varchar(50) NOT NULL PRIMARY KEY,
    processversioninstanceguid varchar(50),
    activityguid varchar(50),
    activityname varchar(100),
    transactor varchar(50),
    senderguid varchar(50),
    sendername varchar(100),
    status int,
    operationguid varchar(50),
    operationtype varchar(20),
    opinion varchar(1000),
    handleurl varchar(1000),
    waithandleguid varchar(50),
    createdate datetime(3),
    handledate datetime(3),
    KEY idx_workflow_workitem_pvi (processversioninstanceguid)
);
