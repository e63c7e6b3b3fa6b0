package com.fr.cache;

/**
 * Listens to a cache: told when an entry leaves it (removed, replaced or evicted for room), when
 * an entry is found expired, and when the cache is disposed (its entries still in it). Each
 * method does nothing unless overridden.
 */
public abstract class CacheEventAdapter {

    /**
     * CacheException is unchecked; FRCache catches it from any listener method, logs it and goes
     * on to the next listener.
     */
    public void notifyElementRemoved(FRCache cache, Unity unity) throws CacheException {
    }

    public void notifyElementExpired(FRCache cache, Unity unity) {
    }

    public void dispose() {
    }
}
