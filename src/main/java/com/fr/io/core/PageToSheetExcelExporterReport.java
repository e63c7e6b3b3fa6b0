/*
 * Wraps one rendered report page so that export code can read it as a single-sheet result report.
 * Column widths, row heights, counts and cell and float iteration all go to an ElementGetter that
 * ExporterUtils.support resolves from the wrapped page on every call. When no getter is found,
 * sizes read as UNIT.ZERO, counts as 0 and iterators as null. Header, footer, page attributes and
 * settings come straight from the page. Most editing, recalculation, XML and coordinate-lookup
 * methods throw UnsupportedOperationException, and the privilege hooks do nothing.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * 包装一个ReportPage，
 * 把这个页面的元素和宽高映射到一张sheet。
 *
 */

public class PageToSheetExcelExporterReport implements ResultECReport {

    /**
     * The page every read delegates to. It is set only in the constructor and never reassigned
     * here, so one wrapper always shows the same page.
     */
    private ReportPageProvider packeePage;

    public PageToSheetExcelExporterReport(ReportPageProvider reportPage) {
        this.packeePage = reportPage;
    }

    @Override
    public Report getReport() {
        // The wrapper serves as its own Report, so callers that unwrap a result report get this
        // same object back.
        return this;
    }

    @Override
    public void setReport(Report report) {
        // The wrapped report cannot be swapped. Replace the wrapper with a new one built around a
        // different page instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isCells() {
        // Reports cell content, so exporters take the cell-based path for this wrapper.
        return true;
    }

    @Override
    public FineBook getBook() {
        // No owning book exists for a lone page. getResultWorkBook relies on this null.
        return null;
    }

    @Override
    public void setColumnWidth(int column, UNIT newValue) {
        // Sizes are read-only views of the page, so neither widths nor heights can be changed
        // through the wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setRowHeight(int row, UNIT newValue) {
          throw new UnsupportedOperationException();

    }

    @Override
    public FU getColumnWidth(int column) {
        // The getter is looked up again on each call rather than cached. A page with no getter
        // gives zero-width columns instead of throwing, so exporters see an empty sheet.
        ElementGetter eg = ExporterUtils.support(packeePage);
        return eg == null ? UNIT.ZERO : eg.getColumnWidth(column);
    }

    @Override
    public FU getRowHeight(int row) {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // Uses the same fallback as column widths: without a getter every row is UNIT.ZERO high.
        return eg == null ? UNIT.ZERO : eg.getRowHeight(row);
    }

    @Override
    public Iterator cellIterator() {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // Returns null, not an empty iterator, when the page has no getter, so callers must check
        // for null before iterating.
        return eg == null ? null : eg.cellIterator();
    }

    @Override
    public int getColumnCount() {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // A count of 0 without a getter matches the zero sizes above, so loops over columns simply
        // do not run.
        return eg == null ? 0 : eg.getColumnCount();
    }

    @Override
    public Iterator getRow(int rowIndex) {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // Gives per-row access. As with cellIterator, the result is null when there is no getter.
        return eg == null ? null : eg.getRow(rowIndex);
    }

    @Override
    public int getRowCount() {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // Returns a row count of 0 without a getter.
        return eg == null ? 0 : eg.getRowCount();
    }

    @Override
    public Iterator floatIterator() {
        ElementGetter eg = ExporterUtils.support(packeePage);
        // Float elements have the same null fallback as cells.
        return eg == null ? null : eg.floatIterator();
    }

    @Override
    public ReportHFProvider getFooter(int reportPageType) {
        // The page has a single footer, so reportPageType is ignored and every page type gets the
        // same one.
        return packeePage.getFooter();
    }

    @Override
    public ReportHFProvider getHeader(int reportPageType) {
        // Headers follow the same rule: the page type is ignored.
        return packeePage.getHeader();
    }

    @Override
    public ReportPageAttrProvider getReportPageAttr() {
        return packeePage.getReportPageAttr();
    }

    @Override
    public ReportSettingsProvider getReportSettings() {
        return packeePage.getReportSettings();
    }

     @Override
    public ResultECReport processWidgetAsImage(ResultECReport resultbook) {
     	// Returns the argument unchanged. No widget is turned into an image here.
     	return resultbook;
     }

    @Override
    public void addCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCellElement(ResultCellElement cell, boolean override) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CellElement getCellElement(int column, int row) {
        // Random access by coordinates is not offered. Content is reachable only through
        // cellIterator, getRow and floatIterator.
        throw new UnsupportedOperationException();
    }


    @Override
    public Object getCellValue(int column, int row) {
          throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator intersect(int column, int row, int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCellValue(int column, int row, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Calculator prepare4Recalculate(Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recalculate(Calculator c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFooter(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHeader(int reportPageType, ReportHF reportHF) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
       throw new UnsupportedOperationException();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused with the checked exception, so a copy must be made by wrapping the
        // page again.
        throw new CloneNotSupportedException();
    }

    @Override
    public TableDataSource getTableDataSource() {
        // No data source is attached to an already-rendered page.
        return null;
    }


    @Override
    public boolean isElementCaseReport() {
        return true;
    }

    @Override
    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException();
    }


    @Override
    public ResultWorkBook getResultWorkBook() {
        // Casting the null from getBook yields null without a ClassCastException, so callers
        // receive null.
        return (ResultWorkBook) getBook();
    }

    @Override
    public void recalculate(Report tpl, Map parameterMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setResultWorkBook(ResultWorkBook template) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    /**
     * Left empty on purpose: the page is already laid out, so shrinking it is a silent no-op
     * rather than an error.
     */
    @Override
    public void shrinkToFitPaper(Calculator c) {
    }


    @Override
    public void shrinkTOFitRowHeightForCellElement(CellElement op) {
    	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void shrinkTOFitColumnWidthForCellElement(CellElement op) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // Passes this wrapper, not the page, to ReportHelper.
        return ReportHelper.createRowHeightList(this);
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        // The column-width list is built the same way, from this wrapper.
        return ReportHelper.createColumnWidthList(this);
    }


	/**
	 * Row privileges are accepted and dropped. Nothing is stored, which is why the getters below
	 * return null.
	 */
	@Override
	public void addRowPrivilegeControl(int rowIndex,String selectedRole) {
	}

	/**
	 * Adding a column privilege is ignored the same way.
	 */
	@Override
	public void addColumnPrivilegeControl(int columnIndex,String selectedRole) {
		
	}

	/**
	 * There is nothing to remove because nothing was stored.
	 */
	@Override
	public void removeColumnPrivilegeControl(int columnIndex, String selectedRole) {
		
	}

	/**
	 * Removing a row privilege is a no-op as well.
	 */
	@Override
	public void removeRowPrivilegeControl(int rowIndex, String selectedRole) {
		
	}

	@Override
	public ColumnRowPrivilegeControl getRowPrivilegeControl(int rowindex) {
		// Always null, since no row privilege is ever kept.
		return null;
	}

	@Override
	public ColumnRowPrivilegeControl getColumnPrivilegeControl(int columnIndex) {
		// Always null for columns too.
		return null;
	}
}
