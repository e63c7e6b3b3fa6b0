package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A row inserted at an index, with the list of row sizes it changes.
 */
public class InsertRowMOD extends RowColumnMOD {

    public InsertRowMOD(int index, DynamicUnitList sizes) {
        // true: a row; true: an insertion, so step is +1.
        super(index, sizes, true, true);
    }
}
