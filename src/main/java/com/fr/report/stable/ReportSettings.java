package com.fr.report.stable;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The print settings of a sheet: its paper. In XML: a PaperSetting element.
 */
public class ReportSettings implements ReportSettingsProvider {

    /**
     * The settings of a sheet that has none of its own.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    private PaperSettingProvider paperSetting = new PaperSetting();

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
            paperSetting = new PaperSetting();
            reader.readXMLObject(paperSetting);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PaperSetting");
        paperSetting.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        cloned.paperSetting = (PaperSettingProvider) paperSetting.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportSettings && ((ReportSettings) o).paperSetting.equals(paperSetting);
    }

    public int hashCode() {
        return paperSetting.hashCode();
    }
}
