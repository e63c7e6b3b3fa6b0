package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * The template an Excel import builds: a workbook whose sheets are added in turn, each with
 * print settings of its own, and filled with template cells.
 */
public class TemplateBookAdapter {

    /**
     * There is one workbook per adapter, so each import needs a new adapter.
     */
    private final WorkBook book = new WorkBook();

    public FineBook getBookInstance() {
        return book;
    }

    /**
     * A new sheet of the name, added after the others.
     */
    public ECReport getChildReportInstance(String sheetName) {
        WorkSheet sheet = new WorkSheet();
        // Each sheet gets settings of its own, so changing one sheet's print settings leaves the
        // others alone.
        sheet.setReportSettings(new ReportSettings());
        book.addReport(sheetName, sheet);
        return sheet;
    }

    /**
     * A new cell of the value at the place with the spans, put in the sheet over any cell there.
     */
    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        // The spans are set before the cell goes into the sheet.
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(column, row);
        cell.setColumnSpan(columnSpan);
        cell.setRowSpan(rowSpan);
        cell.setValue(value);
        report.addCellElement(cell);
        return cell;
    }
}
