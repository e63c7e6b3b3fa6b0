package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;

/**
 * A row removed at an index, with the list of row sizes it changes.
 */
public class RemoveRowMOD extends RowColumnMOD {

    public RemoveRowMOD(int index, DynamicUnitList sizes) {
        // true, false: a row removal, so step is -1.
        super(index, sizes, true, false);
    }
}
