/*
 * Keeps the cells of a grid in two indexes that file and unfile keep in step. anchors maps each
 * cell's top-left corner to the cell. spans maps every position the cell covers to the same cell.
 * Inserting or removing a row or column edits the cells' own fields, then recalculate rebuilds
 * both indexes and the counts from those fields. spans is transient and rebuilt on demand, so
 * every access goes through spans(), never the field.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The cells of a grid held in memory: by their top left corner in row and column order, and by
 * every position they span.
 */
public class DefaultCellCase implements CellCase, Serializable {

    /**
     * The row sits in the key's high 32 bits and the column in the low ones, so the TreeMap
     * iterates row by row, left to right.
     */
    private TreeMap<Long, CellElement> anchors = new TreeMap<Long, CellElement>();
    /**
     * Not serialized; spans() refills it from anchors when it is null.
     */
    private transient Map<Long, CellElement> spans = new HashMap<Long, CellElement>();
    /**
     * One past the last column or row that any cell covers; file only raises these, and recount
     * sets them again after a removal.
     */
    private int columnCount;
    private int rowCount;

    private static long key(int column, int row) {
        // The mask stops a negative column from sign-extending into the row bits. Example: key(3,
        // 2) = (2 << 32) | 3 = 8589934595.
        return ((long) row << 32) | (column & 0xffffffffL);
    }

