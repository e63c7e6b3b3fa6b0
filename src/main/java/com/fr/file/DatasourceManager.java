package com.fr.file;

import com.fr.data.impl.Connection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named data connections of the server, in the order they were put.
 */
public class DatasourceManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();

    private DatasourceManager() {
    }

    public static DatasourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized Iterator getConnectionNameIterator() {
        return new LinkedHashMap<String, Connection>(connections).keySet().iterator();
    }

    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    public synchronized void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }
}
