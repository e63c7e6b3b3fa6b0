package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A computed sheet that is a grid of cells; its book is its result workbook. A computed sheet
 * need not keep its whole grid (a layer report computes it page by page), so the grid-editing
 * members of ElementCase are unsupported unless the sheet has them. What a view of a computed sheet (a page of it read as
 * a sheet) has no part of (its own header and footer, blocks, a report behind it, recalculation
 * from a calculator, a cell case) is refused by default (UnsupportedOperationException); a sheet
 * without a header or footer answers null.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {

    ReportPageAttrProvider getReportPageAttr();

    void setReportPageAttr(ReportPageAttrProvider reportPageAttr);

    /**
     * The template row each row comes from, by row; null when the sheet was not computed from a
     * template.
     */
    int[] getRowMappingArray();

    /**
     * The template column each column comes from, by column; null as for the rows.
     */
    int[] getColumnMappingArray();

    ResultWorkBook getResultWorkBook();

    void setResultWorkBook(ResultWorkBook book);

    ResultCellElement getResultCellElement(int column, int row);

    /**
     * Computes the sheet again from the template report with the parameters.
     */
    void recalculate(Report report, Map parameterMap);

    /**
     * The pages of the sheet on the paper.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    /**
     * The sheet with its widgets turned into images, for an export.
     */
    default ResultECReport processWidgetAsImage(ResultECReport report) {
        // Refused unless a sheet implements it; an export that calls it needs such a sheet.
        throw new UnsupportedOperationException();
    }

    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();

    default void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    default UnitRectangle getBounds() {
        throw new UnsupportedOperationException();
    }

    default void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException();
    }

    void addFloatElement(FloatElement floatElement);

    boolean removeFloatElement(FloatElement floatElement);

    FloatElement removeFloatElement(String name);

    void removeAllFloatElements();

    void bringFloatElementToFront(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void sendFloatElementBackward(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    default void addRowPrivilegeControl(int row, String selectedRole) {
        throw new UnsupportedOperationException();
    }

    default void addColumnPrivilegeControl(int column, String selectedRole) {
        throw new UnsupportedOperationException();
    }

    default void removeRowPrivilegeControl(int row, String selectedRole) {
        throw new UnsupportedOperationException();
    }

    default void removeColumnPrivilegeControl(int column, String selectedRole) {
        throw new UnsupportedOperationException();
    }

    default ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        throw new UnsupportedOperationException();
    }

    default ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        throw new UnsupportedOperationException();
    }

    /**
     * The book must be a ResultWorkBook; any other FineBook fails the cast with a
     * ClassCastException.
     */
    default void setBook(FineBook book) {
        setResultWorkBook((ResultWorkBook) book);
    }

    /**
     * A computed grid sheet always answers true here and to isCells.
     */
    default boolean isElementCaseReport() {
        return true;
    }

    default boolean isCells() {
        return true;
    }

    /**
     * The cast selects the CellElement overload. Without it the call resolves to this same method
     * and recurses without end.
     */
    default void addCellElement(ResultCellElement cell) {
        addCellElement((CellElement) cell);
    }

    /**
     * The cast selects the CellElement overload, as above; without it this method would call
     * itself.
     */
    default void addCellElement(ResultCellElement cell, boolean override) {
        addCellElement((CellElement) cell, override);
    }

    /**
     * The data sets the sheet was computed with: its book's.
     */
    default TableDataSource getTableDataSource() {
        // The book itself is the data source, so the sheet and its book answer with the same
        // object.
        return getResultWorkBook();
    }

    /**
     * No header or footer by default, for any page type, so callers must allow null.
     */
    default ReportHFProvider getHeader(int reportPageType) {
        return null;
    }

    default ReportHFProvider getFooter(int reportPageType) {
        return null;
    }

    /**
     * Setting refuses while getting answers null, so a sheet that keeps headers and footers
     * overrides both.
     */
    default void setHeader(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    default void setFooter(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    default Report getReport() {
        throw new UnsupportedOperationException();
    }

    default void setReport(Report report) {
        throw new UnsupportedOperationException();
    }

    default Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    default ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException();
    }

    default ResultElementCase getDefaultResultBlock() {
        throw new UnsupportedOperationException();
    }

    default Calculator prepare4Recalculate(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    default void recalculate(Calculator calculator) {
        throw new UnsupportedOperationException();
    }

    /**
     * The ResultCellElement overload routes here, so overriding this one is enough for both.
     */
    default boolean removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    /**
     * The cast selects the CellElement overload; without it this would call itself.
     */
    default boolean removeCellElement(ResultCellElement cell) {
        return removeCellElement((CellElement) cell);
    }

    /**
     * Whatever removeCellElement(column, row) returns is cast. Null passes through as null, and a
     * cell of another kind fails the cast.
     */
    default ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) removeCellElement(column, row);
    }

    /**
     * These two refuse. The ResultCellElement overloads route here, so a sheet that stores cells
     * must override these for all four to work.
     */
    default void addCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    default void addCellElement(CellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    default void shrinkTOFitRowHeightForCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    default void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    default void recalculateCellCase() {
        throw new UnsupportedOperationException();
    }

    default CellCase getCellCase() {
        throw new UnsupportedOperationException();
    }

    default void setCellCase(CellCase cellCase) {
        throw new UnsupportedOperationException();
    }

    default void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst) {
        throw new UnsupportedOperationException();
    }

    default void releaseCellElementCache() {
        throw new UnsupportedOperationException();
    }

    default Object __mod_column_row(MOD_COLUMN_ROW mod) {
        throw new UnsupportedOperationException();
    }

    default void removeColumn(List columnIndexList) {
        throw new UnsupportedOperationException();
    }

    default void removeRow(List rowIndexList) {
        throw new UnsupportedOperationException();
    }
}
