package com.fr.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries of a cache in memory, the one used least recently first.
 */
public class MemoryStore {

    /**
     * Access order (the last argument, true): a get, or a put of a key already there, moves the
     * entry to the end, so iteration starts with the least recently used.
     */
    private final LinkedHashMap<Object, Unity> map = new LinkedHashMap<Object, Unity>(16, 0.75f, true);

    public synchronized Object[] getKeyArray() {
        // A copy of the keys at the time of the call; later changes to the store do not show in
        // it.
        return map.keySet().toArray();
    }

    /**
     * The entry of the key (it becomes the one used last); null when there is none.
     */
    public synchronized Unity get(Object key) {
        return map.get(key);
    }

    synchronized Unity put(Unity unity) {
        return map.put(unity.getObjectKey(), unity);
    }

    synchronized Unity remove(Object key) {
        return map.remove(key);
    }

    // the entry used least recently; null when there is none
    synchronized Unity eldest() {
        // The first entry in access order is the least recently used.
        for (Map.Entry<Object, Unity> e : map.entrySet()) {
            return e.getValue();
        }
        return null;
    }

    synchronized int size() {
        return map.size();
    }

    synchronized void removeAll() {
        map.clear();
    }
}
