/*
 * Stores the sheet's repeated header and footer row and column ranges in one array of eight ints
 * indexed to match NAMES, plus an optional frozen cell. readXML and writeXML loop over NAMES, so
 * an attribute's name and its slot are tied only by position.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The paging attributes of a sheet (see ReportPageAttrProvider), as attributes of its element.
 */
public class ReportPageAttr implements ReportPageAttrProvider {

    /**
     * Adding or reordering a name must keep in step with the getters' indices and the length of
     * repeats, or attributes land in the wrong range.
     */
    private static final String[] NAMES = {"headerRowFrom", "headerRowTo", "footerRowFrom", "footerRowTo",
            "headerColumnFrom", "headerColumnTo", "footerColumnFrom", "footerColumnTo"};

    // In the order of NAMES.
    private int[] repeats = {-1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Null means no frozen panes; in XML this is the freeze attribute, in ColumnRow text form.
     */
    private ColumnRow freezeColumnRow;

    public int getRepeatHeaderRowFrom() {
        return repeats[0];
    }

    public void setRepeatHeaderRowFrom(int i) {
        repeats[0] = i;
    }

    public int getRepeatHeaderRowTo() {
        return repeats[1];
    }

    public void setRepeatHeaderRowTo(int i) {
        repeats[1] = i;
    }

    public int getRepeatFooterRowFrom() {
        return repeats[2];
    }

    public void setRepeatFooterRowFrom(int i) {
        repeats[2] = i;
    }

    public int getRepeatFooterRowTo() {
        return repeats[3];
    }

    public void setRepeatFooterRowTo(int i) {
        repeats[3] = i;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeats[4];
    }

    public void setRepeatHeaderColumnFrom(int i) {
        repeats[4] = i;
    }

    public int getRepeatHeaderColumnTo() {
        return repeats[5];
    }

    public void setRepeatHeaderColumnTo(int i) {
        repeats[5] = i;
    }

    public int getRepeatFooterColumnFrom() {
        return repeats[6];
    }

    public void setRepeatFooterColumnFrom(int i) {
        repeats[6] = i;
    }

    public int getRepeatFooterColumnTo() {
        return repeats[7];
    }

    public void setRepeatFooterColumnTo(int i) {
        repeats[7] = i;
    }

    /**
     * Only the eight repeat bounds count here, so a frozen cell on its own still leaves the
     * attribute unused.
     */
    public boolean isUnUsed() {
        for (int i = 0; i < repeats.length; i++) {
            if (repeats[i] != -1) {
                return false;
            }
        }
        return true;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void setFreezeColumnRow(ColumnRow cr) {
        this.freezeColumnRow = cr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            for (int i = 0; i < NAMES.length; i++) {
                // Every absent attribute resets its slot to -1, so reading replaces earlier values
                // rather than keeping them.
                repeats[i] = reader.getAttrAsInt(NAMES[i], -1);
            }
            String freeze = reader.getAttrAsString("freeze", null);
            freezeColumnRow = freeze == null ? null : ColumnRow.valueOf(freeze);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < NAMES.length; i++) {
            // -1 marks an unset bound and is never written; header rows 0 to 2 on their own give
            // repeats {0, 2, -1, ...} and write only headerRowFrom="0" and headerRowTo="2".
            if (repeats[i] != -1) {
                writer.attr(NAMES[i], repeats[i]);
            }
        }
        if (freezeColumnRow != null) {
            writer.attr("freeze", freezeColumnRow.toString());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportPageAttr cloned = (ReportPageAttr) super.clone();
        // The array is copied so that setters on the copy leave the original alone; the ColumnRow
        // is shared.
        cloned.repeats = repeats.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportPageAttr && java.util.Arrays.equals(((ReportPageAttr) o).repeats, repeats)
                && ComparatorUtils.equals(((ReportPageAttr) o).freezeColumnRow, freezeColumnRow);
    }

    public int hashCode() {
        // Leaves out the frozen cell, which equals does check; equal objects still get equal
        // hashes.
        return java.util.Arrays.hashCode(repeats);
    }
}
