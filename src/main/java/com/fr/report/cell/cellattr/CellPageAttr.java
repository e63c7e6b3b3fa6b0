/*
 * Bundles six paging flags of a cell as plain booleans with getters and setters, reads and writes
 * them as XML attributes, and compares them for equality. Every flag defaults to false except
 * canBreakOnPaginate, which starts true and reads back as true when its attribute is missing.
 * clone is shallow, which copies everything because every field is a primitive.
 */
package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell takes part in paging: page breaks before or after its row or column, whether a page
 * may end inside the rows and columns it spans, and whether its whole value is repeated on every
 * page it is cut over.
 */
public class CellPageAttr implements XMLable, Serializable {

    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;
    private boolean repeat;
    /**
     * True by default, so a page may end inside the cell's span unless this is turned off.
     */
    private boolean canBreakOnPaginate = true;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean b) {
        this.pageBeforeRow = b;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean b) {
        this.pageAfterRow = b;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean b) {
        this.pageBeforeColumn = b;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean b) {
        this.pageAfterColumn = b;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean b) {
        this.canBreakOnPaginate = b;
    }

    public void readXML(XMLableReader reader) {
        // Each missing attribute falls back to its field's declared default, so an element with no
        // attributes gives the same state as a new CellPageAttr.
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            repeat = reader.getAttrAsBoolean("repeat", false);
            canBreakOnPaginate = reader.getAttrAsBoolean("canBreakOnPaginate", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All six flags are written every time, even at their defaults, so readXML never needs its
        // fallbacks for files written here.
        writer.attr("pageBeforeRow", pageBeforeRow).attr("pageAfterRow", pageAfterRow).attr("pageBeforeColumn", pageBeforeColumn)
                .attr("pageAfterColumn", pageAfterColumn).attr("repeat", repeat)
                .attr("canBreakOnPaginate", canBreakOnPaginate);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr a = (CellPageAttr) o;
        // All six flags must match for two attributes to be equal.
        return a.pageBeforeRow == pageBeforeRow && a.pageAfterRow == pageAfterRow && a.pageBeforeColumn == pageBeforeColumn
                && a.pageAfterColumn == pageAfterColumn && a.repeat == repeat
                && a.canBreakOnPaginate == canBreakOnPaginate;
    }

    public int hashCode() {
        // Only three flags feed the hash; the column flags and canBreakOnPaginate don't, which
        // stays consistent with equals because equal objects agree on these three. Example:
        // pageBeforeRow and repeat set, others false, gives 1 + 4 = 5.
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (repeat ? 4 : 0);
    }
}
