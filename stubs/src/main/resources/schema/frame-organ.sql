-- Tables of the framework's organisation stand-in: OUs, users, roles and the user-role relation.

CREATE TABLE IF NOT EXISTS frame_ou (
    ouguid varchar(50) NOT NULL,
    ouname varchar(200),
    parentouguid varchar(50),
    baseouguid varchar(50),
    ordernumber int DEFAULT 0,
    PRIMARY KEY (ouguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_user (
    userguid varchar(50) NOT NULL,
    loginid varchar(100) NOT NULL,
    displayname varchar(100),
    password varchar(64),
    ouguid varchar(50),
    mobile varchar(50),
    telephoneoffice varchar(50),
    title varchar(100),
    picture mediumblob,
    ordernumber int DEFAULT 0,
    PRIMARY KEY (userguid),
    UNIQUE KEY uk_frame_user_loginid (loginid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_role (
    roleguid varchar(50) NOT NULL,
    rolename varchar(100),
    PRIMARY KEY (roleguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_user_role_relation (
    rowguid varchar(50) NOT NULL,
    userguid varchar(50),
    roleguid varchar(50),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
