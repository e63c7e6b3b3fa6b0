package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a computed sheet is folded into layers (its WorkSheetAttr element); the folding itself
 * comes with the part that folds sheets.
 */
public class WorkSheetAttr implements XMLable {

    // the direction of the folding: 0 rows, 1 columns, 2 none
    private int direction = 2;

    public int getDirection() {
        return direction;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            direction = reader.getAttrAsInt("direction", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkSheetAttr").attr("direction", direction).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof WorkSheetAttr && ((WorkSheetAttr) o).direction == direction;
    }

    public int hashCode() {
        return direction;
    }
}
