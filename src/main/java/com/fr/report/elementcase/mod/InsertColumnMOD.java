package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A column inserted at an index, with the list of column sizes it changes.
 */
public class InsertColumnMOD extends RowColumnMOD {

    public InsertColumnMOD(int index, DynamicUnitList sizes) {
        // false: a column; true: an insertion, so step is +1.
        super(index, sizes, false, true);
    }
}
