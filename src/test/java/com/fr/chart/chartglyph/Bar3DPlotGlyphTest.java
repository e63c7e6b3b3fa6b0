package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.TextAttr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J33: a 3D bar plot of two series over three categories, laid out and drawn on an image.
 */
public class Bar3DPlotGlyphTest {

    private static final double[][] VALUES = {{40, 60, 80}, {20, 50, 90}};

    private static Bar3DPlotGlyph plot(ValueAxisGlyph y) {
        Bar3DPlotGlyph plot = new Bar3DPlotGlyph();
        plot.setBounds(new Rectangle2D.Double(0, 0, 400, 300));
        plot.setxAxisGlyph(new CategoryAxisGlyph(new String[]{"C1", "C2", "C3"}));
        y.setMinValue(0);
        y.setMaxValue(100);
        plot.setyAxisGlyph(y);
        for (int s = 0; s < 2; s++) {
            DataSeries series = new DataSeries(s);
            for (int c = 0; c < 3; c++) {
                DataPoint point = new DataPoint(s, c, "C" + (c + 1), "S" + (s + 1), VALUES[s][c]);
                String value = (String) point.getParameters4Labels(new AttrContents())[4].getValue();
                point.setDataLabel(new TextGlyph(value, new TextAttr()));
                series.addDataPoint(point);
            }
            plot.addSeries(series);
        }
        return plot;
    }

    @Test
    public void barsInSeriesColoursWithLabelsTooltipsAndAlertLine() throws Exception {
        ValueAxisGlyph y = new ValueAxisGlyph();
        ChartAlertValueGlyph alert = new ChartAlertValueGlyph();
        Formula formula = new Formula("=40");
        formula.setResult("40");
        alert.setAlertValueFormula(formula);
        y.addAlertValue(alert);
        Bar3DPlotGlyph plot = plot(y);
        plot.layoutAxisGlyph(96);
        plot.layoutDataSeriesGlyph(96);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        plot.draw(g, 96);

        Rectangle2D bounds = plot.getBounds();
        Color[] colors = plot.createColors4Series();
        for (int s = 0; s < 2; s++) {
            for (int c = 0; c < 3; c++) {
                DataPoint point = plot.getSeries(s).getDataPoint(c);
                Rectangle box = point.getShape().getBounds();
                // the bottom left corner of the box is its front face
                int rgb = image.getRGB((int) bounds.getX() + box.x + 2, (int) bounds.getY() + box.y + box.height - 2);
                assertEquals(colors[s].getRGB(), rgb);
                Rectangle2D label = point.getDataLabel().getBounds();
                assertNotNull(label);
                assertTrue(Math.abs(label.getMaxY() - box.getMinY()) <= label.getHeight());
            }
        }
        // the higher bar of the same series is the taller one
        assertTrue(plot.getSeries(1).getDataPoint(2).getShape().getBounds().height
                > plot.getSeries(1).getDataPoint(0).getShape().getBounds().height);

        DataPoint first = plot.getSeries(0).getDataPoint(0);
        assertEquals("S1\nC1\n40", first.createHotTooltip(new AttrContents("${VALUE}")));
        ChartGlyph chart = new ChartGlyph();
        chart.setPlotGlyph(plot);
        String area = first.getImageMapAreaTag(chart).toString();
        assertTrue(area, area.startsWith("<area shape=\"poly\" coords=\""));

        alert.dealWithAlertLine();
        alert.setIndexValue(40);
        alert.setAlertLabelPaths(new GeneralPath());
        g.translate(bounds.getX(), bounds.getY());
        alert.draw(g, 96);
        int lineY = (int) Math.round(bounds.getY() + y.getPoint2D(40).getY());
        assertTrue(isRed(image, (int) bounds.getX() + 1, lineY));
        // the label sits right of the plot, level with the line, in the line's colour
        Rectangle2D shape = alert.getShape().getBounds2D();
        assertTrue(shape.getMaxX() > bounds.getWidth());
        boolean redLabel = false;
        for (int x = (int) bounds.getMaxX() + 1; x < 400; x++) {
            for (int dy = -6; dy <= 6; dy++) {
                redLabel |= isRed(image, x, lineY + dy);
            }
        }
        assertTrue(redLabel);
    }

    private static boolean isRed(BufferedImage image, int x, int y) {
        for (int dy = -1; dy <= 1; dy++) {
            if (image.getRGB(x, y + dy) == Color.red.getRGB()) {
                return true;
            }
        }
        return false;
    }
}
