package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Marks a sheet as a layer (large data) report, computed page by page when it is shown, so many
 * rows a page. In XML a LayerReportAttr element with its countPerPage.
 */
public class LayerReportAttr implements XMLable {

    /**
     * 30 rows a page unless set; readXML falls back to the same 30 when the attribute is absent.
     */
    private int countPerPage = 30;

    public int getCountPerPage() {
        return countPerPage;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            countPerPage = reader.getAttrAsInt("countPerPage", 30);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LayerReportAttr").attr("countPerPage", countPerPage).end();
    }

    /**
     * A shallow copy is enough because the only state is an int.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof LayerReportAttr && ((LayerReportAttr) o).countPerPage == countPerPage;
    }

    public int hashCode() {
        return countPerPage;
    }
}
