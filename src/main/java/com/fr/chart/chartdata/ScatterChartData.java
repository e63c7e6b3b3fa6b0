package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a scatter chart (x and y of each point). The module registers it for the report layer; no plot of the build reads it.
 */
public class ScatterChartData extends ChartData {
}
