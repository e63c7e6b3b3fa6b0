package com.fr.web.cache;

import com.fr.general.ExecuteInfo;
import com.fr.general.FRLogger;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * The result of a template for some parameters, reused while it is valid. A result taken from the
 * cache is recorded as an access without execution; a computed one as an execution.
 */
public class ReportCache {

    private final String bookPath;
    private final Actor actor;
    private final Map parameterMap;
    private long validateTime;
    private boolean useCache;
    private ResultWorkBook result;
    private long computedAt;

    ReportCache(String bookPath, Actor actor, Map parameterMap) {
        this.bookPath = bookPath;
        this.actor = actor;
        this.parameterMap = parameterMap;
    }

    synchronized void setValidity(long validateTime, boolean useCache) {
        this.validateTime = validateTime;
        this.useCache = useCache;
    }

    synchronized boolean isOutOfDate(long now) {
        // A cache with no result yet is always out of date. validateTime is in seconds: 30 gives
        // 30000 ms, so a result computed at t is reused up to t+29999 ms.
        return result == null || now - computedAt >= validateTime * 1000;
    }

    /**
     * The cached result while it is valid and the cache is used; else the template computed
     * anew (and cached).
     */
    public synchronized ResultWorkBook getResultWorkBook(TemplateWorkBook tpl) {
        // computedAt is the time before the computation, so a slow computation shortens how long
        // its result is reused.
        long now = System.currentTimeMillis();
        if (useCache && !isOutOfDate(now)) {
            LogUtils.recordAccessNoExecuteInfo(bookPath, actor.getRecordType(),
                    new ExecuteInfo(FRLogger.createParamString(parameterMap), null));
            return result;
        }
        result = LogUtils.executeAndLogRecord(tpl, bookPath, parameterMap, actor);
        computedAt = now;
        return result;
    }
}
