package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A column removed at an index, with the list of column sizes it changes.
 */
public class RemoveColumnMOD extends RowColumnMOD {

    public RemoveColumnMOD(int index, DynamicUnitList sizes) {
        // false, false: a column removal, so step is -1.
        super(index, sizes, false, false);
    }
}
