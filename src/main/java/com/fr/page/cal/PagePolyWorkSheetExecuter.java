package com.fr.page.cal;

import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * Computes a sheet of report blocks for the page view.
 */
public class PagePolyWorkSheetExecuter extends PolyWorkSheetExecuter {

    /**
     * Adds nothing to the base executer. It computes the sheet with the given parameters.
     */
    public PagePolyWorkSheetExecuter(PolyWorkSheet sheet, Map parameterMap) {
        super(sheet, parameterMap);
    }
}
