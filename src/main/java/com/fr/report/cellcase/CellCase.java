package com.fr.report.cellcase;

import java.util.Iterator;

/**
 * The cells of a grid. A cell is found from any position it spans.
 */
public interface CellCase extends Cloneable {

    /**
     * Adds a cell; with override the cells in its area go, without it the cell is not added
     * when its area is taken.
     */
    void add(Object cell, boolean override);

    /**
     * The cell that spans the position; null when none does.
     */
    Object get(int column, int row);

    /**
     * Removes the cell that spans the position and gives it; null when none does.
     */
    Object removeCell(int column, int row);

    void clear();

    void insertRow(int rowIndex);

    void removeRow(int rowIndex);

    void insertColumn(int columnIndex);

    void removeColumn(int columnIndex);

    /**
     * The number of columns up to the last one a cell spans.
     */
    int getColumnCount();

    /**
     * The number of rows up to the last one a cell spans.
     */
    int getRowCount();

    /**
     * The cells row by row, left to right.
     */
    Iterator cellIterator();

    /**
     * The cells that overlap the area.
     */
    Iterator intersect(int column, int row, int width, int height);

    /**
     * The cells whose top left corner is in the column.
     */
    Iterator getColumn(int columnIndex);

    /**
     * The cells whose top left corner is in the row.
     */
    Iterator getRow(int rowIndex);

    /**
     * Files again cells whose place or span was changed on the cells themselves.
     */
    void recalculate();

    /**
     * Lets the cells be kept out of memory; a grid that keeps them all does nothing.
     */
    void toCache(int maxCount, int activePoolCount, boolean cacheFirst);

    /**
     * Does nothing on a grid that keeps all its cells.
     */
    void releaseCache();

    /**
     * Declared here so any grid can be copied through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
