/*
 * Fills an area with a repeated 8 by 8 hatch in a foreground and a background colour, keeping the
 * pattern number and both colours as XML attributes. getImage draws a single tile. paint wraps
 * that tile in a TexturePaint, fills the shape and restores the caller's paint.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a hatch repeated over the area in an 8 px tile: pattern 0 horizontal lines,
 * 1 vertical lines, 2 rising diagonals, 3 falling diagonals, anything else a grid.
 */
public class PatternBackground extends AbstractBackground {

    /**
     * Side of the square tile in pixels, so the lines drawn at TILE / 2 fall on row or column 4.
     */
    private static final int TILE = 8;

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    /**
     * The tile of the pattern.
     */
    public BufferedImage getImage() {
        BufferedImage tile = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D t = tile.createGraphics();
        t.setColor(background);
        t.fillRect(0, 0, TILE, TILE);
        t.setColor(foreground);
        // Index 0, and any index above 3, gets the horizontal line. Above 3 the two checks
        // together make a grid. A negative index matches no case and leaves a plain background
        // tile.
        if (patternIndex == 0 || patternIndex > 3) {
            t.drawLine(0, TILE / 2, TILE, TILE / 2);
        }
        if (patternIndex == 1 || patternIndex > 3) {
            t.drawLine(TILE / 2, 0, TILE / 2, TILE);
        }
        if (patternIndex == 2) {
            // Runs corner to corner on the last pixel, from (0, 7) to (7, 0), so the diagonals of
            // neighbouring tiles join into unbroken lines.
            t.drawLine(0, TILE - 1, TILE - 1, 0);
        } else if (patternIndex == 3) {
            t.drawLine(0, 0, TILE - 1, TILE - 1);
        }
        t.dispose();
        return tile;
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // A new tile is drawn on each paint. Anchoring it at 0, 0 in user space lines the pattern
        // up with the coordinate origin rather than with the shape, so adjacent areas share one
        // grid.
        g2d.setPaint(new TexturePaint(getImage(), new Rectangle(0, 0, TILE, TILE)));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    protected BufferedImage createBufferedImage(int width, int height) {
        return paintToImage(width, height);
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        patternIndex = reader.getAttrAsInt("patternIndex", 0);
        foreground = reader.getAttrAsColor("foreground", Color.black);
        background = reader.getAttrAsColor("background", Color.white);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "PatternBackground").attr("patternIndex", patternIndex)
                .attr("foreground", foreground.getRGB()).attr("background", background.getRGB());
    }

    public boolean equals(Object o) {
        return o instanceof PatternBackground && ((PatternBackground) o).patternIndex == patternIndex
                && ((PatternBackground) o).foreground.equals(foreground) && ((PatternBackground) o).background.equals(background);
    }

    public int hashCode() {
        // Uses only the index and the foreground; equal patterns have equal values of both, so
        // this agrees with equals.
        return patternIndex ^ foreground.hashCode();
    }
}
