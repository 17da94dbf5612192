-- Message centre of the framework stand-in: reminders and waiting-handle messages, one row a message
CREATE TABLE IF NOT EXISTS messages_message (
    messageguid varchar(50) NOT NULL PRIMARY KEY,
    typeid varchar(50),
    title varchar(1000),
    messagecontent text,
    targetuserid varchar(50),
    targetusername varchar(100),
    fromuserid varchar(50),
    fromusername varchar(100),
    linkurl varchar(1000),
    clientidentifier varchar(100),
    appkey varchar(100),
    urgencylevel varchar(20),
    istiming varchar(10),
    sendtime datetime,
    KEY idx_messages_message_target (targetuserid)
);
