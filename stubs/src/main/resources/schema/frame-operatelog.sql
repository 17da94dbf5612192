-- Table of the framework's operation log, written by the page actions' insertOperateLog.

CREATE TABLE IF NOT EXISTS frame_operatelog (
    rowguid varchar(50) PRIMARY KEY,
    operatetype varchar(50),
    modulename varchar(200),
    operatecontent text,
    tablename varchar(100),
    objectguid varchar(100),
    methodname varchar(200),
    extrainfo varchar(500),
    userguid varchar(50),
    displayname varchar(100),
    ouguid varchar(50),
    operatedate datetime
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
