package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A named preset style of charts: its fill style. In XML a ChartPreStyle element (name) holding
 * an AttrFillStyle element.
 */
public class ChartPreStyle implements XMLable {

    public static final String XML_TAG = "ChartPreStyle";

    private String name;
    private AttrFillStyle attrFillStyle;

    public String getName() {
        return name;
    }

    /**
     * The fill style; null when the preset has none.
     */
    public AttrFillStyle getAttrFillStyle() {
        return attrFillStyle;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name reads as null.
            name = reader.getAttrAsString("name", null);
        } else if (AttrFillStyle.XML_TAG.equals(reader.getTagName())) {
            // A fresh fill style for each element, so a second AttrFillStyle element replaces the
            // first rather than adding to it.
            attrFillStyle = new AttrFillStyle();
            reader.readXMLObject(attrFillStyle);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name);
        // A preset without a fill style writes no AttrFillStyle element, and it reads back as
        // null.
        if (attrFillStyle != null) {
            attrFillStyle.writeXML(writer);
        }
        writer.end();
    }
}
