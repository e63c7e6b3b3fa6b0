package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a stock chart (open, high, low and close of each category). The module registers it for the report layer; no plot of the build reads it.
 */
public class StockChartData extends ChartData {
}
