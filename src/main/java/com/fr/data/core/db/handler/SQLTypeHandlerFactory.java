package com.fr.data.core.db.handler;

/**
 * Chooses the handler that binds values of a JDBC type.
 */
public interface SQLTypeHandlerFactory {

    /**
     * sqlType is a java.sql.Types constant, boxed.
     */
    SQLTypeHandler getTypeHandler(Integer sqlType);
}
