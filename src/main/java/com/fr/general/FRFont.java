package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Font;

/**
 * A font of a cell: a java.awt.Font whose size is in points, with the colour and the decorations
 * Java's font lacks. Underline codes: 0 none, 1 single, 6 double. A font is never changed; the
 * apply methods give new fonts.
 */
public class FRFont extends Font {

    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough,
                   boolean shadow, boolean superscript, boolean subscript) {
        // Font's constructor takes whole points, so the size is rounded there.
        super(name, style, Math.round(size));
        this.size = Math.round(size);
        // The exact size is kept, and getSize2D returns it. 10.5 gives getSize() 11 but
        // getSize2D() 10.5.
        this.pointSize = size;
        this.foreground = foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * The default font: SimSun, plain, 9pt, black.
     */
    public static FRFont getInstance() {
        return getInstance("SimSun", Font.PLAIN, 9);
    }

    /**
     * Black, with no underline and no other decorations.
     */
    public static FRFont getInstance(String name, int style, float size) {
        return getInstance(name, style, size, Color.black, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * The size of the font painted at a resolution, in pixels: 9pt at 96 dpi is 12.
     */
    public float getShowSize(int resolution) {
        // Points are 1/72 inch. At 72 dpi the size is unchanged; at 144 dpi, 9pt is 18 pixels.
        return getSize2D() * resolution / 72;
    }

    /**
     * A size painted at a resolution back in points: the inverse of getShowSize.
     */
    public static float convResolution(float size, int resolution) {
        // The resolution must not be 0. 12 pixels at 96 dpi gives 12 * 72 / 96 = 9 points.
        return size * 72 / resolution;
    }

    /**
     * The font sized for painting at a resolution with Java's 72-dpi metrics.
     */
    public FRFont applyResolutionNP(int resolution) {
        // The pixel count becomes the point size, so drawing with 72-dpi metrics gives as many
        // pixels as the target resolution: 9pt at 96 dpi becomes a 12pt font.
        return applySize(getShowSize(resolution));
    }

    public FRFont applySize(float newSize) {
        return new FRFont(getName(), getStyle(), newSize, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyName(String name) {
        return new FRFont(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * The family the font was asked for (not the face Java picked for it, which differs for
     * logical or missing fonts): the name that HTML and RTF are given.
     */
    public String getFontName() {
        return getName();
    }






    public FRFont applyForeground(Color newForeground) {
        return new FRFont(getName(), getStyle(), getSize2D(), newForeground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * Any int is taken as given; only 0, 1 and 6 have the meanings listed above.
     */
    public FRFont applyUnderline(int newUnderline) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, newUnderline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStrikethrough(boolean newStrikethrough) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, newStrikethrough, shadow, superscript, subscript);
    }

    /**
     * A font is never changed, so a copy is an equal new font.
     */
    public Object clone() {
        // Every field is carried over by applySize, so the copy equals this font.
        return applySize(getSize2D());
    }

    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    /**
     * The font for the browser, its size in pixels at the repository's resolution.
     */
    public JSONObject toJSONObject() throws JSONException {
        return toJSONObject(null);
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fontFamily", getName());
        // The browser gets pixels. Without a repository, 96 dpi is used, so 9pt is sent as 12.
        jo.put("size", getShowSize(repo == null ? 96 : repo.getResolution()));
        jo.put("style", getStyle());
        // Keys at their defaults are left out. Shadow, superscript and subscript are never sent.
        if (foreground != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(foreground));
        }
        if (underline != 0) {
            jo.put("underline", underline);
        }
        if (strikethrough) {
            jo.put("strikethrough", true);
        }
        return jo;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FRFont)) {
            return false;
        }
        FRFont f = (FRFont) o;
        // Sizes are compared as exact floats, so 10.5 and 10.50001 are different fonts.
        return getName().equals(f.getName()) && getStyle() == f.getStyle() && getSize2D() == f.getSize2D()
                && ComparatorUtils.equals(foreground, f.foreground) && underline == f.underline
                && strikethrough == f.strikethrough && shadow == f.shadow && superscript == f.superscript
                && subscript == f.subscript;
    }

    public int hashCode() {
        // Built only from values that equals compares, so equal fonts hash alike. Fonts differing
        // only in strikethrough, shadow or the scripts share a hash.
        return super.hashCode() ^ (foreground == null ? 0 : foreground.hashCode()) ^ underline;
    }
}
