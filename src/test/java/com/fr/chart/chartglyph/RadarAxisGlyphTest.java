/*
 * Lays out five-category radar axes over a 400 by 300 area, paints them onto an image, and checks
 * where values land and which pixels get colour; it also checks the step chosen for a range.
 * radar() must set the categories, labels and range before init lays the axes out. draw() paints
 * over a white fill in a fixed order: band background, then grid, then axis, so later layers cover
 * earlier ones.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A radar axis of five categories over 0..100, drawn on an image.
 */
public class RadarAxisGlyphTest {

    /**
     * Fill for the band background, compared pixel for pixel below.
     */
    private static final Color BAND = new Color(0xCCE0FF);

    private static RadarAxisGlyph radar(double min, double max) {
        RadarAxisGlyph radar = new RadarAxisGlyph();
        radar.setCategoryCount(5);
        for (String label : new String[]{"A", "B", "C", "D", "E"}) {
            radar.addCategoryLabel(label);
        }
        radar.setMinValue(min);
        radar.setMaxValue(max);
        radar.init(new Rectangle2D.Double(0, 0, 400, 300));
        return radar;
    }

    private static BufferedImage draw(RadarAxisGlyph radar) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        radar.paintRadarBackground(g, BAND);
        radar.drawAxisGrid(g);
        radar.draw(g, 96);
        return image;
    }

    /**
     * Looks at the 3 by 3 block around the rounded position, so a line one pixel off still counts.
     * The block must lie inside the image, or getRGB throws.
     */
    private static boolean near(BufferedImage image, double x, double y, Color color) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (image.getRGB((int) Math.round(x) + dx, (int) Math.round(y) + dy) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    // The middle of the ring's edge between axes 2 and 3, at the bottom.
    private static Point2D bottomEdge(RadarAxisGlyph radar, double value) {
        Point2D p2 = radar.getPointInBounds(2, value);
        Point2D p3 = radar.getPointInBounds(3, value);
        return new Point2D.Double((p2.getX() + p3.getX()) / 2, (p2.getY() + p3.getY()) / 2);
    }

    /**
     * Value 100 on axis 0 lands at (200,0) and value 20 at y 120, so the centre is at y 150 with a
     * radius of 150: 150 - 150*20/100 = 120. The spoke checks at y 50 and 140 fall near the values
     * 67 and 7, off every ring.
     */
    @Test
    public void spokesFromTheCentreAndRingsAtEachUnit() {
        RadarAxisGlyph radar = radar(0, 100);
        radar.setMainUnit(20);
        BufferedImage image = draw(radar);
        assertEquals(new Point2D.Double(200, 0), radar.getPointInBounds(0, 100));
        assertEquals(120, radar.getPointInBounds(0, 20).getY(), 1e-9);
        // spoke 0 straight up from the centre, between the rings
        assertTrue(near(image, 200, 50, Color.gray));
        assertTrue(near(image, 200, 140, Color.gray));
        // rings at 20 and 60, the band 40..60 filled, 20..40 not
        Point2D ring60 = bottomEdge(radar, 60);
        assertTrue(near(image, ring60.getX(), ring60.getY(), Color.lightGray));
        Point2D ring20 = bottomEdge(radar, 20);
        assertTrue(near(image, ring20.getX(), ring20.getY(), Color.lightGray));
        // The band at value 50 is read exactly rather than through near, since it lies inside a
        // filled area. Value 30 must stay white, so filled and unfilled bands take turns.
        Point2D band = bottomEdge(radar, 50);
        assertEquals(BAND.getRGB(), image.getRGB((int) band.getX(), (int) band.getY()));
        Point2D gap = bottomEdge(radar, 30);
        assertEquals(Color.white.getRGB(), image.getRGB((int) gap.getX(), (int) gap.getY()));
    }

    /**
     * The timeout turns a hang into a failure instead of blocking the run. A range of zero width
     * must still yield a positive unit, and an explicit unit of 0 must still draw.
     */
    @Test(timeout = 5000)
    public void equalMinimumAndMaximumOrAUnitOf0DoNotHang() {
        RadarAxisGlyph radar = radar(50, 50);
        assertTrue(radar.getMainUnit() > 0);
        draw(radar);
        radar = radar(0, 100);
        radar.setMainUnit(0);
        draw(radar);
    }

    /**
     * compareTo is used because BigDecimal.equals also compares scale, so 20 and 2E+1 would
     * differ. The step comes out near a fifth of the span on a round value: 100 gives 20, 15 gives
     * 5 rather than 3, and 0.7 gives 0.2 rather than 0.14. An empty span, at 0 or at 1, falls back
     * to 0.2.
     */
    @Test
    public void incrementIsARoundStepOfAboutAFifth() {
        assertEquals(0, new BigDecimal("20").compareTo(AxisHelper.calculateIncrement(0, 100)));
        assertEquals(0, new BigDecimal("5").compareTo(AxisHelper.calculateIncrement(-3, 12)));
        assertEquals(0, new BigDecimal("0.2").compareTo(AxisHelper.calculateIncrement(0, 0.7)));
        assertEquals(0, new BigDecimal("0.2").compareTo(AxisHelper.calculateIncrement(0, 0)));
        assertEquals(0, new BigDecimal("0.2").compareTo(AxisHelper.calculateIncrement(1, 1)));
    }
}
