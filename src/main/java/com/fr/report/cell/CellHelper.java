package com.fr.report.cell;

/**
 * A cell seen along rows (ROW: its index is its row, the opposite its column) or along columns
 * (COLUMN).
 */
public class CellHelper {

    public static final CellHelper ROW = new CellHelper(true);
    public static final CellHelper COLUMN = new CellHelper(false);

    private final boolean row;

    private CellHelper(boolean row) {
        this.row = row;
    }

    public int getIndex(CellElement ce) {
        return row ? ce.getRow() : ce.getColumn();
    }

    public int getOppositeIndex(CellElement ce) {
        return row ? ce.getColumn() : ce.getRow();
    }

    public int getSpan(CellElement ce) {
        return row ? ce.getRowSpan() : ce.getColumnSpan();
    }

    public int getOppositeSpan(CellElement ce) {
        return row ? ce.getColumnSpan() : ce.getRowSpan();
    }

    /**
     * A copy of the cell placed at the indexes, with its spans.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index) {
        // Keeps the cell's own spans, read in the same direction as the indexes.
        return derive(ce, oppositeIndex, index, getOppositeSpan(ce), getSpan(ce));
    }

    /**
     * A copy of the cell placed at the indexes with the spans.
     */
    public CellElement derive(CellElement ce, int oppositeIndex, int index, int oppositeSpan, int span) {
        CellElement copy;
        try {
            copy = (CellElement) ce.clone();
        } catch (CloneNotSupportedException e) {
            // A failed copy is rethrown unchecked, with its cause.
            throw new IllegalStateException(e);
        }
        // With ROW, index 5 and opposite index 2 put the copy at row 5, column 2. With COLUMN they
        // put it at row 2, column 5.
        copy.setRow(row ? index : oppositeIndex);
        copy.setColumn(row ? oppositeIndex : index);
        copy.setRowSpan(row ? span : oppositeSpan);
        copy.setColumnSpan(row ? oppositeSpan : span);
        return copy;
    }
}
