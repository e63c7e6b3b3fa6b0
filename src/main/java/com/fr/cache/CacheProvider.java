package com.fr.cache;

/**
 * What keeps caches of the server's data (the cache manager).
 */
public interface CacheProvider {
}
