/*
 * Lays out a 3D bar plot of two series over three categories on a 0 to 100 value axis and draws it
 * onto a 400 by 300 image. The checks read pixels at the shapes layout gave each point: front
 * faces in series colours, labels touching their bars, taller bars for higher values, tooltips and
 * image-map tags. Alert lines from a formula or an array result are found by reading red pixels at
 * the axis position. Alert labels are found by drawn, which renders the text alone and searches
 * the image for the same red pattern.
 */
package com.fr.chart.chartglyph;

import com.fr.base.Formula;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FArray;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A 3D bar plot of two series over three categories, laid out and drawn on an image.
 */
public class Bar3DPlotGlyphTest {

    /**
     * Rows are series and columns categories, so VALUES[1][2] = 90 is S2 in C3.
     */
    private static final double[][] VALUES = {{40, 60, 80}, {20, 50, 90}};

    private static Bar3DPlotGlyph plot(ValueAxisGlyph y) {
        Bar3DPlotGlyph plot = new Bar3DPlotGlyph();
        plot.setBounds(new Rectangle2D.Double(0, 0, 400, 300));
        plot.setxAxisGlyph(new CategoryAxisGlyph(new String[]{"C1", "C2", "C3"}));
        // A fixed 0 to 100 range, so bar heights and alert positions are measured against it
        // rather than against the data.
        y.setMinValue(0);
        y.setMaxValue(100);
        plot.setyAxisGlyph(y);
        for (int s = 0; s < 2; s++) {
            DataSeries series = new DataSeries(s);
            for (int c = 0; c < 3; c++) {
                // Categories C1 to C3 and series S1 and S2 are the names the tooltip check reads
                // back.
                DataPoint point = new DataPoint(s, c, "C" + (c + 1), "S" + (s + 1), VALUES[s][c]);
                // Element 4 of the label parameters holds the value text, which becomes the
                // point's label.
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
        alert.setAlertValueFormula(new Formula("=75"));
        y.addAlertValue(alert);
        Bar3DPlotGlyph plot = plot(y);
        plot.layoutAxisGlyph(96);
        plot.layoutDataSeriesGlyph(96);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // A white background, so uncovered pixels cannot match a series colour or the exact red of
        // an alert line.
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        plot.draw(g, 96);

        // Shapes are in plot coordinates, so pixel reads add the plot's origin.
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
                // The label's bottom lies within one label height of the bar's top.
                assertTrue(Math.abs(label.getMaxY() - box.getMinY()) <= label.getHeight());
            }
        }
        // the higher bar of the same series is the taller one
        assertTrue(plot.getSeries(1).getDataPoint(2).getShape().getBounds().height
                > plot.getSeries(1).getDataPoint(0).getShape().getBounds().height);

        DataPoint first = plot.getSeries(0).getDataPoint(0);
        // With ${VALUE}, the tooltip puts the series, the category and the value on separate
        // lines.
        assertEquals("S1\nC1\n40", first.createHotTooltip(new AttrContents("${VALUE}")));
        ChartGlyph chart = new ChartGlyph();
        chart.setPlotGlyph(plot);
        String area = first.getImageMapAreaTag(chart).toString();
        // The image-map tag is a polygon; the tag text is printed when the check fails.
        assertTrue(area, area.startsWith("<area shape=\"poly\" coords=\""));

        // the plot draws its alert line at 75 (its formula's value) with the label "Alert(75)"
        int lineY = (int) Math.round(bounds.getY() + y.getPoint2D(75).getY());
        // A spread of 1 also accepts the rows just above and below, which absorbs the rounding.
        assertTrue(isRed(image, (int) bounds.getX() + 1, lineY, 1));
        assertTrue(drawn(image, "Alert(75)"));
    }

    // An alert formula of several values gives a line at each; a label without a shared label
    // path is drawn too.
    @Test
    public void alertLinesOfAnArrayAndALabelWithoutSharedPath() {
        ValueAxisGlyph y = new ValueAxisGlyph();
        ChartAlertValueGlyph alert = new ChartAlertValueGlyph();
        FArray values = new FArray();
        values.add(Integer.valueOf(25));
        values.add(Integer.valueOf(75));
        // An FArray result gives one alert line per element, here at 25 and 75.
        alert.getAlertValueFormula().setResult(values);
        y.addAlertValue(alert);
        Bar3DPlotGlyph plot = plot(y);
        plot.layoutAxisGlyph(96);
        plot.layoutDataSeriesGlyph(96);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        plot.draw(image.createGraphics(), 96);
        Rectangle2D bounds = plot.getBounds();
        assertTrue(isRed(image, (int) bounds.getX() + 1, (int) Math.round(bounds.getY() + y.getPoint2D(25).getY()), 1));
        assertTrue(isRed(image, (int) bounds.getX() + 1, (int) Math.round(bounds.getY() + y.getPoint2D(75).getY()), 1));

        // An alert glyph drawn alone, with only an axis and an index value of 50, still draws its
        // label Alert(50).
        ChartAlertValueGlyph alone = new ChartAlertValueGlyph();
        alone.setValuAxisGlyph(y);
        alone.setIndexValue(50);
        image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Translating by the plot origin puts the alert where it would sit inside the plot.
        g.translate(bounds.getX(), bounds.getY());
        alone.draw(g, 96);
        assertTrue(drawn(image, "Alert(50)"));
    }

    // Whether the text is drawn in red in the default font somewhere in the image.
    private static boolean drawn(BufferedImage image, String text) {
        // Draws the text alone in red on a 100 by 30 image and records each exactly red pixel as
        // the pattern to look for.
        BufferedImage alone = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
        TextAttr attr = new TextAttr();
        attr.setFRFont(FRFont.getInstance().applyForeground(Color.red));
        GlyphUtils.drawStrings(alone.createGraphics(), text, attr, new Rectangle2D.Double(0, 0, 100, 30), 96);
        List<Point> ink = new ArrayList<Point>();
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 30; y++) {
                if (isRed(alone, x, y, 0)) {
                    ink.add(new Point(x, y));
                }
            }
        }
        // Offsets start at -100 and -30, so placements partly off the image are tried too;
        // off-image pixels count as not red, so those fail unless the pattern is empty, which
        // matches at the first offset.
        for (int x = -100; x < image.getWidth(); x++) {
            for (int y = -30; y < image.getHeight(); y++) {
                boolean all = true;
                for (int i = 0; i < ink.size() && all; i++) {
                    all = isRed(image, x + ink.get(i).x, y + ink.get(i).y, 0);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any pixel from y - spread to y + spread in column x is exactly red; pixels outside
     * the image count as not red.
     */
    private static boolean isRed(BufferedImage image, int x, int y, int spread) {
        for (int dy = -spread; dy <= spread; dy++) {
            if (x >= 0 && x < image.getWidth() && y + dy >= 0 && y + dy < image.getHeight()
                    && image.getRGB(x, y + dy) == Color.red.getRGB()) {
                return true;
            }
        }
        return false;
    }
}
