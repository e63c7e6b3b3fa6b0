package com.fr.chart.base;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * How the series of a chart are filled: colour style 0 takes the current preset (or the default
 * colours), 1 the colours of the list in turn, 2 a gradient between the first two colours of the
 * list. In XML an AttrFillStyle element (colorStyle) holding a FillColor element (color, ARGB) per
 * colour.
 */
public class AttrFillStyle implements XMLable {

    public static final String XML_TAG = "AttrFillStyle";

    private int colorStyle = 0;
    private List<Color> colorList = new ArrayList<Color>();

    public int getColorStyle() {
        return colorStyle;
    }

    public int getColorSize() {
        return colorList.size();
    }

    /**
     * The colour for the index, the list taken round again past its end; null for an empty list.
     */
    public Color getColorIndex(int index) {
        // The index must not be negative, or the remainder is negative and get throws. With 3
        // colours, index 4 gives the colour at 1.
        return colorList.isEmpty() ? null : colorList.get(index % colorList.size());
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONArray colors = new JSONArray();
        for (Color c : colorList) {
            // Each colour is written as a CSS colour string, in list order.
            colors.put(StableUtils.javaColorToCSSColor(c));
        }
        return new JSONObject().put("colorStyle", colorStyle).put("colorList", colors);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attributes come first, so the list is emptied before this element's FillColor
            // children add to it. Reading into a used object keeps none of its old colours.
            colorStyle = reader.getAttrAsInt("colorStyle", 0);
            colorList.clear();
        } else if ("FillColor".equals(reader.getTagName())) {
            Color c = reader.getAttrAsColor("color", null);
            // A FillColor without a readable colour is skipped, so fewer colours than elements may
            // be read.
            if (c != null) {
                colorList.add(c);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("colorStyle", colorStyle);
        for (Color c : colorList) {
            // getRGB keeps the alpha, so the colour is written as ARGB.
            writer.startTAG("FillColor").attr("color", c.getRGB()).end();
        }
        writer.end();
    }
}
