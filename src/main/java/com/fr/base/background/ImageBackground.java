/*
 * Paints an image over an area in one of CoreGraphHelper's layouts. In a background's XML it is
 * stored as a layout attribute plus a base-64 PNG text node. Writing and equals both go through
 * png, which redraws the image into an ARGB buffer and encodes it. Two backgrounds are therefore
 * equal when their layouts and encoded pixels match.
 */
package com.fr.base.background;

import com.fr.base.GraphHelper;
import com.fr.general.Background;
import com.fr.general.FRLogger;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * A background of an image laid out over the area (the layouts of CoreGraphHelper). In XML the
 * image is its PNG in base 64.
 */
public class ImageBackground extends AbstractBackground {

    /**
     * Transient, so Java serialization drops the image, and a deserialized copy has none until its
     * XML is read.
     */
    private transient Image image;
    private int layout = CoreGraphHelper.IMAGE_TILED;

    public ImageBackground() {
    }

    public ImageBackground(Image image, int layout) {
        this.image = image;
        this.layout = layout;
    }

    public Image getDefaultImage() {
        return image;
    }

    /**
     * The image (as getDefaultImage).
     */
    public Image getImage() {
        return image;
    }

    public int getLayout() {
        return layout;
    }

    /**
     * The layout it is painted with at its own size: as getLayout, since the area is unknown.
     */
    public int getLayout4Draw() {
        return layout;
    }

    public void paint(Graphics g, Shape shape) {
        // With no image, nothing at all is painted.
        if (image == null) {
            return;
        }
        Rectangle r = shape.getBounds();
        // Works on a copy of the Graphics so the clip and the shift do not reach the caller; the
        // copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.clip(shape);
        // Shifting to the corner of the bounds lets the image be laid out from 0, 0 within a width
        // by height area.
        g2d.translate(r.x, r.y);
        GraphHelper.paintImage(g2d, r.width, r.height, image, layout, 0, 0, -1, -1);
        g2d.dispose();
    }

    protected BufferedImage createBufferedImage(int width, int height) {
        return paintToImage(width, height);
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        layout = reader.getAttrAsInt("layout", CoreGraphHelper.IMAGE_TILED);
        String data = reader.getElementValue();
        try {
            // When ImageIO finds no readable image in the bytes, read returns null and the image
            // is cleared. Base-64 text that cannot be decoded throws instead, is logged, and
            // leaves the image it had.
            image = data == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.trim())));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "ImageBackground").attr("layout", layout);
        byte[] png = png();
        if (png != null) {
            writer.textNode(Base64.getEncoder().encodeToString(png));
        }
    }

    private byte[] png() {
        if (image == null) {
            return null;
        }
        // getWidth(null) and getHeight(null) return -1 while an image's size is not yet known, and
        // a BufferedImage must be at least 1 by 1, hence the floor of 1.
        BufferedImage b = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        b.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(b, "png", out);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return out.toByteArray();
    }

    public boolean equals(Object o) {
        return o instanceof ImageBackground && ((ImageBackground) o).layout == layout && Arrays.equals(((ImageBackground) o).png(), png());
    }

    public int hashCode() {
        // Backgrounds that equals finds equal always share their layout, so hashing the layout
        // alone agrees with equals.
        return layout;
    }
}
