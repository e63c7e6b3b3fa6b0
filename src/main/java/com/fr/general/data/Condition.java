package com.fr.general.data;

import com.fr.stable.DependenceProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A condition on the rows of a data set or on a cell.
 */
public interface Condition extends XMLable, DependenceProvider {

    /**
     * Moves the cell references of the condition's formulas as the grid moves.
     */
    void modColumnRow(ModColumnRowProvider mod);

    /**
     * Whether the object (a row, a data point...) meets the condition.
     */
    boolean eval(Object value, CalculatorProvider calculator);

    /**
     * Redeclared so that a condition can be copied through this type. An implementation may still
     * refuse with CloneNotSupportedException.
     */
    Object clone() throws CloneNotSupportedException;
}
