package com.fr.page;

/**
 * Pages made all at once and kept in an array.
 */
public class ArrayPageSet implements PageSetProvider {

    private final ReportPageProvider[] pages;
    private final boolean pageCached;

    public ArrayPageSet(ReportPageProvider[] pages, boolean pageCached) {
        // The array is kept as given, not copied, so later changes by the caller show in the set.
        this.pages = pages;
        this.pageCached = pageCached;
    }

    public ReportPageProvider getPage(int index) {
        // Indexes run from 0 to size() - 1; any other index throws ArrayIndexOutOfBoundsException.
        return pages[index];
    }

    public int size() {
        return pages.length;
    }

    /**
     * Whether the pages were kept from an earlier request.
     */
    public boolean isPageCached() {
        return pageCached;
    }

    /**
     * The pages are all made and hold nothing else to free.
     */
    public void release() {
    }
}
