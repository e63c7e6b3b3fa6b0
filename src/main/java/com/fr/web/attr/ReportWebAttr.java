package com.fr.web.attr;

import com.fr.general.Background;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * How a template shows in the browser: how long (in seconds) a computed page result is reused
 * for the same parameters (0: not at all), the settings of the page and write views and the
 * background of the browser window around the report. In XML the cacheValidateTime attribute, a
 * Background element and a WebWrite element (the write view's toolbar).
 */
public class ReportWebAttr implements XMLable {

    /**
     * Seconds. With 0, a computed result is never reused, because any elapsed time is at least 0
     * ms.
     */
    private long cacheValidateTime;
    private WebPage webPage;
    private Background background;
    private WebWrite webWrite;

    public long getCacheValidateTime() {
        return cacheValidateTime;
    }

    public void setCacheValidateTime(long cacheValidateTime) {
        this.cacheValidateTime = cacheValidateTime;
    }

    /**
     * The settings of the page view; null when the template has none.
     */
    public WebPage getWebPage() {
        return webPage;
    }

    /**
     * The background of the browser window around the report; null for none.
     */
    public Background getBackground() {
        return background;
    }

    /**
     * The settings of the write view; null when there are none.
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute reads as 0, so results are not reused.
            cacheValidateTime = reader.getAttrAsLong("cacheValidateTime", 0);
        } else if ("Background".equals(reader.getTagName())) {
            background = ReportXMLUtils.readBackground(reader);
        } else if ("WebWrite".equals(reader.getTagName())) {
            webWrite = (WebWrite) reader.readXMLObject(new WebWrite());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("cacheValidateTime", cacheValidateTime);
        ReportXMLUtils.writeBackground(writer, background);
        // The element is left out when there are no write settings, so reading the XML back leaves
        // webWrite null.
        if (webWrite != null) {
            writer.startTAG("WebWrite");
            webWrite.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies shallowly: the clone shares webPage, background and webWrite with
        // this object.
        return super.clone();
    }
}
