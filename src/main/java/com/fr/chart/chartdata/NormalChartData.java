package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * The data of a chart of series over categories: the categories, and each series' name and its
 * values, one per category.
 */
public class NormalChartData extends ChartData {

    private Object[] categories;
    private Object[] seriesNames;
    /**
     * values[i] belongs to seriesNames[i]. Nothing checks that each row is as long as categories,
     * and the arrays are kept as they are passed in.
     */
    private Object[][] values;

    public NormalChartData() {
        // The default has no categories and no series.
        this(new Object[0], new Object[0], new Object[0][]);
    }

    public NormalChartData(Object[] categories, Object[] seriesNames, Object[][] values) {
        this.categories = categories;
        this.seriesNames = seriesNames;
        this.values = values;
    }

    public Object[] getCategories() {
        return categories;
    }

    public Object[] getSeriesNames() {
        return seriesNames;
    }

    /**
     * The values of the series at the index, in the order of the categories.
     */
    public Object[] getValues(int seriesIndex) {
        // An index outside the series throws ArrayIndexOutOfBoundsException.
        return values[seriesIndex];
    }
}
