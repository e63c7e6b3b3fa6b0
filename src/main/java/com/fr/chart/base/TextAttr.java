/*
 * Holds a chart text's font, rotation and alignment, starting from the platform default font,
 * rotation 0 and alignment 0. GlyphUtils reads the font and rotation to measure and draw text.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;

/**
 * How a text of a chart is written: its font, its turn in degrees (counterclockwise) and its
 * alignment (0 horizontal, 1 vertical).
 */
public class TextAttr implements Serializable, Cloneable {

    private FRFont frFont = FRFont.getInstance();
    private int rotation = 0;
    private int alignText = 0;

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public int getRotation() {
        return rotation;
    }

    public int getAlignText() {
        return alignText;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // A null font skips its own serialisation and puts null under frFont.
        return new JSONObject().put("frFont", frFont == null ? null : frFont.toJSONObject(repo))
                .put("rotation", rotation).put("alignText", alignText);
    }

    public boolean equals(Object o) {
        return o instanceof TextAttr && ComparatorUtils.equals(((TextAttr) o).frFont, frFont)
                && ((TextAttr) o).rotation == rotation && ((TextAttr) o).alignText == alignText;
    }

    public int hashCode() {
        // The font is left out of the hash, which keeps it consistent with equals; for example,
        // rotation 90 and alignment 1 give 90 ^ 1 = 91.
        return rotation ^ alignText;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
