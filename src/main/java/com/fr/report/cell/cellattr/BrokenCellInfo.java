package com.fr.report.cell.cellattr;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Where the whole of a cell cut by the edges of a page lies around the part of it on the page:
 * the width and height of the whole cell and how far its part lies from the whole cell's left and
 * top. In XML: the attributes left, top, width and height in FU.
 */
public class BrokenCellInfo implements XMLable, Serializable {

    /**
     * All four start at zero, so a new instance describes a cell that is not cut.
     */
    private UNIT left = UNIT.ZERO;
    private UNIT top = UNIT.ZERO;
    private UNIT width = UNIT.ZERO;
    private UNIT height = UNIT.ZERO;

    public BrokenCellInfo() {
    }

    public BrokenCellInfo(UNIT left, UNIT top, UNIT width, UNIT height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public UNIT getLeft() {
        return left;
    }

    public UNIT getTop() {
        return top;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute reads as 0 FU, as in a new instance.
            left = FU.getInstance(reader.getAttrAsLong("left", 0));
            top = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", 0));
            height = FU.getInstance(reader.getAttrAsLong("height", 0));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All four are always written in FU, the unit readXML reads them back in.
        writer.attr("left", left.toFU()).attr("top", top.toFU()).attr("width", width.toFU()).attr("height", height.toFU());
    }
}
