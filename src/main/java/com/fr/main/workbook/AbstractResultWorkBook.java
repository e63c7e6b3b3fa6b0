package com.fr.main.workbook;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A computed workbook: the result sheets by name in order, the parameters they were computed
 * with, and the template's data sets.
 */
public abstract class AbstractResultWorkBook implements ResultWorkBook {

    /**
     * Kept as given, not copied; the caller's later changes show here.
     */
    private final Map parameterMap;
    /**
     * Parallel to reports: names.get(i) names reports.get(i).
     */
    private final List<String> names = new ArrayList<String>();
    private final List<ResultReport> reports = new ArrayList<ResultReport>();
    private TableDataSource tableDataSource;

    protected AbstractResultWorkBook(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public Map getParameterMap() {
        return parameterMap;
    }

    /**
     * Adds a result sheet after the others, and makes this its book.
     */
    public void addReport(String name, ResultReport report) {
        names.add(name);
        reports.add(report);
        // The sheet's book is set to this workbook.
        report.setBook(this);
    }

    public int getReportCount() {
        return reports.size();
    }

    public String getReportName(int index) {
        return names.get(index);
    }

    public Report getReport(int index) {
        return reports.get(index);
    }

    public ResultReport getResultReport(int index) {
        return reports.get(index);
    }

    public boolean isElementCaseBook(int index) {
        return reports.get(index) instanceof ECReport;
    }

    public ECReport getElementCaseReport(int index) {
        // Null when the sheet is not an ECReport.
        return isElementCaseBook(index) ? (ECReport) reports.get(index) : null;
    }

    /**
     * Where the data sets of the template are.
     */
    public void setTableDataSource(TableDataSource tableDataSource) {
        this.tableDataSource = tableDataSource;
    }

    public TableData getTableData(String name) {
        // Null until a source is set, and for names the source doesn't know.
        return tableDataSource == null ? null : tableDataSource.getTableData(name);
    }
}
