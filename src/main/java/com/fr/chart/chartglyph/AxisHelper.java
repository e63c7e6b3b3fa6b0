package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartConstants;

import java.math.BigDecimal;

/**
 * Helpers of axes.
 */
public class AxisHelper {

    private AxisHelper() {
    }

    /**
     * A round step that cuts the range into about five: 1, 2 or 5 times a power of ten (0..100
     * gives 20). It is never 0: a range of no width is taken as wide as its value (or 1 at 0).
     */
    public static BigDecimal calculateIncrement(double minValue, double maxValue) {
        // A range of no width, or one that is not a number, is replaced by the size of maxValue:
        // 50..50 gives range 50, raw 10 and step 10.
        double range = Math.abs(maxValue - minValue);
        if (range == 0 || Double.isNaN(range) || Double.isInfinite(range)) {
            range = maxValue == 0 || Double.isNaN(maxValue) || Double.isInfinite(maxValue) ? 1 : Math.abs(maxValue);
        }
        double raw = range / 5;
        // Flooring puts normal in [1, 10). Raw 20 gives exponent 1 and normal 2.
        int exponent = (int) Math.floor(Math.log10(raw));
        // the tolerance keeps 0.2 / 0.1 (2.0000000000000004) a 2
        double normal = raw / Math.pow(10, exponent) - 1e-9;
        // A normal above 5 rounds up to 10: raw 7 gives step 10.
        int nice = normal <= 1 ? 1 : normal <= 2 ? 2 : normal <= 5 ? 5 : 10;
        return BigDecimal.valueOf(nice).scaleByPowerOfTen(exponent);
    }

    /**
     * The divisor of a unit key of ChartConstants; 1 for any other text.
     */
    public static double getDivideUnit(String unitKey) {
        for (int i = 0; i < ChartConstants.UNIT_KEYS.length; i++) {
            if (ChartConstants.UNIT_KEYS[i].equals(unitKey)) {
                return ChartConstants.UNIT_DIVISORS[i];
            }
        }
        // A null or unknown key divides by 1 and leaves values as they are.
        return 1;
    }
}
