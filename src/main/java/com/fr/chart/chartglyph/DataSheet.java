package com.fr.chart.chartglyph;

import java.io.Serializable;

/**
 * The setting of a data sheet (the table of a plot's values under it). No plot of the build draws
 * one, so it has no attributes yet.
 */
public class DataSheet implements Serializable {
}
