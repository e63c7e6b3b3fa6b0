/*
 * Holds a write-mode insert policy as a string and, for the default policy, a value that may be a
 * Formula. The Formula's references move with the sheet, the policy is written as an attribute and
 * the value as a child element. Clone and equals cover both fields. The policy is a plain string,
 * so setInsertPolicy takes any text, not just the three constants.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * What a cell of a row inserted in write mode gets: a copy of the cell, a default value, or
 * nothing.
 */
public class CellInsertPolicyAttr implements XMLable, Serializable {

    public static final String INSERT_POLICY_COPY = "copy";
    public static final String INSERT_POLICY_DEFAULT = "default";
    public static final String INSERT_POLICY_NULL = "null";

    /**
     * Starts as default with a null value; readXML also falls back to default when the policy
     * attribute is missing.
     */
    private String insertPolicy = INSERT_POLICY_DEFAULT;
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        this.insertPolicy = insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object value) {
        this.defaultInsertValue = value;
    }

    /**
     * A formula default value follows the cells it refers to.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Only a Formula has references to move; any other value stays as it is.
        if (defaultInsertValue instanceof Formula) {
            ((Formula) defaultInsertValue).modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            insertPolicy = reader.getAttrAsString("policy", INSERT_POLICY_DEFAULT);
        } else if ("O".equals(reader.getTagName())) {
            defaultInsertValue = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("policy", insertPolicy);
        // A null value writes no child, so reading back leaves defaultInsertValue null.
        if (defaultInsertValue != null) {
            GeneralXMLTools.writeObject(writer, defaultInsertValue);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CellInsertPolicyAttr cloned = (CellInsertPolicyAttr) super.clone();
        // Only a Formula is copied deeply, since modColumnRow changes it in place without
        // reassigning it; any other value stays shared with the original.
        if (defaultInsertValue instanceof Formula) {
            cloned.defaultInsertValue = ((Formula) defaultInsertValue).clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof CellInsertPolicyAttr && ComparatorUtils.equals(((CellInsertPolicyAttr) o).insertPolicy, insertPolicy)
                && ComparatorUtils.equals(((CellInsertPolicyAttr) o).defaultInsertValue, defaultInsertValue);
    }

    public int hashCode() {
        return insertPolicy == null ? 0 : insertPolicy.hashCode();
    }
}
