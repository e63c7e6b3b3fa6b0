package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * A box of a 3D plot: its front face (x, y, width, height) at depth z, reaching deep further
 * back, drawn through its projection. The front face has the box's colour, the top a lighter and
 * the right side a darker one.
 */
public class Cubic extends Glyph {

    private Projection projection = new Projection();
    private Color color = Color.gray;
    private double x;
    private double y;
    private double z;
    private double width;
    private double height;
    private double deep;

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setCubic(double x, double y, double z, double width, double height, double deep) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
        this.deep = deep;
    }

    /**
     * Takes the colour of the point's series from the colours of the series.
     */
    public void dealCondition(ConditionCollection conditions, DataPoint point, Color[] seriesColors) {
        // Colours cycle by series index: with 3 colours, series 4 takes colour 1. An empty array
        // or a null entry keeps the current colour, gray at first.
        if (seriesColors != null && seriesColors.length > 0 && seriesColors[point.getSeriesIndex() % seriesColors.length] != null) {
            color = seriesColors[point.getSeriesIndex() % seriesColors.length];
        }
    }

    /**
     * Takes the colour of the point's category instead, from the colours of the categories (for
     * a plot of one series).
     */
    public void dealConditionWithSeriesColor(ConditionCollection conditions, DataPoint point, Color[] categoryColors) {
        // Colours cycle by category index, with the same rules for empty arrays and null entries.
        if (categoryColors != null && categoryColors.length > 0 && categoryColors[point.getCategoryIndex() % categoryColors.length] != null) {
            color = categoryColors[point.getCategoryIndex() % categoryColors.length];
        }
    }

    private GeneralPath face(double[][] corners) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < corners.length; i++) {
            // Each corner goes through the projection. GeneralPath takes floats.
            Point2D p = projection.project(corners[i][0], corners[i][1], corners[i][2]);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        path.closePath();
        return path;
    }

    private GeneralPath front() {
        return face(new double[][]{{x, y, z}, {x + width, y, z}, {x + width, y + height, z}, {x, y + height, z}});
    }

    private GeneralPath top() {
        // The back lies at smaller z: z 0 and deep 10 put it at -10.
        double back = z - deep;
        return face(new double[][]{{x, y, z}, {x, y, back}, {x + width, y, back}, {x + width, y, z}});
    }

    private GeneralPath side() {
        double back = z - deep;
        return face(new double[][]{{x + width, y, z}, {x + width, y, back}, {x + width, y + height, back}, {x + width, y + height, z}});
    }

    /**
     * The outline of the box as drawn.
     */
    public Shape getShape() {
        double back = z - deep;
        // The six corners of the silhouette run from the front bottom left, over the top back,
        // down the right back, to the front bottom right.
        return face(new double[][]{{x, y + height, z}, {x, y, z}, {x, y, back}, {x + width, y, back},
                {x + width, y + height, back}, {x + width, y + height, z}});
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Color old = g2d.getColor();
        // Side first, top next, front last, so the front covers the shared edges.
        g2d.setColor(color.darker());
        g2d.fill(side());
        g2d.setColor(color.brighter());
        g2d.fill(top());
        g2d.setColor(color);
        g2d.fill(front());
        g2d.setColor(old);
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof Cubic)) {
            return false;
        }
        Cubic c = (Cubic) ob;
        return c.x == x && c.y == y && c.z == z && c.width == width && c.height == height && c.deep == deep
                && ComparatorUtils.equals(c.color, color) && ComparatorUtils.equals(c.projection, projection);
    }

    public int hashCode() {
        // Uses only coordinates that equals compares, so equal boxes hash alike. The cast drops
        // the fraction.
        return (int) (x + y + z);
    }

    public Object clone() throws CloneNotSupportedException {
        Cubic cloned = (Cubic) super.clone();
        // The projection is copied. The colour is shared, as Color is immutable.
        cloned.projection = (Projection) projection.clone();
        return cloned;
    }
}
