/*
 * Round-trips WorkBook through its XML form. write serialises a book with XMLPrintWriter into a
 * string, and read fills a fresh WorkBook from a stream or string with XMLTools. Tests build books
 * in code or load sample templates from the webapp's reportlets folder. They compare the result by
 * equals or by checking cells, styles, widgets and sizes. They also cover old-format pixel row
 * heights, rejection of an unknown sheet class, and deep cloning. The engine module is started
 * once before any test.
 */
package com.fr.main.impl;

import com.fr.base.Formula;
import com.fr.base.ModuleContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.Widget;
import com.fr.general.FRFont;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.button.write.ShowCellValue;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WorkBookTest {

    @BeforeClass
    public static void startEngine() {
        // Started once for the class, before any workbook is built, written or read.
        ModuleContext.startModule("com.fr.report.module.EngineModule");
    }

    private static String write(WorkBook book) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        // Flushing moves anything the writer still holds into the StringWriter; the string read
        // before it could be cut short.
        writer.flush();
        return out.toString();
    }

    private static WorkBook read(InputStream in) throws Exception {
        // Reading fills an empty book, so everything the test sees comes from the XML alone.
        WorkBook book = new WorkBook();
        XMLTools.readInputStreamXML(book, in);
        return book;
    }

    private static WorkBook read(String xml) throws Exception {
        // Encoded as UTF-8 to match the bytes an XML reader assumes when no encoding is declared.
        return read(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    // Two sheets with styles, a formula, a merged cell and a data column, written and read back.
    @Test
    public void writesAndReadsATemplate() throws Exception {
        WorkSheet first = new WorkSheet();
        TemplateCellElement title = new DefaultTemplateCellElement(0, 0);
        // The characters < & > must be escaped on writing and restored on reading for equals to
        // hold.
        title.setValue("Total <&>");
        title.setStyle(Style.getInstance(FRFont.getInstance("Arial", Font.BOLD, 10.5f, Color.red, 1, false, false, false, false))
                .deriveBackground(ColorBackground.getInstance(Color.yellow)).deriveBorder(1, Color.black, 2, Color.blue, 0, Color.black, 6, Color.black)
                .deriveFormat(new DecimalFormat("#,##0.00")).deriveHorizontalAlignment(4));
        first.addCellElement(title);
        // Arguments are row from, row to, column from, column to, so the title spans rows 0 to 1
        // and columns 0 to 2.
        first.merge(0, 1, 0, 2);
        TemplateCellElement data = new DefaultTemplateCellElement(0, 2);
        DSColumn column = new DSColumn();
        column.setDSName("ds1");
        column.setColumnName("NAME");
        data.setValue(column);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte) 0);
        data.setCellExpandAttr(expand);
        data.setStyle(Style.getInstance().deriveTextStyle(Style.TEXTSTYLE_SINGLELINE));
        first.addCellElement(data);
        TemplateCellElement sum = new DefaultTemplateCellElement(1, 2);
        // A3 is the data cell at column 0, row 2.
        sum.setValue(new Formula("=LEN(A3)"));
        first.addCellElement(sum);
        first.setRowHeight(2, FU.getInstance(720000));
        first.getBlock().addColumnPrivilegeControl(1, "guest");
        ReportSettings settings = new ReportSettings();
        first.setReportSettings(settings);
        WorkSheet second = new WorkSheet();
        TemplateCellElement number = new DefaultTemplateCellElement(3, 4);
        number.setValue(Double.valueOf(2.5));
        second.addCellElement(number);
        WorkBook book = new WorkBook(first);
        book.addReport("other", second);

        String xml = write(book);
        WorkBook back = read(xml);
        // equals on the books covers sheets, cells, styles and settings, so any part lost in the
        // round trip fails here.
        assertEquals(book, back);
        assertEquals("other", back.getReportName(1));
        WorkSheet firstBack = (WorkSheet) back.getTemplateReport(0);
        // Sheets read back point to their new book as table data source, not to the original.
        assertSame(back, firstBack.getTableDataSource());
        // Any position inside the merge, here column 2 row 1, returns the merged title cell, which
        // spans three columns.
        assertEquals(3, firstBack.getCellElement(2, 1).getColumnSpan());
        // Equal styles resolve to one shared instance, so the style read back is the very object
        // of the written title.
        assertSame(title.getStyle(), firstBack.getCellElement(0, 0).getStyle());
    }

    @Test
    public void opensTheSampleTemplate() throws Exception {
        // The path is relative, so tests must run from the project root.
        WorkBook book = read(new FileInputStream("src/main/webapp/WEB-INF/reportlets/hello.cpt"));
        assertEquals(1, book.getReportCount());
        WorkSheet sheet = (WorkSheet) book.getTemplateReport(0);
        assertEquals("Hello", sheet.getCellValue(0, 0));
        assertEquals("=LEN(A1)", ((Formula) sheet.getCellValue(1, 0)).getContent());
    }

    // The cells of the write sample carry widgets, and a template's write toolbar (WebWrite) its
    // widgets, kept through writing and reading; a widget of an unknown class is left out.
    @Test
    public void readsAndWritesTheWidgetsOfCells() throws Exception {
        WorkBook book = read(new FileInputStream("src/main/webapp/WEB-INF/reportlets/order.cpt"));
        // The book is written and read again, so the widgets checked below have passed a full
        // round trip.
        WorkSheet back = (WorkSheet) read(write(book)).getTemplateReport(0);
        assertTrue(back.getTemplateCellElement(1, 1).getWidget() instanceof ComboBox);
        // A cell without a widget stays without one after the round trip.
        assertNull(back.getTemplateCellElement(1, 0).getWidget());
        String cell = "<C c=\"0\" r=\"0\"><Widget class=\"no.such.Widget\"/></C>";
        String toolbar = "<ReportWebAttr><WebWrite><Widget class=\"no.such.Widget\"/><Widget class=\"" + ShowCellValue.class.getName()
                + "\"/><Widget class=\"" + DeleteRowButton.class.getName() + "\"/></WebWrite></ReportWebAttr>";
        // A declared xmlVersion marks the file as current, so sizes and widgets follow the present
        // format.
        WorkBook unknown = read("<WorkBook xmlVersion=\"8.0.0\">" + toolbar + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList>"
                + cell + "</CellElementList></Report></WorkBook>");
        assertNull(((WorkSheet) unknown.getTemplateReport(0)).getTemplateCellElement(0, 0).getWidget());
        // After another round trip the unknown widget is gone, and the two known ones keep their
        // order.
        List<Widget> widgets = ToolBarManager.getWidgets(read(write(unknown)).getReportWebAttr().getWebWrite().getToolBarManagers());
        assertEquals(2, widgets.size());
        assertTrue(widgets.get(0) instanceof ShowCellValue && widgets.get(1) instanceof DeleteRowButton);
    }

    // Files before version 6.5.4 hold row heights in pixels at 72 dpi (38100 FU each).
    @Test
    public void readsPixelSizesOfOldFiles() throws Exception {
        // The empty entry between the commas takes the default value 19.
        String sheet = "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><RowHeight defaultValue=\"19\">20,,30</RowHeight></Report>";
        WorkSheet old = (WorkSheet) read("<WorkBook>" + sheet + "</WorkBook>").getTemplateReport(0);
        // With no xmlVersion the file counts as old, so 20 px becomes 20 × 38100 = 762000 FU.
        assertEquals(20 * 38100, old.getRowHeight(0).toFU());
        assertEquals(19 * 38100, old.getRowHeight(1).toFU());
        assertEquals(30 * 38100, old.getRowHeight(2).toFU());
        WorkSheet current = (WorkSheet) read("<WorkBook xmlVersion=\"8.0.0\">" + sheet + "</WorkBook>").getTemplateReport(0);
        // With version 8.0.0 the same 20 is already in FU and kept as is.
        assertEquals(20, current.getRowHeight(0).toFU());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesASheetOfAnUnknownClass() throws Exception {
        read("<WorkBook><Report class=\"no.such.Sheet\" name=\"s\"/></WorkBook>");
    }

    @Test
    public void copiesSheetsDeeply() throws Exception {
        WorkSheet sheet = new WorkSheet();
        TemplateCellElement cell = new DefaultTemplateCellElement(0, 0);
        cell.setValue(new Formula("=1+1"));
        sheet.addCellElement(cell);
        WorkBook book = new WorkBook(sheet);
        // The clone equals the original yet shares no cells or values with it.
        WorkBook copy = (WorkBook) book.clone();
        assertEquals(book, copy);
        WorkSheet copied = (WorkSheet) copy.getTemplateReport(0);
        assertNotSame(cell, copied.getCellElement(0, 0));
        assertNotSame(cell.getValue(), copied.getCellValue(0, 0));
        // The copied sheet points to the copy as its table data source.
        assertSame(copy, copied.getTableDataSource());
        copied.insertRow(0);
        // The copy's row insertion did not reach the original, which still has one row.
        assertEquals(1, sheet.getRowCount());
    }
}
