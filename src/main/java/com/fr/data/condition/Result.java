package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;

/**
 * An object that conditions are evaluated on (a data point of a chart): it gives the value that
 * stands for a condition's column.
 */
public interface Result {

    /**
     * CommonCondition passes itself so that the value for its column name can be found.
     */
    Object toResult(CommonCondition condition);

    boolean evalWithCondition(Condition condition, Calculator calculator);
}
