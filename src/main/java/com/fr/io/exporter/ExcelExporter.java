/*
 * Builds an .xls workbook with Apache POI from a computed workbook or a page set and writes it to
 * a stream. Each export makes one Writer, which owns the HSSFWorkbook and caches cell styles per
 * Style and palette indexes per Color, so each distinct style or colour is made once per file.
 * Writer.sheet gives the sheet a unique name, writes every cell (value, style, merge, page
 * breaks), then sets the column widths and row heights. A book export can turn one result sheet
 * into several through sheetsOf, which subclasses override; a page-set export makes one sheet per
 * page.
 */
package com.fr.io.exporter;

import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.general.FRFont;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a computed template as an Excel workbook (.xls): a sheet per sheet of the result, with
 * the cells' values (numbers and booleans as such, the rest as the text they show), spans, fonts,
 * fills, borders and alignment, the column widths and the row heights. The subclasses write the
 * pages of each sheet instead.
 */
public class ExcelExporter implements AppExporter {

    // Excel widths are in 1/256 of a character of 8 pixels.
    private static final int WIDTH_UNITS_PER_PIXEL = 32;
    // The palette entries 0x08 to 0x3F can be set.
    private static final short FIRST_CUSTOM_COLOR = 0x08;
    /**
     * 0x38 is 56 entries, indexes 0x08 to 0x3F; once this many colours are in the map, color falls
     * back to the nearest palette colour.
     */
    private static final int CUSTOM_COLORS = 0x38;

    public void export(OutputStream out, ResultWorkBook book) throws Exception {
        // All sheets are written, with cellsOnly set to true.
        export(out, book, true, null);
    }

