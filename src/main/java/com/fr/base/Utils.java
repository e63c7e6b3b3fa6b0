package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.Primitive;

import java.math.BigDecimal;

import java.util.List;

/**
 * Value helpers of the report layer.
 */
public class Utils {

    private Utils() {
    }

    /**
     * The text of a value: "" for null, a whole double without its ".0".
     */
    public static String objectToString(Object value) {
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        // Only finite whole values under 1e15 in size: 3.0 gives "3", 3.5 gives "3.5", 1e20 gives
        // "1.0E20". NaN fails the rint test. The bound keeps longValue exact, since doubles hold
        // whole numbers exactly below 2^53.
        if ((value instanceof Double || value instanceof Float) && !Double.isInfinite(((Number) value).doubleValue())
                && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())
                && Math.abs(((Number) value).doubleValue()) < 1e15) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    /**
     * The size rounded to the nearest half: 10.3 gives 10.5, 10.2 gives 10.
     */
    public static float round5(float size) {
        // Math.round rounds halves up: 10.25 gives 20.5, then 21, then 10.5; -10.25 gives -20.5,
        // then -20, then -10.
        return Math.round(size * 2) / 2f;
    }

    public static void swapElementsInList(List list, int i, int j) {
        // Both indexes must be in range; equal indexes leave the list as it was.
        Object o = list.get(i);
        list.set(i, list.get(j));
        list.set(j, o);
    }

    /**
     * A value of a data set as it is shown: see DataUtils.resolveOtherValue.
     */
    public static Object resolveOtherValue(Object value, boolean isShowAsImage) {
        return DataUtils.resolveOtherValue(value, isShowAsImage, false, null, true);
    }

    /**
     * The text as a number; null when it is null or not a number.
     */
    public static Number string2Number(String text) {
        // Asks for null rather than 0 when the text is not a number.
        return text == null ? null : GeneralUtils.objectToNumber(text, true);
    }

    /**
     * See GeneralUtils.objectToNumber: a text parsed, null or not a number 0 unless returnNull.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        return GeneralUtils.objectToNumber(value, returnNull);
    }

    /**
     * The shortest decimal text of the double, without the noise of binary fractions: 1.0 is
     * "1", 0.25 is "0.25".
     */
    public static String doubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        // Double.toString already gives the shortest text, so 0.1 stays "0.1". Stripping turns
        // 100.0 into 1E+2, and toPlainString prints it back as "100".
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }
}
