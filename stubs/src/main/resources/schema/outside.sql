-- Tasks the coordination platform stand-in (com.quaralia.outside.PlatformStandIn) was given through transmit
CREATE TABLE IF NOT EXISTS outside_platform_task (
    rowguid varchar(50) NOT NULL PRIMARY KEY,
    instanceguid varchar(50),
    sourceappguid varchar(50),
    targetappguid varchar(50),
    material text,
    description text,
    transmittime datetime
);

-- Data sources mirrored into the Esen BI stand-in (com.quaralia.outside.EsenStandIn)
CREATE TABLE IF NOT EXISTS outside_esen_jdbc (
    dsname varchar(100) NOT NULL PRIMARY KEY,
    url varchar(500),
    username varchar(100),
    updatetime datetime
);

-- Data flows the data-exchange platform stand-in (com.quaralia.outside.DxpStandIn) was given through
-- createJob, with the SQL kept for each through flowSql
CREATE TABLE IF NOT EXISTS outside_dxp_flow (
    flowguid varchar(50) NOT NULL PRIMARY KEY,
    modelname varchar(200),
    dsname varchar(100),
    jdbcurl varchar(500),
    userguid varchar(50),
    flowsql text
);
