/*
 * Holds a sheet's print settings and reads and writes them as attributes plus a nested
 * PaperSetting element. readXML takes the scalar values from the attribute pass and builds a fresh
 * PaperSetting from the child. writeXML mirrors this, omitting values that are at their defaults.
 */
package com.fr.report.stable;

import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The print settings of a sheet: its paper, the heights of its header and footer, the page order
 * and how cells fit their contents. In XML: headerHeight and footerHeight (FU), pageOrder and
 * shrinkToFitMode attributes, a PaperSetting element.
 */
public class ReportSettings implements ReportSettingsProvider {

    /**
     * The settings of a sheet that has none of its own.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    /**
     * Starts as the default PaperSetting; writeXML, clone, equals and hashCode all dereference it,
     * so it must not be set to null.
     */
    private PaperSettingProvider paperSetting = new PaperSetting();
    /**
     * Null means the height was never set; readXML gives null for a missing or negative value and
     * an FU for anything else, so 0 reads as a zero height, not null.
     */
    private UNIT headerHeight;
    private UNIT footerHeight;
    /**
     * 0 is the default for both pageOrder and shrinkToFitMode; it is not written, and a missing
     * attribute reads back as 0.
     */
    private int pageOrder;
    private int shrinkToFitMode;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public void setHeaderHeight(UNIT height) {
        this.headerHeight = height;
    }

    public void setFooterHeight(UNIT height) {
        this.footerHeight = height;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            long h = reader.getAttrAsLong("headerHeight", -1);
            long f = reader.getAttrAsLong("footerHeight", -1);
            headerHeight = h < 0 ? null : FU.getInstance(h);
            footerHeight = f < 0 ? null : FU.getInstance(f);
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
        } else if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
            // Replaces the whole paper setting rather than reading into the one already held.
            paperSetting = new PaperSetting();
            reader.readXMLObject(paperSetting);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (headerHeight != null) {
            writer.attr("headerHeight", headerHeight.toFU());
        }
        if (footerHeight != null) {
            writer.attr("footerHeight", footerHeight.toFU());
        }
        if (pageOrder != 0) {
            writer.attr("pageOrder", pageOrder);
        }
        if (shrinkToFitMode != 0) {
            writer.attr("shrinkToFitMode", shrinkToFitMode);
        }
        // The PaperSetting element is always written, even at its defaults, unlike the attributes
        // above.
        writer.startTAG("PaperSetting");
        paperSetting.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings cloned = (ReportSettings) super.clone();
        // Only the paper setting is copied deeply; the header and footer UNIT objects are shared
        // with the original.
        cloned.paperSetting = (PaperSettingProvider) paperSetting.clone();
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ReportSettings && ((ReportSettings) o).paperSetting.equals(paperSetting)
                && ComparatorUtils.equals(((ReportSettings) o).headerHeight, headerHeight)
                && ComparatorUtils.equals(((ReportSettings) o).footerHeight, footerHeight)
                && ((ReportSettings) o).pageOrder == pageOrder && ((ReportSettings) o).shrinkToFitMode == shrinkToFitMode;
    }

    public int hashCode() {
        return paperSetting.hashCode();
    }
}
