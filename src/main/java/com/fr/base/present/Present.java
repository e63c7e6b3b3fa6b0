package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;

/**
 * How a cell shows its value: turned into another value for showing.
 */
public interface Present extends DependenceProvider, Cloneable {

    /**
     * What the cell shows for the value, computed with the calculator.
     */
    Object present(Object value, Calculator calculator);

    /**
     * Declared public here so a copy can be made through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
