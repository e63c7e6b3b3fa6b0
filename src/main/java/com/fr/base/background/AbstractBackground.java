package com.fr.base.background;

import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * Base of the backgrounds. In XML a background is a Background element whose name attribute is
 * its class's simple name; the rest of its attributes are its own.
 */
public abstract class AbstractBackground implements Background, Serializable {

    /**
     * Does nothing by default.
     */
    public void layoutDidChange(int width, int height) {
    }

    public JSONObject toJSONObject() throws JSONException {
        // Only the name; subclasses add their own fields.
        return new JSONObject().put("name", getClass().getSimpleName());
    }

    public JSONObject toJSONObject(Repository repo, Dimension size) throws JSONException {
        JSONObject jo = toJSONObject();
        // Without a size, or when createBufferedImage gives null, no url is put.
        BufferedImage image = size == null ? null : createBufferedImage(size.width, size.height);
        if (image != null) {
            jo.put("url", repo.checkoutObject(image, "image"));
        }
        return jo;
    }

    /**
     * The background painted into an image of the size; null when it needs none.
     */
    protected abstract BufferedImage createBufferedImage(int width, int height);

    public int fixHashCode(int code) {
        // Mixes this background's hash into the caller's code.
        return code ^ hashCode();
    }

    /**
     * The background an element read from XML stands for (this one, filled, or a shared one).
     */
    public abstract Background readAdditionalAttr(XMLableReader reader);

    public abstract void writeAdditionalAttr(XMLPrintWriter writer);

    public Object clone() throws CloneNotSupportedException {
        // Shallow: fields refer to the same objects as the original.
        return super.clone();
    }

    /**
     * Paints the background into a new image with the standard paint(Graphics, Shape).
     */
    protected BufferedImage paintToImage(int width, int height) {
        // BufferedImage throws on a zero or negative size, so such a size gives null instead.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB, so areas that are not painted stay transparent.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        paint(g, new java.awt.Rectangle(0, 0, width, height));
        // Releases the graphics once painting is done; the image keeps what was painted.
        g.dispose();
        return image;
    }
}
