package com.fr.report.report;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.write.DBWritable;

import java.util.List;
import java.util.Map;

/**
 * A computed sheet of cells whose values are written in the browser, and whose rows are appended
 * and deleted there.
 */
public interface WriteECReport extends ResultECReport, DBWritable {

    /**
     * The write cell that takes the place; null when there is none.
     */
    WriteCellElement getWriteCellElement(int column, int row);

    /**
     * The template cells whose boxes the computation counted: those that expand down or across
     * and the left sons of those that expand down, in the template's order (rows, then columns).
     */
    List findUnCertainWriteExpandRect();

    /**
     * How many rows (vertical) or columns the boxes of the template cell at the place take now.
     */
    int getBoxExpandSize(int column, int row, boolean vertical);

    /**
     * Computes the formulas of the sheet again with the parameters.
     */
    void recalculate(Report report, Map parameterMap);

    /**
     * Redeclared without a body, so the refusing defaults of ResultECReport no longer apply and
     * every write sheet must implement both.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement cell);

    void shrinkTOFitColumnWidthForCellElement(CellElement cell);
}
