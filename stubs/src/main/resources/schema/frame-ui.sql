-- Tables of the framework's module and menu stand-in: modules, module visit counts, the
-- personal menu, quick links and the system menu.

CREATE TABLE IF NOT EXISTS frame_module (
    moduleguid varchar(50) NOT NULL,
    modulecode varchar(100),
    modulename varchar(200),
    moduleurl varchar(500),
    parentguid varchar(50),
    bigiconaddress varchar(500),
    isblank varchar(10),
    ordernumber int DEFAULT 0,
    PRIMARY KEY (moduleguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_module_frequency (
    rowguid varchar(50) NOT NULL,
    userguid varchar(50),
    moduleguid varchar(50),
    visitcount int DEFAULT 0,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_personalmenu (
    rowguid varchar(50) NOT NULL,
    userguid varchar(50),
    relatedguid varchar(100),
    menutype int,
    ordernumber int DEFAULT 0,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_quicklink (
    linkguid varchar(50) NOT NULL,
    linkname varchar(200),
    linkurl varchar(500),
    iconaddress varchar(500),
    isblank varchar(10),
    PRIMARY KEY (linkguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS frame_sysmenu (
    rowguid varchar(50) NOT NULL,
    relatedguid varchar(100),
    menutype int,
    ordernumber int DEFAULT 0,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
