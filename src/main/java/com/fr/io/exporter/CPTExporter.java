/*
 * Turns a computed workbook back into a template whose cells hold fixed values. The book export
 * walks the result's sheets, skips any that is not a ResultECReport, and builds a WorkSheet for
 * each grid through sheet. sheet copies each cell's position, spans, shown value and style, then
 * the column widths and row heights, and takes over the print settings. The template is then
 * written as UTF-8 XML after an XML declaration. Writing from a page set always throws
 * UnsupportedOperationException.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.io.core.ExporterUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Writes a computed template as a template (.cpt) of its values: a sheet per sheet of the result
 * with the cells' computed values, spans and styles, the column widths, row heights and print
 * settings.
 */
public class CPTExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        WorkBook template = new WorkBook();
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            if (report instanceof ResultECReport) {
                // A layer report is first joined again from its pages by ExporterUtils.grid; the
                // new sheet keeps the name the result has at the same index.
                template.addReport(book.getReportName(i), sheet(ExporterUtils.grid((ResultECReport) report)));
            }
        }
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        XMLPrintWriter xml = XMLPrintWriter.create(writer);
        template.writeXML(xml);
        // Only the XML writer is flushed here; out is never closed, so closing the stream is left
        // to the caller.
        xml.flush();
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // Any call with a page set fails, so callers must use the ResultWorkBook export.
        throw new UnsupportedOperationException("A template is written from the result's sheets");
    }

    private static WorkSheet sheet(ResultECReport report) {
        WorkSheet sheet = new WorkSheet();
        sheet.setReportSettings(report.getReportSettings());
        // For a PageSetExcelReport this iteration must come before the widths and heights are
        // read, because those lists are filled while its cells are iterated.
        for (Iterator it = report.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            DefaultTemplateCellElement copy = new DefaultTemplateCellElement(cell.getColumn(), cell.getRow());
            copy.setColumnSpan(cell.getColumnSpan());
            copy.setRowSpan(cell.getRowSpan());
            // Only the value shown is kept, so a formula cell becomes its result and the template
            // holds no formula for it.
            copy.setValue(ExporterUtils.showValue(cell));
            copy.setStyle(cell.getStyle());
            sheet.addCellElement(copy);
        }
        DynamicUnitList widths = report.getColumnWidthList_DEC();
        for (int c = 0; c < widths.size(); c++) {
            sheet.setColumnWidth(c, widths.get(c));
        }
        DynamicUnitList heights = report.getRowHeightList_DEC();
        for (int r = 0; r < heights.size(); r++) {
            sheet.setRowHeight(r, heights.get(r));
        }
        return sheet;
    }
}
