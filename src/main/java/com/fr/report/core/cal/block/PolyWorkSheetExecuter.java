package com.fr.report.core.cal.block;

import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Computes a sheet of report blocks (a PolyWorkSheet) with parameters.
 */
public abstract class PolyWorkSheetExecuter {

    protected final PolyWorkSheet sheet;
    /**
     * The parameters are kept as the map given, and every computation of the sheet reads them from
     * it.
     */
    protected final Map parameterMap;

    protected PolyWorkSheetExecuter(PolyWorkSheet sheet, Map parameterMap) {
        this.sheet = sheet;
        this.parameterMap = parameterMap;
    }
}
