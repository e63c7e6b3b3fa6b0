package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a computed sheet is folded into layers (its WorkSheetAttr element); the folding itself
 * comes with the part that folds sheets.
 */
public class WorkSheetAttr implements XMLable {

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WorkSheetAttr").end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof WorkSheetAttr;
    }

    public int hashCode() {
        return 0;
    }
}
