package com.fr.general.xml;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Values in XML: an O element whose t attribute names the type (none for a text; I, L, D, BD,
 * B, Date; XMLable with the class attribute for any XMLable object, whose own XML is inside).
 */
public class GeneralXMLTools {

    private GeneralXMLTools() {
    }

    public static void writeObject(XMLPrintWriter writer, Object value) {
        writer.startTAG("O");
        // XMLable is tested first, so an XMLable value is never written as its text.
        if (value instanceof XMLable) {
            writer.attr("t", "XMLable").attr("class", value.getClass().getName());
            ((XMLable) value).writeXML(writer);
        } else if (value instanceof Date) {
            // Milliseconds since the epoch, so a date reads back the same in any time zone.
            writer.attr("t", "Date").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value != null) {
            // typeOf gives null for a text and for any type it doesn't list, so such values read
            // back as their text.
            writer.attr("t", typeOf(value)).textNode(value.toString());
        }
        writer.end();
    }

    /**
     * An XMLable object as a tag naming its class, its own XML inside; nothing for null.
     */
    public static void writeXMLable(XMLPrintWriter writer, String tag, XMLable value) {
        // Nothing at all is written for null, so a reader finds no element rather than an empty
        // one.
        if (value != null) {
            writer.startTAG(tag).attr("class", value.getClass().getName());
            value.writeXML(writer);
            writer.end();
        }
    }

    /**
     * A new object of the class that the element the reader is at names, read from the element;
     * null (logged) for a class that can't be made.
     */
    public static XMLable readXMLable(XMLableReader reader) {
        try {
            // The class needs a public no-argument constructor; a missing class attribute fails
            // here too and gives null.
            XMLable value = (XMLable) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
            reader.readXMLObject(value);
            return value;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static String typeOf(Object value) {
        return value instanceof Integer ? "I" : value instanceof Long ? "L" : value instanceof Double ? "D"
                : value instanceof BigDecimal ? "BD" : value instanceof Boolean ? "B" : null;
    }

    /**
     * As readObject(reader), but an empty O element gives the empty text when emptyAsText is set.
     */
    public static Object readObject(XMLableReader reader, boolean emptyAsText) {
        Object value = readObject(reader);
        // Only an element with no t becomes the empty text; a failed XMLable keeps its t and stays
        // null.
        return value == null && emptyAsText && reader.getAttrAsString("t", null) == null ? "" : value;
    }

    /**
     * The value of the O element the reader is at; null for an empty one or an unknown class.
     */
    public static Object readObject(XMLableReader reader) {
        String type = reader.getAttrAsString("t", null);
        if ("XMLable".equals(type)) {
            return readXMLable(reader);
        }
        String text = reader.getElementValue();
        if (text == null) {
            // An empty element with a type, such as <O t="I"/>, gives the empty text, not a
            // number.
            return type == null ? null : "";
        }
        if (type == null) {
            // A text keeps its spaces; typed values are trimmed first.
            return text;
        } else if (type.equals("I")) {
            // A malformed number or date throws NumberFormatException to the caller.
            return Integer.valueOf(text.trim());
        } else if (type.equals("L")) {
            return Long.valueOf(text.trim());
        } else if (type.equals("D")) {
            return Double.valueOf(text.trim());
        } else if (type.equals("BD")) {
            return new BigDecimal(text.trim());
        } else if (type.equals("B")) {
            // Anything but "true", in any case, gives false.
            return Boolean.valueOf(text.trim());
        } else if (type.equals("Date")) {
            return new Date(Long.parseLong(text.trim()));
        }
        // An unknown type name gives the text.
        return text;
    }
}
