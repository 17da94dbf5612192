-- Per-user settings of the framework stand-in (e.g. how a user's quick menu is made).

CREATE TABLE IF NOT EXISTS frame_userconfig (
    rowguid varchar(50) NOT NULL,
    userguid varchar(50),
    configname varchar(100),
    configvalue varchar(500),
    PRIMARY KEY (rowguid),
    UNIQUE KEY uk_frame_userconfig (userguid, configname)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
