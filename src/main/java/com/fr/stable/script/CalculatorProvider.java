package com.fr.stable.script;

/**
 * A calculation as the lower layers see it: the attributes it runs with.
 */
public interface CalculatorProvider {

    Object getAttribute(Object key);
}
