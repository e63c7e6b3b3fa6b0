package com.fr.data.condition;

import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;

/**
 * A condition comparing the value of a column with a value: operator 0 equal, 1 not equal,
 * 2 greater, 3 greater or equal, 4 less, 5 less or equal. Numbers compare as numbers, anything
 * else as text. The value of the column is what a Result gives for it (in a data set's row: the
 * column of that name, else the data column's own). In XML the attributes columnName, op and value.
 */
public class CommonCondition extends AbstractCondition {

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
        // Only a Result can give the column's value, so any other row is rejected, whatever the
        // operator.
        if (!(row instanceof Result)) {
            return false;
        }
        Object left = ((Result) row).toResult(this);
        // Both sides must parse as numbers to compare as numbers: "10" against "9" gives greater.
        // "10" against "abc" compares as text, where "10" sorts before "9".
        Number l = GeneralUtils.objectToNumber(left, true);
        Number r = GeneralUtils.objectToNumber(value, true);
        // Double.compare orders -0.0 below 0.0 and NaN above every number.
        int c = l != null && r != null ? Double.compare(l.doubleValue(), r.doubleValue())
                : GeneralUtils.objectToString(left).compareTo(GeneralUtils.objectToString(value));
        switch (op) {
            case 0: return c == 0;
            case 1: return c != 0;
            case 2: return c > 0;
            case 3: return c >= 0;
            case 4: return c < 0;
            // Any op outside 0 to 4 acts as 5, less or equal.
            default: return c <= 0;
        }
    }

    public int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
        return evalRows(this, model, rows, columnIndex, calculator);
    }

    /**
     * The rows that the row filter (getFilterRows) passes and the condition accepts.
     */
    static int[] evalRows(AbstractCondition condition, final DataModel model, int[] rows, final int columnIndex,
                          CalculatorProvider calculator) {
        // The row filter runs first. The condition sees only the rows it passes, in that order.
        int[] passed = condition.getFilterRows(model, columnIndex, rows, calculator);
        // Sized for every row passing, then trimmed to n.
        int[] kept = new int[passed.length];
        int n = 0;
        for (final int row : passed) {
            Result result = new Result() {
                public Object toResult(CommonCondition c) {
                    // The column is looked up by name for each row. Integer.MIN_VALUE means there
                    // is no such name, and then the column being filtered is used.
                    int column = new TableDataColumn(c.columnName).getColumnIndex(model, null);
                    return DataCoreUtils.getTableDataValue(model, row, column == Integer.MIN_VALUE ? columnIndex : column);
                }

                public boolean evalWithCondition(Condition c, Calculator calculator) {
                    // Lets nested conditions be evaluated on the same row.
                    return c.eval(this, calculator);
                }
            };
            if (condition.eval(result, calculator)) {
                kept[n++] = row;
            }
        }
        // 5 passed rows with 2 accepted give an array of 2.
        return Arrays.copyOf(kept, n);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("columnName", null);
            // A missing op reads as 0, equal.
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
        // The value is left out of the hash, so conditions that differ only in value share a hash,
        // which equals allows.
        return columnName == null ? op : columnName.hashCode() ^ op;
    }

}
