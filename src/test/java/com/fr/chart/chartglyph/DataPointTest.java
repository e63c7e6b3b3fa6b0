/*
 * Builds single data points and a small two-series plot without painting anything, then checks
 * three things about points: which conditions a point meets, the HTML area tag it gives against a
 * chart's plot bounds, and how a plot settles labels stacked on one spot. Each test makes its own
 * objects, so no state passes between them.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.TextAttr;
import com.fr.data.condition.CommonCondition;
import com.fr.script.Calculator;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules data points and plots rest on: conditions on a point's fields, its image map area, and
 * labels kept clear of each other.
 */
public class DataPointTest {

    /**
     * The point is built with the zero-based indexes 1 and 0, yet conditions on the category and
     * series indexes match "1" and "2", one above the stored values, while the step index stays 0.
     * The value 3.5 against "3" must pass under operator 2 and fail under operator 4, and a null
     * condition gives false rather than an exception.
     */
    @Test
    public void conditionsSeeOneBasedIndexesValuesAndNames() {
        DataPoint point = new DataPoint(1, 0, "C1", "S2", 3.5);
        Calculator c = Calculator.createCalculator();
        assertTrue(point.evalWithCondition(new CommonCondition(ChartConstants.CATEGORY_INDEX, 0, "1"), c));
        assertTrue(point.evalWithCondition(new CommonCondition("Series_Index", 0, "2"), c));
        assertTrue(point.evalWithCondition(new CommonCondition(ChartConstants.STEP_INDEX, 0, "0"), c));
        assertTrue(point.evalWithCondition(new CommonCondition(ChartConstants.VALUE, 2, "3"), c));
        assertFalse(point.evalWithCondition(new CommonCondition(ChartConstants.VALUE, 4, "3"), c));
        assertTrue(point.evalWithCondition(new CommonCondition(ChartConstants.SERIES_NAME, 0, "S2"), c));
        assertFalse(point.evalWithCondition(null, c));
    }

    /**
     * The coordinates are the shape moved by the plot origin (5,5). The right edge 10+30+5 gives
     * 45 and the bottom 20+40+5 gives 65, while left and top come out 2 less than 10+5 and 20+5,
     * at 13 and 23. A point whose value is null gives an empty div in place of an area.
     */
    @Test
    public void rectangleAreaOnTheWholeImage() {
        DataPoint point = new DataPoint(0, 0, "C", "S", 1);
        point.setShape(new Rectangle2D.Double(10, 20, 30, 40));
        PlotGlyph plot = new MapPlotGlyph();
        plot.setBounds(new Rectangle2D.Double(5, 5, 100, 100));
        ChartGlyph chart = new ChartGlyph();
        chart.setPlotGlyph(plot);
        assertEquals("<area shape=\"rect\" coords=\"13,23,45,65\" alt=\"\"></area>", point.getImageMapAreaTag(chart).toString());
        point.setValueIsNull(true);
        assertEquals("<div></div>", point.getImageMapAreaTag(chart).toString());
    }

    /**
     * Both series put a label on the same 30 by 12 box. After dealLabelBoundsInOrder at least one
     * label must remain, two remaining labels must not overlap, and the first remaining label must
     * lie within the plot widened by 3 on every side.
     */
    @Test
    public void overlappingLabelsAreMovedApartOrHidden() {
        PlotGlyph plot = new MapPlotGlyph();
        plot.setBounds(new Rectangle2D.Double(0, 0, 200, 100));
        for (int s = 0; s < 2; s++) {
            DataSeries series = new DataSeries(s);
            DataPoint point = new DataPoint(s, 0, "C", "S" + s, s);
            TextGlyph label = new TextGlyph("label", new TextAttr());
            label.setBounds(new Rectangle2D.Double(50, 50, 30, 12));
            point.setDataLabel(label);
            series.addDataPoint(point);
            plot.addSeries(series);
        }
        plot.dealLabelBoundsInOrder();
        Rectangle2D first = plot.getSeries(0).getDataPoint(0).getDataLabel().getBounds();
        Rectangle2D second = plot.getSeries(1).getDataPoint(0).getDataLabel().getBounds();
        assertFalse(first == null && second == null);
        assertTrue(first == null || second == null || !first.intersects(second));
        assertTrue(new Rectangle2D.Double(-3, -3, 206, 106).contains(first == null ? second : first));
    }
}
