package com.fr.stable;

/**
 * A named parameter with a value (a formula when it is computed).
 */
public interface ParameterProvider {

    String getName();

    Object getValue();

    /**
     * Any Object, a plain value or a formula.
     */
    void setValue(Object value);
}
