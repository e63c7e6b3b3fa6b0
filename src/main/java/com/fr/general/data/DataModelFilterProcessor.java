package com.fr.general.data;

import com.fr.stable.fun.FilterProcessor;
import com.fr.stable.script.CalculatorProvider;

/**
 * Plug-in that filters the rows of a data model.
 */
public interface DataModelFilterProcessor extends FilterProcessor {

    /**
     * The rows, of those given by their indexes, that the condition keeps.
     */
    int[] getFilterRowsByIndex(Condition condition, DataModel model, int[] rows, CalculatorProvider calculator);
}
