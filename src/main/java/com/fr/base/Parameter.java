package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A parameter: a name and its value (a Formula when the value is computed). In XML a Parameter
 * element with a name attribute and the value as an O element.
 */
public class Parameter implements ParameterProvider, XMLable {

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The providers as parameters: a Parameter as it is, another provider by its name and value.
     */
    public static Parameter[] providers2Parameter(ParameterProvider[] providers) {
        // null gives an empty array; a null element throws.
        if (providers == null) {
            return new Parameter[0];
        }
        Parameter[] parameters = new Parameter[providers.length];
        for (int i = 0; i < providers.length; i++) {
            // A Parameter is kept as the same object, so a later change to it shows in both
            // arrays; other providers are copied.
            parameters[i] = providers[i] instanceof Parameter ? (Parameter) providers[i]
                    : new Parameter(providers[i].getName(), providers[i].getValue());
        }
        return parameters;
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

    public void readXML(XMLableReader reader) {
        // Attributes give the name and an O child gives the value; other children are ignored.
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if ("O".equals(reader.getTagName())) {
            value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Parameter").attr("name", name);
        // A null value writes no O element, so reading back leaves the value null.
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the clone shares the value object.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Parameter && ComparatorUtils.equals(((Parameter) o).name, name)
                && ComparatorUtils.equals(((Parameter) o).value, value);
    }

    public int hashCode() {
        // Hashes by name alone; this agrees with equals, since equal parameters have equal names.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name + "=" + value;
    }
}
