package com.fr.data.impl;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * A connection through a data source that the container publishes under a JNDI name.
 */
public class JNDIDatabaseConnection extends AbstractDatabaseConnection {

    private String jndiName;
    private Hashtable contextHashtable;

    public java.sql.Connection createConnection() throws Exception {
        // A null environment gives the context its default settings.
        InitialContext context = new InitialContext(contextHashtable);
        try {
            // Throws a ClassCastException when the name is bound to something other than a
            // DataSource.
            return ((DataSource) context.lookup(jndiName)).getConnection();
        } finally {
            // Only the context is closed, and the connection stays open for the caller.
            context.close();
        }
    }

    /**
     * None: the container's data source knows its driver.
     */
    public String getDriver() {
        return null;
    }

    public String getJNDIName() {
        return jndiName;
    }

    public void setJNDIName(String jndiName) {
        this.jndiName = jndiName;
    }

    /**
     * The environment of the initial context (factory, provider URL...); null for the container's.
     */
    public Hashtable getContextHashtable() {
        return contextHashtable;
    }

    public void setContextHashtable(Hashtable contextHashtable) {
        this.contextHashtable = contextHashtable;
    }
}
