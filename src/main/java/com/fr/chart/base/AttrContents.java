package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.io.Serializable;
import java.text.Format;

/**
 * What the label (or the tooltip) of a data point shows: a text with the placeholders ${VALUE},
 * ${PERCENT}, ${CATEGORY}, ${SERIES} and ${BR}, where it is placed (see the plot glyphs; 6 outside
 * the end of the point's shape) and the formats of the value and of the percent (null for the
 * default ones).
 */
public class AttrContents implements Serializable, Cloneable {

    /**
     * What ${BR} stands for: a new line.
     */
    public static final String RelineSeparation = "\n";

    private String seriesLabel;
    /**
     * Starts outside the end of the point's shape (6).
     */
    private int position = 6;
    private Format format;
    private Format percentFormat;

    public AttrContents() {
        this("");
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public int getPosition() {
        return position;
    }

    public Format getFormat() {
        return format;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = new JSONObject().put("seriesLabel", seriesLabel).put("position", position);
        // A format is written only when set. A missing key means the default format.
        if (format != null) {
            js.put("format", ChartBaseUtils.format2JS(format, repo));
        }
        if (percentFormat != null) {
            js.put("percentFormat", ChartBaseUtils.format2JS(percentFormat, repo));
        }
        return js;
    }

    /**
     * All four fields are compared. A null field equals only a null field, through
     * ComparatorUtils.
     */
    public boolean equals(Object o) {
        return o instanceof AttrContents && ComparatorUtils.equals(((AttrContents) o).seriesLabel, seriesLabel)
                && ((AttrContents) o).position == position && ComparatorUtils.equals(((AttrContents) o).format, format)
                && ComparatorUtils.equals(((AttrContents) o).percentFormat, percentFormat);
    }

    /**
     * Only the position is hashed, so equal contents always hash alike. Labels that differ only in
     * text or formats share a hash.
     */
    public int hashCode() {
        return position;
    }

    /**
     * Shallow copy: the copy shares the Format objects with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
