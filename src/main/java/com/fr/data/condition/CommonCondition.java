package com.fr.data.condition;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition comparing the value of a column with a value: operator 0 equal, 1 not equal,
 * 2 greater, 3 greater or equal, 4 less, 5 less or equal. Numbers compare as numbers, anything
 * else as text. The value of the column is what a Result gives for it. In XML the attributes
 * columnName, op and value.
 */
public class CommonCondition implements Condition {

    private String columnName;
    private int op;
    private String value;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, int op, String value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean eval(Object row, CalculatorProvider calculator) {
        if (!(row instanceof Result)) {
            return false;
        }
        Object left = ((Result) row).toResult(this);
        Number l = GeneralUtils.objectToNumber(left, true);
        Number r = GeneralUtils.objectToNumber(value, true);
        int c = l != null && r != null ? Double.compare(l.doubleValue(), r.doubleValue())
                : GeneralUtils.objectToString(left).compareTo(GeneralUtils.objectToString(value));
        switch (op) {
            case 0: return c == 0;
            case 1: return c != 0;
            case 2: return c > 0;
            case 3: return c >= 0;
            case 4: return c < 0;
            default: return c <= 0;
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        return new String[0];
    }

    public void modColumnRow(ModColumnRowProvider mod) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("columnName", null);
            op = reader.getAttrAsInt("op", 0);
            value = reader.getAttrAsString("value", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("columnName", columnName).attr("op", op).attr("value", value);
    }

    public boolean equals(Object o) {
        return o instanceof CommonCondition && ComparatorUtils.equals(((CommonCondition) o).columnName, columnName)
                && ((CommonCondition) o).op == op && ComparatorUtils.equals(((CommonCondition) o).value, value);
    }

    public int hashCode() {
        return columnName == null ? op : columnName.hashCode() ^ op;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
