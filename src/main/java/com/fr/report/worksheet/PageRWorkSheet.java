/*
 * Holds a paged result sheet made from executed element cases: it takes result cells, creates page
 * cell elements by default, and can shrink itself to a paper size supplied through calculator
 * variables. shrinkToFitPaper evaluates a fit flag and a paper width and height, writes that size
 * into the sheet's paper setting and subtracts the left and right margins. resizeElementCase then
 * scales every row height and column width by the ratio of that width to the current content
 * width, never below 0.75.
 */
package com.fr.report.worksheet;

import com.fr.base.DynamicUnitList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.PageCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.PageECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * 单元格元素集合,代表一块矩形的单元格数据. ElementCase永远是矩形的.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {
    /**
     * 添加单元格.
     *
     * @param cell 表格单元
     */
    public void addCellElement(ResultCellElement cell) {
        super.addCellElement(cell);
    }

    /**
     * 添加单元格.
     *
     * @param cell     表格单元
     * @param override 是否可覆盖
     */
    public void addCellElement(ResultCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(ResultCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * 删除ECResultCellCase. 这个方法的返回值为单元格中的内容
     *
     * @param column 列号
     * @param row    行号
     * @return 单元格
     */
    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) super.removeCellElement(column, row);
    }

    /**
     * 得到缺省的CellElementCase附着对象.
     *
     * @return 缺省的CellElementCase附着对象
     */
    @Override
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        // New cell cases for this sheet are built by the page cell case creator.
        return PageCellCaseCreator.getInstance();
    }

    /**
     * 克隆不包含CellElementCase
     *
     * @return 克隆的对象
     * @throws CloneNotSupportedException 克隆异常
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        // The inherited clone without cells is narrowed to this type; the cast assumes super
        // returns a PageRWorkSheet.
        PageRWorkSheet newWorkSheet = (PageRWorkSheet) super.cloneWithoutCellCase();

        return newWorkSheet;
    }

    /**
     * 创建缺省的单元格元素
     *
     * @return 创建的对象
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }

    /**
     * Names of the variables evaluated through the calculator: the fit flag, the paper width and
     * the paper height, both in pixels.
     */
    private static final String FIT = "__fit__";
    private static final String PAPER_WHDTH = "_paperWidth";
    private static final String PAPER_HEIGHT = "_paperHeight";
    /**
     * Lowest scale ever applied, so shrinking never goes under 75% of the original sizes.
     */
    private static final double MIN_SCALE = 0.75;

    @Override
    public void shrinkToFitPaper(Calculator calculator) {

        double width = 0;
        double height = 0;

        try {
            // Only a value whose string form is "true", ignoring case, turns fitting on; any other
            // value leaves the sheet unchanged.
            boolean isNeedFit = Boolean.valueOf(Utils.objectToString(calculator.eval(FIT)));
            if (!isNeedFit) {
                return;
            }
            // An evaluation error, an unparsable number or a width or height of zero or less
            // returns before anything is changed.
            width = Double.parseDouble(Utils.objectToString(calculator.eval(PAPER_WHDTH)));
            height = Double.parseDouble(Utils.objectToString(calculator.eval(PAPER_HEIGHT)));

            // Both dimensions must be positive to continue.
            if (width <= 0 || height <= 0) {
                return;
            }
        } catch (UtilEvalError e) {
            return;
        } catch (Exception e) {
            return;
        }

        // The width passed on is the paper width minus the left and right margins; the height is
        // passed along, but resizeElementCase does not use it.
        width = adjustPaperSetting(width, height);

        resizeElementCase(width, height);
    }

    // 设置PageSetting,已适应自定义的页面大小
    private double adjustPaperSetting(double width, double height) {

        // A sheet without settings gets default settings of its own, so the shared
        // ReportSettings.DEFAULTSETTINGS keep their paper.
        ReportSettingsProvider reportSettings = getReportSettings();
        // A fresh ReportSettings is set on this sheet, so changing its paper below touches only
        // this sheet.
        if (reportSettings == null) {
            reportSettings = new ReportSettings();
            setReportSettings(reportSettings);
        }

        int resolution = 96;
        PaperSettingProvider papersetting = reportSettings.getPaperSetting();

        // The paper size truncates fractional pixels, but the returned width starts from the
        // unrounded value: 800.6 gives an 800-pixel paper width.
        UNIT newWidth = FU.valueOfPix((int) width, resolution);
        UNIT newHeight = FU.valueOfPix((int) height, resolution);

        papersetting.setPaperSize(new PaperSize(newWidth, newHeight));

        // 获取边框值
        Margin margin = papersetting.getMargin();
        // 获取左右边距的像素宽度
        double deltaWidth = margin.getLeft().add(margin.getRight()).toPixD(resolution);

        // For example, a width of 800 pixels with left and right margins of 20 pixels each returns
        // 760.
        return width - deltaWidth;
    }

    /**
     * The scale is the target width divided by the width of all columns at 96 dpi, and rows use
     * the same factor, so the sheet keeps its proportions. With a width of 760 and content 1000
     * pixels wide, every size is multiplied by 0.76; with content 1200 wide the ratio 0.63 is
     * raised to 0.75.
     */
    protected void resizeElementCase(double width, double height) {
        // 调整行高、列宽
        DynamicUnitList rowHeightList = getRowHeightList_DEC();
        DynamicUnitList colWidthList = getColumnWidthList_DEC();

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        int resolution = 96;
        // 得到整个ElementCase的像素宽度
        int contentWidth = colWidthList.getRangeValue(0, colCount).toPixI(resolution);

        double scaleWidth = (width / (contentWidth * 1.0));

        scaleColumnRow(rowCount, rowHeightList, scaleWidth);
        scaleColumnRow(colCount, colWidthList, scaleWidth);
    }

    private void scaleColumnRow(int count, DynamicUnitList unitList, double scale) {

        // A ratio of exactly 1.0 leaves the sizes untouched.
        if (scale == 1.0) {
            return;
        }

        // 缩放比例小于75%时按75%处理
        scale = scale < MIN_SCALE ? MIN_SCALE : scale;

        for (int i = 0; i < count; i++) {
            FU temp = unitList.get(i);
            // Each scaled size is truncated to a whole FU value.
            temp = FU.getInstance((long) (temp.toFU() * scale));
            unitList.set(i, temp);
        }
    }
}