    /**
     * The pages, a sheet each.
     */
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // A new Writer per call, so the style and colour caches never reach across workbooks.
        Writer writer = new Writer();
        for (int i = 0; i < pageSet.size(); i++) {
            // The sheets are named Page 1, Page 2 and so on, each page wrapped in a
            // PageToSheetExcelExporterReport.
            writer.sheet("Page " + (i + 1), new PageToSheetExcelExporterReport(pageSet.getPage(i)));
        }
        // out is not closed here; the caller owns the stream.
        writer.workbook.write(out);
    }

    /**
     * Writes the sheets at the indexes (all when null). Only the cells are written: floating
     * elements are not, whatever cellsOnly says.
     */
    public void export(OutputStream out, ResultWorkBook book, boolean cellsOnly, int[] sheets) throws Exception {
        Writer writer = new Writer();
        // count is the whole book when sheets is null, otherwise the length of the index array.
        for (int n = 0, count = sheets == null ? book.getReportCount() : sheets.length; n < count; n++) {
            // With sheets {2, 0}, n = 0 writes result sheet 2 and n = 1 writes sheet 0, so the
            // array's order is the workbook's sheet order.
            int index = sheets == null ? n : sheets[n];
            ResultReport report = book.getResultReport(index);
            // Results that are not ResultECReport give no sheet at all.
            if (report instanceof ResultECReport) {
                List<ResultECReport> parts = sheetsOf((ResultECReport) report);
                String name = sheetName(book.getReportName(index));
                for (int p = 0; p < parts.size(); p++) {
                    // One part keeps the name; several are numbered, so a result sheet named Sales
                    // split in two gives Sales 1 and Sales 2.
                    writer.sheet(parts.size() == 1 ? name : name + " " + (p + 1), parts.get(p));
                }
            }
        }
        writer.workbook.write(out);
    }

    /**
     * The sheets that a sheet of the result is written as: its grid.
     */
    protected List<ResultECReport> sheetsOf(ResultECReport report) {
        // The base gives one sheet, a layer report joined again from its pages; a subclass may
        // return several parts for one result sheet.
        return Collections.singletonList(ExporterUtils.grid(report));
    }

    /**
     * A sheet's name; one that is a formula ("=...") gives its value.
     */
    private static String sheetName(String name) {
        // A name such as ="Q"&1 is evaluated by a newly created Calculator; if evaluation throws,
        // the raw text, "=" included, is used.
        if (name != null && name.startsWith("=")) {
            try {
                return Utils.objectToString(Calculator.createCalculator().eval(name));
            } catch (Exception e) {
                return name;
            }
        }
        // A null name becomes Sheet; Writer.sheet then makes repeated names distinct.
        return name == null ? "Sheet" : name;
    }

    /**
     * One workbook being written, with the cell styles, fonts and colours made for it.
     */
    private static class Writer {

        private final HSSFWorkbook workbook = new HSSFWorkbook();
        /**
         * Keyed by Style, so it rests on Style's equals and hashCode; the number flag is not part
         * of the key, so the first cell that uses a Style decides whether its data format is set.
         */
        private final Map<Style, HSSFCellStyle> styles = new HashMap<Style, HSSFCellStyle>();
        /**
         * Colours already written into the palette with their index; the map's size is also the
         * offset of the next free custom entry.
         */
        private final Map<Color, Short> colors = new HashMap<Color, Short>();

        void sheet(String name, ResultECReport report) {
            // createSafeSheetName replaces characters Excel forbids and shortens long names; a
            // name already taken is tried again as name (2), name (3) and so on, each made safe
            // again.
            String safe = WorkbookUtil.createSafeSheetName(name);
            for (int i = 2; workbook.getSheetIndex(safe) >= 0; i++) {
                safe = WorkbookUtil.createSafeSheetName(name + " (" + i + ")");
            }
            HSSFSheet sheet = workbook.createSheet(safe);
            // The lowest row any cell reaches, spans included, so rows beyond the height list
            // still get a height.
            int lastRow = -1;
            // The cells first: an iteration of pages joined into a sheet finds the sizes.
            for (Iterator it = report.cellIterator(); it != null && it.hasNext(); ) {
                CellElement cell = (CellElement) it.next();
                // A cell at row 4 spanning 3 rows reaches row 6.
                lastRow = Math.max(lastRow, cell.getRow() + cell.getRowSpan() - 1);
                cell(sheet, cell);
            }
            DynamicUnitList widths = report.getColumnWidthList_DEC();
            for (int c = 0; c < widths.size(); c++) {
                // Pixels at 96 dpi times 32 give Excel units: 100 px becomes 3200, that is 12.5
                // characters; the cap of 255 * 256 is the widest column Excel accepts.
                sheet.setColumnWidth(c, Math.min(widths.get(c).toPixI(96) * WIDTH_UNITS_PER_PIXEL, 255 * 256));
            }
            DynamicUnitList heights = report.getRowHeightList_DEC();
            // Runs to the larger of the height list and the last used row, so rows reached only by
            // a span get a height as well.
            for (int r = 0; r < Math.max(heights.size(), lastRow + 1); r++) {
                // Pixels at 72 dpi equal points; any row not yet made is created by row.
                row(sheet, r).setHeightInPoints((float) heights.get(r).toPixD(72));
            }
        }

        private static HSSFRow row(HSSFSheet sheet, int r) {
            HSSFRow row = sheet.getRow(r);
            // Reuses a row already made, so that cells written earlier on it stay.
            return row == null ? sheet.createRow(r) : row;
        }

        private void cell(HSSFSheet sheet, CellElement cell) {
            HSSFCell xls = row(sheet, cell.getRow()).createCell(cell.getColumn());
            // A cell without a style is written with the default style, so every cell gets a
            // cached HSSF style.
            Style style = cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle();
            Object value = ExporterUtils.showValue(cell);
            // Numbers are stored as doubles and shown with the data format that style may set.
            if (value instanceof Number) {
                xls.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                xls.setCellValue(((Boolean) value).booleanValue());
            } else if (value != null) {
                // Any other value is stored as the text Style.valueToText gives with the style's
                // format, so a date lands as text, not as an Excel date.
                xls.setCellValue(Style.valueToText(value, style.getFormat()));
            }
            HSSFCellStyle xlsStyle = style(style, value instanceof Number);
            xls.setCellStyle(xlsStyle);
            // Only spans of more than one cell are merged: a cell at row 1, column 1 spanning 2
            // rows and 3 columns merges rows 1 to 2 and columns 1 to 3, zero-based.
            if (cell.getColumnSpan() > 1 || cell.getRowSpan() > 1) {
                int lastRow = cell.getRow() + cell.getRowSpan() - 1;
                int lastColumn = cell.getColumn() + cell.getColumnSpan() - 1;
                sheet.addMergedRegion(new CellRangeAddress(cell.getRow(), lastRow, cell.getColumn(), lastColumn));
                // The covered cells take the style too, so that the borders go round the whole.
                for (int r = cell.getRow(); r <= lastRow; r++) {
                    for (int c = cell.getColumn(); c <= lastColumn; c++) {
                        // The anchor already holds the value; the other covered cells are made
                        // empty and carry only the style.
                        if (r != cell.getRow() || c != cell.getColumn()) {
                            row(sheet, r).createCell(c).setCellStyle(xlsStyle);
                        }
                    }
                }
            }
            CellPageAttr page = cell.getCellPageAttr();
            // The break goes after the last row the cell covers: a cell at row 5 spanning 2 rows
            // breaks after row 6; column breaks follow the same rule.
            if (page != null && page.isPageAfterRow()) {
                sheet.setRowBreak(cell.getRow() + cell.getRowSpan() - 1);
            }
            if (page != null && page.isPageAfterColumn()) {
                sheet.setColumnBreak(cell.getColumn() + cell.getColumnSpan() - 1);
            }
        }

        private HSSFCellStyle style(Style style, boolean number) {
            HSSFCellStyle xls = styles.get(style);
            if (xls != null) {
                return xls;
            }
            // Each new Style costs one HSSF cell style and one font, so the cache keeps the
            // workbook to one of each per distinct Style.
            xls = workbook.createCellStyle();
            xls.setFont(font(style.getFRFont()));
            // Only a plain colour background is filled; any other background, or a colour
            // background without a colour, leaves the cell unfilled.
            if (style.getBackground() instanceof ColorBackground && ((ColorBackground) style.getBackground()).getColor() != null) {
                xls.setFillForegroundColor(color(((ColorBackground) style.getBackground()).getColor()));
                xls.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            }
            // The Style's border line codes are passed straight to POI as border codes.
            xls.setBorderTop((short) style.getBorderTop());
            xls.setTopBorderColor(color(style.getBorderTopColor()));
            xls.setBorderLeft((short) style.getBorderLeft());
            xls.setLeftBorderColor(color(style.getBorderLeftColor()));
            xls.setBorderBottom((short) style.getBorderBottom());
            xls.setBottomBorderColor(color(style.getBorderBottomColor()));
            xls.setBorderRight((short) style.getBorderRight());
            xls.setRightBorderColor(color(style.getBorderRightColor()));
            xls.setAlignment(horizontal(style.getHorizontalAlignment()));
            xls.setVerticalAlignment(vertical(style.getVerticalAlignment()));
            xls.setWrapText(style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT);
            // Only a DecimalFormat carries over, through its pattern such as #,##0.00; other
            // formats keep Excel's general format.
            if (number && style.getFormat() instanceof DecimalFormat) {
                xls.setDataFormat(workbook.createDataFormat().getFormat(((DecimalFormat) style.getFormat()).toPattern()));
            }
            styles.put(style, xls);
            return xls;
        }

        private HSSFFont font(FRFont frFont) {
            // A style without a font still gets POI's default new font.
            HSSFFont font = workbook.createFont();
            if (frFont == null) {
                return font;
            }
            font.setFontName(frFont.getName());
            // POI font height is in twentieths of a point: 10.5 pt gives 210.
            font.setFontHeight((short) Math.round(frFont.getSize2D() * 20));
            font.setBoldweight((frFont.getStyle() & Font.BOLD) != 0 ? HSSFFont.BOLDWEIGHT_BOLD : HSSFFont.BOLDWEIGHT_NORMAL);
            font.setItalic((frFont.getStyle() & Font.ITALIC) != 0);
            font.setStrikeout(frFont.isStrikethrough());
            // underline: 1 single, 6 double
            font.setUnderline(frFont.getUnderline() == 6 ? HSSFFont.U_DOUBLE : frFont.getUnderline() != 0 ? HSSFFont.U_SINGLE : HSSFFont.U_NONE);
            if (frFont.getForeground() != null) {
                font.setColor(color(frFont.getForeground()));
            }
            return font;
        }

        /**
         * The palette index of the colour: a custom entry of the palette set to it (the nearest
         * colour of the palette when they are used up).
         */
        private short color(Color color) {
            // A missing colour maps to Excel's automatic colour, as for a border without a colour.
            if (color == null) {
                return HSSFColor.AUTOMATIC.index;
            }
            Short index = colors.get(color);
            if (index == null) {
                HSSFPalette palette = workbook.getCustomPalette();
                byte r = (byte) color.getRed();
                byte g = (byte) color.getGreen();
                byte b = (byte) color.getBlue();
                // With all 56 custom entries taken, the nearest palette colour is returned and not
                // remembered, so each later call for that colour searches again.
                if (colors.size() == CUSTOM_COLORS) {
                    return palette.findSimilarColor(r, g, b).getIndex();
                }
                // The n-th new colour goes to index 8 + n: the first to 0x08, the 56th to 0x3F.
                index = Short.valueOf((short) (FIRST_CUSTOM_COLOR + colors.size()));
                palette.setColorAtIndex(index.shortValue(), r, g, b);
                colors.put(color, index);
            }
            return index.shortValue();
        }

        /**
         * Maps the Style's horizontal alignment codes to POI's; any other code gives general
         * alignment.
         */
        private static short horizontal(int alignment) {
            switch (alignment) {
                case 0:
                    return HSSFCellStyle.ALIGN_CENTER;
                case 2:
                    return HSSFCellStyle.ALIGN_LEFT;
                case 4:
                    return HSSFCellStyle.ALIGN_RIGHT;
                case 6:
                    return HSSFCellStyle.ALIGN_JUSTIFY;
                default:
                    return HSSFCellStyle.ALIGN_GENERAL;
            }
        }

        /**
         * Codes other than 1 and 3 centre the text vertically.
         */
        private static short vertical(int alignment) {
            switch (alignment) {
                case 1:
                    return HSSFCellStyle.VERTICAL_TOP;
                case 3:
                    return HSSFCellStyle.VERTICAL_BOTTOM;
                default:
                    return HSSFCellStyle.VERTICAL_CENTER;
            }
        }
    }
}
