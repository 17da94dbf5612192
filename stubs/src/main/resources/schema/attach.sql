-- Attachments of the framework stand-in: one row per file; the file itself is kept in the folder
-- named by the setting attach.folder, under the attachment guid.

CREATE TABLE IF NOT EXISTS frame_attachinfo (
    attachguid varchar(100) NOT NULL,
    attachfilename varchar(500),
    contenttype varchar(200),
    attachlength bigint,
    cliengguid varchar(200),
    cliengtag varchar(200),
    clienginfo varchar(500),
    storagetype varchar(50),
    attachstorageguid varchar(100),
    attachconnectionstringname varchar(100),
    uploaduserguid varchar(100),
    uploaduserdisplayname varchar(200),
    uploaddatetime datetime,
    PRIMARY KEY (attachguid),
    KEY idx_attachinfo_client (cliengguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
