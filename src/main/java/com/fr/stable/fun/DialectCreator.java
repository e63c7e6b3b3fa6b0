package com.fr.stable.fun;

import java.sql.Connection;

/**
 * Plug-in that supplies SQL dialects: each method names the dialect class (a
 * com.fr.data.core.db.dialect.Dialect with a public no-argument constructor) for a database it
 * knows, null for one it doesn't.
 */
public interface DialectCreator {

    Class<?> generate(Connection conn);

    /**
     * Same choice made from the JDBC driver class name alone, without a connection.
     */
    Class<?> generate(String driverClassName);
}
