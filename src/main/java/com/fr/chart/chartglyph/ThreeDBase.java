package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The walls of a 3D plot: the back wall behind the plot and the base the boxes stand on: the
 * floor for upright boxes (cover 1), the left wall for lying ones (cover 2). The whole box spans
 * from its base point (top left) over its width and height.
 */
public class ThreeDBase implements Serializable, Cloneable {

    private static final Color WALL = new Color(0xF0F0F0);
    private static final Color BASE = new Color(0xD8D8D8);
    private static final Color EDGE = Color.gray;

    private Rectangle2D front = new Rectangle2D.Double();
    private double dx;
    private double dy;
    /**
     * This is empty by default, so only the back wall is drawn until covers are set.
     */
    private byte[] covers = new byte[0];
    private boolean isHorizontal;

    /**
     * Sets the front rectangle of the plot and how far right and up its back lies.
     */
    public void setBox(Rectangle2D front, double dx, double dy) {
        // The rectangle is kept, not copied, so later changes to it show in the walls.
        this.front = front;
        this.dx = dx;
        this.dy = dy;
    }

    public void setCovers(byte[] covers) {
        this.covers = covers;
    }

    public void setIsHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }

    public Point2D getBasePoint() {
        // Example: front (10, 50, 200, 100) with dx 20 and dy 15 gives base point (10, 35), width
        // 220 and height 115.
        return new Point2D.Double(front.getX(), front.getY() - dy);
    }

    public double getWidth() {
        return front.getWidth() + dx;
    }

    public double getHeight() {
        return front.getHeight() + dy;
    }

    public void draw(Graphics2D g2d) {
        Color old = g2d.getColor();
        // The back wall is the front moved right by dx and up by dy. It is drawn first, so the
        // base strips fall over it.
        Rectangle2D back = new Rectangle2D.Double(front.getX() + dx, front.getY() - dy, front.getWidth(), front.getHeight());
        fill(g2d, back, WALL);
        for (byte cover : covers) {
            // Cover 1 draws the strip back from the front's bottom edge, and cover 2 the strip
            // back from its left edge. Any other value draws nothing, and a repeated value draws
            // its strip again.
            if (cover == 1) {
                fill(g2d, quad(front.getMinX(), front.getMaxY(), front.getMaxX(), front.getMaxY()), BASE);
            } else if (cover == 2) {
                fill(g2d, quad(front.getMinX(), front.getMinY(), front.getMinX(), front.getMaxY()), BASE);
            }
        }
        // The colour is restored, since fill leaves the edge colour set.
        g2d.setColor(old);
    }

    // The strip between an edge of the front and the same edge at the back.
    private GeneralPath quad(double x1, double y1, double x2, double y2) {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) x1, (float) y1);
        path.lineTo((float) x2, (float) y2);
        // The path runs along the front edge and then back along the back edge in reverse, so the
        // four corners go round the strip without crossing.
        path.lineTo((float) (x2 + dx), (float) (y2 - dy));
        path.lineTo((float) (x1 + dx), (float) (y1 - dy));
        path.closePath();
        return path;
    }

    private static void fill(Graphics2D g2d, java.awt.Shape shape, Color color) {
        g2d.setColor(color);
        g2d.fill(shape);
        g2d.setColor(EDGE);
        g2d.draw(shape);
    }
}
