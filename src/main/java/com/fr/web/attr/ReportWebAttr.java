package com.fr.web.attr;

import com.fr.report.web.WebPage;
import com.fr.report.web.WebWrite;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template shows in the browser: how long (in seconds) a computed page result is reused
 * for the same parameters (0: not at all), and the settings of the page and write views. In XML the
 * cacheValidateTime attribute.
 */
public class ReportWebAttr implements XMLable {

    private long cacheValidateTime;
    private WebPage webPage;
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
     * The settings of the write view; null when there are none.
     */
    public WebWrite getWebWrite() {
        return webWrite;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            cacheValidateTime = reader.getAttrAsLong("cacheValidateTime", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("cacheValidateTime", cacheValidateTime);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
