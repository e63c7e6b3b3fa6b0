/*
 * Wraps optional print settings for XML. writeXML emits a ReportAttrSet element, with a
 * ReportSettings child only when settings are set, and readXML builds fresh settings for such a
 * child, so null settings survive a round trip as an absent child.
 */
package com.fr.report.stable;

import com.fr.general.ComparatorUtils;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The attributes of a sheet kept in its ReportAttrSet element: its print settings (none: the
 * defaults).
 */
public class ReportAttrSet implements XMLable {

    private ReportSettingsProvider reportSettings;

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ReportSettings".equals(reader.getTagName())) {
            // A new object is made each time, so a second ReportSettings child replaces the first
            // rather than merging with it.
            reportSettings = new ReportSettings();
            reader.readXMLObject(reportSettings);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportAttrSet");
        if (reportSettings != null) {
            writer.startTAG("ReportSettings");
            reportSettings.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportAttrSet cloned = (ReportAttrSet) super.clone();
        // The settings are cloned so the copy can change its own print settings; when there are
        // none, the copy also has null.
        if (reportSettings != null) {
            cloned.reportSettings = (ReportSettingsProvider) reportSettings.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportAttrSet && ComparatorUtils.equals(((ReportAttrSet) o).reportSettings, reportSettings);
    }

    public int hashCode() {
        // 0 stands for no settings, so a set without settings still has a defined hash.
        return reportSettings == null ? 0 : reportSettings.hashCode();
    }
}
