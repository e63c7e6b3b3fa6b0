package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The oblique projection of a 3D plot: a point at depth z (0 at the front, negative behind) is
 * drawn moved up and to the right by -z times the ratio, in the direction of the angle (degrees
 * above the x axis).
 */
public class Projection implements Serializable, Cloneable {

    /**
     * The depth seen on screen, in pixels, when none is given.
     */
    private static final int DEFAULT_DEEP_BASE = 20;

    private int angle = 45;
    private double ratio = 0.5;

    /**
     * The depth whose projection is deepBase pixels long (-1: the default length).
     */
    public int projecteeDeep(int deepBase) {
        // Example: the default base 20 at ratio 0.5 gives depth 40. The result is rounded to a
        // whole number.
        return (int) Math.round((deepBase < 0 ? DEFAULT_DEEP_BASE : deepBase) / ratio);
    }

    /**
     * The screen place of a point at depth z.
     */
    public Point2D project(double x, double y, double z) {
        // A negative z moves x right and y down in value, which is up on screen. Example: angle
        // 45, ratio 0.5, z -20 moves the point about 7.07 right and 7.07 up.
        return new Point2D.Double(x - z * ratio * Math.cos(Math.toRadians(angle)), y + z * ratio * Math.sin(Math.toRadians(angle)));
    }

    /**
     * How far right (x) and up (y) a depth moves a point.
     */
    public Point2D offset(double deep) {
        // Unlike project, a positive depth gives positive offsets, to be added to x and taken from
        // y. Example: 40 at 45 degrees and ratio 0.5 gives about 14.14 each.
        return new Point2D.Double(deep * ratio * Math.cos(Math.toRadians(angle)), deep * ratio * Math.sin(Math.toRadians(angle)));
    }

    public boolean equals(Object ob) {
        return ob instanceof Projection && ((Projection) ob).angle == angle && ((Projection) ob).ratio == ratio;
    }

    public int hashCode() {
        // Hashes on the angle alone, which agrees with equals because equal projections share it.
        return angle;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("angle", angle).put("ratio", ratio);
    }
}
