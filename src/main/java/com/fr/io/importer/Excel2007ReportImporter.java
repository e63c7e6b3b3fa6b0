/*
 * Builds a template workbook from an .xlsx stream. generateWorkBookByStream opens the file with
 * XSSF and goes through the sheets in order. For each, it asks the TemplateBookAdapter for a new
 * sheet, then copies the print settings, then the cells with their sizes and styles, and pictures
 * last. An optional ESProgressPercent taken from the parameter map is advanced per sheet and per
 * row. createStyle builds each style from a merged area's first and last cells, with createFont
 * and color converting POI fonts and colours.
 */
package com.fr.io.importer;

import com.fr.base.BaseUtils;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.file.CustomConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.impl.WorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ECReport;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.web.core.service.ESProgressPercent;
import org.apache.poi.POIXMLDocumentPart;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an .xlsx file (through POI's XSSF) into a template workbook as ExcelReportImporter reads
 * an .xls: a sheet per Excel sheet, named alike, with its print settings, row heights and column
 * widths; a cell per Excel cell with its value and style (format, font, fill, alignments, wrap,
 * rotation, borders), a merged area one cell spanning it (its bottom and right borders those of
 * its last cell); a picture the value of the cell of its top left corner.
 */
public class Excel2007ReportImporter {

    // Excel's stacked vertical text.
    private static final int VERTICAL_ROTATION = 255;

    public WorkBook generateWorkBookByStream(InputStream in, Map paraMap) throws Exception {
        XSSFWorkbook wb;
        try {
            wb = new XSSFWorkbook(in);
        } catch (IOException e) {
            // A read failure surfaces as an IOException with a localized message.
            throw new IOException(Inter.getLocText("NS_exception_readExcelError"));
        }
        TemplateBookAdapter adapter = new TemplateBookAdapter();
        // The map itself must be non-null; the progress entry may be absent, and every progress
        // call checks for that.
        ESProgressPercent pp = (ESProgressPercent) paraMap.get(ESProgressPercent.ES_PROCESS_TAG);
        if (pp != null) {
            // Progress counts sheets: the total is the sheet count, and current is the index of
            // the sheet being read.
            pp.setTotalSubmitter(wb.getNumberOfSheets());
        }
        for (int i = 0; i < wb.getNumberOfSheets(); i++) {
            if (pp != null) {
                pp.setCurrentSubmitter(i);
            }
            XSSFSheet sheet = wb.getSheetAt(i);
            ECReport report = adapter.getChildReportInstance(wb.getSheetName(i));
            printSettings(sheet, report.getReportSettings());
            cells(sheet, report, adapter, pp);
            pictures(sheet, report, adapter);
        }
        // The stream is closed here only after every sheet has been read.
        in.close();
        return (WorkBook) adapter.getBookInstance();
    }

    private static void printSettings(XSSFSheet sheet, ReportSettingsProvider settings) {
        XSSFPrintSetup setup = sheet.getPrintSetup();
        settings.setHeaderHeight(new INCH((float) setup.getHeaderMargin()));
        settings.setFooterHeight(new INCH((float) setup.getFooterMargin()));
        // Landscape becomes orientation 1 and portrait 0. Left-to-right page order becomes 1,
        // otherwise 0.
        settings.getPaperSetting().setOrientation(setup.getLandscape() ? 1 : 0);
        settings.setPageOrder(setup.getLeftToRight() ? 1 : 0);
        Margin margin = settings.getPaperSetting().getMargin();
        // POI gives margins in inches, which is what INCH takes.
        margin.setTop(new INCH((float) sheet.getMargin(XSSFSheet.TopMargin)));
        margin.setLeft(new INCH((float) sheet.getMargin(XSSFSheet.LeftMargin)));
        margin.setBottom(new INCH((float) sheet.getMargin(XSSFSheet.BottomMargin)));
        margin.setRight(new INCH((float) sheet.getMargin(XSSFSheet.RightMargin)));
    }

    private void cells(XSSFSheet sheet, ECReport report, TemplateBookAdapter adapter, ESProgressPercent pp) {
        CustomConfigManager config = CustomConfigManager.getInstance();
        int first = sheet.getFirstRowNum();
        if (pp != null) {
            // The total is the row span less one: rows 2 to 10 give 8, matching current values 0
            // to 8.
            pp.setTotalRow(sheet.getLastRowNum() - first);
        }
        for (int r = first; r <= sheet.getLastRowNum(); r++) {
            if (pp != null) {
                pp.setCurrentRow(r - first);
            }
            XSSFRow row = sheet.getRow(r);
            // Rows absent from the file keep the report's default height and add no cells.
            if (row == null) {
                continue;
            }
            // The row height is divided by the configured height factor before it becomes points.
            report.setRowHeight(r, new PT(row.getHeight() / config.getExcelAdjustHeight()));
            // An empty row reports -1 as its first cell, hence the clamp to 0. Its last cell
            // number of -1 then ends the loop at once.
            for (int c = Math.max(0, row.getFirstCellNum()); c < row.getLastCellNum(); c++) {
                // Column widths are set from every row that has a cell in that column, divided by
                // the configured width factor.
                report.setColumnWidth(c, new OLDPIX((short) (sheet.getColumnWidth(c) / config.getExcelAdjustWidth())));
                XSSFCell cell = row.getCell(c);
                CellRangeAddress area = mergedArea(sheet, c, r);
                // A cell that is absent, or that lies inside a merged area without being its
                // top-left corner, is skipped. This makes a merged area a single spanning cell.
                if (cell == null || area != null && (area.getFirstColumn() != c || area.getFirstRow() != r)) {
                    continue;
                }
                // Spans run to the area's last column and row: area B2:D3 read at column 1, row 1
                // gives cs = 3 - 1 + 1 = 3 and rs = 2 - 1 + 1 = 2.
                int cs = area == null ? 1 : area.getLastColumn() - c + 1;
                int rs = area == null ? 1 : area.getLastRow() - r + 1;
                XSSFRow lastRow = sheet.getRow(r + rs - 1);
                // If the area's last row or last cell does not exist, the first cell's style
                // serves for the bottom and right borders too.
                XSSFCell last = lastRow == null ? null : lastRow.getCell(c + cs - 1);
                adapter.addNewCellElement(report, c, r, cs, rs, ExcelUtils.getHSSFCellValue(cell))
                        .setStyle(createStyle(cell.getCellStyle(), (last == null ? cell : last).getCellStyle()));
            }
        }
    }

    private static CellRangeAddress mergedArea(XSSFSheet sheet, int column, int row) {
        // A linear scan in which the first matching region wins. It runs for every cell, so its
        // cost grows with cells times merged regions.
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            CellRangeAddress area = sheet.getMergedRegion(k);
            if (area.isInRange(row, column)) {
                return area;
            }
        }
        return null;
    }

    // The first cell's style gives all but the bottom and right borders, which the last cell's
    // gives.
    private Style createStyle(XSSFCellStyle cs, XSSFCellStyle last) {
        // The style starts from the default with the Excel number format applied; each later
        // setting derives a new style from the last.
        Style style = ExcelReportImporter.format(cs.getDataFormatString(), Style.DEFAULT_STYLE);
        style = style.deriveFRFont(createFont(cs.getFont()));
        Color background = color(cs.getFillForegroundXSSFColor());
        // A fill whose colour cannot be resolved leaves the background as it was.
        if (background != null) {
            style = style.deriveBackground(ColorBackground.getInstance(background));
        }
        style = ExcelReportImporter.getStyle(cs.getAlignment(), cs.getVerticalAlignment(), style);
        style = style.deriveTextStyle(cs.getWrapText() ? Style.TEXTSTYLE_WRAPTEXT : Style.TEXTSTYLE_SINGLELINE);
        int rotation = cs.getRotation();
        // Stacked text becomes vertical text with no rotation, running right to left.
        if (rotation == VERTICAL_ROTATION) {
            style = style.deriveVerticalText(Style.VERTICALTEXT).deriveRotation(0).deriveTextDirection(Style.RIGHT_TO_LEFT);
        } else {
            // 91..180 turn the text down by rotation - 90 degrees.
            style = style.deriveRotation(rotation > 90 ? 90 - rotation : rotation);
        }
        // A side whose colour resolves to null keeps the style's current colour for that side.
        Color top = color(cs.getTopBorderXSSFColor());
        Color left = color(cs.getLeftBorderXSSFColor());
        Color bottom = color(last.getBottomBorderXSSFColor());
        Color right = color(last.getRightBorderXSSFColor());
        return style.deriveBorder(ExcelReportImporter.getBorderStyle(cs.getBorderTop()), top == null ? style.getBorderTopColor() : top,
                ExcelReportImporter.getBorderStyle(last.getBorderBottom()), bottom == null ? style.getBorderBottomColor() : bottom,
                ExcelReportImporter.getBorderStyle(cs.getBorderLeft()), left == null ? style.getBorderLeftColor() : left,
                ExcelReportImporter.getBorderStyle(last.getBorderRight()), right == null ? style.getBorderRightColor() : right);
    }

    // Bold adds 1 and italic 2 to the style; underlines: 1 single, 6 double.
    private FRFont createFont(XSSFFont font) {
        // For example, a bold italic font gives type 1 + 2 = 3.
        int type = (font.getBoldweight() == Font.BOLDWEIGHT_BOLD ? 1 : 0) + (font.getItalic() ? 2 : 0);
        int size = font.getFontHeightInPoints();
        FRFont frFont = FRFont.getInstance(font.getFontName(), type, size);
        // In a Chinese locale, a font that cannot display the first character of the localized
        // Song typeface name is replaced by that typeface, with the same type and size.
        if (ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA)) {
            String song = Inter.getLocText("Song_TypeFace");
            if (!frFont.canDisplay(song.charAt(0))) {
                frFont = FRFont.getInstance(song, type, size);
            }
        }
        Color foreground = color(font.getXSSFColor());
        if (foreground != null) {
            frFont = frFont.applyForeground(foreground);
        }
        byte u = font.getUnderline();
        // Accounting underlines count as their plain single or double kind; any other underline is
        // dropped.
        int underline = u == Font.U_SINGLE || u == Font.U_SINGLE_ACCOUNTING ? 1 : u == Font.U_DOUBLE || u == Font.U_DOUBLE_ACCOUNTING ? 6 : 0;
        return frFont.applyStrikethrough(font.getStrikeout()).applyUnderline(underline);
    }

    /**
     * The colour, its own RGB or that of its palette index; null for none or the automatic one.
     */
    private static Color color(XSSFColor color) {
        // Null and automatic colours give null, so callers keep their own value.
        if (color == null || color.isAuto()) {
            return null;
        }
        byte[] rgb = color.getRgb();
        if (rgb != null) {
            // Java bytes are signed, so each is masked to 0..255: byte -1 becomes 255.
            return new Color(rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff);
        }
        // Without RGB, the palette index is looked up in the HSSF palette; the automatic index and
        // unknown indexes give null.
        HSSFColor indexed = color.getIndexed() == HSSFColor.AUTOMATIC.index ? null : HSSFColor.getIndexHash().get(Integer.valueOf(color.getIndexed()));
        if (indexed == null) {
            return null;
        }
        short[] t = indexed.getTriplet();
        return new Color(t[0], t[1], t[2]);
    }

    private static void pictures(XSSFSheet sheet, ECReport report, TemplateBookAdapter adapter) {
        // Only the sheet's drawing relations are searched for pictures; other related parts are
        // ignored.
        for (POIXMLDocumentPart part : sheet.getRelations()) {
            if (!(part instanceof XSSFDrawing)) {
                continue;
            }
            for (XSSFShape shape : ((XSSFDrawing) part).getShapes()) {
                // Only pictures anchored to cells count. Each becomes a one-by-one cell at its
                // anchor's top-left column and row, holding the decoded image, added after the
                // sheet's cells.
                if (shape instanceof XSSFPicture && shape.getAnchor() instanceof XSSFClientAnchor) {
                    XSSFClientAnchor anchor = (XSSFClientAnchor) shape.getAnchor();
                    try {
                        adapter.addNewCellElement(report, anchor.getCol1(), anchor.getRow1(), 1, 1,
                                BaseUtils.readImage(new ByteArrayInputStream(((XSSFPicture) shape).getPictureData().getData())));
                    } catch (IOException e) {
                        // An image that fails to read is logged at debug level and skipped; the
                        // import goes on.
                        FRContext.getLogger().debug(e.getMessage());
                    }
                }
            }
        }
    }
}
