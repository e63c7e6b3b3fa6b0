package com.fr.data.impl;

import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.stable.script.CalculatorProvider;

/**
 * The row filter used when no plug-in gives one: the rows stay as their indexes give them, the
 * condition itself deciding which of them it keeps.
 */
public class IndexDataModelFilterImpl implements DataModelFilterProcessor {

    public int[] getFilterRowsByIndex(Condition condition, DataModel model, int[] rows, CalculatorProvider calculator) {
        // The same array is returned, and no row is dropped here whatever the condition.
        return rows;
    }
}
