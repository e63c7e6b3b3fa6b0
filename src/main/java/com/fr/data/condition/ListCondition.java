/*
 * Combines conditions into one chain read from left to right with no precedence, so A OR B AND C
 * means (A OR B) AND C. The conditions and joins lists grow together in addJoinCondition and must
 * stay the same length. eval, writeXML and clone all pair them by position. Data set rows are
 * filtered by the row walk in CommonCondition, which passes each row to eval as a Result.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conditions joined one after another, each with AND (0) or OR (1) to those before it. In XML:
 * a JoinCondition element (join attribute) holding a Condition element per condition.
 */
public class ListCondition extends AbstractCondition {

    public static final int AND = 0;
    public static final int OR = 1;

    private List<Condition> conditions = new ArrayList<Condition>();
    private List<Integer> joins = new ArrayList<Integer>();

    public void addJoinCondition(int join, Condition condition) {
        joins.add(Integer.valueOf(join));
        conditions.add(condition);
    }

    public int getJoinConditionCount() {
        return conditions.size();
    }

    public String[] dependence(CalculatorProvider calculator) {
        // LinkedHashSet removes a name that several conditions depend on and keeps the order in
        // which names were first found.
        Set<String> names = new LinkedHashSet<String>();
        for (Condition c : conditions) {
            names.addAll(Arrays.asList(c.dependence(calculator)));
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * The conditions from the first to the last, each joined to the result so far by its join
     * (the first one's join is not used); no condition is met by everything.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        boolean result = true;
        for (int i = 0; i < conditions.size(); i++) {
            boolean one = conditions.get(i).eval(value, calculator);
            // Example: joins AND, OR, AND with results true, false, false gives true, then true ||
            // false = true, then true && false = false. Any join other than OR acts as AND.
            result = i == 0 ? one : (joins.get(i).intValue() == OR ? result || one : result && one);
        }
        return result;
    }

    public int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
        return CommonCondition.evalRows(this, model, rows, columnIndex, calculator);
    }

    public void modColumnRow(ModColumnRowProvider mod) {
        for (Condition c : conditions) {
            c.modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
            // The join attribute of one JoinCondition element applies to every Condition element
            // read inside it. A missing attribute means AND.
            final int join = reader.getAttrAsInt("join", AND);
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Condition".equals(r.getTagName())) {
                        addJoinCondition(join, DataCoreXmlUtils.readCondition(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < conditions.size(); i++) {
            // One element is written for each condition, so reading it back gives the same pairs.
            // The first condition's join is written too, although eval ignores it.
            writer.startTAG("JoinCondition").attr("join", joins.get(i).intValue());
            DataCoreXmlUtils.writeXMLCondition(writer, conditions.get(i));
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition cloned = (ListCondition) super.clone();
        // Each condition is cloned, so the copy's conditions can change without changing these.
        // Integers can't change, so copying the joins list is enough.
        cloned.joins = new ArrayList<Integer>(joins);
        cloned.conditions = new ArrayList<Condition>();
        for (Condition c : conditions) {
            cloned.conditions.add((Condition) c.clone());
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof ListCondition && ((ListCondition) o).conditions.equals(conditions) && ((ListCondition) o).joins.equals(joins);
    }

    public int hashCode() {
        // Uses only the conditions, so objects that are equal have equal hash codes.
        return conditions.hashCode();
    }
}
