package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell whose present is set as it is computed.
 */
public interface DynamicAttrElem {

    /**
     * Sets the present by which the computed cell shows its value.
     */
    void setPresent(Present present);
}
