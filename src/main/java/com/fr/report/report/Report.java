package com.fr.report.report;

import com.fr.main.FineBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLable;

/**
 * A sheet of a workbook.
 */
public interface Report extends XMLable {

    FineBook getBook();

    void setBook(FineBook book);

    /**
     * The print settings of the sheet; null when it has none of its own.
     */
    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider settings);

    Object clone() throws CloneNotSupportedException;
}
