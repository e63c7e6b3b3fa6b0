package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a meter chart (the value of each meter). The module registers it for the report layer; no plot of the build reads it.
 */
public class MeterChartData extends ChartData {
}
