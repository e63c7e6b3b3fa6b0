/*
 * Holds a floating element's name, value, style, bounds and hyperlinks, plus a second pair of left
 * and top distances that paging may set for the page the element lands on. The clipped-page
 * getters fall back to the grid distances while that pair is null. readXML takes the bounds as FU
 * longs and the style as an index into the shared SynchronizedStyleList, and writeXML writes them
 * back the same way. clone gives a Formula value its own copy and shares everything else.
 */
package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.io.Serializable;

/**
 * An element floating over the grid: a named value (text, formula, image, chart) at a distance
 * from the grid's top left corner, with a size and a style. In XML: a FloatElement element (name,
 * left, top, width, height in FU, s the style index) with the value as an O child.
 */
public class FloatElement implements XMLable, Serializable {

    private String name;
    private Object value;
    private Style style;
    /**
     * The bounds start at zero rather than null, so writeXML and equals can call methods on them
     * for an element never given bounds.
     */
    private UNIT leftDistance = UNIT.ZERO;
    private UNIT topDistance = UNIT.ZERO;
    private UNIT width = UNIT.ZERO;
    private UNIT height = UNIT.ZERO;
    private NameJavaScriptGroup nameHyperlinkGroup;
    // The distances from the top left corner of the page the element is on; null until paging
    // sets them.
    private UNIT leftDistance_inClippedPage;
    private UNIT topDistance_inClippedPage;

    public FloatElement() {
    }

    public FloatElement(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public UNIT getLeftDistance() {
        return leftDistance;
    }

    public UNIT getTopDistance() {
        return topDistance;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setBounds(UNIT left, UNIT top, UNIT width, UNIT height) {
        this.leftDistance = left;
        this.topDistance = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The distance from the left of the page's columns; the distance from the grid's left when
     * paging never set it.
     */
    public UNIT getLeftDistance_inClippedPage() {
        // For example an element at 20 FU from the grid's left reports 20 until paging sets a
        // clipped value, say 5, after which it reports 5.
        return leftDistance_inClippedPage == null ? leftDistance : leftDistance_inClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT left) {
        this.leftDistance_inClippedPage = left;
    }

    public UNIT getTopDistance_inClippedPage() {
        return topDistance_inClippedPage == null ? topDistance : topDistance_inClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT top) {
        this.topDistance_inClippedPage = top;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Absent attributes give a null name and zero bounds, and an s below 0 gives no style.
            name = reader.getAttrAsString("name", null);
            leftDistance = FU.getInstance(reader.getAttrAsLong("left", 0));
            topDistance = FU.getInstance(reader.getAttrAsLong("top", 0));
            width = FU.getInstance(reader.getAttrAsLong("width", 0));
            height = FU.getInstance(reader.getAttrAsLong("height", 0));
            int s = reader.getAttrAsInt("s", -1);
            style = s < 0 ? null : SynchronizedStyleList.getSynchronizedStyleList().getStyle(s);
        } else if ("O".equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Every distance is written in FU, the unit readXML reads it back in, so any UNIT comes
        // back as an FU.
        writer.attr("name", name).attr("left", leftDistance.toFU()).attr("top", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU());
        if (style != null) {
            // The style is stored as its index in the shared SynchronizedStyleList, so reading the
            // XML back depends on that list holding the same styles at the same indexes.
            writer.attr("s", SynchronizedStyleList.getSynchronizedStyleList().indexOfStyle(style));
        }
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    public FloatElement clone() {
        try {
            FloatElement cloned = (FloatElement) super.clone();
            // Only a Formula value gets its own copy; other values, the style, the bounds and the
            // hyperlinks are shared with the original.
            if (value instanceof com.fr.base.Formula) {
                cloned.value = ((com.fr.base.Formula) value).clone();
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof FloatElement)) {
            return false;
        }
        FloatElement f = (FloatElement) o;
        // The clipped-page distances and the hyperlinks take no part here, so two elements that
        // differ only in them are equal.
        return ComparatorUtils.equals(f.name, name) && ComparatorUtils.equals(f.value, value) && ComparatorUtils.equals(f.style, style)
                && f.leftDistance.equals(leftDistance) && f.topDistance.equals(topDistance) && f.width.equals(width)
                && f.height.equals(height);
    }

    public int hashCode() {
        // Hashes by name alone, which agrees with equals since equal elements have equal names; a
        // null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
