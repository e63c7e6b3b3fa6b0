package com.fr.general;

/**
 * Keeps the visit that the records of the current thread belong to.
 */
public class FRLogManager {

    private static final ThreadLocal<LogDuaration> SESSION = new ThreadLocal<LogDuaration>();

    private FRLogManager() {
    }

    public static LogDuaration getSession() {
        return SESSION.get();
    }

    public static void setSession(LogDuaration session) {
        SESSION.set(session);
    }
}
