package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A calculation as the lower layers see it: the attributes it runs with, and the value of a
 * statement (with or without its leading "=").
 */
public interface CalculatorProvider {

    /**
     * Settings of this calculation, looked up by key.
     */
    Object getAttribute(Object key);

    /**
     * The value of a statement, with or without its leading "=".
     */
    Object eval(String statement) throws UtilEvalError;
}
