package com.fr.general.script;

/**
 * Helpers for formula function results.
 */
public class FunctionHelper {

    private FunctionHelper() {
    }

    /**
     * A whole number within int range as an Integer, anything else as a Double.
     */
    public static Number asNumber(double value) {
        // 3.0 gives 3; 2.5 and 3e9 stay Double, as do NaN and infinities; -0.0 gives 0.
        if (value == Math.rint(value) && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) value);
        }
        return Double.valueOf(value);
    }
}
