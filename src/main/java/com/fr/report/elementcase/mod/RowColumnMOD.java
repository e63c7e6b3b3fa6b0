package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;

/**
 * A row or column inserted or removed at an index: the indexes from there on move one up
 * (insert) or down (remove), and so do the sizes. A reference to a removed row or column stays
 * where it is, naming what moves into its place, but for a range's end, which moves back.
 */
abstract class RowColumnMOD extends MOD_COLUMN_ROW implements InsertDeleteRowOrColumnAction {

    private final int index;
    private final DynamicUnitList sizes;
    private final boolean row;
    /**
     * +1 for an insertion and -1 for a removal; its sign also tells which one.
     */
    private final int step;

    RowColumnMOD(int index, DynamicUnitList sizes, boolean row, boolean insert) {
        this.index = index;
        this.sizes = sizes;
        this.row = row;
        this.step = insert ? 1 : -1;
    }

    public void mod_cwidth_rheight() {
        if (step > 0) {
            // An insertion adds a size at the index. A removal drops the size at the index.
            sizes.insert(index);
        } else {
            sizes.remove(index);
        }
    }

    public ColumnRow mod_columnrow(ColumnRow cr) {
        // Null and invalid references come back unchanged.
        if (cr == null || !cr.isValid()) {
            return cr;
        }
        return row ? ColumnRow.valueOf(cr.column, move(cr.row)) : ColumnRow.valueOf(move(cr.column), cr.row);
    }

    // A range's end on a removed row or column moves back by one when the range starts before it.
    protected ColumnRow mod_range_end(ColumnRow start, ColumnRow end) {
        int s = row ? start.row : start.column;
        int e = row ? end.row : end.column;
        // The ordinary move covers an insertion, an end not on the removed index, a range starting
        // at or after it, and an invalid end.
        if (step > 0 || e != index || s >= index || !end.isValid()) {
            return mod_columnrow(end);
        }
        // Removing row 5 from rows 2..5 gives 2..4. Left alone, the end would stay 5 and take in
        // the old row 6.
        return row ? ColumnRow.valueOf(end.column, e - 1) : ColumnRow.valueOf(e - 1, end.row);
    }

    private int move(int i) {
        // Insert at 3: 3→4, 2 stays. Remove at 3: 4→3, while 3 stays and names the row that moves
        // in.
        return (step > 0 ? i >= index : i > index) ? i + step : i;
    }

    public void mod_pageAttr(ReportPageAttrProvider attr) {
        if (attr == null) {
            return;
        }
        if (row) {
            attr.setRepeatHeaderRowFrom(movePage(attr.getRepeatHeaderRowFrom()));
            attr.setRepeatHeaderRowTo(movePage(attr.getRepeatHeaderRowTo()));
            attr.setRepeatFooterRowFrom(movePage(attr.getRepeatFooterRowFrom()));
            attr.setRepeatFooterRowTo(movePage(attr.getRepeatFooterRowTo()));
        } else {
            attr.setRepeatHeaderColumnFrom(movePage(attr.getRepeatHeaderColumnFrom()));
            attr.setRepeatHeaderColumnTo(movePage(attr.getRepeatHeaderColumnTo()));
            attr.setRepeatFooterColumnFrom(movePage(attr.getRepeatFooterColumnFrom()));
            attr.setRepeatFooterColumnTo(movePage(attr.getRepeatFooterColumnTo()));
        }
    }

    // -1 stands for no repeated rows or columns and stays.
    private int movePage(int i) {
        // Any negative value is kept, not only -1.
        return i < 0 ? i : move(i);
    }
}
