package com.fr.data.core.db.dialect;

/**
 * A database that no dialect knows: standard SQL and the JDBC metadata, names not quoted.
 */
public class DefaultDialect extends AbstractDialect {
}
