package com.fr.web.cache;

import com.fr.stable.Actor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The results of a template computed in an actor's way, kept by the parameters they were
 * computed with.
 */
public class ReportEntry {

    private final String bookPath;
    private final Actor actor;
    private final Map<Map, ReportCache> caches = new HashMap<Map, ReportCache>();

    public ReportEntry(String bookPath, Actor actor) {
        this.bookPath = bookPath;
        this.actor = actor;
    }

    /**
     * The cache of the results for the parameters, valid for validateTime seconds after a result
     * is computed; useCache false computes the result anew at the next request. Caches whose
     * results are out of date are dropped.
     */
    public synchronized ReportCache getReportCache(Map parameterMap, long validateTime, boolean useCache) {
        long now = System.currentTimeMillis();
        // Out-of-date caches are dropped on every lookup. This includes one made but not yet
        // computed, because it has no result.
        for (Iterator<ReportCache> it = caches.values().iterator(); it.hasNext(); ) {
            if (it.next().isOutOfDate(now)) {
                it.remove();
            }
        }
        // The key is a copy, so later changes to the caller's map don't move the cache. Null
        // parameters share the cache of an empty map.
        Map key = parameterMap == null ? new HashMap() : new HashMap(parameterMap);
        ReportCache cache = caches.get(key);
        if (cache == null) {
            cache = new ReportCache(bookPath, actor, key);
            caches.put(key, cache);
        }
        // Each caller's validity replaces the last one and applies to a result already cached.
        cache.setValidity(validateTime, useCache);
        return cache;
    }
}
