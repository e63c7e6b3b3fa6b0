package com.fr.data.impl;

import com.fr.file.DatasourceManager;

/**
 * A data connection by the name it has in DatasourceManager, looked up at each use.
 */
public class NameDatabaseConnection implements Connection {

    private final String name;

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private Connection getConnection() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        if (connection == null) {
            throw new IllegalStateException("No data connection named " + name);
        }
        return connection;
    }

    public java.sql.Connection createConnection() throws Exception {
        return getConnection().createConnection();
    }

    public String getOriginalCharsetName() {
        return getConnection().getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        return getConnection().getNewCharsetName();
    }
}
