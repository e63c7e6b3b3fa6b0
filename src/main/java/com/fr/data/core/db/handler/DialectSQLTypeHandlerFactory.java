package com.fr.data.core.db.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The handlers of one dialect: those registered for a type, else the common handler.
 */
public class DialectSQLTypeHandlerFactory implements SQLTypeHandlerFactory {

    private final Map<Integer, SQLTypeHandler> handlers = new HashMap<Integer, SQLTypeHandler>();

    public void register(int sqlType, SQLTypeHandler handler) {
        // A second registration for the same type replaces the first.
        handlers.put(Integer.valueOf(sqlType), handler);
    }

    public SQLTypeHandler getTypeHandler(Integer sqlType) {
        // An unregistered type, or a null one, gets the common handler.
        SQLTypeHandler handler = handlers.get(sqlType);
        return handler == null ? DBDefaultTypeHandler.INSTANCE : handler;
    }
}
