package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a Gantt chart (the start and end of each step of each project). The module registers it for the report layer; no plot of the build reads it.
 */
public class GanttChartData extends ChartData {
}
