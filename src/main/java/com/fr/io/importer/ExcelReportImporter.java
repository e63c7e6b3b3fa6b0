/*
 * Reads an Excel (.xls) stream through HSSF into a report book, and copies data from an imported
 * book into a WriteWorkBook. Reading goes sheet by sheet: page settings first, then rows with
 * their cells, merged spans and styles, then the pictures anchored on that sheet. Importing pairs
 * reports by index. It copies cell values by position, or, when sizes differ, it matches title
 * lines around an uncertain expand area, appends records and fills them from the Excel lines.
 * Every pair is written first; recalculation, display values and shrink-to-fit follow in that
 * order, and an optional ESProgressPercent in the parameter map receives progress.
 */
package com.fr.io.importer;

import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.file.CustomConfigManager;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.stable.xml.FRFile;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherOptRecord;
import org.apache.poi.ddf.EscherProperties;
import org.apache.poi.ddf.EscherProperty;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.ddf.EscherSimpleProperty;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.web.core.service.ESProgressPercent;
import com.fr.write.WriteException;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExcelReportImporter {

    /**
     * Number of mismatched cells tolerated when the report's trailing cells are looked for in the
     * Excel data; at 0 a single mismatch rejects the match.
     */
    private static final int EXCEL_IMPORT_UC_MAPPING_ERR_SIZE = 0;
    private static final int VERTICALROTATION = -165;//Excel中的竖排文字

    /**
     * Column width that counts as default: a column whose HSSF width equals it keeps the report's
     * own width.
     */
    public static int DEFAULT_EXCEL_CELL_WIDTH = 8;
    public static int KILO = 1024 - 1;
    public static int FULL_COLOR = 256;

    public ExcelReportImporter() {
    }

    /**
     * Passes an empty parameter map, so no progress object is found and none is updated.
     */
    public WorkBook generateWorkBookByStream(InputStream in) throws Exception {
        return generateWorkBookByStream(in, new HashMap());
    }

    /**
     * The adapter's book is returned cast to WorkBook; paraMap is read only for the progress
     * object stored under ESProgressPercent.ES_PROCESS_TAG.
     */
    public WorkBook generateWorkBookByStream(InputStream in, Map paraMap) throws Exception {
        return (WorkBook) generate(in, new TemplateBookAdapter(), paraMap);
    }

    private FineBook generate(InputStream in, TemplateBookAdapter adapter, Map paraMap) throws Exception {
        POIFSFileSystem fs = null;
        try {
            // Any read failure of the stream is rethrown as an IOException carrying a localized
            // message in place of the library's.
            fs = new POIFSFileSystem(in);
        } catch (IOException e) {
            throw new IOException(Inter.getLocText("NS_exception_readExcelError"));
        }
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook(fs);
        FineBook book = adapter.getBookInstance();
        // Pictures of every sheet are gathered once, before the sheet loop; each carries its
        // sheet, so dealWithImage keeps only those of the sheet being built.
        List pictures = getAllPictures(hssfWorkbook);
        int numberOfSheets = hssfWorkbook.getNumberOfSheets();
        //processPercent
        Object pp = paraMap.get(ESProgressPercent.ES_PROCESS_TAG);
        if (pp != null) {
            ((ESProgressPercent) pp).setTotalSubmitter(numberOfSheets);
        }
        for (int sheetIdx = 0; sheetIdx < numberOfSheets; sheetIdx++) {
            //processPercent
            if (pp != null) {
                ((ESProgressPercent) pp).setCurrentSubmitter(sheetIdx);
            }
            HSSFSheet hssfSheet = hssfWorkbook.getSheetAt(sheetIdx);
            // The adapter creates one child report per sheet, named after that sheet, in the order
            // the sheets are visited.
            ECReport report = adapter.getChildReportInstance(hssfWorkbook.getSheetName(sheetIdx));
            /*设置页眉页脚高度、纸张方向、页序和页边距*/
            ReportSettingsProvider reportSettings = report.getReportSettings();
            PaperSettingProvider psetting = reportSettings.getPaperSetting();
            HSSFPrintSetup hssfPrintSetup = hssfSheet.getPrintSetup();
            // HSSF gives header, footer and page margins in inches as doubles; they are narrowed
            // to float INCH values.
            reportSettings.setHeaderHeight(new INCH((float) hssfPrintSetup.getHeaderMargin()));
            reportSettings.setFooterHeight(new INCH((float) hssfPrintSetup.getFooterMargin()));
            // Landscape maps to orientation 1 and portrait to 0; left-to-right print order maps to
            // page order 1, any other to 0.
            psetting.setOrientation(hssfPrintSetup.getLandscape() ? 1 : 0);
            reportSettings.setPageOrder(hssfPrintSetup.getLeftToRight() ? 1 : 0);
            Margin margin = psetting.getMargin();
            margin.setTop(new INCH((float) hssfSheet.getMargin(HSSFSheet.TopMargin)));//上
            margin.setLeft(new INCH((float) hssfSheet.getMargin(HSSFSheet.LeftMargin)));//左
            margin.setBottom(new INCH((float) hssfSheet.getMargin(HSSFSheet.BottomMargin)));//下
            margin.setRight(new INCH((float) hssfSheet.getMargin(HSSFSheet.RightMargin)));//右
            //按行读取
            traverseByRows(report, hssfWorkbook, hssfSheet, adapter, pictures, pp);
            dealWithImage(hssfSheet, report, adapter, pictures);
        }
        // The input stream is closed here, after every sheet has been read.
        in.close();
        return book;
    }

    /**
     * 按行遍历
     */
    private void traverseByRows(ECReport report, HSSFWorkbook hssfWorkbook, HSSFSheet hssfSheet,
                                TemplateBookAdapter adapter, List pictures, Object pp) {
        // HSSF row numbers are zero-based and the last one is inclusive; the progress total is
        // their difference, and the current value runs from 0 up to that total.
        int lastRowNum = hssfSheet.getLastRowNum();
        int firstRowNum = hssfSheet.getFirstRowNum();
        //processPercent
        if (pp != null) {
            ((ESProgressPercent) pp).setTotalRow(lastRowNum - firstRowNum);
        }
        for (int i = firstRowNum; i <= lastRowNum; i++) {
            //processPercent
            if (pp != null) {
                ((ESProgressPercent) pp).setCurrentRow(i - firstRowNum);
            }
            // Rows with no record come back null and are skipped, so they keep the report's
            // default height and add no cells.
            HSSFRow row = hssfSheet.getRow(i);
            if (row != null) {
                //设置行高，偏移量由CustomConfigManager.getInstance().getExcelAdjustHeight()配置动态获得
                report.setRowHeight(i, new PT(row.getHeight() / CustomConfigManager.getInstance().getExcelAdjustHeight()));
                int lastCellNum = row.getLastCellNum();
                // getFirstCellNum is -1 for a row without cells, hence the clamp to 0; the upper
                // bound is inclusive, and positions with no cell give null below.
                for (int j = Math.max(0, row.getFirstCellNum()); j <= lastCellNum; j++) {
                    // Widths are written each time a row reaches a column, so each row re-sets the
                    // same value; columns beyond every row's last cell keep the report default.
                    if (hssfSheet.getColumnWidth((short) j) != DEFAULT_EXCEL_CELL_WIDTH) {
                        //列宽不为默认值的话，设置列宽，偏移量为CustomConfigManager.getInstance().getExcelAdjustWidth()配置动态获得
                        report.setColumnWidth(j, new OLDPIX((short) (hssfSheet.getColumnWidth((short) j) / CustomConfigManager.getInstance().getExcelAdjustWidth())));
                    }
                    HSSFCell cell = row.getCell((short) j);
                    // Only the top-left cell of a merged region becomes an element; the cells it
                    // covers are skipped, so each region yields one spanning element.
                    if (cell != null && !isHiddenMergedCell(hssfSheet, j, i)) {
                        // Spans come back as {columns, rows}, or as an empty array for a cell
                        // outside any region, which leaves the spans at 1 by 1.
                        int[] columnRow = getMergetColumnRow(hssfSheet, j, i);
                        int columnSpan = 1;
                        int rowSpan = 1;
                        if (columnRow != null && columnRow.length > 0) {
                            columnSpan = columnRow[0];
                            rowSpan = columnRow[1];
                        }
                        /*插入cellElement*/
                        CellElement cellElement = adapter.addNewCellElement(report, j, i, columnSpan, rowSpan, ExcelUtils.getHSSFCellValue(cell));
                        /*设置样式*/
                        int[] columnRowTo = getMergetColumnRowTo(hssfSheet, j, i);
                        // The style's bottom and right borders come from the region's bottom-right
                        // cell; for an unmerged cell that cell is the cell itself.
                        HSSFRow lastRow = hssfSheet.getRow(columnRowTo[1]);
                        // The last cell of a merged area may have no record (nor its row): the
                        // first cell's style then gives the bottom and right borders too.
                        HSSFCell lastCell = lastRow == null ? null : lastRow.getCell((short) columnRowTo[0]);
                        cellElement.setStyle(createStyle(hssfWorkbook, cell, lastCell == null ? cell : lastCell));

                    }
                }
            }
        }
    }

    /**
     * 处理图片
     */
    private void dealWithImage(HSSFSheet hssfSheet, ECReport report, TemplateBookAdapter adapter, List pictures) {
        // A single IOException ends the loop, so the pictures after a failing one on this sheet
        // are not added; the error is only logged at debug level.
        try {
            for (int i = 0; i < pictures.size(); i++) {
                ExcelPicture ep = (ExcelPicture) pictures.get(i);
                ColumnRow cr = ep.getLeftTopColumnRow();
                if (shouldSetImageToCellValue(hssfSheet, report, ep, cr)) {
                    BufferedImage image = BaseUtils.readImage(new ByteArrayInputStream(ep.getData()));
                    // Each picture becomes a 1 by 1 cell value at its top-left anchor cell,
                    // whatever area it covers in the sheet.
                    adapter.addNewCellElement(report, cr.column, cr.row, 1, 1, image);
                }
            }
        } catch (IOException e) {
            FRContext.getLogger().debug(e.getMessage());
        }
    }

    /**
     * 图片是否应作为当前sheet中单元格的值
     */
    private boolean shouldSetImageToCellValue(HSSFSheet hssfSheet, ECReport report, ExcelPicture ep, ColumnRow cr) {
        // A picture qualifies only when it belongs to this very sheet and its anchor resolved to a
        // cell, that is a non-null ColumnRow with neither index at -1.
        return ComparatorUtils.equals(hssfSheet, ep.getSheet()) && cr != null && cr.column != -1 && cr.row != -1;
    }

    /**
     * 获取图片值
     */
    private BufferedImage getImageValue(HSSFSheet hssfSheet, int col, int row, List pictures) {
        // Returns the first picture of this sheet whose anchor cell is exactly (col, row) and
        // removes it from the shared list, so a later lookup cannot return it again. The result is
        // null when nothing matches or when the bytes fail to decode.
        BufferedImage image = null;
        try {
            for (int i = 0; i < pictures.size(); i++) {
                ExcelPicture ep = (ExcelPicture) pictures.get(i);
                if (ComparatorUtils.equals(hssfSheet, ep.getSheet()) && ep.getColumnRow().column == col && ep.getColumnRow().row == row) {
                    image = BaseUtils.readImage(new ByteArrayInputStream(ep.getData()));
                    pictures.remove(ep);
                    return image;
                }
            }
        } catch (IOException e) {
            FRContext.getLogger().debug(e.getMessage());
        }
        return image;
    }

    /**
     * 单元格是否为合并区域中被遮盖的单元格
     */
    private boolean isHiddenMergedCell(HSSFSheet sheet, int column, int row) {
        // The first region that contains the cell decides: the cell is hidden unless it is that
        // region's top-left corner. For example, in region A1:B2 the cells B1, A2 and B2 are
        // hidden and A1 is not.
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            Region region = sheet.getMergedRegionAt(k);
            if (columnRowInRegion(region, column, row)) {
                return region.getColumnFrom() != column || region.getRowFrom() != row;
            }
        }
        return false;
    }

    /**
     * 合并单元格区域是否包含该单元格
     */
    private boolean columnRowInRegion(Region region, int column, int row) {
        // All four bounds are inclusive.
        return region.getColumnFrom() <= column && region.getColumnTo() >= column && region.getRowFrom() <= row && region.getRowTo() >= row;
    }

    /**
     * 获得合并单元格占用的列数和行数
     *
     * @param sheet  sheet
     * @param column int
     * @param row    int
     * @return int[]
     */
    private int[] getMergetColumnRow(HSSFSheet sheet, int column, int row) {
        /*每个合并区域都检查一遍看是否包含这个单元格*/
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            Region region = sheet.getMergedRegionAt(k);
            if (columnRowInRegion(region, column, row)) {
                // Both spans count inclusive bounds: a region from column 1 to 3 and row 4 to 5
                // gives {3, 2}.
                return new int[]{region.getColumnTo() - region.getColumnFrom() + 1, region.getRowTo() - region.getRowFrom() + 1};
            }
        }
        // An empty array, not null, marks a cell outside every region; the caller checks the
        // length before reading it.
        return new int[0];
    }

    /**
     * 获得合并单元格右下角所在的列和行
     */
    private int[] getMergetColumnRowTo(HSSFSheet sheet, int column, int row) {
        /*每个合并区域都检查一遍看是否包含这个单元格*/
        for (int k = 0; k < sheet.getNumMergedRegions(); k++) {
            Region region = sheet.getMergedRegionAt(k);
            if (columnRowInRegion(region, column, row)) {
                // Returns {columnTo, rowTo} of the first region containing the cell, or the cell's
                // own position when no region does, so the caller always gets two entries.
                return new int[]{region.getColumnTo(), region.getRowTo()};
            }
        }
        return new int[]{column, row};
    }

    /**
     * Starts from Style.DEFAULT_STYLE, and each derive call returns the style that the next step
     * works on: number format, font, fill, alignment, wrapping, rotation, then borders.
     * hssfLastCell must not be null; the caller passes the first cell when the last one has no
     * record.
     */
    private Style createStyle(HSSFWorkbook wb, HSSFCell hssfCell, HSSFCell hssfLastCell) {
        if (hssfCell == null) {
            return Style.DEFAULT_STYLE;
        }
        Style style = Style.DEFAULT_STYLE;
        HSSFCellStyle hssfCellStyle = hssfCell.getCellStyle();
        HSSFCellStyle hssfLastCellStyle = hssfLastCell.getCellStyle();
        /*样式 数字格式方面*/
        short dataFormatNr = hssfCellStyle.getDataFormat();//格式索引
        // The cell style holds only an index, and the workbook's data-format table turns it into
        // the pattern text that format() then parses.
        String formatString = wb.createDataFormat().getFormat(dataFormatNr);
        style = format(formatString, style);
        /*字体样式*/
        FRFont frFont = createFontStyle(wb, hssfCellStyle);
        style = style.deriveFRFont(frFont);
        /*背景颜色*/
        Color background = createColor(wb, hssfCellStyle.getFillForegroundColor());
        if (background != null) {
            style = style.deriveBackground(ColorBackground.getInstance(background));
        }
        /*setAlignment 水平居中等*/
        short alignment = hssfCellStyle.getAlignment();
        /*setVerticalAlignment 垂直居中等*/
        short valignment = hssfCellStyle.getVerticalAlignment();
        style = getStyle(alignment, valignment, style);
        /*setWrapText 是否自动换行*/
        if (hssfCellStyle.getWrapText()) {
            style = style.deriveTextStyle(Style.TEXTSTYLE_WRAPTEXT);
        } else {
            style = style.deriveTextStyle(Style.TEXTSTYLE_SINGLELINE);
        }
        //旋转角度处理
        int rotation = hssfCellStyle.getRotation();
        // The VERTICALROTATION value becomes vertical text with no rotation and right-to-left
        // direction; any other value is passed on as the rotation in degrees.
        if (rotation == VERTICALROTATION) {
            style = style.deriveVerticalText(Style.VERTICALTEXT);
            style = style.deriveRotation(0);
            style = style.deriveTextDirection(Style.RIGHT_TO_LEFT);
        } else {
            style = style.deriveRotation(rotation);
        }
        /* border样式*/
        style = createBorderStyle(style, wb, hssfCellStyle, hssfLastCellStyle);
        return style;
    }

    /**
     * 字体样式
     */
    private FRFont createFontStyle(HSSFWorkbook wb, HSSFCellStyle hssfCellStyle) {
        HSSFFont hssfFont = wb.getFontAt(hssfCellStyle.getFontIndex());
        // Font style bits: 1 for bold and 2 for italic, so bold italic gives 3.
        int fontType = 0;
        if (hssfFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
            fontType++;
        }
        if (hssfFont.getItalic()) {
            fontType += 2;
        }
        // getFontHeightInPoints gives whole points, so a fractional Excel size loses its fraction.
        int fontSize = hssfFont.getFontHeightInPoints();
        FRFont frFont = FRFont.getInstance(hssfFont.getFontName(), fontType, fontSize);
        // Applies only under the Chinese locale. The first character of the localized typeface
        // name serves as a probe, and a font that cannot display it is swapped for that typeface
        // with the same style and size.
        if (ComparatorUtils.equals(FRContext.getLocale(), Locale.CHINA)) {
            //当前字体无法显示中文时改用宋体
            String song = Inter.getLocText("Song_TypeFace");
            if (!frFont.canDisplay(song.charAt(0))) {
                frFont = FRFont.getInstance(song, fontType, fontSize);
            }
        }
        // Automatic or unknown font colours give null, and the font then keeps the colour it was
        // created with.
        Color foreground = createColor(wb, hssfFont.getColor());
        if (foreground != null) {
            frFont = frFont.applyForeground(foreground);
        }
        if (hssfFont.getStrikeout()) {
            frFont = frFont.applyStrikethrough(true);
        }
        //下划线：无、单线(含会计用单线)、双线(含会计用双线)
        if (hssfFont.getUnderline() == HSSFFont.U_NONE) {
            frFont = frFont.applyUnderline(0);
        } else if (hssfFont.getUnderline() == HSSFFont.U_SINGLE || hssfFont.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
            frFont = frFont.applyUnderline(1);
        } else if (hssfFont.getUnderline() == HSSFFont.U_DOUBLE || hssfFont.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
            frFont = frFont.applyUnderline(6);
        }
        // Underline values other than none, single and double (plain or accounting) leave the
        // underline the font was created with; the codes written are 0, 1 and 6.
        return frFont;
    }


    /**
     * For a merged region, top and left borders come from its top-left cell, and bottom and right
     * from its bottom-right cell: a region B2:D3 takes its top line from B2 and its bottom line
     * from D3. A null colour keeps the colour already in the style.
     */
    private Style createBorderStyle(Style style, HSSFWorkbook wb, HSSFCellStyle hssfCellStyle, HSSFCellStyle hssfLastCellStyle) {
        Color topColor = createColor(wb, hssfCellStyle.getTopBorderColor());
        Color leftColor = createColor(wb, hssfCellStyle.getLeftBorderColor());
        Color bottomColor = createColor(wb, hssfLastCellStyle.getBottomBorderColor());
        Color rightColor = createColor(wb, hssfLastCellStyle.getRightBorderColor());
        // Arguments go in the order top, bottom, left, right, each line style followed by its
        // colour.
        style = style.deriveBorder(getBorderStyle(hssfCellStyle.getBorderTop()), topColor == null ? style.getBorderTopColor() : topColor,
                getBorderStyle(hssfLastCellStyle.getBorderBottom()), bottomColor == null ? style.getBorderBottomColor() : bottomColor,
                getBorderStyle(hssfCellStyle.getBorderLeft()), leftColor == null ? style.getBorderLeftColor() : leftColor,
                getBorderStyle(hssfLastCellStyle.getBorderRight()), rightColor == null ? style.getBorderRightColor() : rightColor);
        return style;
    }

    /**
     * Maps HSSF alignment codes to the report's codes. Horizontally, 2 becomes 0, 3 becomes 4, and
     * every other code, left and general included, becomes 2. Vertically, 0 becomes 1, 2 becomes
     * 3, and every other code becomes 0.
     */
    public static Style getStyle(short alignment, short valignment, Style style) {
        //Excel水平：2居中，3靠右，其余按靠左处理
        if (alignment == 2) {
            style = style.deriveHorizontalAlignment(0);
        } else if (alignment == 3) {
            style = style.deriveHorizontalAlignment(4);
        } else {
            style = style.deriveHorizontalAlignment(2);
        }

        //Excel垂直：0靠上，2靠下，其余按居中处理
        if (valignment == 0) {
            style = style.deriveVerticalAlignment(1);
        } else if (valignment == 2) {
            style = style.deriveVerticalAlignment(3);
        } else {
            style = style.deriveVerticalAlignment(0);
        }
        return style;
    }

    /**
     * Turns an Excel number-format pattern into a java.text format on the style. "@" gives the
     * text format, "General" in any letter case clears the format with null, and anything else is
     * simplified and parsed as a DecimalFormat pattern. A null pattern, or one that DecimalFormat
     * rejects, returns the style unchanged.
     */
    public static Style format(String formatString, Style style) {
        try {
            if (formatString == null) {
                return style;
            }
            Format format;
            if (ComparatorUtils.equals(formatString, "@")) {
                format = TextFormat.getInstance();
            } else if (ComparatorUtils.equals(formatString.toUpperCase(), "GENERAL")) {
                format = null;
            } else {
                // Worked examples: "#,##0_);(#,##0)" is cut at "_);" to "#,##0", while "0.00_ " is
                // trimmed to "0.00_" and then loses the trailing underscore, giving "0.00".
                formatString = formatString.trim();
                if (formatString.endsWith("_")) {
                    //去掉结尾的"_"
                    formatString = formatString.substring(0, formatString.length() - 1);
                } else {
                    int idx = formatString.indexOf("_);");
                    if (idx != -1) {
                        formatString = formatString.substring(0, idx);
                    }
                    if (formatString.startsWith("_(*")) {
                        formatString = formatString.substring(3);
                    }
                }
                //千分位格式统一处理
                if (formatString.indexOf("#,##0_") != -1) {
                    formatString = "#,##0";
                }
                if (formatString.indexOf("#,##0.00") != -1) {
                    formatString = "#,##0.00";
                }

                //去掉格式中的第一个+
                int index;
                // Only the first plus sign is removed: "+0.0" becomes "0.0".
                if ((index = formatString.indexOf("+")) != -1) {
                    formatString = formatString.substring(0, index) + formatString.substring(index + 1);
                }
                DecimalFormat decimalFormat = new DecimalFormat();
                decimalFormat.applyPattern(formatString);
                format = new CoreDecimalFormat(decimalFormat, formatString);
            }
            return style.deriveFormat(format);
        } catch (Exception exp) {
            FRContext.getLogger().error("Excel format pattern not supported by java");
            return style;
        }
    }

    /**
     * Looks the index up in the workbook's palette. The result is null for an index the palette
     * does not know or for the automatic colour; otherwise it is the palette's red, green and blue
     * values, each in 0 to 255.
     */
    private Color createColor(HSSFWorkbook wb, short colorIndex) {
        HSSFColor hssfColor = wb.getCustomPalette().getColor(colorIndex);
        if (hssfColor == null) {
            return null;
        }
        if (hssfColor instanceof HSSFColor.AUTOMATIC) {
            return null;
        }
        short[] triplet = hssfColor.getTriplet();
        return new Color(triplet[0], triplet[1], triplet[2]);
    }

    //Excel与报表的边框线型编号一一对应，未知线型按无边框处理
    public static int getBorderStyle(short hssfBorderStyle) {
        // Codes 1 to 13 pass through unchanged; 0 and every other value, negatives included, give
        // 0.
        switch (hssfBorderStyle) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Routes a progress value by weight: 0 sets the stage and ignores isTotal, while 1 sets
     * sheets, 2 submitters and 3 rows, each as total or current depending on isTotal. A null
     * progress object or any other weight does nothing.
     */
    private static void setProcessPercent(ESProgressPercent pp, int weight, int value, boolean isTotal) {
        if (pp == null) {
            return;
        }
        switch (weight) {
            case 0:
                pp.setCurrentStage(value);
                break;
            case 1:
                if (isTotal) {
                    pp.setTotalSheet(value);
                } else {
                    pp.setCurrentSheet(value);
                }
                break;
            case 2:
                if (isTotal) {
                    pp.setTotalSubmitter(value);
                } else {
                    pp.setCurrentSubmitter(value);
                }
                break;
            case 3:
                if (isTotal) {
                    pp.setTotalRow(value);
                } else {
                    pp.setCurrentRow(value);
                }
                break;
            default:
                break;
        }
    }

     /**
     * excel导入
     * <p/>
     * 行列数与模板一致时按位置导入；
     * 否则先尝试按不定扩展区域导入，没有扩展时再按位置导入。
     */
     public static void importExcel2Book(WriteWorkBook book, TableDataSource source, TemplateWorkBook template, Map map4Execute) throws WriteExcelImportException, Exception {
            // Delegates with checkWidget true, so only cells carrying a widget receive imported
            // values.
            importExcel2Book(book, source, template, map4Execute, true);
   }

    /**
     * Reads each report of template as the source of values and writes into the report at the same
     * index of book. Values for every report pair are written first; then all reports are
     * recalculated and presented, and then cell sizes are shrunk to fit. If either book is null
     * nothing is imported, though the elapsed time is still logged.
     */
    public static void importExcel2Book(WriteWorkBook book, TableDataSource source, TemplateWorkBook template, Map map4Execute, boolean checkWidget) throws Exception {
        long start = System.currentTimeMillis();
        ESProgressPercent pp = (ESProgressPercent) (map4Execute.get(ESProgressPercent.ES_PROCESS_TAG));
        if (template != null && book != null) {
            // Only indexes present in both books are imported; extra reports in either book are
            // left alone here.
            int count = Math.min(template.getReportCount(), book.getReportCount());
            // Holds one list per report of the cells with a present that received a value. An
            // entry stays null when that pair had a null report, and recalculateAfterImport treats
            // null like an empty list.
            List[] needPListArray = new List[count];
            if (pp != null) {
                // Progress counts report pairs as submitters, with the current value being the
                // zero-based index.
                pp.setTotalSubmitter(count);
            }
            for (int i = 0; i < count; i++) {
                if (pp != null) {
                    pp.setCurrentSubmitter(i);
                }
                ECReport excelReport = (ECReport) template.getReport(i);
                WriteECReport curReport = book.getWriteReport(i);
                if (excelReport != null && curReport != null) {
                    //以Sheet为单位，每个sheet导入的数据储存在list里，最后一起计算值
                    importExcel2BookBySheet(excelReport, curReport, needPListArray, i, checkWidget);
                }
            }
            recalculateAfterImport(book, count, map4Execute, needPListArray, source);
            modifySizeAfterImport(book);
        }
        FRContext.getLogger().info(Inter.getLocText(new String[]{"Utils-Import_Excel_Data", "INFO-Time_Taken",
                "Milliseconds"}, new String[]{"", System.currentTimeMillis() - start + ""}));
    }

    /**
     * Chooses how one report pair is imported and stores its to-present cells in
     * needPListArray[i]. Equal row and column counts lead to a position-by-position copy.
     * Otherwise the report's uncertain expand cells are found and narrowed, and their bottom-right
     * extent becomes lastRow and lastCol before import by expansion is tried.
     */
    private static void importExcel2BookBySheet(ECReport excelReport, WriteECReport curReport,
                                                List[] needPListArray, int i, boolean checkWidget) throws Exception {
        List cellNeedToPresentList = new ArrayList();
        if (isByLocation(excelReport, curReport)) {
            //行列数一致，直接按位置导入
            doImportByLocation(curReport, excelReport, checkWidget, cellNeedToPresentList);
            needPListArray[i] = cellNeedToPresentList;
            return;
        }

        // determineUnCertainList may clear and refill this list in place when its cells mix
        // directions.
        List uc_exp_rect_list = curReport.findUnCertainWriteExpandRect();
        determineUnCertainList(curReport, uc_exp_rect_list);
        
        int lastRow = -1;
        int lastCol = -1;
        List res_wg_rect_list = new ArrayList();

        if (uc_exp_rect_list != null && !uc_exp_rect_list.isEmpty()) {
            res_wg_rect_list = new ArrayList();
            // lastRow and lastCol are the largest bottom row and right column over every listed
            // cell, widget or not: a cell at row 3 with row span 2 gives 4. With an empty list
            // they stay -1 and the import falls back to positions.
            for (int j = 0, len = uc_exp_rect_list.size(); j < len; j++) {
                CellElement ce = (CellElement) uc_exp_rect_list.get(j);
                // With checkWidget, only cells with a widget become receiving cells; each listed
                // cell is cast to WidgetAttrElem for this check.
                if (checkWidget) {
                    if (((WidgetAttrElem) ce).getWidget() != null) {
                        res_wg_rect_list.add(ce);
                    }
                } else {
                    res_wg_rect_list.add(ce);
                }
                int lr = ce.getRow() + ce.getRowSpan() - 1;
                int lc = ce.getColumn() + ce.getColumnSpan() - 1;
                lastRow = Math.max(lr, lastRow);
                lastCol = Math.max(lc, lastCol);
            }
        }

        doImportByUnCertain(curReport, excelReport, checkWidget, lastRow, lastCol, uc_exp_rect_list, res_wg_rect_list, cellNeedToPresentList);

        needPListArray[i] = cellNeedToPresentList;
    }
    
    private static boolean isByLocation(ECReport excelReport, WriteECReport curReport) {
        // Only the counts are compared, so two reports of equal size but different layout are
        // still copied by position.
        if (excelReport.getRowCount() == curReport.getRowCount() && excelReport.getColumnCount() == curReport.getColumnCount()) {
            return true;
        }
        return false;
    }
    
    /*
     * 可扩展的格子如果同时存在横向和纵向扩展,清空list,
     * 只放入扩展的父格所带出的另一方向子格
     * 
     * */
    private static void determineUnCertainList(WriteECReport curReport, List uc_exp_rect_list) {
        // allV stays true while no direction-1 cell is seen, and allH stays true while no
        // direction-0 cell is seen; cells of direction 2 affect neither flag.
        boolean allV = true;
        boolean allH = true;                
        List list = new ArrayList();

        // Cells without an expand attribute are left out of the working list, but they stay in
        // uc_exp_rect_list when it is returned untouched.
        if (uc_exp_rect_list != null) {
            for(int i = 0, len = uc_exp_rect_list.size(); i < len; i++) {
                TemplateCellElement tce = (TemplateCellElement) uc_exp_rect_list.get(i);
                if (tce.getCellExpandAttr() == null) {
                    continue;
                }
                list.add(tce);
                if(tce.getCellExpandAttr().getDirection() == 0) {
                    allH = false;
                }
                else if(tce.getCellExpandAttr().getDirection() == 1) {
                    allV = false;
                }
            }
        }
        // If the directions are not mixed, the list passed in stays exactly as given.
        if(allV || allH) {
            return;
        }
        //direction is mixed.
        uc_exp_rect_list.clear();
        for(int i = 0, len = list.size(); i < len; i++) {
            TemplateCellElement tce = (TemplateCellElement) list.get(i);
            CellExpandAttr att = tce.getCellExpandAttr();
            // size is how many times this cell expanded in its own direction (the third argument
            // is true for direction 0); a cell that did not expand past one copy cannot lead a
            // pair.
            int size = curReport.getBoxExpandSize(tce.getColumn(), tce.getRow(), att.getDirection() == 0);
            if(size <= 1) {
                continue;   
            }
            for(int j = i + 1; j < list.size(); j++ ) {
                TemplateCellElement nextCe = (TemplateCellElement) list.get(j);
                CellExpandAttr nextAtt = nextCe.getCellExpandAttr();
                //cur-horizontal, next-vertical, next upparentcolumnrow is cur
                if(att.getDirection() == 1 && nextAtt.getDirection() == 0
                        && ComparatorUtils.equals(nextAtt.getUpParentColumnRow(), ColumnRow.valueOf(tce.getColumn(), tce.getRow()))) {
                    // The child's cell and the size - 1 cells to its right are taken, one per
                    // column the parent expanded into. Example: a parent B1 expanded to 3 columns
                    // with a vertical child B2 gives B2, C2 and D2.
                    for(int k = 0; k < size; k++ ) {
                        uc_exp_rect_list.add(curReport.getCellElement(nextCe.getColumn() + k, nextCe.getRow()));
                    }
                    return;
                }
                //cur-vertical, next-horizontal, next leftparentcolumnrow is cur
                if(att.getDirection() == 0 && nextAtt.getDirection() == 1
                        && ComparatorUtils.equals(nextAtt.getLeftParentColumnRow(), ColumnRow.valueOf(tce.getColumn(), tce.getRow())))  {
                    for(int k = 0; k < size; k++ ) {
                        // The same applies for a vertical parent: the horizontal child and the
                        // size - 1 cells below it are taken, one per row the parent expanded into.
                        uc_exp_rect_list.add(curReport.getCellElement(nextCe.getColumn(), nextCe.getRow() + k));
                    }
                    return;
                }
            }
        }
        return;
    }

    private static void doImportByUnCertain(WriteECReport curReport, ECReport excelReport, boolean checkWidget, int lastRow, int lastCol,
                                            List uc_exp_rect_list, List res_wg_rect_list, List cellNeedToPresentList) throws Exception {
        // Tries each listed cell in order and stops at the first whose area actually gained
        // records from the Excel data; when none does, or the list is empty, values are copied by
        // position instead.
        boolean checkUnCertainImport = false;
        if (uc_exp_rect_list != null && !uc_exp_rect_list.isEmpty()) {
            for (int i = 0; i < uc_exp_rect_list.size(); i++) {
                CellElement topce = (CellElement) uc_exp_rect_list.get(i);
                // A left son receives values but does not expand: the cell it expands under does.
                if (topce.getCellExpandAttr() == null || topce.getCellExpandAttr().getDirection() == 2) {
                    continue;
                }
                boolean v = true;//纵向为true
                if (topce.getCellExpandAttr().getDirection() == 1) {
                    v = false;
                }
                // Vertical areas work on rows, using lastRow and the Excel row count; horizontal
                // areas work on columns, using lastCol and the Excel column count.
                if (v) {
                    checkUnCertainImport = dealWithUCImport(curReport, excelReport, topce, topce.getRow(), checkWidget, res_wg_rect_list, cellNeedToPresentList, lastRow, excelReport.getRowCount(), v);
                } else {
                    checkUnCertainImport = dealWithUCImport(curReport, excelReport, topce, topce.getColumn(), checkWidget, res_wg_rect_list, cellNeedToPresentList, lastCol, excelReport.getColumnCount(), v);
                }
                if (checkUnCertainImport) {
                    break;
                }
            }
        }
        if (!checkUnCertainImport) {
            //没有按扩展导入，改为按位置导入
            doImportByLocation(curReport, excelReport, checkWidget, cellNeedToPresentList);
        }
    }

    /**
     * Copies each report cell's value from the Excel cell at the same column and row; a null Excel
     * value leaves the report cell as it is. With checkWidget, only cells with a widget are
     * filled.
     */
    private static void doImportByLocation(WriteECReport curReport, ECReport excelReport, boolean checkWidget, List cellNeedToPresentList) {
        Iterator cells = curReport.cellIterator();
        while (cells.hasNext()) {
            WriteCellElement cell = (WriteCellElement) cells.next();
            if (checkWidget) {
                Widget widget = cell.getWidget();
                if (widget != null) {
                    Object value = excelReport.getCellValue(cell.getColumn(), cell.getRow());
                    if (value != null) {
                        setValue4ExcelImport(cell, value, cellNeedToPresentList);
                    }
                }
            } else {
                Object value = excelReport.getCellValue(cell.getColumn(), cell.getRow());
                if (value != null) {
                    setValue4ExcelImport(cell, value, cellNeedToPresentList);
                }
            }
        }
    }

    /**
     * 处理不定扩展区域的导入，按Excel中的数据行数/列数追加扩展后赋值。
     * 扩展了则返回true，否则返回false
     */
    private static boolean dealWithUCImport(WriteECReport curReport, ECReport excelReport, CellElement topce, int topRC,
                                            boolean checkWidget, List res_wg_rect_list, List cellNeedToPresentList, int lastRC, int excel_rc_count, boolean v) throws Exception {
        // Rows are used for vertical areas and columns for horizontal ones, and every later step
        // here keeps the same axis.
        int[] mapping_array = v ? curReport.getRowMappingArray() : curReport.getColumnMappingArray();
        List mapping_ce_list = new ArrayList();
        // ex_last_rc is the last report line mapped to lastRC; mapping_ce_list collects the fixed
        // cells after the area, which are used next to find where the Excel data ends.
        int ex_last_rc = getExLastRC(curReport, mapping_array, lastRC, v, mapping_ce_list);

        // Integer.MAX_VALUE means no end was found, so the data runs to the Excel sheet's last
        // line.
        int excel_end_rc_index = Integer.MAX_VALUE;
        excel_end_rc_index = matchReportToVerify(excelReport, ex_last_rc, excel_rc_count, excel_end_rc_index, mapping_ce_list, v);

        int startRC = -1;
        // startRC is the first report line whose mapping entry equals topRC, the line where the
        // area begins; without such a line nothing is imported.
        for (int ri = 0; ri < mapping_array.length; ri++) {
            if (mapping_array[ri] == topRC) {
                startRC = ri;
                break;
            }
        }
        if (startRC >= 0) {
            List line_v_list = new ArrayList();
            // cur_size is how many times the top cell is currently expanded along this axis.
            int cur_size = curReport.getBoxExpandSize(topce.getColumn(), topce.getRow(), v);
            int num = doAppendData(curReport, excelReport, startRC, lastRC, topRC, cur_size, topce, excel_rc_count, excel_end_rc_index, v, line_v_list, res_wg_rect_list);
            // Values are written only when the Excel data gave more records than the area already
            // has; otherwise false lets the caller try the next cell or fall back to positions.
            if (num > cur_size) {
                //即扩展了
                setDataAfterAppend(curReport, excelReport, v, checkWidget, startRC, cellNeedToPresentList, line_v_list, res_wg_rect_list);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private static int getExLastRC(WriteECReport curReport, int[] mapping_array, int lastRC, boolean v, List mapping_ce_list) {
        int ex_last_rc = -1;
        // Scans from the end and stops at the last line mapped to lastRC, returning -1 if there is
        // none. Lines passed on the way whose mapping lies beyond lastRC contribute their plain
        // cells: no present, no widget, and a non-blank string or a number as value. Because the
        // scan runs backwards, the first listed cell comes from the report's last line.
        for (int ri = mapping_array.length - 1; ri >= 0; ri--) {
            if (mapping_array[ri] == lastRC) {
                ex_last_rc = ri;
                break;
            }
            if (mapping_array[ri] > lastRC) {
                Iterator it = v ? curReport.getRow(ri) : curReport.getColumn(ri);
                while (it.hasNext()) {
                    WriteCellElement cell = (WriteCellElement) it.next();
                    if (cell != null && cell.getPresent() == null && cell.getWidget() == null) {
                        Object value = cell.getValue();
                        //只记录非空字符串或数字
                        if (value instanceof String && StringUtils.isNotBlank((String) value)
                                || value instanceof Number) {
                            mapping_ce_list.add(cell);
                        }
                    }
                }
            }
        }
        return ex_last_rc;
    }

    private static int doAppendData(WriteECReport curReport, ECReport excelReport, int startRC, int lastRC, int topRC, int cur_size,
                                    CellElement topce, int excel_rc_count, int excel_end_rc_index, boolean v, List line_v_list, List res_wg_rect_list) throws Exception {
        // Holds one point per receiving cell, telling where that cell's column (vertical) or row
        // (horizontal) lies in the Excel data.
        Point[] offset_points = new Point[res_wg_rect_list.size()];
        int excel_startRC = matchReportForLocation(curReport, excelReport, offset_points, res_wg_rect_list, topce, v);
        // Without a title match, receiving cells keep their own positions and the Excel data is
        // taken to start on the same line as in the report.
        if (excel_startRC < 0) {
            importDataWithoutMatchTitle(offset_points, topce, res_wg_rect_list, v);
            excel_startRC = startRC - 1;
        }
        // Lines excel_startRC + 1 up to excel_endRC are read, rect_len lines per record. Example:
        // 10 Excel rows, a title on row 2, rect_len 1 and no end found give excel_endRC 9 and rows
        // 3 to 9, which is seven records.
        int excel_endRC = Math.min(excel_end_rc_index, excel_rc_count - 1);
        int rect_len = lastRC - topRC + 1;

        int offset_len = offset_points.length;
        int excel_startRC_bak = excel_startRC;
        int num = 0;
        // In that example computeStepCount(2, 8, 1) is 7, so 7 - cur_size records are appended
        // after the existing ones before any value is read.
        int insertCount = computeStepCount(excel_startRC, excel_endRC - 1, rect_len) - cur_size;
        insertData(curReport, topce, v, startRC + cur_size * rect_len, rect_len, insertCount);
        Map<CellElement, Integer> mergeCellMap = new HashMap<CellElement, Integer>();
        // Each pass reads the first line of one record for every receiving cell; null Excel cells
        // are kept in the list so that position m still matches res_wg_rect_list.
        for (; excel_startRC < excel_endRC; excel_startRC += rect_len) {
            List<CellElement> cur_line_v_list = new ArrayList<CellElement>(offset_len);
            for (int m = 0; m < offset_len; m++) {
                if (offset_points[m] != null) {
                    CellElement ce = v ? excelReport.getCellElement(offset_points[m].y, excel_startRC + 1) :
                            excelReport.getCellElement(excel_startRC + 1, offset_points[m].x);
                    cur_line_v_list.add(ce);
                    // A merged Excel cell is remembered once, together with the index of the
                    // receiving cell it was first read for.
                    if (isMergeCell(ce) && !mergeCellMap.containsKey(ce)) {
                        mergeCellMap.put(ce, m);
                    }
                }
            }
            // Every point is filled by this stage, so the list is empty only when there are no
            // receiving cells.
            if (cur_line_v_list.isEmpty()) {
                break;
            }
            num++;
            line_v_list.add(cur_line_v_list);
            startRC += rect_len;
        }
        try {
            // Failures while re-spanning merged cells are ignored; the records already read and
            // their count stand.
            dealMergeCells(curReport, mergeCellMap, topce, excel_startRC_bak, v);
        } catch (Exception e) {
        }
        return num;
    }
    //标签匹配不上情况下，excel中的第i行与报表中的 第i行对应  列 对应.
    private static void importDataWithoutMatchTitle(Point[] offset_points, CellElement topce, List res_wg_rect_list, boolean v) {
        // Example, vertical: a top cell at row 4 and a receiving cell at column 2, row 5 give
        // Point(1, 2), and y = 2 is the Excel column read.
        for (int m = 0; m < offset_points.length; m++) {
            CellElement offset_ce = (CellElement) res_wg_rect_list.get(m);
            if (v) {
                offset_points[m] = new Point(offset_ce.getRow() - topce.getRow(), offset_ce.getColumn());
            } else {
                offset_points[m] = new Point(offset_ce.getRow(), offset_ce.getColumn() - topce.getColumn());
            }
        }
    }

    private static void insertData(WriteECReport curReport, CellElement topce, boolean v, int startRC, int rect_len, int insertCount) throws WriteException {
        if (v) {
            curReport.simpleAppendData(ColumnRow.valueOf(topce.getColumn(), startRC - rect_len), false, insertCount, true, false);
        } else {
            curReport.simpleAppendData(ColumnRow.valueOf(startRC - rect_len, topce.getRow()), false, insertCount, true, false);
        }
    }

    /**
     * Counts records of stepLen lines from start through end inclusive, and gives 0 when start is
     * past end: (2, 8, 2) gives 4, the records starting at 2, 4, 6 and 8.
     */
    private static int computeStepCount(int start, int end, int stepLen) {
        if (start > end) {
            return 0;
        }
        return (end - start) / stepLen + 1;
    }

    private static boolean isMergeCell(CellElement ce) {
        return ce != null && (ce.getRowSpan() > 1 || ce.getColumnSpan() > 1);
    }

    /**
     * Gives the report cells fed from a merged Excel cell the same spans. The report position
     * comes from the receiving-cell index along one axis and the Excel line along the other.
     * Vertically, a top cell at row 4, excel_startRC 2 and a merged cell on Excel row 3 give row 4
     * - 1 + 3 - 2 = 4, the top cell's own row.
     */
    private static void dealMergeCells(WriteECReport curReport, Map<CellElement, Integer> mergeCellMap, CellElement topce, int excel_startRC, boolean v) {
        for (CellElement mergeCell : mergeCellMap.keySet()) {
            int offset = mergeCellMap.get(mergeCell);
            if (mergeCell != null) {
                int topCol = v ? topce.getColumn() + offset : topce.getColumn() - 1 + mergeCell.getColumn() - excel_startRC;
                int topRow = v ? topce.getRow() - 1 + mergeCell.getRow() - excel_startRC : topce.getRow() + offset;
                // Each report cell under the span gets the span and is moved to the top row;
                // vertical imports also pass it to doExcelImportWithLeftSon.
                if (mergeCell.getRowSpan() > 1) {
                    int span = mergeCell.getRowSpan();
                    for (int j = 0; j < span; j++) {
                        CellElement ce = curReport.getCellElement(topCol, topRow + j);
                        if (ce != null) {
                            ce.setRowSpan(span);
                            ce.setRow(topRow);
                            if (v) {
                                ce.doExcelImportWithLeftSon(curReport, ce, topCol, topRow, span);
                            }
                        }
                    }
                }
                // Column spans are handled the same way, with horizontal imports passing each cell
                // to doExcelImportWithUpSon.
                if (mergeCell.getColumnSpan() > 1) {
                    int span = mergeCell.getColumnSpan();
                    for (int j = 0; j < span; j++) {
                        CellElement ce = curReport.getCellElement(topCol + j, topRow);
                        if (ce != null) {
                            ce.setColumnSpan(span);
                            ce.setColumn(topCol);
                        }
                        if (!v && ce != null) {
                            ce.doExcelImportWithUpSon(curReport, ce, topCol, topRow, span);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the Excel cell at (col, index) for vertical or at (index, row) for horizontal, but
     * only when that element's own anchor is that position; an element found there but anchored
     * elsewhere gives null.
     */
    private static CellElement getExcelCell4Import(ECReport excelReport, int col, int row, int index, boolean v) {
        if (v) {
            CellElement excel_cell = excelReport.getCellElement(col, index);
            if (excel_cell != null && excel_cell.getColumn() == col && excel_cell.getRow() == index) {
                return excel_cell;
            }
        } else {
            CellElement excel_cell = excelReport.getCellElement(index, row);
            if (excel_cell != null && excel_cell.getColumn() == index && excel_cell.getRow() == row) {
                return excel_cell;
            }
        }
        return null;
    }

    /**
     * Reads the Excel value bg lines after the report cell's line when curOrExcel is true, and bg
     * lines before it when false, along rows for vertical and columns for horizontal; a null value
     * is skipped.
     */
    private static void dealValue4ExcelImport(boolean curOrExcel, boolean v, WriteCellElement wce, int bg, ECReport excelReport, List cellNeedToPresentList) {
        Object value;
        if (curOrExcel) {
            int column = v ? wce.getColumn() : wce.getColumn() + bg;
            int row = v ? wce.getRow() + bg : wce.getRow();
            value = excelReport.getCellValue(column, row);
        } else {
            int column = v ? wce.getColumn() : wce.getColumn() - bg;
            int row = v ? wce.getRow() - bg : wce.getRow();
            value = excelReport.getCellValue(column, row);
        }
        if (value != null) {
            setValue4ExcelImport(wce, value, cellNeedToPresentList);
        }
    }

    private static void setValue4ExcelImport(WriteCellElement cell, Object value, List cellNeedToPresentList) {
        // The original value is saved only while it still equals Constants.INIT_NULL, so a second
        // import onto the cell keeps the value saved by the first.
        if (cell.getOriValue() == Constants.INIT_NULL) {
            cell.setOriValue(cell.getValue());
        }
        // Attachments are stored as an FRFile built from their type, name and bytes, and formulas
        // are wrapped in ResultFormula.
        if (value instanceof Attachment) {
            Attachment attach = (Attachment) value;
            value = new FRFile(attach.getType(), attach.getFilename(), attach.getBytes());
        } else if (value instanceof Formula) {
            Formula formula = (Formula) value;
            value = new ResultFormula(formula);
        }
        cell.setValue(value);
        // Cells with a present are queued, so their display value is computed after recalculation.
        if (cell.getPresent() != null) {
            cellNeedToPresentList.add(cell);
        }
    }

    /**
     * First copies the cells before the appended data, then writes line i of the Excel data i rows
     * (or columns) beyond each receiving cell. bg is the distance between the report's last index
     * before the data (startRC - 1) and the Excel index just before the first data cell read. When
     * the report's index is larger, curOrExcel is false and Excel is read bg lower. Example:
     * report data at row 5 (src 4) and first Excel data on row 3 (frc 2) give bg 2, so report rows
     * 2 and 3 receive Excel rows 0 and 1; report data at row 3 (src 2) and Excel data on row 5
     * (frc 4) give bg 2 the other way, so report rows 0 and 1 receive Excel rows 2 and 3.
     */
    private static void setDataAfterAppend(WriteECReport curReport, ECReport excelReport, boolean v, boolean checkWidget, int startRC,
                                           List cellNeedToPresentList, List line_v_list, List res_wg_rect_list) {
        int src = startRC - 1;
        // A null first cell leaves frc at src, so bg is 0 and the leading lines are copied from
        // the same Excel lines.
        CellElement firstElement = (CellElement) ((List) line_v_list.get(0)).get(0);
        int frc = src;
        if (firstElement != null) {
            frc = v ? firstElement.getRow() - 1 : firstElement.getColumn() - 1;
        }
        int bg = frc - src;
        boolean curOrExcel = true;
        if (src > frc) {
            bg = src - frc;
            curOrExcel = false;
            src = frc;
        }

        // The src report lines just before line startRC - 1, the one before the data.
        for (int i = startRC - 1 - src; i < startRC - 1; i++) {
            // Each of these lines is filled from the Excel line bg away, through
            // dealValue4ExcelImport.
            Iterator cells = v ? curReport.getRow(i) : curReport.getColumn(i);
            while (cells.hasNext()) {
                WriteCellElement wce = (WriteCellElement) cells.next();
                if (checkWidget) {
                    Widget widget = wce.getWidget();
                    if (widget != null) {
                        dealValue4ExcelImport(curOrExcel, v, wce, bg, excelReport, cellNeedToPresentList);
                    }
                } else
                    dealValue4ExcelImport(curOrExcel, v, wce, bg, excelReport, cellNeedToPresentList);
            }
        }

        // Record i goes i lines past each receiving cell, and element m of the record feeds
        // receiving cell m.
        for (int i = 0, len = line_v_list.size(); i < len; i++) {
            List cur_line_v_list = (List) line_v_list.get(i);
            for (int m = 0, mlen = cur_line_v_list.size(); m < mlen; m++) {
                CellElement ce = (CellElement) cur_line_v_list.get(m);
                CellElement tce = (CellElement) res_wg_rect_list.get(m);
                WriteCellElement wce = v ? curReport.getWriteCellElement(tce.getColumn(), tce.getRow() + i) :
                        curReport.getWriteCellElement(tce.getColumn() + i, tce.getRow());
                Object value = (ce == null ? null : ce.getValue());
                if (value != null) {
                    setValue4ExcelImport(wce, value, cellNeedToPresentList);
                }
            }
        }
    }

    /**
     * For each imported report, recalculates with map4Execute as parameters, then computes the
     * display of every queued cell from its new value. The calculator has SimpleCellValueNameSpace
     * pushed and holds the report and the data source as attributes; one calculator serves all
     * cells of a report.
     */
    private static void recalculateAfterImport(WriteWorkBook book, int count, Map map4Execute, List[] needPListArray, TableDataSource source) {
        for (int i = 0; i < count; i++) {
            WriteECReport curReport = book.getWriteReport(i);
            curReport.recalculate(null, map4Execute);
            List cellNeedToPresentList = needPListArray[i];
            // Recalculation happens even when no cell needs presenting; a null or empty list only
            // skips the present step.
            if (cellNeedToPresentList == null || cellNeedToPresentList.isEmpty()) {
                continue;
            }
            Calculator ca = Calculator.createCalculator();
            ca.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            ca.setAttribute(Report.class, curReport);
            ca.setAttribute(TableDataSource.class, source);
            for (int ci = 0, clen = cellNeedToPresentList.size(); ci < clen; ci++) {
                WriteCellElement ce = (WriteCellElement) cellNeedToPresentList.get(ci);
                ce.setPresentValue(ce.getPresent().present(ce.getValue(), ca));
            }
        }
    }

    /**
     * Runs over every report in the book, not only the imported pairs. A cell without GUI
     * attributes follows the report's shrink mode: 1 fits row height, 2 fits column width, and
     * anything else does nothing. A cell with GUI attributes uses its own adjust mode 1 or 2, or
     * the report's mode when its own is 3; other modes leave it unsized.
     */
    private static void modifySizeAfterImport(WriteWorkBook book) {
        int len = book.getReportCount();
        for (int i = 0; i < len; i++) {
            WriteECReport report = (WriteECReport) book.getReport(i);
            int report_shrink_mode = ReportUtils.getReportSettings(report).getShrinkToFitMode();
            Iterator iterator = report.cellIterator();
            while (iterator.hasNext()) {
                BoxCE cur_ce = (BoxCE) iterator.next();
                CellGUIAttr gui_attr = cur_ce.getCellGUIAttr();
                //1: 自适应行高, 2: 自适应列宽, 3: 跟随报表设置
                if (gui_attr == null) {
                    if (report_shrink_mode == 1) {
                        report.shrinkTOFitRowHeightForCellElement(cur_ce);
                    } else if (report_shrink_mode == 2) {
                        report.shrinkTOFitColumnWidthForCellElement(cur_ce);
                    } else {
                        continue;
                    }
                } else {
                    if ((report_shrink_mode == 1 && gui_attr.getAdjustMode() == 3)
                            || gui_attr.getAdjustMode() == 1) {
                        report.shrinkTOFitRowHeightForCellElement(cur_ce);
                    } else if ((report_shrink_mode == 2 && gui_attr.getAdjustMode() == 3)
                            || gui_attr.getAdjustMode() == 2) {
                        report.shrinkTOFitColumnWidthForCellElement(cur_ce);
                    }
                }
            }
        }
    }

    /**
     * Finds where the Excel data ends by locating the report's trailing cells in the sheet. The
     * first trailing cell is the anchor: Excel lines are scanned from the last one upward for a
     * cell on the anchor's column (vertical) or row with the same trimmed text. Every other
     * trailing cell must then match at the same offset from that line.
     */
    private static int matchReportToVerify(ECReport excelReport, int ex_last_rc, int excel_rc_count, int excel_end_rc_index, List mapping_ce_list, boolean v) throws Exception {
        if (ex_last_rc >= 0 && !mapping_ce_list.isEmpty()) {
            CellElement cell = (CellElement) mapping_ce_list.get(0);
            for (int j = excel_rc_count - 1; j >= 0; j--) {
                CellElement excel_cell = getExcelCell4Import(excelReport, cell.getColumn(), cell.getRow(), j, v);
                if (excel_cell != null) {
                    Object value = excel_cell.getValue();
                    if (value != null && ComparatorUtils.equals(value.toString().trim(), cell.getValue().toString().trim())) {
                        int err_num = 0;
                        if (mapping_ce_list.size() > 1) {
                            for (int mj = 1, mjlen = mapping_ce_list.size(); mj < mjlen; mj++) {
                                CellElement offset_cell = (CellElement) mapping_ce_list.get(mj);
                                int col = excel_cell.getColumn() + offset_cell.getColumn() - cell.getColumn();
                                int row = excel_cell.getRow() + offset_cell.getRow() - cell.getRow();
                                CellElement offset_excel_cell = excelReport.getCellElement(col, row);
                                if (offset_excel_cell != null && offset_excel_cell.getColumn() == col && offset_excel_cell.getRow() == row) {
                                    value = offset_excel_cell.getValue();
                                    if (value == null
                                            || !ComparatorUtils.equals(value.toString().trim(), offset_cell.getValue().toString().trim())) {
                                        if (++err_num > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                            break;
                                        }
                                    }
                                } else {
                                    if (++err_num > EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (err_num <= EXCEL_IMPORT_UC_MAPPING_ERR_SIZE) {
                            // The end lies as far before the match as the report's last data line
                            // lies before its anchor: data ending on report row 10, an anchor on
                            // row 12 and a match on Excel row 20 give 18.
                            excel_end_rc_index = ex_last_rc - (v ? cell.getRow() : cell.getColumn()) + j;
                            // Integer.MAX_VALUE is the not-found value, so a result equal to it is
                            // reported as a match error.
                            if (excel_end_rc_index == Integer.MAX_VALUE) {
                                throw new WriteExcelImportException(Inter.getLocText("ExcelImport_Write_Match_Error_Info"));
                            }
                        }
                        // The search ends at the first anchor match even when the other cells
                        // disagree, which leaves the end unset.
                        break;
                    }
                }
            }
        }
        return excel_end_rc_index;
    }

    //匹配上excel与报表的标题位置之后，拿到excel导入的起始数据行/列数，以及每个控件格在excel中对应的位置
    private static int matchReportForLocation(WriteECReport curReport, ECReport excelReport, Point[] offset_points, List res_wg_rect_list, CellElement topce, boolean v) throws Exception {
        // Each receiving cell's title is the text of the report cell just above it (vertical) or
        // just left of it (horizontal), or empty text when there is no cell; titles keep the order
        // of res_wg_rect_list.
        int ex_startRC = -1;
        List write_title_list = new ArrayList();
        try {
            int i = 0;
            while (i < res_wg_rect_list.size()) {
                CellElement wg_cell = (CellElement) res_wg_rect_list.get(i);
                CellElement c = v ? curReport.getCellElement(wg_cell.getColumn(), wg_cell.getRow() - 1) :
                        curReport.getCellElement(wg_cell.getColumn() - 1, wg_cell.getRow());
                write_title_list.add(i, c == null ? "" : Utils.objectToString(c.getValue()));
                i++;
            }
            boolean[] findTitle = new boolean[]{false, false};
            ex_startRC = getStartRC(excelReport, write_title_list, v, findTitle, offset_points, ex_startRC);
            // With no title line, all points are cleared and -1 tells the caller to use report
            // positions.
            if (!findTitle[0]) {
                for (i = 0; i < offset_points.length; i++) {
                    offset_points[i] = null;
                }
                return -1;
            }
        } catch (Exception e) {
            // An exception also gives -1; the caller then overwrites the points.
            ex_startRC = -1;
        }
        // Titles not found in any title line get (-1, -1), so every point is set on return.
        for (int i = 0; i < offset_points.length; i++) {
            if (offset_points[i] == null) {
                offset_points[i] = new Point(-1, -1);
            }
        }
        return ex_startRC;
    }

    /*在excel中寻找标题行/列：匹配到多于一个标题的行/列视为标题行/列，
    * 标题位置通过offset_points返回，返回值为最后一个连续标题行/列号。
    * */
    private static int getStartRC(ECReport excelReport, List write_title_list, boolean v, boolean[] findTitle, Point[] offset_points, int ex_startRC) {
        // Vertically, lines are Excel rows and positions are columns; horizontally it is the
        // reverse.
        int outLen = v ? excelReport.getRowCount() : excelReport.getColumnCount();
        int inLen = v ? excelReport.getColumnCount() : excelReport.getRowCount();

        for (int i = 0; i < outLen; i++) {
            int matchCount = 0;
            // matchState is fresh for each line, so titles are assigned anew on every line.
            boolean[] matchState = new boolean[inLen];
            Map pointMap = new HashMap();//key-标题序号 value-point
            for (int j = 0; j < inLen; j++) {
                CellElement excel_cell = v ? excelReport.getCellElement(j, i) : excelReport.getCellElement(i, j);
                if (excel_cell != null && excel_cell.getValue() != null) {
                    String txt = Utils.objectToString(excel_cell.getValue());
                    if (!StringUtils.isEmpty(txt)) {
                        int idx = checkTitleContains(write_title_list, 0, txt, matchState);
                        if (idx != -1) {
                            matchCount++;
                            if (idx < matchState.length) {
                                matchState[idx] = true;
                            }
                            // The point stores (line, position) when vertical and (position, line)
                            // when horizontal, so x is always the Excel row and y the column.
                            pointMap.put(new Integer(idx), v ? new Point(i, j) : new Point(j, i));
                        }
                    }
                } 
            }
            //找到标题行后，遇到第一个不再匹配的行时，前一行即为起始位置
            if (matchCount > 1) {
                // Example: with titles Name and Age, Excel row 1 holding both and row 2 holding
                // data, row 1 is a title line and 1 is returned when row 2 fails to match.
                findTitle[0] = true;
                Iterator it = pointMap.keySet().iterator();
                while (it.hasNext()) {
                    int pos = (Integer) it.next();
                    // Each later title line overwrites the positions of the titles it matches.
                    offset_points[pos] = (Point) pointMap.get(pos);
                }
            } else if (findTitle[0]) {
                ex_startRC = i - 1;
                return ex_startRC;
            }
        }
        // If the title lines run to the sheet's last line, or no title line is found, the
        // ex_startRC passed in comes back.
        return ex_startRC;
    }

    //是否包含标题
    private static int checkTitleContains(List list, int offset, String str, boolean[] matchState) {
        // Returns the first title equal to str that is not yet matched on this line, or -1.
        // Example: with titles A, B, A, the first A gives 0; a second A finds 0 taken, searches
        // the sublist B, A with offset 1 and gives 2.
        int idx = list.indexOf(str);
        if (idx == -1) {
            return -1;
        }
        int realIdx = offset + idx;
        if (realIdx < matchState.length && matchState[realIdx]) {
            return checkTitleContains(list.subList(idx + 1, list.size()), realIdx + 1, str, matchState);
        }
        return realIdx;
    }

    /**
     * 读取所有图片
     *
     * @param workbook 工作簿
     * @return pictures
     */
    public static List getAllPictures(HSSFWorkbook workbook) {
        // Pairs every picture anchor, in sheet and record order, with its picture data. An anchor
        // whose picture number exceeds the workbook's picture count is logged and dropped.
        List list = new ArrayList();
        List pictureList = workbook.getAllPictures();    // 所有图片数据
        List clientAnchorRecords = getClientAnchorRecords(workbook);    // 所有图片的anchor元素
        for (int i = 0; i < clientAnchorRecords.size(); i++) {
            ClientAnchorInfo anchor = (ClientAnchorInfo) clientAnchorRecords.get(i);
            // A picture's shape names its picture by its place (from 1) among the workbook's.
            if (anchor.blip > pictureList.size()) {
                FRContext.getLogger().error("Error Happens On Picture Analysis");
                continue;
            }
            // blip counts from 1, hence the - 1; several anchors may name the same picture.
            HSSFPictureData pictureData = (HSSFPictureData) pictureList.get(anchor.blip - 1);
            HSSFSheet sheet = anchor.sheet;
            EscherClientAnchorRecord clientAnchorRecord = anchor.clientAnchorRecord;
            list.add(new ExcelPicture(workbook, sheet, pictureData, clientAnchorRecord));
        }
        return list;
    }

    private static List getClientAnchorRecords(HSSFWorkbook workbook) {
        List list = new ArrayList();
        // Walks the drawing records of every sheet that has them, collecting a ClientAnchorInfo
        // for each picture shape.
        int numSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numSheets; i++) {
            HSSFSheet sheet = workbook.getSheetAt(i);
            EscherAggregate drawingAggregate = sheet.getDrawingEscherAggregate();
            if (drawingAggregate != null) {
                List recordList = drawingAggregate.getEscherRecords();
                Iterator recordIter = recordList.iterator();
                while (recordIter.hasNext()) {
                    getClientAnchorRecords(sheet, (EscherRecord) recordIter.next(), 1, list);
                }
            }
        }
        return list;
    }

    /**
     * Depth-first: each anchor of a picture's shape is appended in record order, with a record's
     * children visited before its following siblings. The anchors of other shapes (comments, text
     * boxes, lines) are left out.
     */
    private static void getClientAnchorRecords(HSSFSheet sheet, EscherRecord escherRecord, int level, List list) {
        List recordList = escherRecord.getChildRecords();
        Iterator recordIter = recordList.iterator();
        while (recordIter.hasNext()) {
            EscherRecord childRecord = (EscherRecord) recordIter.next();
            if (childRecord instanceof EscherClientAnchorRecord) {
                // A picture's shape names its picture (blip, from 1) in its options.
                EscherOptRecord opt = ((EscherContainerRecord) escherRecord).getChildById(EscherOptRecord.RECORD_ID);
                EscherProperty blip = opt == null ? null : opt.lookup(EscherProperties.BLIP__BLIPTODISPLAY);
                // An anchor is kept only when the options hold a simple blip property above 0; a
                // shape without an options record is skipped.
                if (blip instanceof EscherSimpleProperty && ((EscherSimpleProperty) blip).getPropertyValue() > 0) {
                    ClientAnchorInfo e = new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) childRecord, ((EscherSimpleProperty) blip).getPropertyValue());
                    list.add(e);
                }
            }
            if (childRecord.getChildRecords().size() > 0) {
                // Recursion descends into any record with children, so shapes nested in groups are
                // found too.
                getClientAnchorRecords(sheet, childRecord, level + 1, list);
            }
        }
    }

    /**
     * anchor信息
     */
    private static class ClientAnchorInfo {
        public HSSFSheet sheet;
        public EscherClientAnchorRecord clientAnchorRecord;
        /**
         * The picture's 1-based number in the workbook's picture list.
         */
        public int blip;

        public ClientAnchorInfo(HSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord, int blip) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
            this.blip = blip;
        }
    }


    /**
     * Ties a picture's bytes to its sheet and anchor; the anchor is stored in clientAnchor, a
     * field inherited from AbstractExcelPicture.
     */
    public static class ExcelPicture extends AbstractExcelPicture {
        private final HSSFWorkbook workbook;
        private final HSSFSheet sheet;
        private final HSSFPictureData pictureData;


        public ExcelPicture(HSSFWorkbook workbook, HSSFSheet sheet,
                            HSSFPictureData pictureData, EscherClientAnchorRecord clientAnchor) {
            this.workbook = workbook;
            this.sheet = sheet;
            this.pictureData = pictureData;
            this.clientAnchor = clientAnchor;
        }

        public HSSFSheet getSheet() {
            return sheet;
        }

        @Override
        public byte[] getData() {
            // Returns the image bytes as held by the HSSF picture data, which dealWithImage
            // decodes into a BufferedImage.
            return pictureData.getData();
        }
    }
}
