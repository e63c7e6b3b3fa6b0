/*
 * Base for computed element-case worksheets. Row and column mapping arrays live on the block,
 * which is always built as a ResultElementCaseBlockImplement from the subclass's cell creator.
 * Recalculation clears old formula results, then hands every cell, through the cell iterator, to
 * ReportUtils with a new Calculator. Pagination asks StableFactory for a page generator by name,
 * chosen by whether both mapping arrays are set, and wraps its pages in an ArrayPageSet.
 */
package com.fr.report.worksheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.ReportHelper;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractResECWorkSheet extends AbstractECReport implements
        ResultECReport {

	public ResultWorkBook getResultWorkBook() {
		// The cast holds only if the book was a ResultWorkBook, for example one set through
		// setResultWorkBook; otherwise it throws ClassCastException.
		return (ResultWorkBook) super.getBook();
	}

	public int[] getRowMappingArray() {
		return this.getResultElementCase().getRowMappingArray();
	}

	public void setRowMappingArray(int[] rowMappingArray) {
		this.getResultElementCase().setRowMappingArray(rowMappingArray);
	}

	public int[] getColumnMappingArray() {
		return this.getResultElementCase().getColumnMappingArray();
	}

	public void setColumnMappingArray(int[] columnMappingArray) {
		this.getResultElementCase().setColumnMappingArray(columnMappingArray);
	}



    public ResultECReport processWidgetAsImage(ResultECReport resultbook) {
        return resultbook;
    }

	private ResultElementCaseBlockImplement getResultElementCase() {
		// The cast relies on createElementCaseBlockImplement having built the block. Every mapping
		// getter and setter here goes through it.
		return (ResultElementCaseBlockImplement)block;
	}

	public void setResultWorkBook(ResultWorkBook resultWorkBook) {
		super.setBook(resultWorkBook);
	}

	public void recalculate(Report report, Map parameterMap) {
		// Recalculates without the reCalRF flag and discards the returned list.
		this.recalculate(report, parameterMap, false);
	}

	public List recalculate(Report report, Map parameterMap, boolean reCalRF) {
		// Stored formula results are cleared before the cells are evaluated again, so the new
		// Calculator starts from cleared cells.
		ReportHelper.clearFormulaResult(this);
		
		Iterator ceIt = this.cellIterator();
		return recalculate(this, Calculator.createCalculator(), parameterMap, ceIt, reCalRF);
	}

	@Override
    public void shrinkToFitPaper(Calculator calculator){

    }

	protected List recalculate(Report report, Calculator calculator , Map parameterMap, Iterator ceIt) {
		return recalculate(report, calculator, parameterMap, ceIt, false);
	}

	protected List recalculate(Report report, Calculator calculator , Map parameterMap, Iterator ceIt, boolean reCalRF) {
		return ReportUtils.recalculate(report, calculator, parameterMap, ceIt, reCalRF);
	}

	/**
	 * Generate report page set.
	 *
	 * @return The report page set.
	 */
	public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
		return this.generateReportPageSet(this, paperSetting);
	}

	/**
	 * Paginate the given result report.
	 *
	 * @param result the result report
	 * @param paperSetting the paper setting
	 * @return The report page set.
	 */
	public PageSetProvider generateReportPageSet(ResultECReport result, PaperSettingProvider paperSetting) {
		// Maps argument positions "0" and "1" to the declared types ResultECReport and
		// PaperSettingProvider. This matches the two-element argument arrays that each generator
		// factory call passes to StableFactory.
		HashMap<String, Class> pgClazz = new HashMap<String, Class>();
		pgClazz.put("0", ResultECReport.class);
		pgClazz.put("1", PaperSettingProvider.class);

		// A missing mapping on either axis picks the sheet generator. For example, a row array set
		// but a null column array still takes the no-mapping path. Only when both arrays are
		// present is the mapping-aware generator used.
		return  checkMappingNull() ? getNoMappingPageSet(result, paperSetting, pgClazz)
								   : getPageSetWithMapping(result, paperSetting, pgClazz);
	}

	private boolean checkMappingNull() {
		return this.getRowMappingArray() == null || this.getColumnMappingArray() == null;
	}

	private PageSetProvider getPageSetWithMapping(ResultECReport result, PaperSettingProvider paperSetting, HashMap pgClazz) {
		final PageGeneratorProvider pg = (PageGeneratorProvider) StableFactory.createNewObject(
				"PaginateReportPageGenerator",
				new Object[]{result, paperSetting},
				pgClazz
		);

		// Pages are produced eagerly by getReportPages and passed, with a false flag, into the
		// array-backed page set.
		return (PageSetProvider) StableFactory.createNewObject(
				"ArrayPageSet",
				new Object[]{pg.getReportPages(), Boolean.valueOf(false)}
		);
	}

	private PageSetProvider getNoMappingPageSet(ResultECReport result, PaperSettingProvider paperSetting, HashMap pgClazz) {
		final PageGeneratorProvider pg = (PageGeneratorProvider) StableFactory.createNewObject(
				"SheetPageGenerator",
				new Object[]{result, paperSetting},
				pgClazz
		);

		return (PageSetProvider) StableFactory.createNewObject(
				"ArrayPageSet",
				new Object[]{pg.getReportPages(), Boolean.valueOf(false)}
		);
	}

	/**
	 * Gets the cell element at the column and row specified.
	 *
	 * @param column
	 *            the column location
	 * @param row
	 *            the row location
	 * @return the cell element
	 */
	public ResultCellElement getResultCellElement(int column, int row) {
		// Assumes every cell in this sheet is a ResultCellElement; any other kind makes the cast
		// throw.
		return (ResultCellElement) super.getCellElement(column, row);
	}

	/**
	 * Create element case.
	 *
	 * @return the result element case blockImplement
	 */
	@Override
	protected ElementCaseBlockImplement createElementCaseBlockImplement() {
		return new ResultElementCaseBlockImplement(getDefaultCellElementCaseCreator());
	}

	/**
	 * Supplies the cell creator that createElementCaseBlockImplement hands to the result block.
	 */
	protected abstract CellElementCaseCreator getDefaultCellElementCaseCreator();
}
