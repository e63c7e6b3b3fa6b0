package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartBaseUtils;

import java.text.SimpleDateFormat;

/**
 * An axis of time: its values count units (main type 4 hours, 5 minutes, 6 seconds, any other
 * days) from 1970-01-01, and its labels are the dates.
 */
public class DateAxisGlyph extends NumberAxisGlyph {

    private int mainType;

    public DateAxisGlyph(int mainType) {
        super(3);
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public String value2String(double value) {
        // Hours and minutes show to the minute, seconds to the second, and any other type shows
        // the date only.
        String pattern = mainType == 6 ? "yyyy-MM-dd HH:mm:ss" : mainType == 5 || mainType == 4 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        // The cast truncates toward zero: 1.9 units count as 1. A new format per call means no
        // instance is shared between callers.
        return new SimpleDateFormat(pattern).format(ChartBaseUtils.long2Date((long) value, mainType));
    }
}
