package org.pentaho.di.core.database;

/**
 * Stand-in for kettle's database connection description (not served): name, database type
 * (plugin id), host, port, database, user and password.
 */
public class DatabaseMeta
{
    private final String name;

    private final String pluginId;

    private final String hostname;

    private final String databaseName;

    private final String port;

    private final String username;

    private final String password;

    /**
     * Kettle's own constructor also takes an access type and resolves the type to a database
     * plugin; this stub only stores the strings.
     */
    public DatabaseMeta(String name, String pluginId, String hostname, String databaseName, String port, String username,
            String password) {
        this.name = name;
        this.pluginId = pluginId;
        this.hostname = hostname;
        this.databaseName = databaseName;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getDatabasePortNumberString() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
