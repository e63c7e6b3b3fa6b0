package com.fr.web.core;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The views the server keeps open, by session id.
 */
public class SessionDealWith {

    /**
     * Concurrent map, so requests on different threads can register and look up views at once
     * without a lock.
     */
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private SessionDealWith() {
    }

    /**
     * Keeps the view under its session id, which the server knows from now on.
     */
    public static void registerSessionIDInfor(SessionIDInfor sessionIDInfor) {
        // A view registered again under the same id replaces the earlier one.
        SESSIONS.put(sessionIDInfor.getSessionID(), sessionIDInfor);
    }

    /**
     * The view of the session id; null when the server does not know it.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }

    /**
     * A new session id, one that no view has.
     */
    public static String generateSessionID() {
        String id;
        do {
            // Masking the sign bit keeps the id non-negative, so no leading "-"; in base 36 it is
            // at most 13 characters of 0-9 and a-z.
            id = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
        } while (SESSIONS.containsKey(id));
        return id;
    }
}
