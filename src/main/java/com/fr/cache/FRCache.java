package com.fr.cache;

import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A cache of objects in memory by key. Its settings are read at each use, so they may change
 * after it is made: an entry older than their time to live is expired when it is next looked for,
 * and past their maximum the entries used least recently are evicted. Its listeners are told of
 * each entry that leaves and of its disposal; a listener's failure is logged.
 */
public class FRCache {

    private final CacheConfiguration config;
    private final MemoryStore store = new MemoryStore();
    private final List<CacheEventAdapter> listeners = new ArrayList<CacheEventAdapter>();
    private final NotificationService notificationService = new NotificationService();

    public FRCache(CacheConfiguration config) {
        this.config = config;
    }

    /**
     * The value of the key; null when there is none or it has expired.
     */
    public synchronized Object getObject(Object key) {
        // store.get marks the entry as used last, even when it turns out to be expired.
        Unity unity = store.get(key);
        if (unity == null) {
            return null;
        }
        long ttl = config.getTimeToLiveSeconds();
        // The seconds are turned to milliseconds: with 600 the entry expires 600000 ms after it
        // was put. An entry that is never looked up is not expired; it leaves only when evicted or
        // on dispose.
        if (ttl > 0 && System.currentTimeMillis() - unity.getCreationTime() >= ttl * 1000) {
            store.remove(key);
            for (CacheEventAdapter l : listeners) {
                try {
                    l.notifyElementExpired(this, unity);
                } catch (CacheException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            return null;
        }
        return unity.getObjectValue();
    }

    /**
     * Keeps the value under the key; an entry it replaces leaves the cache.
     */
    public synchronized void put(Object key, Object value) {
        Unity old = store.put(new Unity(key, value));
        // Putting the same value object again, the same by identity, tells no listener, though the
        // entry is renewed with a new creation time.
        if (old != null && old.getObjectValue() != value) {
            removed(old);
        }
        int max = config.getMaxElementsInMemory();
        // Evicts from the least recently used end. After the maximum is lowered, a single put may
        // evict several entries. The store is never empty here, since its size is above max, and
        // max is above 0.
        while (max > 0 && store.size() > max) {
            Unity eldest = store.eldest();
            store.remove(eldest.getObjectKey());
            removed(eldest);
        }
    }

    private void removed(Unity unity) {
        for (CacheEventAdapter l : listeners) {
            try {
                l.notifyElementRemoved(this, unity);
            } catch (CacheException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public MemoryStore getStore() {
        return store;
    }

    public NotificationService getCacheEventNotificationService() {
        return notificationService;
    }

    /**
     * Tells the listeners the cache is disposed, then forgets the entries.
     */
    public synchronized void dispose() {
        // The listeners are told before the entries are cleared, so they can still read them from
        // the store.
        for (CacheEventAdapter l : listeners) {
            try {
                l.dispose();
            } catch (CacheException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        store.removeAll();
    }

    /**
     * Where the listeners of the cache are registered.
     */
    public class NotificationService {

        public void registerListener(CacheEventAdapter listener) {
            // Uses the cache's own lock, the one the notifying methods hold, so no listener is
            // added while the list is being iterated.
            synchronized (FRCache.this) {
                listeners.add(listener);
            }
        }
    }
}
