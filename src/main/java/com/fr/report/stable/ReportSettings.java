package com.fr.report.stable;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The print settings of a sheet: its paper, and how the cells' sizes follow their content
 * (shrinkToFitMode: 1 row heights, 2 column widths, 3 not at all). In XML: a PaperSetting element,
 * the mode as an attribute.
 */
public class ReportSettings implements ReportSettingsProvider {

    /**
     * The settings of a sheet that has none of its own.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    private PaperSettingProvider paperSetting = new PaperSetting();
    private int shrinkToFitMode = 3;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 3);
        }
        if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
            paperSetting = new PaperSetting();
            reader.readXMLObject(paperSetting);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("shrinkToFitMode", shrinkToFitMode);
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
        return o instanceof ReportSettings && ((ReportSettings) o).paperSetting.equals(paperSetting)
                && ((ReportSettings) o).shrinkToFitMode == shrinkToFitMode;
    }

    public int hashCode() {
        return paperSetting.hashCode();
    }
}
