/*
 * Keeps a box's position and spans packed into a long and an int, a link to the BE it came from, a
 * result index, and the BEs attached as left sons. Column sits in bits 0–30 of colRow and row in
 * bits 31–61. Column span sits in bits 0–10 of colRowSpan and row span in the bits above. Every
 * setter rejects negative values and rewrites only its own bit field. Lookups of the left and up
 * PE, the source ColumnRow and the value formula go through be_from.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;
import com.fr.stable.FCloneable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * biz between BE and box , a BE to represent a Box. The difference between
 * BE and BC is: BE is Tree struct, BC is side by side struct
 * <p/>
 */
public class BC implements FCloneable, Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * The column span gets the low 11 bits, so it ranges 0–2047; SPAN_HIGH_MUSK covers bits 11–30
     * for the row span, so that ranges 0–1048575.
     */
    private final static int SPAN_DIGIT = 11;
    private final static int SPAN_LOW_MUSK = (1 << SPAN_DIGIT) - 1;
    private final static int SPAN_HIGH_MUSK = 0x7ffff800;
    private final static int DIGIT = 31;
    /**
     * LOW_MUSK covers bits 0–30 for the column; HIGH_MUSK covers bits 31–62 for the row, leaving
     * bit 63 clear.
     */
    private final static int LOW_MUSK = (int) ((1L << DIGIT) - 1);
    private final static long HIGH_MUSK = 0x7fffffff80000000L;

    //highest bit is 0;
    private long colRow = 0;
    /**
     * Example: setColumnSpan(2) then setRowSpan(4) gives 4<<11 | 2 = 8194, which getRowSpan shifts
     * back to 4 and getColumnSpan masks back to 2.
     */
    private int colRowSpan = 0;
    /**
     * Transient, so it is null after deserialization until setBeFrom is called; until then every
     * getter that forwards to it throws NullPointerException.
     */
    transient BE be_from;
    /**
     * Defaults to 0 and is changed only through mark_result_index.
     */
    int result_index;

    public BC(BE be_from) {
        this.be_from = be_from;
    }

    public BE getBeFrom() {
        return be_from;
    }

    public void setBeFrom(BE be_from) {
        this.be_from = be_from;
    }

    public PE getLeftPE() {
        return be_from.getLeftPE();
    }

    public PE getUpPE() {
        return be_from.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return be_from.getColumnRowFrom();
    }

    public int getColumn() {
        return (int) ((colRow & LOW_MUSK));
    }

    public void setColumn(int col) {
        checkPositive(col);
        // Clears the old column bits but keeps the row bits before the new column is ORed in.
        colRow &= HIGH_MUSK;
        colRow |= col;
    }

    public int getColumnSpan() {
        return colRowSpan & SPAN_LOW_MUSK;
    }

    public void setColumnSpan(int colSpan) {
        checkPositive(colSpan);
        colRowSpan &= SPAN_HIGH_MUSK;
        colRowSpan |= colSpan;
    }

    public int getRow() {
        // An arithmetic shift is enough because bit 63 is never set. Example: row 3, column 5
        // gives colRow = 3<<31 | 5 = 6442450949, which shifts back to 3.
        return (int) (colRow >> DIGIT);
    }

    public void setRow(int row) {
        checkPositive(row);
        // Widens to long before shifting, since an int shifted by 31 would lose the row.
        long rowL = row;
        // Keeps the column bits and clears the old row bits.
        colRow &= LOW_MUSK;
        colRow |= rowL << DIGIT;
    }

    public int getRowSpan() {
        return colRowSpan >> SPAN_DIGIT;
    }

    public void setRowSpan(int rowSpan) {
        checkPositive(rowSpan);
        colRowSpan &= SPAN_LOW_MUSK;
        colRowSpan |= (rowSpan << SPAN_DIGIT);
    }

    public void mark_result_index(int index) {
        result_index = index;
    }

    public int get_result_index() {
        return result_index;
    }

    /**
     * The formula is the value of the cell element that be_from was built from.
     */
    public Object getBoxValueFormula() {
        return be_from.get_ce_from().getValue();
    }

    private void checkPositive(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Argument must >= 0 , but is " + value);
        }
    }

    /**
     * Holds null, a single BE, or a List, so a box with only one left son needs no list.
     */
    private Object leftSonBes = null;

    /**
     * Storage grows from null to a single BE, then to an ArrayList holding both once a second son
     * arrives.
     */
    public void addLeftSonBe(BE son) {
        if (leftSonBes == null) {
            leftSonBes = son;
        } else {

            if (leftSonBes instanceof java.util.List) {
                ((java.util.List) leftSonBes).add(son);
            } else {
                java.util.List list = new ArrayList(2);
                list.add(leftSonBes);
                list.add(son);
                leftSonBes = list;
            }
        }
    }

    /**
     * Always returns a read-only view; a single son is wrapped in a fresh one-element list.
     */
    public List getLeftSonBes() {
        if (leftSonBes == null) {
            return Collections.EMPTY_LIST;
        } else if (!(leftSonBes instanceof List)) {
            ArrayList list = new ArrayList(1);
            list.add(leftSonBes);
            return Collections.unmodifiableList(list);
        }
        return Collections.unmodifiableList((java.util.List) leftSonBes);
    }

    /**
     * Up sons are not recorded, and getUpSonBes is always empty.
     */
    public void addUpSonBe(BE be) {
    }

    public java.util.List getUpSonBes() {
        return Collections.EMPTY_LIST;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone() is shallow, so a left-son list is shared with the copy, and adds through
        // either object land in the same list.
        return super.clone();
    }

    /**
     * Stored as given, so a later addLeftSonBe appends into this list; passing null returns the
     * box to having no left sons.
     */
    public void setLeftSonBes(List sons) {
        leftSonBes = sons;
    }
}
