-- Framework metadata: the tables registered with the data manager (table_basicinfo) and their fields (table_struct)

CREATE TABLE IF NOT EXISTS table_basicinfo (
    tableid int NOT NULL AUTO_INCREMENT,
    tableguid varchar(50),
    tablename varchar(200),
    sql_tablename varchar(100),
    tabletype int NOT NULL DEFAULT 0,
    dsid bigint,
    categorynum varchar(100),
    ordernum int DEFAULT 0,
    isenableoutds int DEFAULT 0,
    PRIMARY KEY (tableid),
    KEY ix_table_basicinfo_sql (sql_tablename)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS table_struct (
    fieldid int NOT NULL AUTO_INCREMENT,
    tableid int,
    fieldname varchar(100),
    fieldchinesename varchar(200),
    fieldtype varchar(50),
    fieldlength int,
    fieldjd int,
    notnull int DEFAULT 0,
    isforeignkey int DEFAULT 0,
    fielddefaultvalue varchar(500),
    fielddesc varchar(1000),
    ordernumingrid int DEFAULT 0,
    dispinadd int DEFAULT 1,
    controlwidth int,
    gridwidth int,
    datasource varchar(100),
    datasource_codename varchar(200),
    codeid int,
    PRIMARY KEY (fieldid),
    KEY ix_table_struct_table (tableid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
