package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.stable.Primitive;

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
        return Math.round(size * 2) / 2f;
    }

    public static void swapElementsInList(List list, int i, int j) {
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
}
