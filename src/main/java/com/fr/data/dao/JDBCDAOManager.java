package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DAO over one data connection: the mappings of classes (and of relation tables, keyed by
 * ClassArrayKey) to tables, and the sessions that use them.
 */
public class JDBCDAOManager {

    private final com.fr.data.impl.Connection database;
    /**
     * Keys are a Class or a ClassArrayKey, and a second registration replaces the first.
     * ConcurrentHashMap lets lookups run while others register, and it refuses null keys and
     * mappers.
     */
    private final Map<Object, ObjectTableMapper> mappers = new ConcurrentHashMap<Object, ObjectTableMapper>();
    /**
     * Stays null until a connection has answered. It is volatile so that the answer one thread
     * stores is seen by others. Threads racing on the first call each ask and store the same
     * answer.
     */
    private volatile Boolean oracle;

    public JDBCDAOManager(com.fr.data.impl.Connection database) {
        this.database = database;
    }

    public void registerClassMapper(Class clazz, ObjectTableMapper mapper) {
        mappers.put(clazz, mapper);
    }

    public void registerClassMapper(ClassArrayKey key, ObjectTableMapper mapper) {
        mappers.put(key, mapper);
    }

    public DAOSession startSession() {
        return new JDBCDAOSession(this);
    }

    public Connection createConnection() throws Exception {
        return database.createConnection();
    }

    public void assertIsInMapping(Class clazz) {
        assertMapped(clazz);
    }

    public void assertIsInMapping(ClassArrayKey key) {
        assertMapped(key);
    }

    private void assertMapped(Object key) {
        if (!mappers.containsKey(key)) {
            // The message holds the key's toString: the class, or the list of classes.
            throw new DAOException(key + " is not in the mapping.");
        }
    }

    public ObjectTableMapper getObjectMapper(Class clazz) {
        return mappers.get(clazz);
    }

    public ObjectTableMapper getObjectMapper(ClassArrayKey key) {
        return mappers.get(key);
    }

    /**
     * Whether the database is Oracle, learned once from a connection; false (asked again next
     * time) when no connection can be had.
     */
    public boolean isOracleDatabaseConnection() {
        if (oracle == null) {
            Connection conn = null;
            try {
                conn = createConnection();
                oracle = Boolean.valueOf(DialectFactory.generateDialect(conn) instanceof OracleDialect);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // oracle stays null here, so a later call asks again.
                return false;
            } finally {
                DBUtils.closeConnection(conn);
            }
        }
        return oracle.booleanValue();
    }
}
