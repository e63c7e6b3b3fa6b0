/*
 * Holds a script's parameters and round-trips them through XML. readXML replaces the array with
 * the Parameter children of a Parameters element. writeXML writes that element only when there are
 * parameters. clone gives the copy parameters of its own. equals and hashCode compare only the
 * parameter arrays, element by element, for the same exact class.
 */
package com.fr.js;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the scripts that take parameters. In XML a Parameters element holding a Parameter
 * element per parameter.
 */
public abstract class AbstractJavaScript implements JavaScript, XMLable {

    /**
     * Starts empty, not null, so getParameters has an array to return when none were read.
     */
    protected ParameterProvider[] parameters = new ParameterProvider[0];

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void readXML(XMLableReader reader) {
        // Other child elements are left alone; only a Parameters element is read here.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                        list.add((Parameter) r.readXMLObject(new Parameter()));
                    }
                }
            });
            // A Parameters element with no Parameter children leaves an empty array.
            parameters = list.toArray(new ParameterProvider[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (parameters != null && parameters.length > 0) {
            writer.startTAG("Parameters");
            for (Parameter parameter : Parameter.providers2Parameter(parameters)) {
                parameter.writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractJavaScript cloned = (AbstractJavaScript) super.clone();
        // Parameters of their own, a formula's copied, so that a copy keeps its own results.
        cloned.parameters = parameters == null ? null : new ParameterProvider[parameters.length];
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            // Formula values are cloned; any other value is shared with the original.
            Object value = parameters[i].getValue();
            cloned.parameters[i] = new Parameter(parameters[i].getName(), value instanceof Formula ? ((Formula) value).clone() : value);
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && Arrays.equals(parameters, ((AbstractJavaScript) obj).parameters);
    }

    public int hashCode() {
        return Arrays.hashCode(parameters);
    }
}
