package com.fr.report.elementcase;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.cell.CellElement;
import com.fr.report.cellcase.CellCase;
import com.fr.script.Calculator;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A grid of cells with its row heights and column widths: the model that sheets and blocks
 * hold. Columns and rows are 0-based.
 */
public interface ElementCase extends XMLable {

    void addCellElement(CellElement cell);

    void addCellElement(CellElement cell, boolean override);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object value);

    CellElement getCellElement(int column, int row);

    /**
     * By the cell object itself; true when it was in the grid.
     */
    boolean removeCellElement(CellElement cell);

    /**
     * By position; the cell taken out, or null when there was none.
     */
    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    void insertRow(int rowIndex);

    void removeRow(int rowIndex);

    void insertColumn(int columnIndex);

    void removeColumn(int columnIndex);

    int getColumnCount();

    int getRowCount();

    /**
     * Every cell of the grid, in the store's own order.
     */
    Iterator cellIterator();

    /**
     * The elements floating over the grid.
     */
    Iterator floatIterator();

    Iterator intersect(int column, int row, int width, int height);

    Iterator getColumn(int columnIndex);

    Iterator getRow(int rowIndex);

    /**
     * Merges the rows rowFrom..rowTo and columns colFrom..colTo into one cell.
     */
    void merge(int rowFrom, int rowTo, int colFrom, int colTo);

    void recalculateCellCase();

    /**
     * The store behind all the cell methods. Setting another one replaces every cell at once.
     */
    CellCase getCellCase();

    void setCellCase(CellCase cellCase);

    void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst);

    void releaseCellElementCache();

    /**
     * Applies a change of the grid to everything that refers to cells.
     */
    Object __mod_column_row(MOD_COLUMN_ROW mod);

    /**
     * A size reads back as FU, whatever UNIT it was set in.
     */
    FU getRowHeight(int row);

    void setRowHeight(int row, UNIT height);

    FU getColumnWidth(int column);

    void setColumnWidth(int column, UNIT width);

    /**
     * Makes the rows (columns) of the cell high (wide) enough for its content.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement cell);

    void shrinkTOFitColumnWidthForCellElement(CellElement cell);

    /**
     * Fits the grid to the paper the calculation asks for.
     */
    void shrinkToFitPaper(Calculator calculator);

    Object clone() throws CloneNotSupportedException;
}
