package com.fr.page;

/**
 * The pages of a result.
 */
public interface PageSetProvider {

    /**
     * A set of no pages.
     */
    PageSetProvider EMPTY_PAGE = new PageSetProvider() {
        public ReportPageProvider getPage(int index) {
            // Every index is out of range here, 0 included.
            throw new IndexOutOfBoundsException("No page " + index + " in an empty page set");
        }

        public int size() {
            return 0;
        }

        public void release() {
        }
    };

    ReportPageProvider getPage(int index);

    int size();

    /**
     * Frees what the pages are made from (a query's rows); the pages made before stay.
     */
    void release();

    /**
     * The pages as an export walks them, once and in order: these pages, unless the set computes
     * its pages on demand and has a way of its own to walk them all.
     */
    default PageSetProvider traverse4Export() {
        // The default suits a set whose pages are all made already.
        return this;
    }
}
