package com.fr.base;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A number format over a DecimalFormat that remembers the pattern it was given (an Excel format
 * may differ from what DecimalFormat gives back) and rounds halves up.
 */
public class CoreDecimalFormat extends NumberFormat {

    private final DecimalFormat format;
    private final String pattern;

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        this.format = format;
        this.pattern = pattern;
    }

    public String toPattern() {
        return pattern;
    }

    /**
     * The number formatted with halves rounded away from zero: 2.5 with "0" gives "3".
     */
    public String formatRoundingModeUp(Number number) {
        // Works on a copy so the shared format keeps its own rounding mode, HALF_EVEN unless set
        // otherwise.
        DecimalFormat f = (DecimalFormat) format.clone();
        f.setRoundingMode(RoundingMode.HALF_UP);
        // Goes through the decimal text, so the double 2.675 with "0.00" gives "2.68", not the
        // "2.67" its binary value would round to.
        return f.format(number instanceof BigDecimal ? number : new BigDecimal(number.toString()));
    }

    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        // The plain format methods keep the wrapped format's rounding mode.
        return format.format(number, toAppendTo, pos);
    }

    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        return format.format(number, toAppendTo, pos);
    }

    public Number parse(String source, ParsePosition parsePosition) {
        return format.parse(source, parsePosition);
    }

    public boolean equals(Object o) {
        return o instanceof CoreDecimalFormat && ((CoreDecimalFormat) o).format.equals(format)
                && ((CoreDecimalFormat) o).pattern.equals(pattern);
    }

    public int hashCode() {
        // Pattern only; equal objects share the pattern, so this agrees with equals.
        return pattern.hashCode();
    }
}
