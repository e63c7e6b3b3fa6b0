package com.fr.main.workbook;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;

/**
 * The workbook of a computed template; its data sets are those of the template.
 */
public interface ResultWorkBook extends FineBook, TableDataSource {

    /**
     * Indexes run from 0 to getReportCount() - 1.
     */
    Report getReport(int index);

    ResultReport getResultReport(int index);

    /**
     * Whether the sheet at the index is a grid of cells.
     */
    boolean isElementCaseBook(int index);

    /**
     * The sheet at the index as a grid; null when it is none.
     */
    ECReport getElementCaseReport(int index);

    /**
     * Adds a result sheet after the others, and makes this its book.
     */
    void addReport(String name, ResultReport report);

    /**
     * Where the data sets of the template are.
     */
    void setTableDataSource(TableDataSource tableDataSource);
}
