/*
 * Writes and reads the XML for a sheet's cells, float elements, styles, backgrounds and widgets.
 * writeStyle emits a Style element whose int attributes appear only when they differ from
 * Style.DEFAULT_STYLE, then an FRFont child, an optional Background, a Border with one child per
 * side and an optional Format. readStyle walks the same element, starting from Style.getInstance()
 * and deriving a new style for the attributes and for each known child; any attribute that is
 * absent falls back to the same default. Backgrounds and widgets are created by reflection from a
 * class name, and a failure is logged and gives null.
 */
package com.fr.xml;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Style;
import com.fr.base.background.AbstractBackground;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The XML of the parts of a sheet: cells (C), float elements (FloatElement) and styles (Style,
 * with FRFont, Background, Border and Format children; only what differs from the default style
 * is written).
 */
public class ReportXMLUtils {

    /**
     * The order here matches the styles and colors arrays built in writeStyle; readStyle matches
     * sides by tag name, so the order of sides when reading does not matter.
     */
    private static final String[] SIDES = {"Top", "Left", "Bottom", "Right"};

    private ReportXMLUtils() {
    }

    public static void writeCellElement(XMLPrintWriter writer, CellElement cell) {
        // The cell writes its own content inside a C element, so a reader must expect that
        // wrapping tag.
        writer.startTAG("C");
        cell.writeXML(writer);
        writer.end();
    }

    /**
     * A cell of a result; it holds its result values and attributes, so it is written as it is.
     */
    public static void writeCellElementWithCommonResultAttr(XMLPrintWriter writer, CellElement cell) {
        writeCellElement(writer, cell);
    }

