package com.fr.stable.script;

/**
 * Resolves names of a formula: cell references come as ColumnRowRange objects, "$$name" names
 * and plain names as strings. Null means the name is not this name space's.
 */
public interface NameSpace {

    /**
     * var may be a ColumnRowRange or a String; test its type first.
     */
    Object getVariable(Object var, CalculatorProvider calculator);
}
