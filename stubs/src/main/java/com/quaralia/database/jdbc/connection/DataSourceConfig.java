package com.quaralia.database.jdbc.connection;

import java.util.Objects;

/**
 * Stand-in for the framework's data source settings: a JDBC url with its user and password, and
 * the type of database it points at.
 */
public class DataSourceConfig
{
    private String url;

    private String username;

    private String password;

    private String dsType;

    private String dsName;

    private String guid;

    private boolean closeAuto = true;

    private boolean removeAbandoned = true;

    public DataSourceConfig() {
    }

    public DataSourceConfig(String url, String dsType) {
        this.url = url;
        this.dsType = dsType;
    }

    public DataSourceConfig(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    /**
     * Builds a JDBC url for a database type, a server ("host:port") and a database name.
     */
    public static String getUrl(String dsType, String serverName, String dbName) {
        String type = dsType == null ? "" : dsType.toLowerCase();
        String db = dbName == null ? "" : dbName;
        if (type.contains("postgre")) {
            return "jdbc:postgresql://" + serverName + "/" + db;
        }
        if (type.contains("oracle")) {
            return "jdbc:oracle:thin:@" + serverName + ":" + db;
        }
        if (type.contains("sqlserver")) {
            return "jdbc:sqlserver://" + serverName + ";DatabaseName=" + db;
        }
        if (type.contains("mariadb")) {
            return "jdbc:mariadb://" + serverName + "/" + db;
        }
        if (type.contains("dm")) {
            return "jdbc:dm://" + serverName + "/" + db;
        }
        return "jdbc:mysql://" + serverName + "/" + db;
    }

    /** The part of the url after "//" up to the next "/", ";" or "?". */
    public String getServerName() {
        if (url == null || !url.contains("//")) {
            return null;
        }
        String rest = url.substring(url.indexOf("//") + 2);
        int end = rest.length();
        for (char c : new char[] {'/', ';', '?'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return rest.substring(0, end);
    }

    /** The database named in the url. */
    public String getDbName() {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        int i = lower.indexOf("databasename=");
        if (i >= 0) {
            String rest = url.substring(i + "databasename=".length());
            return rest.split("[;&]")[0];
        }
        String server = getServerName();
        if (server == null) {
            return null;
        }
        String rest = url.substring(url.indexOf(server) + server.length());
        if (!rest.startsWith("/")) {
            return null;
        }
        return rest.substring(1).split("[?;]")[0];
    }

    /** The type of database, from the setting or else from the url's scheme. */
    public String getDatabase() {
        if (dsType != null && !dsType.isEmpty()) {
            return dsType;
        }
        if (url == null || !url.startsWith("jdbc:")) {
            return null;
        }
        return url.substring(5).split(":")[0];
    }

    public String getDsType() {
        return getDatabase();
    }

    public void setDsType(String dsType) {
        this.dsType = dsType;
    }

    /** Values are kept in the clear here, so there is nothing to decrypt. */
    public String getDecrypt(String value) {
        return value;
    }

    /** Values are kept in the clear here, so there is nothing to encrypt. */
    public String getEncrypt(String value) {
        return value;
    }

    public String getConntectionStr() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getGuid() {
        return guid != null ? guid : url + "|" + username;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setCloseAuto(boolean closeAuto) {
        this.closeAuto = closeAuto;
    }

    public void setRemoveAbandoned(boolean removeAbandoned) {
        this.removeAbandoned = removeAbandoned;
    }

    /** The key of the connection pool this config shares: url, user and password. */
    public String poolKey() {
        return url + "|" + username + "|" + Objects.hashCode(password);
    }
}
