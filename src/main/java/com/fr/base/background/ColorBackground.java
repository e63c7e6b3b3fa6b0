/*
 * Keeps one shared ColorBackground per Color in a static map, so getInstance and XML reading hand
 * out the same object for equal colors, while the public no-arg constructor makes an uncached
 * instance with no color. Painting either fills or outlines a shape with the color and puts the
 * previous paint back on the Graphics2D. A null color paints nothing. Equality and hashing depend
 * only on the color. The color is written out as a CSS color for web output, as a JS color with
 * alpha for plain JSON, and as an RGB int in XML.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * ColorBackground
 */
public class ColorBackground extends AbstractBackground {

    private static final long serialVersionUID = -6930147321476711514L;

    /**
     * Maps a Color, or the null key for "no color", to its shared instance; getInstance is the
     * only writer and is synchronized because HashMap is not thread-safe.
     */
    private static Map initializeCBG = new HashMap(); // NOPMD

    private Color color = null;

    public static ColorBackground getInstance() {
        return getInstance(null);
    }

    /**
     * A second call with an equal Color returns the instance built by the first call, for example
     * two calls with Color.red return one object.
     */
    public static synchronized ColorBackground getInstance(Color color) {
        Object valueBg = initializeCBG.get(color);
        if (valueBg != null) {
            return (ColorBackground) valueBg; // NOPMD
        }

        ColorBackground cbg = new ColorBackground(color);
        initializeCBG.put(color, cbg);

        return cbg;
    }

    public ColorBackground() {

    }

    private ColorBackground(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Paint Color Double Side
     * 
     * @param g
     *            画笔
     * @param shape
     *            填充区域
     */
    public void paint(Graphics g, Shape shape) {
        // A null color draws nothing and leaves the Graphics untouched.
        Paint paint = this.getColor();
        if (paint == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(paint);
        g2d.fill(shape);
        // The previous paint is restored so later drawing on the same Graphics is not tinted by
        // this background.
        g2d.setPaint(oldPaint);
    }

    @Override
    public JSONObject toJSONObject(Repository repo, Dimension size) throws JSONException {
        JSONObject jo = super.toJSONObject(repo, size);
        
        jo.put("color", StableUtils.javaColorToCSSColor(this.color));
        
        return jo;
        
    }

    @Override
    protected BufferedImage createBufferedImage(int width, int height) {
        return null;
    }

    /**
     * Paint Color Single Side
     * 
     * @param g
     * @param shape
     */
    public void drawWithGradientLine(Graphics g, Shape shape) {
        Paint paint = this.getColor();
        if (paint == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(paint);
        // Unlike paint, this strokes only the outline of the shape, using the Graphics2D's current
        // stroke.
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ColorBackground && ComparatorUtils.equals(((ColorBackground) object).color, this.color);
    }

    @Override
    public int hashCode() {
        // A null color hashes to 0, so fixHashCode returns the given code unchanged for a
        // colorless background.
        return this.color == null ? 0 : this.color.hashCode();
    }

    /**
     * 会别人修正的hash
     */
    @Override
    public int fixHashCode(int code) {
        return code ^ this.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same Color reference as the original.
        ColorBackground cloned = (ColorBackground) super.clone();

        return cloned;
    }

    /**
     * 转化为Jsonobject.
     * @return JSON对象.
     * @throws JSONException 
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        
        // 如果颜色为空,就不要写color属性值了
        if (this.color != null) {
            js.put("color", StableUtils.javaColor2JSColorWithAlpha(this.color));
        }
        
        return js;
    }

    public String getBackgroundType() {
        return "ColorBackground";//$NON-NLS-1$
    }
    
    /**
     * 读取XML
     */
    @Override
    public Background readAdditionalAttr(XMLableReader reader) {
        ColorBackground colorBackground = null;
        // A missing color attribute yields the shared colorless instance; otherwise the color is
        // parsed, with black as the fallback, and the cached instance for it is returned instead
        // of changing this object.
        if (reader.getAttrAsString("color", null) == null) {//$NON-NLS-1$
            colorBackground = getInstance(null);
        } else {
            colorBackground = getInstance(reader.getAttrAsColor("color", Color.black));//$NON-NLS-1$
        }
        
        return colorBackground;
    }

    /**
     * 写入XML
     * @param writer xml
     */
    @Override
    public void writeAdditionalAttr(XMLPrintWriter writer) {
        writer.attr("name", "ColorBackground");//$NON-NLS-1$
        if (this.getColor() != null) {
           // getRGB packs alpha and RGB into one int.
           writer.attr("color", this.getColor().getRGB()); //$NON-NLS-1$ 
        }
    }
}
