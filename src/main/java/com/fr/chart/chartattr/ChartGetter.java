package com.fr.chart.chartattr;

/**
 * What the report layer builds under "BaseChartGetter" (through StableFactory) to reach the
 * charts without depending on them. No member of it is called in the build yet.
 */
public class ChartGetter {
}
