/*
 * Abstract ResultECReport that wraps another result report and forwards header and footer,
 * settings, book and workbook access, recalculation and the row and column mapping arrays to it,
 * so all of that state lives in the wrapped report. isElementCaseReport is always true, whatever
 * the wrapped report is. XML reading and writing and element-case iteration throw, widget
 * processing returns its input, and shrinkToFitPaper does nothing. A clone replaces its wrapped
 * report with packee.clone().
 */
package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

/**
 * 包装另一个结果报表, 大部分调用委托给它.
 */
public abstract class PackedReport implements com.fr.report.report.ResultECReport {
	/**
	 * A fixed id stops Java serialization from deriving one from the class structure.
	 */
	private static final long serialVersionUID = -1852168617535607450L;

	//真正包含单元格数据的结果Report.
	protected com.fr.report.report.ResultECReport packee;

	/**
	 * Stored without copying; the caller and this wrapper share the same wrapped report.
	 */
	public PackedReport(com.fr.report.report.ResultECReport packee) {
		this.packee = packee;
	}


	/**
	 * 返回真正的report.
	 *
	 * @return report-真正的report.
	 *
	 */
	public ResultReport getPackee() {
		// Exposes the wrapped report itself, typed as ResultReport, not a copy.
		return packee;
	}


	/**
	 * 返回某页面类型下的报表页脚.
	 *
	 * @param layout int-页面类型.
	 * @return ReportHFProvider-返回报表页脚对象.
	 *
	 */
	public ReportHFProvider getFooter(int layout) {
		return packee.getFooter(layout);
	}


	/**
	 * 返回某页面类型下的报表页眉.
	 *
	 * @param layout int-页面类型.
	 * @return ReportHFProvider-返回报表页眉对象.
	 *
	 */
	public ReportHFProvider getHeader(int layout) {
		return packee.getHeader(layout);
	}


	/**
	 * 返回报表设置信息.
	 *
	 * @return ReportSettingsProvider-返回报表设置信息对象.
	 *
	 */
	public ReportSettingsProvider getReportSettings() {
		return packee.getReportSettings();
	}


	/**
	 * 返回报表所属的工作簿.
	 *
	 * @return FineBook-返回工作簿对象.
	 *
	 */
	public FineBook getBook() {
		// Nothing book-related is stored here; the book always comes from the wrapped report.
		return packee.getBook();
	}

	public ResultWorkBook getResultWorkBook() {
		return packee.getResultWorkBook();
	}

	/**
	 * 设置报表页脚
	 *
	 * @param layout 页面类型
	 * @param footerProvider 报表页脚
	 *
	 */
	public void setFooter(int layout, ReportHF footerProvider) {
		packee.setFooter(layout, footerProvider);
	}


	/**
	 * 设置报表页眉.
	 *
	 * @param layout int-页面类型.
	 * @param headerProvider ReportHF-报表页眉对象.
	 *
	 */
	public void setHeader(int layout, ReportHF headerProvider) {
		packee.setHeader(layout, headerProvider);
	}


	/**
	 * 设置报表参数.
	 *
	 * @param report ReportSettingsProvider-报表参数.
	 *
	 */
	public void setReportSettings(ReportSettingsProvider report) {
		packee.setReportSettings(report);
	}


	/**
	 * 设置结果工作簿.
	 *
	 * @param book ResultWorkBook-结果工作簿.
	 *
	 */
	public void setResultWorkBook(ResultWorkBook book) {
		// Sets the workbook on the wrapped report, so getBook and getResultWorkBook here
		// immediately reflect it.
		packee.setResultWorkBook(book);
	}

	/**
	 * 重新计算模板.
	 *
	 * @param report Report-报表.
	 * @param paras Map-参数.
	 *
	 */
	public void recalculate(Report report, Map paras) {
		// The report and parameter map are passed through untouched; all computed state ends up in
		// the wrapped report.
		packee.recalculate(report, paras);
	}


	/**
	 * 返回行的映射表.
	 *
	 * @return int[]-行的映射表.
	 *
	 */
	public int[] getRowMappingArray() {
		// The mapping arrays are exactly what the wrapped report returns.
		return packee.getRowMappingArray();
	}

	/**
	 * 返回列的映射表.
	 *
	 * @return int[]-列的映射表.
	 *
	 */
	public int[] getColumnMappingArray() {
		return packee.getColumnMappingArray();
	}

	/**
	 * 是多数据结果的报表.
	 *
	 * @return boolean-是多数据结果的报表.
	 *
	 */
	public boolean isElementCaseReport() {
		// Fixed true, independent of the wrapped report.
		return true;
	}

	public Iterator iteratorOfElementCase() {
		throw new UnsupportedOperationException("Not supported yet.");
	}


	// 默认基本的返回可以了
	public ResultECReport processWidgetAsImage(ResultECReport resultbook) {
		// Returns its argument unchanged; no widget conversion happens here.
		return resultbook;
	}

	/**
	 * Both XML methods throw UnsupportedOperationException with no message.
	 */
	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
	}

	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	/**
	 * 克隆函数，返回一个克隆的新对象.
	 * @return 克隆的对象
	 * @throws java.lang.CloneNotSupportedException 如果对象没有实现Cloneble接口
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy first, then the wrapped report is swapped for its own clone so the two
		// wrappers do not share it.
		PackedReport packedReport =  (PackedReport) super.clone();
		if( packee != null ) {
			packedReport.packee = (com.fr.report.report.ResultECReport) packee.clone();
		}
		return packedReport;
	}
	
	/**
	 * Does nothing for any calculator.
	 */
	public void shrinkToFitPaper(Calculator c) {

	}
}
