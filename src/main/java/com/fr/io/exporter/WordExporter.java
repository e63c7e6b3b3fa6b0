/*
 * Turns each grid sheet of a computed workbook into an RTF table through iText's RtfWriter2.
 * export collects a sheet's cells. table sizes the column count and relative widths and places
 * each cell at its row and column. cell converts one cell's shown value and style into an RTF
 * cell. Sheets without cells are skipped, and each written table after the first starts a new
 * page. Only the workbook overload works; the page set one throws.
 */
package com.fr.io.exporter;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.io.core.ExporterUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.Font;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes a computed template as a Word document (RTF): each sheet a table of its cells, with
 * their text, spans, fonts, fills and borders and the columns' relative widths, on a page of its
 * own.
 */
public class WordExporter implements AppExporter {

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        Document document = new Document();
        RtfWriter2 writer = RtfWriter2.getInstance(document, out);
        // The caller keeps its stream: closing the document does not close it.
        writer.setCloseStream(false);
        document.open();
        boolean first = true;
        for (int i = 0; i < book.getReportCount(); i++) {
            ResultReport report = book.getResultReport(i);
            // A sheet that is not a ResultECReport gets no grid, and so no cells.
            ResultECReport grid = report instanceof ResultECReport ? ExporterUtils.grid((ResultECReport) report) : null;
            List<CellElement> cells = new ArrayList<CellElement>();
            for (Iterator it = grid == null ? null : grid.cellIterator(); it != null && it.hasNext(); ) {
                cells.add((CellElement) it.next());
            }
            if (!cells.isEmpty()) {
                // Page breaks go only between written tables, so skipped sheets leave no blank
                // pages.
                if (!first) {
                    document.newPage();
                }
                first = false;
                document.add(table(grid, cells));
            }
        }
        document.close();
    }

    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        throw new UnsupportedOperationException("A Word document is written from the result's sheets");
    }

    private static Table table(ResultECReport report, List<CellElement> cells) throws Exception {
        int columns = 0;
        for (CellElement cell : cells) {
            // The column count is the furthest right edge of any cell: a cell at column 3 spanning
            // 2 needs 5 columns.
            columns = Math.max(columns, cell.getColumn() + cell.getColumnSpan());
        }
        Table table = new Table(columns);
        float[] widths = new float[columns];
        for (int c = 0; c < columns; c++) {
            // Widths are only relative, so pixels at 96 dpi suffice. A zero-width column is raised
            // to 1 to keep every weight positive.
            widths[c] = Math.max(report.getColumnWidth(c).toPixI(96), 1);
        }
        table.setWidths(widths);
        table.setBorder(Rectangle.NO_BORDER);
        // Each cell goes to its own row and column, and positions that no cell covers are filled
        // with empty cells.
        table.setAutoFillEmptyCells(true);
        for (CellElement cell : cells) {
            table.addCell(cell(cell), cell.getRow(), cell.getColumn());
        }
        return table;
    }

    private static Cell cell(CellElement cell) throws Exception {
        Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
        // The style falls back to the default when missing. A null shown value becomes empty text;
        // anything else is formatted with the style's format.
        Object value = ExporterUtils.showValue(cell);
        String text = value == null ? "" : Style.valueToText(value, style.getFormat());
        FRFont font = style.getFRFont();
        // Without a font, the chunk keeps iText's default font.
        Paragraph paragraph = new Paragraph(font == null ? new Chunk(text)
                : new Chunk(text, new RtfFont(font.getName(), font.getSize2D(), rtfStyle(font), font.getForeground())));
        Cell rtf = new Cell(paragraph);
        rtf.setColspan(cell.getColumnSpan());
        rtf.setRowspan(cell.getRowSpan());
        if (style.getBackground() instanceof ColorBackground) {
            rtf.setBackgroundColor(((ColorBackground) style.getBackground()).getColor());
        }
        // Any non-zero border on a side turns that side on. Each side's style and colour are
        // reduced to one 0.5-point line.
        int border = (style.getBorderTop() != 0 ? Rectangle.TOP : 0) | (style.getBorderLeft() != 0 ? Rectangle.LEFT : 0)
                | (style.getBorderBottom() != 0 ? Rectangle.BOTTOM : 0) | (style.getBorderRight() != 0 ? Rectangle.RIGHT : 0);
        rtf.setBorder(border);
        rtf.setBorderWidth(0.5f);
        int alignment = style.getHorizontalAlignment();
        // An alignment of 0 maps to centre, 4 to right, and every other value to left.
        rtf.setHorizontalAlignment(alignment == 0 ? Element.ALIGN_CENTER : alignment == 4 ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT);
        return rtf;
    }

    private static int rtfStyle(FRFont font) {
        // Bold and italic are tested bitwise on the AWT style, and underline on any non-zero
        // value, then mapped to iText's flags; e.g. bold underlined gives BOLD|UNDERLINE.
        int style = (font.getStyle() & Font.BOLD) != 0 ? com.lowagie.text.Font.BOLD : 0;
        style |= (font.getStyle() & Font.ITALIC) != 0 ? com.lowagie.text.Font.ITALIC : 0;
        style |= font.getUnderline() != 0 ? com.lowagie.text.Font.UNDERLINE : 0;
        return style | (font.isStrikethrough() ? com.lowagie.text.Font.STRIKETHRU : 0);
    }
}