    public void add(Object o, boolean override) {
        CellElement cell = (CellElement) o;
        // A set, so a cell covering several positions of the new area is counted once.
        Set<CellElement> taken = new LinkedHashSet<CellElement>();
        for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
            for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                CellElement there = spans().get(key(c, r));
                if (there != null) {
                    taken.add(there);
                }
            }
        }
        if (!taken.isEmpty()) {
            // Without override, the new cell is dropped silently when any position of its area is
            // taken.
            if (!override) {
                return;
            }
            for (CellElement c : taken) {
                // Each taken cell is removed whole, even the parts outside the new area, so
                // recount follows because the extents may shrink.
                unfile(c);
            }
            recount();
        }
        file(cell);
    }

    public Object get(int column, int row) {
        return spans().get(key(column, row));
    }

    public Object removeCell(int column, int row) {
        // Any position the cell covers finds it, not just its corner.
        CellElement cell = spans().get(key(column, row));
        if (cell != null) {
            unfile(cell);
            recount();
        }
        return cell;
    }

    public void clear() {
        anchors.clear();
        spans().clear();
        columnCount = 0;
        rowCount = 0;
    }

    /**
     * Cells from the row on move one down; a cell spanning over the row grows by one.
     */
    public void insertRow(int rowIndex) {
        // Cells at or below the row move down. A cell starting above the row and reaching it
        // grows: rows 2–4 (span 3) with an insert at 3 become span 4; an insert at 5 leaves them
        // alone. The keys are stale until recalculate refiles the cells.
        for (CellElement c : anchors.values()) {
            if (c.getRow() >= rowIndex) {
                c.setRow(c.getRow() + 1);
            } else if (c.getRow() + c.getRowSpan() > rowIndex) {
                c.setRowSpan(c.getRowSpan() + 1);
            }
        }
        recalculate();
    }

    /**
     * Cells of the row alone go; a cell spanning it shrinks by one; cells below move one up.
     */
    public void removeRow(int rowIndex) {
        // Iterates a copy because anchors.remove runs inside the loop.
        for (CellElement c : new ArrayList<CellElement>(anchors.values())) {
            // A strict test, so a cell starting at the removed row falls to the next branch. A
            // cell at row 2 with span 1 is dropped when row 2 is removed. Rows 1–3 with row 2
            // removed shrink to span 2.
            if (c.getRow() > rowIndex) {
                c.setRow(c.getRow() - 1);
            } else if (c.getRow() + c.getRowSpan() > rowIndex) {
                if (c.getRowSpan() == 1) {
                    // Only anchors is touched here; recalculate rebuilds spans from what remains.
                    anchors.remove(key(c.getColumn(), c.getRow()));
                } else {
                    c.setRowSpan(c.getRowSpan() - 1);
                }
            }
        }
        recalculate();
    }

    /**
     * Mirrors insertRow on columns.
     */
    public void insertColumn(int columnIndex) {
        for (CellElement c : anchors.values()) {
            if (c.getColumn() >= columnIndex) {
                c.setColumn(c.getColumn() + 1);
            } else if (c.getColumn() + c.getColumnSpan() > columnIndex) {
                c.setColumnSpan(c.getColumnSpan() + 1);
            }
        }
        recalculate();
    }

    /**
     * Mirrors removeRow on columns.
     */
    public void removeColumn(int columnIndex) {
        for (CellElement c : new ArrayList<CellElement>(anchors.values())) {
            if (c.getColumn() > columnIndex) {
                c.setColumn(c.getColumn() - 1);
            } else if (c.getColumn() + c.getColumnSpan() > columnIndex) {
                if (c.getColumnSpan() == 1) {
                    anchors.remove(key(c.getColumn(), c.getRow()));
                } else {
                    c.setColumnSpan(c.getColumnSpan() - 1);
                }
            }
        }
        recalculate();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Iterator cellIterator() {
        // A copy, so changing the grid while iterating doesn't break the iterator.
        return new ArrayList<CellElement>(anchors.values()).iterator();
    }

    public Iterator intersect(int column, int row, int width, int height) {
        return overlapping(column, row, width, height).iterator();
    }

    /**
     * Scans every cell, while getRow reads a key range.
     */
    public Iterator getColumn(int columnIndex) {
        List<CellElement> list = new ArrayList<CellElement>();
        for (CellElement c : anchors.values()) {
            if (c.getColumn() == columnIndex) {
                list.add(c);
            }
        }
        return list.iterator();
    }

    public Iterator getRow(int rowIndex) {
        // Every key with rowIndex in its high bits lies in [key(0, rowIndex), key(0, rowIndex +
        // 1)), whatever its column, so this gives the row's cells left to right.
        return new ArrayList<CellElement>(anchors.subMap(key(0, rowIndex), key(0, rowIndex + 1)).values()).iterator();
    }

    /**
     * Both indexes are cleared and refilled from the cells' current fields. If two cells now share
     * a corner or a position, the one filed last stays. recount resets the extents, which file
     * alone can only raise.
     */
    public void recalculate() {
        List<CellElement> cells = new ArrayList<CellElement>(anchors.values());
        anchors.clear();
        spans().clear();
        for (CellElement c : cells) {
            file(c);
        }
        recount();
    }

    /**
     * Does nothing, since every cell stays in memory.
     */
    public void toCache(int maxCount, int activePoolCount, boolean cacheFirst) {
    }

    public void releaseCache() {
    }

    private List<CellElement> overlapping(int column, int row, int width, int height) {
        List<CellElement> list = new ArrayList<CellElement>();
        for (CellElement c : anchors.values()) {
            // Half-open intervals on both axes. Columns 2–3 (span 2) against an area at column 3
            // of width 1: 2 < 4 and 3 < 4, so they overlap.
            if (c.getColumn() < column + width && column < c.getColumn() + c.getColumnSpan()
                    && c.getRow() < row + height && row < c.getRow() + c.getRowSpan()) {
                list.add(c);
            }
        }
        return list;
    }

    private void file(CellElement cell) {
        // Overwrites any cell already anchored at that corner.
        anchors.put(key(cell.getColumn(), cell.getRow()), cell);
        for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
            for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                spans().put(key(c, r), cell);
            }
        }
        columnCount = Math.max(columnCount, cell.getColumn() + cell.getColumnSpan());
        rowCount = Math.max(rowCount, cell.getRow() + cell.getRowSpan());
    }

    private void unfile(CellElement cell) {
        anchors.remove(key(cell.getColumn(), cell.getRow()));
        for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
            for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
                // Only positions still pointing to this cell are cleared, so a cell filed over
                // them later keeps its entries.
                if (spans().get(key(c, r)) == cell) {
                    spans().remove(key(c, r));
                }
            }
        }
    }

    private void recount() {
        // Starts from zero so the extents can shrink after a removal.
        columnCount = 0;
        rowCount = 0;
        for (CellElement c : anchors.values()) {
            columnCount = Math.max(columnCount, c.getColumn() + c.getColumnSpan());
            rowCount = Math.max(rowCount, c.getRow() + c.getRowSpan());
        }
    }

    private Map<Long, CellElement> spans() {
        if (spans == null) {
            // The field is set before the loop because file calls spans() again. file's
            // anchors.put replaces an existing key with the same cell, which is no structural
            // change, so iterating anchors here stays valid.
            spans = new HashMap<Long, CellElement>();
            for (CellElement c : anchors.values()) {
                file(c);
            }
        }
        return spans;
    }

    /**
     * A copy holding copies of the cells.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase cloned = (DefaultCellCase) super.clone();
        // New maps filled with cloned cells, so the copy shares no cell. The counts copied by
        // super.clone match what file computes from the same cells.
        cloned.anchors = new TreeMap<Long, CellElement>();
        cloned.spans = new HashMap<Long, CellElement>();
        for (CellElement c : anchors.values()) {
            cloned.file((CellElement) c.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Equal when both hold equal cells in the same corner order.
        return o instanceof DefaultCellCase && new ArrayList<CellElement>(anchors.values())
                .equals(new ArrayList<CellElement>(((DefaultCellCase) o).anchors.values()));
    }

    public int hashCode() {
        // The cell count is consistent with equals, since equal cases hold the same number of
        // cells.
        return anchors.size();
    }
}
