package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.TableDataColumn;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A data column: the value of a cell that expands over the rows of a column of a data set,
 * the rows kept by its condition. In XML: an Attributes element (dsName, columnName) and the
 * condition. Its result, "$$$" until it is computed, is the value it shows in the designer.
 */
public class DSColumn implements XMLable, Serializable {

    private String dsName;
    private String columnName;
    private Condition condition;
    private ParameterProvider[] parameters;
    /**
     * Stays "$$$" until a result is set; readXML does not change it.
     */
    private String result = "$$$";
    /**
     * A new column groups neighbouring equal values, the FunctionGrouper default.
     */
    private RecordGrouper grouper = new FunctionGrouper();

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * The column of the data set, by its name.
     */
    public TableDataColumn getColumn() {
        // A new TableDataColumn on each call, looked up by name only.
        return new TableDataColumn(columnName);
    }

    /**
     * How the rows are grouped: neighbouring equal values in one group unless set otherwise.
     */
    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * The parameters handed to the data set; null when there are none.
     */
    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public String getResult() {
        return result;
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are read: Attributes for the names, Condition for the filter. The
        // grouper, parameters and result are not read from XML.
        if (reader.isChildNode()) {
            if ("Attributes".equals(reader.getTagName())) {
                dsName = reader.getAttrAsString("dsName", null);
                columnName = reader.getAttrAsString("columnName", null);
            } else if ("Condition".equals(reader.getTagName())) {
                condition = DataCoreXmlUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Names are written even when null; the condition only when there is one.
        writer.startTAG("Attributes").attr("dsName", dsName).attr("columnName", columnName).end();
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn cloned = (DSColumn) super.clone();
        // The condition is cloned so that editing the copy's filter leaves this column's alone;
        // the grouper and parameters are shared with the copy.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // The grouper, parameters and result are not compared.
        return o instanceof DSColumn && ComparatorUtils.equals(((DSColumn) o).dsName, dsName)
                && ComparatorUtils.equals(((DSColumn) o).columnName, columnName)
                && ComparatorUtils.equals(((DSColumn) o).condition, condition);
    }

    public int hashCode() {
        // Built only from the two names, which equals also compares, so equal columns hash alike.
        return (dsName == null ? 0 : dsName.hashCode()) ^ (columnName == null ? 0 : columnName.hashCode());
    }

    public String toString() {
        // Example: data set "ds1" and column "name" give "ds1.name"; unset names show as "null".
        return dsName + "." + columnName;
    }
}
