package com.fr.main.workbook;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.report.report.ResultReport;

/**
 * The workbook of a computed template.
 */
public interface ResultWorkBook extends FineBook, TableDataSource {

    ResultReport getResultReport(int index);
}
