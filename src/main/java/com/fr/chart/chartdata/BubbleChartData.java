package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a bubble chart (x, y and size of each bubble). The module registers it for the report layer; no plot of the build reads it.
 */
public class BubbleChartData extends ChartData {
}
