/*
 * Holds a sheet's paper size, margins and orientation and moves them to and from XML. readXML
 * takes the orientation from the attribute pass and replaces the whole size or margin object from
 * each PaperSize or Margin child. writeXML emits the same shapes in FU, so what it writes reads
 * back as an equal setting.
 */
package com.fr.report.stable;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.page.PaperSettingProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The paper of a sheet: A4, portrait, with margins of 0.27 inch at the top and bottom and 0.75
 * inch at the sides unless set. In XML: an orientation attribute (1 landscape), PaperSize (width,
 * height) and Margin (top, left, bottom, right) elements in FU.
 */
public class PaperSetting implements PaperSettingProvider {

    private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
    /**
     * Margin takes top, left, bottom, right in that order, so the 0.27 inch values are the top and
     * bottom and the 0.75 inch values are the sides.
     */
    private Margin margin = new Margin(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    /**
     * Starts at 0 (portrait), and readXML also falls back to 0 when the attribute is absent, which
     * is why writeXML leaves a 0 out.
     */
    private int orientation;

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            orientation = reader.getAttrAsInt("orientation", 0);
        } else if (reader.isChildNode()) {
            if ("PaperSize".equals(reader.getTagName())) {
                paperSize = new PaperSize(fu(reader, "width"), fu(reader, "height"));
            } else if ("Margin".equals(reader.getTagName())) {
                margin = new Margin(fu(reader, "top"), fu(reader, "left"), fu(reader, "bottom"), fu(reader, "right"));
            }
        }
    }

    /**
     * A missing attribute reads as 0 FU, so a PaperSize element with no height gets a zero height
     * rather than keeping the old one.
     */
    private static FU fu(XMLableReader reader, String name) {
        return FU.getInstance(reader.getAttrAsLong(name, 0));
    }

    public void writeXML(XMLPrintWriter writer) {
        if (orientation != 0) {
            writer.attr("orientation", orientation);
        }
        writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU()).attr("height", paperSize.getHeight().toFU()).end();
        writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares paperSize with the original; the margin is rebuilt so that the
        // copy holds its own Margin object.
        PaperSetting cloned = (PaperSetting) super.clone();
        cloned.margin = new Margin(margin.getTop(), margin.getLeft(), margin.getBottom(), margin.getRight());
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof PaperSetting && ((PaperSetting) o).paperSize.equals(paperSize) && ((PaperSetting) o).margin.equals(margin)
                && ((PaperSetting) o).orientation == orientation;
    }

    public int hashCode() {
        return paperSize.hashCode() ^ margin.hashCode();
    }
}
