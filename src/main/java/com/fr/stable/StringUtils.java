package com.fr.stable;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or only white space.
     */
    public static boolean isBlank(String str) {
        // trim drops every character up to ' ', so control characters count as blank too.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Joins the texts with the separator: join(", ", {"a", "b"}) is "a, b".
     */
    public static String join(String separator, String[] texts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; texts != null && i < texts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null element prints "null"; a null array gives "".
            sb.append(texts[i]);
        }
        return sb.toString();
    }
}