    public static void writeFloatElement(XMLPrintWriter writer, FloatElement floatElement) {
        writer.startTAG("FloatElement");
        floatElement.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the FloatElement children of the element the reader is at into the list.
     */
    public static void readFloatElementList(XMLableReader reader, final List<FloatElement> list, Object owner) {
        // The callback also sees the element's attributes and other children; only FloatElement
        // children pass the filter, and they are appended in document order.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "FloatElement".equals(r.getTagName())) {
                    FloatElement fe = new FloatElement();
                    r.readXMLObject(fe);
                    list.add(fe);
                }
            }
        });
    }

    public static void writeStyle(XMLPrintWriter writer, Style style) {
        // Attributes are compared with this default, so a reader must supply the same default for
        // any missing attribute, as readStyle does.
        Style d = Style.DEFAULT_STYLE;
        writer.startTAG("Style");
        attr(writer, "ha", style.getHorizontalAlignment(), d.getHorizontalAlignment());
        attr(writer, "va", style.getVerticalAlignment(), d.getVerticalAlignment());
        attr(writer, "ts", style.getTextStyle(), d.getTextStyle());
        attr(writer, "vt", style.getVerticalText(), d.getVerticalText());
        attr(writer, "td", style.getTextDirection(), d.getTextDirection());
        attr(writer, "ro", style.getRotation(), d.getRotation());
        attr(writer, "il", style.getImageLayout(), d.getImageLayout());
        attr(writer, "pl", style.getPaddingLeft(), d.getPaddingLeft());
        attr(writer, "pr", style.getPaddingRight(), d.getPaddingRight());
        attr(writer, "sb", style.getSpacingBefore(), d.getSpacingBefore());
        attr(writer, "sa", style.getSpacingAfter(), d.getSpacingAfter());
        attr(writer, "ls", style.getLineSpacing(), d.getLineSpacing());
        FRFont f = style.getFRFont();
        // FRFont is written even when it matches the default; its size is written as a float via
        // getSize2D.
        writer.startTAG("FRFont").attr("name", f.getName()).attr("style", f.getStyle()).attr("size", f.getSize2D());
        // The foreground is left out when null, and readStyle then passes a null colour back to
        // FRFont.getInstance.
        if (f.getForeground() != null) {
            writer.attr("foreground", f.getForeground().getRGB());
        }
        writer.attr("underline", f.getUnderline()).attr("strikethrough", f.isStrikethrough()).attr("shadow", f.isShadow())
                .attr("superscript", f.isSuperscript()).attr("subscript", f.isSubscript()).end();
        writeBackground(writer, style.getBackground());
        writer.startTAG("Border");
        // Index i of both arrays refers to the side SIDES[i], for example index 2 is Bottom.
        int[] styles = {style.getBorderTop(), style.getBorderLeft(), style.getBorderBottom(), style.getBorderRight()};
        Color[] colors = {style.getBorderTopColor(), style.getBorderLeftColor(), style.getBorderBottomColor(), style.getBorderRightColor()};
        for (int i = 0; i < SIDES.length; i++) {
            // Each side holds its line style and its colour as a packed RGB int.
            writer.startTAG(SIDES[i]).attr("style", styles[i]).attr("color", colors[i].getRGB()).end();
        }
        writer.end();
        Format format = style.getFormat();
        if (format != null) {
            // The pattern comes from pattern(), which gives null for kinds of Format other than
            // the three it handles.
            writer.startTAG("Format").attr("class", format.getClass().getName()).attr("pattern", pattern(format)).end();
        }
        writer.end();
    }

    private static void attr(XMLPrintWriter writer, String name, int value, int defaultValue) {
        // For example, a style whose horizontal alignment equals the default's writes no ha
        // attribute at all.
        if (value != defaultValue) {
            writer.attr(name, value);
        }
    }

    private static String pattern(Format format) {
        // The branches are tried in order and the first match wins, so CoreDecimalFormat is
        // checked before DecimalFormat.
        if (format instanceof CoreDecimalFormat) {
            return ((CoreDecimalFormat) format).toPattern();
        } else if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        } else if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    /**
     * The style of the Style element the reader is at.
     */
    public static Style readStyle(XMLableReader reader) {
        final Style d = Style.DEFAULT_STYLE;
        // A one-element array lets the anonymous reader replace the style; each derive call
        // returns a new style, which is stored back here.
        final Style[] style = {Style.getInstance()};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                Style s = style[0];
                // This branch handles the element's own attributes. Each derive call takes the
                // default for an attribute that is absent, so a value that writeStyle omitted,
                // such as ro, comes back as d.getRotation().
                if (r.isAttr()) {
                    s = s.deriveHorizontalAlignment(r.getAttrAsInt("ha", d.getHorizontalAlignment()))
                            .deriveVerticalAlignment(r.getAttrAsInt("va", d.getVerticalAlignment()))
                            .deriveTextStyle(r.getAttrAsInt("ts", d.getTextStyle()))
                            .deriveVerticalText(r.getAttrAsInt("vt", d.getVerticalText()))
                            .deriveTextDirection(r.getAttrAsInt("td", d.getTextDirection()))
                            .deriveRotation(r.getAttrAsInt("ro", d.getRotation()))
                            .deriveImageLayout(r.getAttrAsInt("il", d.getImageLayout()))
                            .derivePadding(r.getAttrAsInt("pl", d.getPaddingLeft()), r.getAttrAsInt("pr", d.getPaddingRight()))
                            .deriveSpacingBefore(r.getAttrAsInt("sb", d.getSpacingBefore()))
                            .deriveSpacingAfter(r.getAttrAsInt("sa", d.getSpacingAfter()))
                            .deriveLineSpacing(r.getAttrAsInt("ls", d.getLineSpacing()));
                } else if ("FRFont".equals(r.getTagName())) {
                    // Missing font attributes default to SimSun, plain style, size 9, no
                    // foreground and every flag false.
                    s = s.deriveFRFont(FRFont.getInstance(r.getAttrAsString("name", "SimSun"), r.getAttrAsInt("style", 0),
                            (float) r.getAttrAsDouble("size", 9), r.getAttrAsColor("foreground", null), r.getAttrAsInt("underline", 0),
                            r.getAttrAsBoolean("strikethrough", false), r.getAttrAsBoolean("shadow", false),
                            r.getAttrAsBoolean("superscript", false), r.getAttrAsBoolean("subscript", false)));
                } else if ("Background".equals(r.getTagName())) {
                    s = s.deriveBackground(readBackground(r));
                } else if ("Border".equals(r.getTagName())) {
                    // The same one-element-array pattern holds the style while the Border's side
                    // children are read.
                    final Style[] b = {s};
                    r.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader side) {
                            if (side.isChildNode()) {
                                int st = side.getAttrAsInt("style", 0);
                                Color c = side.getAttrAsColor("color", Color.black);
                                String tag = side.getTagName();
                                // For example, a Left child with style 1 calls deriveBorderLeft(1,
                                // c); any tag other than Top, Left or Bottom is treated as Right.
                                b[0] = "Top".equals(tag) ? b[0].deriveBorderTop(st, c) : "Left".equals(tag) ? b[0].deriveBorderLeft(st, c)
                                        : "Bottom".equals(tag) ? b[0].deriveBorderBottom(st, c) : b[0].deriveBorderRight(st, c);
                            }
                        }
                    });
                    s = b[0];
                } else if ("Format".equals(r.getTagName())) {
                    // A missing pattern becomes an empty string, which the chosen Format is built
                    // from.
                    s = s.deriveFormat(readFormat(r.getAttrAsString("class", null), r.getAttrAsString("pattern", "")));
                }
                // Storing the result back means the next node's callback starts from every change
                // made so far.
                style[0] = s;
            }
        });
        return style[0];
    }

    private static Format readFormat(String className, String pattern) {
        // Only these three exact class names are recognised; any other name, or a null one, gives
        // a null format.
        if (CoreDecimalFormat.class.getName().equals(className)) {
            return new CoreDecimalFormat(new DecimalFormat(pattern), pattern);
        } else if (SimpleDateFormat.class.getName().equals(className)) {
            return new SimpleDateFormat(pattern);
        } else if (DecimalFormat.class.getName().equals(className)) {
            return new DecimalFormat(pattern);
        }
        return null;
    }

    /**
     * The background of the Background element the reader is at, its class named by the name
     * attribute in com.fr.base.background; null when there is no such class.
     */
    public static Background readBackground(XMLableReader reader) {
        try {
            String name = reader.getAttrAsString("name", null);
            // The name attribute is appended to the com.fr.base.background package. A class that
            // can't be found or created, or that isn't an AbstractBackground, throws and ends in
            // the catch below.
            AbstractBackground background = (AbstractBackground) GeneralUtils.classForName("com.fr.base.background." + name).newInstance();
            return background.readAdditionalAttr(reader);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the background as a Background element (readBackground reads it); nothing for none.
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        // Anything that isn't an AbstractBackground, null included, writes nothing, and the Style
        // element then has no Background child.
        if (background instanceof AbstractBackground) {
            writer.startTAG("Background");
            ((AbstractBackground) background).writeAdditionalAttr(writer);
            writer.end();
        }
    }

    /**
     * A new widget of the class the Widget element the reader is at names; none (logged) for a
     * class that can't be made.
     */
    public static Widget readWidget(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        try {
            // The widget is built with its no-argument constructor, so it holds only that
            // constructor's state.
            return (Widget) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error("No widget " + className, e);
            return null;
        }
    }

    /**
     * Writes the widget as a Widget element naming its class; nothing for none.
     */
    public static void writeWidget(XMLPrintWriter writer, Widget widget) {
        if (widget != null) {
            // Only the class name is written, which is all that readWidget reads back.
            writer.startTAG("Widget").attr("class", widget.getClass().getName()).end();
        }
    }
}
