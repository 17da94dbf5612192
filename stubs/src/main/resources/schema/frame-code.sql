-- Tables of the framework's code list stand-in: one code_main row per list, its items in code_items.

CREATE TABLE IF NOT EXISTS code_main (
    codeid int NOT NULL AUTO_INCREMENT,
    codename varchar(100),
    levnum varchar(20),
    categorynum varchar(50),
    description varchar(500),
    PRIMARY KEY (codeid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS code_items (
    itemid varchar(50) NOT NULL,
    itemtext varchar(200),
    itemvalue varchar(100),
    itemlevcode varchar(100),
    codeid int,
    orderno int,
    dmabr1 varchar(100),
    dmabr2 varchar(100),
    inpabr varchar(100),
    inpfrq int,
    yesprv varchar(50),
    dmhnd varchar(100),
    `fulltext` varchar(500),
    i18nkey varchar(100),
    PRIMARY KEY (itemid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
