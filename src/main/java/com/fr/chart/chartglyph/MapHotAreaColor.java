package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The colours of the areas of a map: the range of the values cut into areaNumber equal bands,
 * from a light tint of the main colour for the lowest band to the main colour for the highest.
 * In XML a MapHotAreaColor element with the attributes areaNumber and mainColor (ARGB).
 */
public class MapHotAreaColor implements XMLable {

    public static final String XML_TAG = "MapHotAreaColor";

    /**
     * readXML keeps this at least 1, since the band arithmetic divides the range and the colours
     * by it.
     */
    private int areaNumber = 5;
    private Color mainColor = new Color(0x1F5FA8);
    private double minValue;
    private double maxValue;

    public int getAreaNumber() {
        return areaNumber;
    }

    public void refreshMinMax(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * The colour of each band, lowest first: band i mixes (i + 1) / areaNumber of the main colour
     * into white.
     */
    public Color[] initColor() {
        Color[] colors = new Color[areaNumber];
        for (int i = 0; i < areaNumber; i++) {
            // With 5 bands, t runs 0.2, 0.4, 0.6, 0.8, 1.0. The last band is the main colour
            // itself and no band is pure white.
            double t = (i + 1.0) / areaNumber;
            colors[i] = new Color(mix(mainColor.getRed(), t), mix(mainColor.getGreen(), t), mix(mainColor.getBlue(), t));
        }
        return colors;
    }

    private static int mix(int channel, double t) {
        // Example: channel 55 at t 0.2 gives 255 - 200 * 0.2 = 215. At t 1 the channel is kept as
        // it is.
        return (int) Math.round(255 - (255 - channel) * t);
    }

    /**
     * The band of a value, values past the range taken in the band at their end.
     */
    public int getColorsIndex(double value) {
        // If the range is empty or not yet refreshed (max not above min), every value falls in the
        // first band.
        if (maxValue <= minValue) {
            return 0;
        }
        // Example: range 0 to 100 in 5 bands. 40 gives floor(2.0), band 2. 100 gives 5, clamped to
        // band 4. -10 gives -1, clamped to band 0.
        int index = (int) Math.floor((value - minValue) / (maxValue - minValue) * areaNumber);
        return Math.max(0, Math.min(areaNumber - 1, index));
    }

    /**
     * The range of a band, "from-to".
     */
    public String getLabelWithInt(int index) {
        // Example: range 0 to 100 in 5 bands. Index 1 has the bounds 20 and 40, with the upper
        // bound shared by the next band.
        double step = (maxValue - minValue) / areaNumber;
        return Utils.doubleToString(minValue + step * index) + "-" + Utils.doubleToString(minValue + step * (index + 1));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            areaNumber = Math.max(1, reader.getAttrAsInt("areaNumber", 5));
            mainColor = reader.getAttrAsColor("mainColor", mainColor);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("areaNumber", areaNumber).attr("mainColor", mainColor.getRGB()).end();
    }

    /**
     * Only the two settings written to XML count. The min and max come from the data and are left
     * out.
     */
    public boolean equals(Object o) {
        return o instanceof MapHotAreaColor && ((MapHotAreaColor) o).areaNumber == areaNumber
                && ComparatorUtils.equals(((MapHotAreaColor) o).mainColor, mainColor);
    }

    /**
     * Hashes on areaNumber alone, which agrees with equals because equal objects share it.
     */
    public int hashCode() {
        return areaNumber;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
