package com.fr.stable;

/**
 * The server's text codes.
 */
public class CodeUtils {

    private CodeUtils() {
    }

    /**
     * Undoes the URL-safe "cjk" encoding of text, which writes each character that is not safe in
     * a URL as its code in hexadecimal within brackets, the codes of a run of such characters apart
     * by commas: "[4e2d,6587]a.bi" is "中文a.bi". A bracket that holds anything else stays as it
     * is; null stays null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // A '[' with no ']' after it gives -1; "[]" reaches codesToChars as "" and is kept as
            // text.
            int end = text.charAt(i) == '[' ? text.indexOf(']', i) : -1;
            // Any bracket of codes is decoded, not only what cjkEncode writes: "[41]" becomes "A".
            String chars = end > i ? codesToChars(text.substring(i + 1, end)) : null;
            if (chars == null) {
                sb.append(text.charAt(i++));
            } else {
                sb.append(chars);
                i = end + 1;
            }
        }
        return sb.toString();
    }

    /**
     * The "cjk" encoding that decodeText undoes: each character that is not plain ASCII, and the
     * brackets themselves, written as its code in hexadecimal within brackets, a run of such
     * characters in one bracket apart by commas: "中文a.bi" is "[4e2d,6587]a.bi". Null stays null.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean inRun = false;
        for (int i = 0; i < text.length(); ) {
            int code = text.codePointAt(i);
            i += Character.charCount(code);
            boolean encode = code >= 128 || code == '[' || code == ']';
            if (encode) {
                sb.append(inRun ? "," : "[").append(Integer.toHexString(code));
            } else {
                // A plain character ends a run, so its bracket is closed first: "中a" is "[4e2d]a".
                sb.append(inRun ? "]" : "").appendCodePoint(code);
            }
            inRun = encode;
        }
        // A text ending in a run still needs its closing bracket.
        return inRun ? sb.append(']').toString() : sb.toString();
    }

    /**
     * The same as decodeText: undoes the "cjk" encoding of a request parameter.
     */
    public static String cjkDecode(String text) {
        // Text outside brackets is left as it is, so decoding an unencoded text changes nothing.
        return decodeText(text);
    }

    /**
     * "4e2d,6587" to its characters; null when it is not a list of hexadecimal character codes.
     */
    private static String codesToChars(String codes) {
        StringBuilder sb = new StringBuilder();
        // The -1 keeps trailing empty parts, so "4e2d," is rejected instead of read as one code.
        String[] parts = codes.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Six hex digits at most keep parseInt inside the int range (0xFFFFFF at the largest).
            if (part.length() == 0 || part.length() > 6) {
                return null;
            }
            for (int j = 0; j < part.length(); j++) {
                if (Character.digit(part.charAt(j), 16) < 0) {
                    return null;
                }
            }
            int code = Integer.parseInt(part, 16);
            // Codes above 0x10FFFF are rejected; supplementary characters that cjkEncode writes
            // decode to their surrogate pairs.
            if (!Character.isValidCodePoint(code)) {
                return null;
            }
            sb.appendCodePoint(code);
        }
        return sb.toString();
    }
}
