package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLable;

/**
 * A sheet of a workbook.
 */
public interface Report extends XMLable {

    FineBook getBook();

    /**
     * Refused by a sheet that is only a view of another's part (a page of it).
     */
    default void setBook(FineBook book) {
        // The default throws, so a sheet kept in a book must override it; AbstractECReport does.
        throw new UnsupportedOperationException();
    }

    /**
     * The print settings of the sheet; null when it has none of its own.
     */
    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider settings);

    Object clone() throws CloneNotSupportedException;
}
