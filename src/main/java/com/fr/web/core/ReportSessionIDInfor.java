package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.general.FRLogManager;
import com.fr.general.LogDuaration;
import com.fr.io.core.ExporterUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ArrayPageSet;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.Actor;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the server keeps for the view of a template: the template and its path, the actor that
 * computes and shows it (page, write...), its parameters, and the result shown, computed at the
 * first request for it (through the actor's cache of the template's results) and kept until the
 * parameters change. The visit it belongs to is what its records are written for: the address and
 * browser of the visitor who opened it.
 */
public class ReportSessionIDInfor extends SessionIDInfor implements ReportSession, LogDuaration {

    // The results of each template computed in each actor's way, shared by the views.
    private static final Map<String, ReportEntry> ENTRIES = new ConcurrentHashMap<String, ReportEntry>();

    private final String bookPath;
    private final TemplateWorkBook book;
    private final Actor actor;
    private ResultWorkBook result;
    /**
     * Returned as it is by duarationParameters, not copied.
     */
    private final Map<String, Object> visitor = new HashMap<String, Object>();

    public ReportSessionIDInfor(String sessionID, String bookPath, TemplateWorkBook book, Actor actor, Map<String, Object> parameters) {
        super(sessionID);
        this.bookPath = bookPath;
        this.book = book;
        this.actor = actor;
        // Null parameters leave the view with no parameters of its own.
        if (parameters != null) {
            getParameterMap4Execute().putAll(parameters);
        }
    }

    /**
     * The path of the template, under the environment's reportlets.
     */
    public String getBookPath() {
        return bookPath;
    }

    public Actor getActor() {
        return actor;
    }

    public TemplateWorkBook getContextBook() {
        return book;
    }

    /**
     * The same book serves as both the template shown and its definition.
     */
    public TemplateWorkBook getWorkBookDefine() {
        return book;
    }

    public int getReportCount() {
        return book.getReportCount();
    }

    public String getReportName(int index) {
        return book.getReportName(index);
    }

    /**
     * The template's data sets.
     */
    public TableDataSource getTableDataSource() {
        return book instanceof TableDataSource ? (TableDataSource) book : null;
    }

    /**
     * The result shown, computed at the first call in the actor's way.
     */
    public synchronized ResultWorkBook getWorkBook2Show() {
        // Computed once per set of parameters, and apply4Parameters clears it. The method is
        // synchronized, so concurrent requests for one view compute the result once.
        if (result == null) {
            // The view is marked as the session its records are written for before the computation
            // runs.
            FRLogManager.setSession(this);
            Map<String, Object> parameters = getParameterMap4Execute();
            // The key is panelType:path, so every view of a template shown in the same way shares
            // one entry and its cached results.
            String key = actor.panelType() + ":" + bookPath;
            ReportEntry entry = ENTRIES.get(key);
            if (entry == null) {
                entry = new ReportEntry(bookPath, actor);
                ENTRIES.put(key, entry);
            }
            ReportCache cache = actor.createReportCache(book, entry, parameters, true);
            result = actor.getResultBookFromCacheIfNeed(book, bookPath, cache, parameters);
        }
        return result;
    }

    /**
     * The pages of a sheet of the result, on the sheet's paper (the default one when it has
     * none); no pages for a sheet that is no computed grid.
     */
    public PageSetProvider getReportPageSet(int reportIndex) {
        return ExporterUtils.pageSet(getWorkBook2Show().getResultReport(reportIndex));
    }

    /**
     * The pages of all the sheets of the result, one sheet after the other, as they are printed;
     * computed when first used (in the export that uses them).
     */
    public PageSetProvider getPrintPreviewPageSet4Traversing() {
        // The combined page list is built at the first getPage or size call. This provider keeps
        // it afterwards, even if the view's result is later computed anew.
        return new PageSetProvider() {
            private PageSetProvider all;

            private PageSetProvider all() {
                if (all == null) {
                    List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
                    for (int i = 0; i < getWorkBook2Show().getReportCount(); i++) {
                        PageSetProvider set = getReportPageSet(i);
                        for (int p = 0; p < set.size(); p++) {
                            pages.add(set.getPage(p));
                        }
                    }
                    all = new ArrayPageSet(pages.toArray(new ReportPageProvider[pages.size()]), false);
                }
                return all;
            }

            public ReportPageProvider getPage(int index) {
                return all().getPage(index);
            }

            public int size() {
                return all().size();
            }

            public void release() {
            }
        };
    }

    /**
     * Adds the parameters to the view's; the result is computed anew with them at the next
     * request.
     */
    public synchronized void apply4Parameters(Map parameters) {
        // The new parameters are merged in, not swapped: parameters that aren't given keep their
        // old values. Clearing result makes getWorkBook2Show compute again.
        getParameterMap4Execute().putAll(parameters);
        result = null;
    }

    /**
     * Keeps the address and browser (as Browser names it) of the visitor, which the records give.
     */
    public void setVisitor(String ip, String browser) {
        // A later call overwrites both values.
        visitor.put("ip", ip);
        visitor.put("browser", browser);
    }

    public Map duarationParameters() {
        return visitor;
    }
}
