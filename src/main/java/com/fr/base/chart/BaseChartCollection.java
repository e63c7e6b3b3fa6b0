package com.fr.base.chart;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.script.CalculatorProvider;

/**
 * The charts of a cell or float element, as the report layer sees them.
 */
public interface BaseChartCollection {

    /**
     * The formulas of the charts follow the cells they refer to.
     */
    void modFormulaString(MOD_COLUMN_ROW mod);

    /**
     * The painter of the chart shown, its data computed in the calculation of a computed sheet.
     */
    BaseChartPainter createResultChartPainter(CalculatorProvider calculator);
}
