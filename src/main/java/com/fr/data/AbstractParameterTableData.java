package com.fr.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A data set computed with parameters. In XML its parameters are a Parameters element holding a
 * Parameter element each.
 */
public abstract class AbstractParameterTableData implements TableData, XMLable {

    /**
     * Null until it is set or read from XML. readXML replaces the whole array.
     */
    protected ParameterProvider[] parameters;

    /**
     * The rows, at most rowCount of them wanted (0: only the columns).
     */
    public abstract DataModel createDataModel(Calculator calculator, int rowCount);

    /**
     * The parameters with the values the calculation gives them.
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        return processParameters(calculator);
    }

    /**
     * The parameters, each with the value of its name in the calculation, else its own value.
     */
    protected Parameter[] processParameters(Calculator calculator) {
        // The result depends on the calculator. The stored array is what writeXML writes.
        return Parameter.providers2Parameter(Calculator.processParameters(calculator, parameters));
    }

    public void readXML(XMLableReader reader) {
        // Only the Parameters element is handled. Other children and attributes leave the data set
        // as it is.
        if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            // Final so that the inner reader can add to it.
            final List<ParameterProvider> list = new ArrayList<ParameterProvider>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Parameter".equals(r.getTagName())) {
                        Parameter p = new Parameter();
                        r.readXMLObject(p);
                        list.add(p);
                    }
                }
            });
            // An empty Parameters element gives an empty array, not null.
            parameters = list.toArray(new ParameterProvider[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null and empty both write nothing, so an empty array read back into a new instance stays
        // null.
        if (parameters != null && parameters.length > 0) {
            writer.startTAG("Parameters");
            Parameter[] ps = Parameter.providers2Parameter(parameters);
            for (int i = 0; i < ps.length; i++) {
                ps[i].writeXML(writer);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractParameterTableData cloned = (AbstractParameterTableData) super.clone();
        if (parameters != null) {
            // The array is cloned shallowly. Replacing entries in the clone leaves the original
            // alone, but both arrays hold the same parameter objects.
            cloned.parameters = parameters.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof AbstractParameterTableData
                && ComparatorUtils.equals(((AbstractParameterTableData) o).parameters, parameters);
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
