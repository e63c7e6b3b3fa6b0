package com.fr.write;

import com.fr.report.core.cal.SE;

/**
 * A write result sheet, given the computation it comes from.
 */
public interface WBProvider {

    /**
     * While the SE is null, the sheet gives nothing from its computation.
     */
    void setSE(SE se);
}
