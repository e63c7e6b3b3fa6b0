package com.fr.stable;

import com.fr.general.FRLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.awt.Color;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Path and reflection helpers.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins path parts with "/", turning back slashes into slashes and dropping repeated
     * separators: pathJoin("/", "a/b.cpt") is "/a/b.cpt".
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length; i++) {
            // Null parts add no separator: pathJoin("a", null, "b") is "a/b".
            if (paths[i] == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(paths[i].replace('\\', '/'));
        }
        // Runs collapse wherever they are, a leading "//" too: pathJoin("/", "/a") gives "///a",
        // then "/a".
        return sb.toString().replaceAll("/{2,}", "/");
    }

    /**
     * Deletes the file, or the folder with all it holds; a null or missing one is left alone.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only folders recurse; children go first as a
        // non-empty folder won't delete.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i]);
        }
        // The children's results are not checked; the answer only tells whether the file itself is
        // gone.
        return file.delete();
    }

    /**
     * Makes the folder and the folders above it that are missing; true when it is there after.
     */
    public static boolean mkdirs(File dir) {
        // mkdirs is false when the folder already exists, which still counts as success; a plain
        // file of that name gives false.
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Calls a static method by name; null when the class or method can't be had or the call fails.
     */
    public static Object invokeMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            // Only public methods are found; a non-static one fails on the null target and gives
            // null, as a void method also does.
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Joins the texts of the items with the separator: join({"a", 1}, ",") is "a,1".
     */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; items != null && i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null item prints "null"; a null array gives "".
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * The value of the named field of the object, whatever its access, declared in its class or
     * a superclass.
     */
    public static Object getPrivateFieldValue(Object object, String fieldName) {
        try {
            return findField(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the named field of the object, whatever its access, declared in its class or a
     * superclass.
     */
    public static void setPrivateFieldValue(Object object, String fieldName, Object value) {
        try {
            findField(object.getClass(), fieldName).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Class clazz, String fieldName) {
        // Searched from the class upwards, so a field hiding a superclass field of that name wins.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getName());
    }

    /**
     * Whether the text is a formula: it starts with "=" after leading white space.
     */
    public static boolean canBeFormula(Object text) {
        // Any non-String is false; " =A1" counts as a formula.
        return text instanceof String && ((String) text).trim().startsWith("=");
    }

    /**
     * The text shown for an infinite or not-a-number double; null for any other value.
     */
    public static String checkInfinity(Object value) {
        // Floats go through doubleValue too; String.valueOf gives "Infinity", "-Infinity" or
        // "NaN".
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                return String.valueOf(d);
            }
        }
        return null;
    }

    /**
     * Null, Primitive.NULL or an empty string.
     */
    public static boolean isNull(Object value) {
        // "  " is not null here; only the empty string is.
        return value == null || value == Primitive.NULL || "".equals(value);
    }

    /**
     * "rgb(r,g,b)"; "" for null.
     */
    public static String javaColorToCSSColor(Color color) {
        return color == null ? "" : "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * "rgba(r,g,b,a)" with the alpha from 0 to 1; "" for null.
     */
    public static String javaColor2JSColorWithAlpha(Color color) {
        if (color == null) {
            return "";
        }
        // Alpha is rounded to two places: 128 is 128/255 = 0.50196, so 0.5; 255 is 1.0.
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                + (Math.round(color.getAlpha() / 255.0 * 100) / 100.0) + ")";
    }

    /**
     * Splits at every separator, keeping empty parts: "1,,2" gives "1", "", "2".
     */
    public static String[] splitString(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        // An empty text gives one empty part; a trailing separator gives an empty last part ("a,"
        // is "a", "").
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
