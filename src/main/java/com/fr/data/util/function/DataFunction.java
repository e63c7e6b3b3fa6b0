package com.fr.data.util.function;

import com.fr.data.impl.GroupList;

/**
 * An aggregate over a run of values (SUM, COUNT...).
 */
public interface DataFunction extends Cloneable {

    /**
     * Clears the run so the same function can aggregate another one.
     */
    void reset();

    void addData(Object data);

    Object getResult();

    String getFormula();

    void cal_when_traverse_result(GroupList gl, Object value);

    void cal_after_traverse_result(GroupList gl);

    Object clone() throws CloneNotSupportedException;
}
