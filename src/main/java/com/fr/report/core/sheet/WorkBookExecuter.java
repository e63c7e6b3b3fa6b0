package com.fr.report.core.sheet;

import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * Collects the result sheets of a workbook computed in the way of an actor (its exe type) into
 * the actor's result book, by the sheets' positions and names.
 */
public class WorkBookExecuter {

    protected final WorkBook workBook;
    protected final Map parameterMap;
    private final Actor exeType;
    /**
     * One slot per sheet, sized from the sheet count at construction. An index outside 0..count-1
     * throws ArrayIndexOutOfBoundsException.
     */
    private final ResultReport[] results;

    public WorkBookExecuter(WorkBook workBook, Map parameterMap, Actor exeType) {
        this.workBook = workBook;
        this.parameterMap = parameterMap;
        this.exeType = exeType;
        this.results = new ResultReport[workBook.getReportCount()];
    }

    public Actor getExeType() {
        return exeType;
    }

    /**
     * Computes a sheet that is not a grid of cells. There are only grids in this program, which
     * sheet executers compute; another kind of sheet gives no result.
     */
    public ResultReport execute(int index, TemplateReport report) {
        return null;
    }

    public void addResult(int index, ResultReport report) {
        // A later result for the same index replaces the earlier one.
        results[index] = report;
    }

    /**
     * The result of the sheet at the index when it is a computed grid; null before it is computed.
     */
    public ResultElementCase getResultByIndex(int index) {
        // Also null when the result there is not a grid.
        return results[index] instanceof ResultElementCase ? (ResultElementCase) results[index] : null;
    }

    /**
     * The result book: the results in the sheets' order, under their names (a sheet without a
     * result is left out).
     */
    public ResultWorkBook result() {
        ResultWorkBook book = exeType.createResultBook(parameterMap);
        // The workbook stays the data set source of the result book.
        book.setTableDataSource(workBook);
        for (int i = 0; i < results.length; i++) {
            if (results[i] != null) {
                // A null slot is skipped, so a book can have fewer sheets than the workbook.
                book.addReport(workBook.getReportName(i), results[i]);
            }
        }
        return book;
    }
}
