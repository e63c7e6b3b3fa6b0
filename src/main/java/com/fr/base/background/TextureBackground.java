/*
 * Fills an area with a repeated square tile: a background colour with the foreground colour in its
 * top-left quarter. The tile's side comes from size, and the colours and size are kept as XML
 * attributes. paint gets the tile from getImage, fills the shape with it as a TexturePaint and
 * restores the caller's paint.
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
 * A background of a small pattern repeated over the area: a square of one colour with a square
 * of another in its top left quarter.
 */
public class TextureBackground extends AbstractBackground {

    private Color foreground = Color.gray;
    private Color background = Color.white;
    /**
     * Side of the tile in pixels. BufferedImage rejects a size of 0 or less with an
     * IllegalArgumentException when the tile is made.
     */
    private int size = 8;

    public TextureBackground() {
    }

    public TextureBackground(Color foreground, Color background, int size) {
        this.foreground = foreground;
        this.background = background;
        this.size = size;
    }

    /**
     * The tile repeated over the area.
     */
    public BufferedImage getImage() {
        BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D t = tile.createGraphics();
        t.setColor(background);
        t.fillRect(0, 0, size, size);
        t.setColor(foreground);
        // Uses integer halving: size 8 gives a 4 by 4 square, size 9 also gives 4 by 4, and size 1
        // gives 0, leaving the tile all background.
        t.fillRect(0, 0, size / 2, size / 2);
        t.dispose();
        return tile;
    }

    public void paint(Graphics g, Shape shape) {
        BufferedImage tile = getImage();
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        // The anchor rectangle matches the tile, so the image repeats at its own size from the
        // user-space origin.
        g2d.setPaint(new TexturePaint(tile, new Rectangle(0, 0, size, size)));
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    protected BufferedImage createBufferedImage(int width, int height) {
        return paintToImage(width, height);
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        foreground = reader.getAttrAsColor("foreground", Color.gray);
        background = reader.getAttrAsColor("background", Color.white);
        size = reader.getAttrAsInt("size", 8);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "TextureBackground").attr("foreground", foreground.getRGB())
                .attr("background", background.getRGB()).attr("size", size);
    }

    public boolean equals(Object o) {
        return o instanceof TextureBackground && ((TextureBackground) o).foreground.equals(foreground)
                && ((TextureBackground) o).background.equals(background) && ((TextureBackground) o).size == size;
    }

    public int hashCode() {
        // Multiplication binds first, so only the background's hash is scaled by 31; the three
        // fields that equals compares are all mixed in.
        return foreground.hashCode() ^ background.hashCode() * 31 ^ size;
    }
}
