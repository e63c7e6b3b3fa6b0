/*
 * Abstract PageECReport that wraps a WorkSheet and forwards header and footer, page attributes,
 * report settings, row heights and column widths to that sheet. The result workbook given to
 * setResultWorkBook is what the book, table data source and result workbook getters return. Cell
 * access, float elements, structural edits, XML, recalculation and page-set generation throw
 * UnsupportedOperationException. The privilege methods do nothing, and the privilege getters
 * return null. A clone gets its own sheet from packee.clone() but shares the workbook.
 */
package com.fr.report.core;

import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * 包装一个WorkSheet, 页眉页脚、行高列宽等设置委托给它.
 */
public abstract class ActiveReport implements PageECReport {
	
	/**
	 * Built once, when the class loads, from the localized text for "Layer_Report_alert_info"
	 * framed by runs of asterisks, so the locale in effect at that moment fixes the text; this
	 * class never reads it.
	 */
	protected static final String ALERT_INFO = new StringBuilder()
			.append("***********").append(Inter.getLocText("Layer_Report_alert_info"))
			.append("***********").toString();
	
	/**
	 * Target of every layout getter and setter here; if it is null, those calls throw
	 * NullPointerException.
	 */
	protected WorkSheet packee;
	
	/**
	 * Null until setResultWorkBook is called; getTableDataSource, getBook and getResultWorkBook
	 * all return this one object under different types.
	 */
	protected ResultWorkBook workbook;

	/**
	 * The sheet is stored without copying, so edits made through this report change the same sheet
	 * object that any other holder sees.
	 */
	public ActiveReport(WorkSheet packee) {
		this.packee = packee;
	}
	
	/**
	 * Table data lookups resolve against the result workbook, and give null before
	 * setResultWorkBook has run.
	 */
	public TableDataSource getTableDataSource(){
		return workbook;
	}
	
	public FineBook getBook() {
		return workbook;
	}

	public ResultWorkBook getResultWorkBook() {
		return workbook;
	}
	
	/**
	 * 返回report对象.
	 * 
	 * @return report-report对象.
	 *
	 */
	public Report getReport(){
		// The report is its own Report view, so callers expecting a wrapper get this same object.
		return this;
	}

	public Iterator iteratorOfElementCase() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * The layout code is passed through unchanged; its meaning is decided by the sheet.
	 */
	public ReportHFProvider getFooter(int layout) {
		return packee.getFooter(layout);
	}


	public ReportHFProvider getHeader(int layout) {
		return packee.getHeader(layout);
	}


	public ReportPageAttrProvider getReportPageAttr() {
		return packee.getReportPageAttr();
	}


	public ReportSettingsProvider getReportSettings() {
		return packee.getReportSettings();
	}

	/**
	 * Heights and widths come back as FU straight from the sheet, while the setters below accept
	 * any UNIT.
	 */
	public FU getRowHeight(int row) {
		return packee.getRowHeight(row);
	}

	public FU getColumnWidth(int column) {
		return packee.getColumnWidth(column);
	}

	/**
	 * Setters change the wrapped sheet in place; after clone() each copy has its own sheet, so
	 * later edits do not cross between them.
	 */
	public void setFooter(int layout, ReportHF footerProvider) {
		packee.setFooter(layout, footerProvider);
	}

	public void setHeader(int layout, ReportHF headerProvider) {
		packee.setHeader(layout, headerProvider);
	}

	public void setReportPageAttr(ReportPageAttrProvider attr) {
		packee.setReportPageAttr(attr);
	}

	public void setReportSettings(ReportSettingsProvider report) {
		packee.setReportSettings(report);
	}

	public void setRowHeight(int row, UNIT newValue) {
		packee.setRowHeight(row, newValue);
	}

	public void setColumnWidth(int column, UNIT newValue) {
		packee.setColumnWidth(column, newValue);
	}

	/**
	 * The only place the workbook field is assigned; the three workbook getters depend on it
	 * having been called first.
	 */
	public void setResultWorkBook(ResultWorkBook resultbook) {
		this.workbook = resultbook;
	}

	// 默认基本的返回可以了
	public ResultECReport processWidgetAsImage(ResultECReport resultbook) {
		// Returns its argument unchanged; no widget is turned into an image at this level.
		return resultbook;
	}
	
	/**
	 * 克隆函数，返回一个克隆的新对象.
	 * @return 克隆的对象
	 * @throws java.lang.CloneNotSupportedException 如果对象没有实现Cloneable接口
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone() copies fields shallowly, so the clone shares workbook with the original;
		// only packee is replaced.
		ActiveReport packedReport =  (ActiveReport) super.clone();
		// A null sheet stays null in the clone instead of failing.
		if( packee != null ) {
			packedReport.packee = (WorkSheet) packee.clone();
		}
		return packedReport;
	}
	
	/**
	 * Recalculation and page-set generation are not provided here; callers get
	 * UnsupportedOperationException.
	 */
	public void recalculate(Report report, Map parameters){
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public PageSetProvider generateReportPageSet(PaperSettingProvider setting) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	/**
	 * XML reading and writing all throw, so this report cannot be stored or restored through these
	 * methods.
	 */
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void writeCommonXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	/**
	 * Row and column insertion and removal, cell access and merging all throw at this level.
	 */
	public void insertColumn(int col) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void insertRow(int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void removeColumn(int col) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void removeRow(int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void setCellValue(int column, int row, Object value) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Object getCellValue(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public CellElement getCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Iterator getColumn(int column) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public CellElement removeCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void removeAllCellElements() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Iterator intersect(int column, int row, int colSpan, int rowSpan) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int getColumnCount() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int getRowCount() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Iterator cellIterator() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Iterator getRow(int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	/**
	 * Every float element operation throws, including lookup by name and iteration.
	 */
	public void addFloatElement(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public boolean removeFloatElement(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public FloatElement removeFloatElement(String name) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void removeAllFloatElements() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void bringFloatElementToFront(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void sendFloatElementToBack(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void bringFloatElementForward(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void sendFloatElementBackward(FloatElement element) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public FloatElement getFloatElement(String name) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Iterator floatIterator() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	/**
	 * Result cells and the row and column mapping arrays are likewise unavailable here.
	 */
	public ResultCellElement getResultCellElement(int column, int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int[] getRowMappingArray() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int[] getColumnMappingArray() {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void addCellElement(ResultCellElement ce) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void addCellElement(ResultCellElement ce, boolean override) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public boolean removeCellElement(ResultCellElement ce) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public ResultCellElement removeResultCellElement(int col, int row) {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	/**
	 * Privilege add and remove calls are accepted and ignored, so no row or column restriction is
	 * ever recorded.
	 */
	public void addRowPrivilegeControl(int row, String role) {
	}

	public void addColumnPrivilegeControl(int col, String role) {
	}

	public void removeColumnPrivilegeControl(int col, String role) {
	}

	public void removeRowPrivilegeControl(int row, String role) {
	}

	/**
	 * Always null, because nothing is stored by the add methods.
	 */
	public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
		return null;
	}

	public ColumnRowPrivilegeControl getColumnPrivilegeControl(int col) {
		return null;
	}

	/**
	 * Does nothing: no shrinking is applied for any calculator.
	 */
	public void shrinkToFitPaper(Calculator c) {
	}
}
