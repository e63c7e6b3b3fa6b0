package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * How a cell shows its value: as an image, as HTML, as a download, or as text; its tooltip,
 * which may be a formula ("=A1"); and how it fits its contents (adjustMode: 1 its row's height, 2
 * its column's width, 3 as the sheet's settings say, the default).
 */
public class CellGUIAttr implements XMLable, Serializable {

    /**
     * The attributes of a cell that has none of its own.
     */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    private boolean showAsImage;
    private boolean showAsHTML;
    private boolean showAsDownload;
    private String tooltipText;
    // how the cell's size follows its content: 1 row height, 2 column width, 3 as the report sets
    private int adjustMode = 3;

    public boolean isShowAsImage() {
        return showAsImage;
    }

    public void setShowAsImage(boolean showAsImage) {
        this.showAsImage = showAsImage;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public void setShowAsHTML(boolean showAsHTML) {
        this.showAsHTML = showAsHTML;
    }

    public boolean isShowAsDownload() {
        return showAsDownload;
    }

    public void setShowAsDownload(boolean showAsDownload) {
        this.showAsDownload = showAsDownload;
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    public int getAdjustMode() {
        return adjustMode;
    }

    public void setAdjustMode(int adjustMode) {
        this.adjustMode = adjustMode;
    }

    /**
     * A formula tooltip follows the cells it refers to.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // The text is trimmed and its first character, the "=", is dropped before the statement is
        // moved; the "=" is then put back. Example: " =A1" becomes "=" plus the moved form of
        // "A1", without the leading space.
        if (StableUtils.canBeFormula(tooltipText)) {
            tooltipText = "=" + mod.mod_fm_statement(tooltipText.trim().substring(1));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            showAsImage = reader.getAttrAsBoolean("showAsImage", false);
            showAsHTML = reader.getAttrAsBoolean("showAsHTML", false);
            showAsDownload = reader.getAttrAsBoolean("showAsDownload", false);
            // A missing tooltip stays null, which means no tooltip.
            tooltipText = reader.getAttrAsString("tooltip", null);
            adjustMode = reader.getAttrAsInt("adjustMode", 3);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("showAsImage", showAsImage).attr("showAsHTML", showAsHTML).attr("showAsDownload", showAsDownload)
                .attr("tooltip", tooltipText);
        // 3 is left out; readXML restores it as the default.
        if (adjustMode != 3) {
            writer.attr("adjustMode", adjustMode);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof CellGUIAttr && ((CellGUIAttr) o).showAsImage == showAsImage && ((CellGUIAttr) o).showAsHTML == showAsHTML
                && ((CellGUIAttr) o).showAsDownload == showAsDownload && ComparatorUtils.equals(((CellGUIAttr) o).tooltipText, tooltipText) && ((CellGUIAttr) o).adjustMode == adjustMode;
    }

    public int hashCode() {
        // Uses only the three flags, all of which equals compares, so equal objects hash alike.
        return (showAsImage ? 1 : 0) + (showAsHTML ? 2 : 0) + (showAsDownload ? 4 : 0);
    }
}
