/*
 * Holds a cell's expand direction, the extendable mode and its left and up parent cells. It keeps
 * the parents in step when rows or columns move, and reads and writes all four as XML attributes.
 * Parents are kept as ColumnRow, written in their string form and read back with
 * ColumnRow.valueOf. The dir attribute is always written, while extendable at 0 and absent parents
 * are left out.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell expands: direction 0 down, 1 across, 2 not at all; the cells it expands under
 * (its left and up parents), none by default.
 */
public class CellExpandAttr implements XMLable, Serializable {

    /**
     * Starts at 2, not expanding, which is also readXML's fallback when dir is missing.
     */
    private byte direction = 2;
    private int extendable = 0;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * Which ways the cell may stretch when its sheet is folded into layers: 0 both, 1 down only,
     * 2 across only.
     */
    public int getExtendable() {
        return extendable;
    }

    /**
     * Example: extendable 0 gives true here and in verticalExtendable, 2 gives true only here, and
     * 1 only there.
     */
    public static boolean horizontalExtendable(int extendable) {
        return extendable == 0 || extendable == 2;
    }

    public static boolean verticalExtendable(int extendable) {
        return extendable == 0 || extendable == 1;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow cr) {
        this.leftParentColumnRow = cr;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow cr) {
        this.upParentColumnRow = cr;
    }

    /**
     * The parents follow the cells they name when rows or columns move.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // A null parent means none and is skipped, so mod is only handed real cell positions.
        if (leftParentColumnRow != null) {
            leftParentColumnRow = mod.mod_columnrow(leftParentColumnRow);
        }
        if (upParentColumnRow != null) {
            upParentColumnRow = mod.mod_columnrow(upParentColumnRow);
        }
    }

    public void readXML(XMLableReader reader) {
        // Each attribute falls back to the field's own default, so an element with no attributes
        // yields a non-expanding cell with no parents.
        if (reader.isAttr()) {
            direction = (byte) reader.getAttrAsInt("dir", 2);
            extendable = reader.getAttrAsInt("extendable", 0);
            String left = reader.getAttrAsString("leftParent", null);
            leftParentColumnRow = left == null ? null : ColumnRow.valueOf(left);
            String up = reader.getAttrAsString("upParent", null);
            upParentColumnRow = up == null ? null : ColumnRow.valueOf(up);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("dir", direction);
        // Leaving out extendable at 0 round-trips, because readXML restores 0 when the attribute
        // is absent.
        if (extendable != 0) {
            writer.attr("extendable", extendable);
        }
        if (leftParentColumnRow != null) {
            writer.attr("leftParent", leftParentColumnRow.toString());
        }
        if (upParentColumnRow != null) {
            writer.attr("upParent", upParentColumnRow.toString());
        }
    }

    /**
     * A shallow copy shares the parent ColumnRow objects; modColumnRow replaces those references
     * rather than changing them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof CellExpandAttr && ((CellExpandAttr) o).direction == direction
                && ((CellExpandAttr) o).extendable == extendable
                && ComparatorUtils.equals(((CellExpandAttr) o).leftParentColumnRow, leftParentColumnRow)
                && ComparatorUtils.equals(((CellExpandAttr) o).upParentColumnRow, upParentColumnRow);
    }

    /**
     * Uses only direction, which equals also compares, so equal objects always get equal hashes.
     */
    public int hashCode() {
        return direction;
    }
}
