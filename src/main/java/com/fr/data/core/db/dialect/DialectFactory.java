package com.fr.data.core.db.dialect;

import com.fr.general.FRLogger;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.sql.Connection;

/**
 * Chooses the dialect of a connection: the plug-in's (DialectCreator of the registry) first, then
 * by the database's product name. Each call gives a new dialect, since a dialect may keep state
 * between calls (Oracle's sequence and trigger).
 */
public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * Never null: the default dialect when the database is unknown or its metadata can't be read.
     */
    public static Dialect generateDialect(Connection conn) {
        // Without a connection, neither the plug-in nor the metadata is consulted.
        if (conn == null) {
            return getDefaultDialect();
        }
        DialectCreator creator = getDialectCreator();
        if (creator != null) {
            // A plug-in class that is null or cannot be instantiated falls through to matching by
            // product name.
            Dialect dialect = newDialect(creator.generate(conn));
            if (dialect != null) {
                return dialect;
            }
        }
        String product;
        try {
            product = conn.getMetaData().getDatabaseProductName();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return getDefaultDialect();
        }
        // Upper-casing makes the matches ignore case; a null product name matches nothing and
        // gives the default.
        String name = product == null ? "" : product.toUpperCase();
        // The first match wins, so the order of these tests decides between names that overlap.
        if (name.contains("MYSQL") || name.contains("MARIADB")) {
            return new MySQLDialect();
        }
        if (name.contains("MICROSOFT SQL SERVER")) {
            return new MSSQLDialect();
        }
        if (name.contains("ORACLE")) {
            return new OracleDialect();
        }
        if (name.contains("HSQL DATABASE ENGINE")) {
            return new HSQLDialect();
        }
        if (name.contains("ACCESS")) {
            return new AccessDialect();
        }
        // Only an exact "SQL SERVER" counts as Sybase, because a contains test would also catch
        // names such as Microsoft's.
        if (name.contains("SYBASE") || name.startsWith("ADAPTIVE SERVER") || name.equals("SQL SERVER")) {
            return new SybaseDialect();
        }
        return getDefaultDialect();
    }

    public static Dialect getDefaultDialect() {
        return new DefaultDialect();
    }

    /**
     * The plug-in's dialect for a driver class, before any connection is made; null without one.
     */
    public static Dialect try2GenerateDialectByDriver(String driver) {
        DialectCreator creator = getDialectCreator();
        // Unlike generateDialect, this gives null rather than the default when the plug-in yields
        // no usable class.
        return creator == null ? null : newDialect(creator.generate(driver));
    }

    private static DialectCreator getDialectCreator() {
        // The registry is read on every call, so a plug-in registered later is still found.
        ExtraClassManagerProvider provider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        return provider == null ? null : provider.getDialectCreator();
    }

    private static Dialect newDialect(Class<?> dialectClass) {
        if (dialectClass == null) {
            return null;
        }
        try {
            // This needs a public no-argument constructor; any failure is logged and gives null.
            return (Dialect) dialectClass.newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
