package com.fr.report.elementcase;

import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * What can be read of a grid of cells: its sizes, counts, cells and floating elements.
 */
public interface ElementGetter {

    /**
     * Only reads. ElementCase declares the same methods but does not extend this interface.
     */
    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    int getColumnCount();

    int getRowCount();

    Iterator cellIterator();

    /**
     * The cells starting in the row, by column.
     */
    Iterator getRow(int row);

    Iterator floatIterator();
}
