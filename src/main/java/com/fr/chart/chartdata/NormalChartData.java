package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a chart of series over categories. The module registers it for the report layer; no plot of the build reads it.
 */
public class NormalChartData extends ChartData {
}
