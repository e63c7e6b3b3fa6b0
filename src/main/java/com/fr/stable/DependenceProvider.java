package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/**
 * Something whose value depends on names (cells, parameters) of a calculation.
 */
public interface DependenceProvider {

    /**
     * The names the value reads within the given calculation.
     */
    String[] dependence(CalculatorProvider calculator);
}
