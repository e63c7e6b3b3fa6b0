/*
 * Holds position and size as four units that are compared by their stored FU values, so a
 * rectangle built from inches equals one built from the same lengths in points.
 */
package com.fr.stable.unit;

/**
 * A rectangle measured in units.
 */
public class UnitRectangle {

    public final UNIT x;
    public final UNIT y;
    public final UNIT width;
    public final UNIT height;

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        return x.hashCode() ^ y.hashCode() * 31 ^ width.hashCode() * 17 ^ height.hashCode();
    }
}
