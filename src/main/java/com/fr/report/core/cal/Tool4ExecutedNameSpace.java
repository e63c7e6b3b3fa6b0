/*
 * Namespace that answers only the variable "$$son_range_indexlist". It takes the calculator's
 * current ColumnRow, finds that box in the SE's box case, and marks the rows (vertical expansion)
 * or columns (horizontal expansion) covered by the box and by every box reached from it through
 * iterateFamilyMembers. It then clears the box's own rows or columns and returns a leading value
 * followed by the indices still marked. Any other variable name resolves to null.
 */
package com.fr.report.core.cal;

import com.fr.cache.list.IntList;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;

public class Tool4ExecutedNameSpace extends AbstractNameSpace {
    private SE se;

    public Tool4ExecutedNameSpace(SE se) {
        super();
        this.se = se;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Any other variable name gives null.
        if ("$$son_range_indexlist".equals(var)) {

            // The current cell is read from the calculator attribute keyed by the ColumnRow class;
            // if it is absent, an empty ArrayList is returned.
            ColumnRow cur_cr = (ColumnRow) calculator
                    .getAttribute(ColumnRow.class);

            Object result = null;
            if (cur_cr != null) {
                result = getColumnRowRangeRowList(cur_cr);
            }
            // When nothing applies, the result is an empty ArrayList rather than null or an
            // IntList.
            return (result != null) ? result : new ArrayList();
        }
        return null;
    }

    private IntList getColumnRowRangeRowList(ColumnRow cur_cr) {
        IntList list = new IntList();
        // getBox takes the row first, then the column.
        BoxCE cur_box = se.getBoxCase().getBox(cur_cr.getRow(), cur_cr.getColumn());
        if (cur_box == null) {
            return null;
        }

        CellExpandAttr attr = cur_box.getBeFrom().get_ce_from()
                .getCellExpandAttr();
        // 方向: 0 纵向, 1 横向, 2 不扩展
        if (attr == null || attr.getDirection() == 2) {
            return null;
        }

        IntList returnList = new IntList();
        // A vertical result needs extendable 0 or 1, and a horizontal one needs extendable 0 or 2;
        // any other combination gives null.
        if (attr.getDirection() == 0 && (attr.getExtendable() == 0 || attr.getExtendable() == 1)) {
            // Marks the box and all its family rows with 1, then zeroes the box's own rows.
            // Example: box at row 2 (span 1) with a child at row 3 (span 2) gives [0,0,1,1,1],
            // then [0,0,0,1,1], then the result [-1,3,4].
            this.resolveColumnRowRangeIndexList(cur_box, list, true);
            for (int i = 0; i < cur_box.getRowSpan(); i++) {
                // These indices are in range because resolveColumnRowRangeIndexList has already
                // padded the list past them.
                list.set(cur_box.getRow() + i, 0);
            }
            // A vertical result always starts with -1, while a horizontal one starts with the box
            // case's row count.
            returnList.add(-1);
        } else if (attr.getDirection() == 1 && (attr.getExtendable() == 0 || attr.getExtendable() == 2)) {
            this.resolveColumnRowRangeIndexList(cur_box, list, false);
            for (int i = 0; i < cur_box.getColumnSpan(); i++) {
                list.set(cur_box.getColumn() + i, 0);
            }
            returnList.add(se.getBoxCase().getRowCount());
        } else {
            return null;
        }
        // Indices are added in ascending order, after the leading value.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == 1) {
                returnList.add(i);
            }
        }
        return returnList;
    }

    /**
     * In horizontal mode, rowIndexList holds column indices, not rows.
     */
    private void resolveColumnRowRangeIndexList(BoxCE parent_box_ce, IntList rowIndexList, boolean vertical) {
        if (vertical) {
            for (int i = 0; i < parent_box_ce.getRowSpan(); i++) {
                //fix rowIndexList.size()<parent_box_ce.getRow() + i 的状况
                while (rowIndexList.size() <= parent_box_ce.getRow() + i) {
                    // Padding with zeros keeps set from going past the end of the list.
                    rowIndexList.add(0);
                }
                rowIndexList.set(parent_box_ce.getRow() + i, 1);
            }
        } else {
            for (int i = 0; i < parent_box_ce.getColumnSpan(); i++) {
                //fix rowIndexList.size()<parent_box_ce.getColumn() + i 的状况
                while (rowIndexList.size() <= parent_box_ce.getColumn() + i) {
                    rowIndexList.add(0);
                }
                rowIndexList.set(parent_box_ce.getColumn() + i, 1);
            }
        }

        //子节点
        // Every box reached through iterateFamilyMembers is marked recursively into the same list,
        // so the list ends up covering all of them.
        se.iterateFamilyMembers(parent_box_ce, new FamilyMemberEachAction() {
            public void run(BoxCE ce) {
                // Marking only writes 1s, so a box reached more than once leaves the same marks.
                resolveColumnRowRangeIndexList(ce, rowIndexList, vertical);
            }
        });
    }
}
