package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a map chart over a GIS map (addresses or coordinates with their values). The module registers it for the report layer; no plot of the build reads it.
 */
public class GisMapChartData extends ChartData {
}
