/*
 * Holds the folding settings of a computed sheet as plain fields and writes them all as attributes
 * of one WorkSheetAttr element. readXML sets every field from the attribute pass, falling back to
 * the same defaults the fields start with, so a partly written element reads as defaults for
 * whatever it lacks.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a computed sheet is folded into layers (its WorkSheetAttr element): the template rows
 * (direction 0) or columns (1) start..end, as computed, are cut into layers of maxCount units (or
 * into count layers) placed side by side along the other axis, where the band oppoStart..oppoEnd
 * is repeated; indexsToCopy ("1,3", 1-based template units) are repeated over every layer and
 * showBlank fills the empty end of the last layer. Direction 2 folds nothing.
 */
public class WorkSheetAttr implements XMLable {

    /**
     * 2 is the no-folding value, and it is the default both here and when the attribute is
     * missing.
     */
    private byte direction = 2;
    /**
     * -1 marks an index or count as unset; each of the six int fields starts there, and readXML
     * falls back to it.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private int oppoStartIndex = -1;
    private int oppoEndIndex = -1;
    private int maxCount = -1;
    private int count = -1;
    /**
     * Never null: the setter turns a null into an empty string, so writeXML never writes a null
     * copy attribute.
     */
    private String indexsToCopy = "";
    private boolean showBlank;

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getOppoStartIndex() {
        return oppoStartIndex;
    }

    public void setOppoStartIndex(int oppoStartIndex) {
        this.oppoStartIndex = oppoStartIndex;
    }

    public int getOppoEndIndex() {
        return oppoEndIndex;
    }

    public void setOppoEndIndex(int oppoEndIndex) {
        this.oppoEndIndex = oppoEndIndex;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIndexsToCopy() {
        return indexsToCopy;
    }

    public void setIndexsToCopy(String indexsToCopy) {
        this.indexsToCopy = indexsToCopy == null ? "" : indexsToCopy;
    }

    public boolean isShowBlank() {
        return showBlank;
    }

    public void setShowBlank(boolean showBlank) {
        this.showBlank = showBlank;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The int is narrowed to a byte, so an out-of-range value such as 300 is stored as 44.
            direction = (byte) reader.getAttrAsInt("direction", 2);
            startIndex = reader.getAttrAsInt("start", -1);
            endIndex = reader.getAttrAsInt("end", -1);
            oppoStartIndex = reader.getAttrAsInt("oppoStart", -1);
            oppoEndIndex = reader.getAttrAsInt("oppoEnd", -1);
            maxCount = reader.getAttrAsInt("maxCount", -1);
            count = reader.getAttrAsInt("count", -1);
            // Goes through the setter so the empty-string rule holds for read values too.
            setIndexsToCopy(reader.getAttrAsString("copy", ""));
            showBlank = reader.getAttrAsBoolean("showBlank", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Unlike the other sheet attributes, every field is written, defaults included, so the
        // element always carries all nine attributes.
        writer.startTAG("WorkSheetAttr").attr("direction", direction).attr("start", startIndex).attr("end", endIndex)
                .attr("oppoStart", oppoStartIndex).attr("oppoEnd", oppoEndIndex).attr("maxCount", maxCount)
                .attr("count", count).attr("copy", indexsToCopy).attr("showBlank", showBlank).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy is enough, because the fields are primitives and an immutable
        // String.
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof WorkSheetAttr)) {
            return false;
        }
        WorkSheetAttr a = (WorkSheetAttr) o;
        return a.direction == direction && a.startIndex == startIndex && a.endIndex == endIndex
                && a.oppoStartIndex == oppoStartIndex && a.oppoEndIndex == oppoEndIndex && a.maxCount == maxCount
                && a.count == count && ComparatorUtils.equals(a.indexsToCopy, indexsToCopy) && a.showBlank == showBlank;
    }

    public int hashCode() {
        // Hashes on direction alone; objects that are equal by equals share a direction, so their
        // hashes agree.
        return direction;
    }
}
