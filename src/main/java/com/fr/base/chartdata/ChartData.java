package com.fr.base.chartdata;

import java.io.Serializable;

/**
 * The data a chart is drawn from; each kind of plot reads its own kind.
 */
public abstract class ChartData implements Serializable, Cloneable {
}
