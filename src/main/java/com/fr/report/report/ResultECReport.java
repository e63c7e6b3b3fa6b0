package com.fr.report.report;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;

import java.util.Map;

/**
 * A computed sheet that is a grid of cells.
 *
 * A computed sheet need not keep its whole grid (a layer report computes it page by page), so the
 * grid-editing members of ElementCase are unsupported unless the sheet has them; its book is its
 * result workbook.
 */
public interface ResultECReport extends ECReport, ResultReport, ResultElementCase {

    ReportPageAttrProvider getReportPageAttr();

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

    void setResultWorkBook(ResultWorkBook resultWorkBook);

    /**
     * The header (footer) of the pages of the given type; null when there is none.
     */
    ReportHFProvider getHeader(int reportPageType);

    ReportHFProvider getFooter(int reportPageType);

    void setHeader(int reportPageType, ReportHF header);

    void setFooter(int reportPageType, ReportHF footer);

    /**
     * Computes the formulas of the sheet again with the parameters.
     */
    void recalculate(Report report, Map parameterMap);

    default void setBook(FineBook book) {
        setResultWorkBook((ResultWorkBook) book);
    }

    default void addCellElement(CellElement cell) {
        throw new UnsupportedOperationException();
    }

    default void addCellElement(CellElement cell, boolean override) {
        throw new UnsupportedOperationException();
    }

    default boolean removeCellElement(CellElement cell) {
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
}
