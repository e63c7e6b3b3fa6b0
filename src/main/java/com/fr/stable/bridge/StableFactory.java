package com.fr.stable.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects registered under a mark, so that lower layers can reach what upper layers provide.
 */
public class StableFactory {

    private static final Map<String, Object> MARKED = new ConcurrentHashMap<String, Object>();

    private StableFactory() {
    }

    public static void registerMarkedObject(String mark, Object object) {
        if (object == null) {
            MARKED.remove(mark);
        } else {
            MARKED.put(mark, object);
        }
    }

    /**
     * The object under the mark when it is of the given type, else null.
     */
    public static <T> T getMarkedObject(String mark, Class<T> type) {
        Object object = MARKED.get(mark);
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
