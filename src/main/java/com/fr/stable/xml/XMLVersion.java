package com.fr.stable.xml;

/**
 * The version a template file was written in: numbers separated by dots, compared part by part.
 * A file without one is older than every named version.
 */
public class XMLVersion implements Comparable<XMLVersion> {

    /**
     * From this version on, row heights and column widths are stored in FU, not in pixels.
     */
    public static final XMLVersion REPORT_REFECT_FOR65_4 = new XMLVersion("6.5.4");
    public static final XMLVersion CURRENT = new XMLVersion("8.0.0");

    private final int[] parts;

    public XMLVersion(String text) {
        // Null or blank text gives no parts. Both '.' and '_' separate parts, so "6_5_4" reads as
        // 6.5.4. A part that is not a number throws NumberFormatException.
        String[] s = text == null || text.trim().length() == 0 ? new String[0] : text.trim().split("[._]");
        parts = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            parts[i] = Integer.parseInt(s[i]);
        }
    }

    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
        return compareTo(REPORT_REFECT_FOR65_4) >= 0;
    }

    public int compareTo(XMLVersion o) {
        for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
            // Missing parts count as 0, so "8.0" equals "8.0.0". Parts compare as numbers, so
            // 6.5.10 comes after 6.5.4.
            int a = i < parts.length ? parts[i] : 0;
            int b = i < o.parts.length ? o.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        // With all parts equal, a version with no parts still comes before a named one, even "0".
        return parts.length == 0 ? (o.parts.length == 0 ? 0 : -1) : (o.parts.length == 0 ? 1 : 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            sb.append(i == 0 ? "" : ".").append(parts[i]);
        }
        return sb.toString();
    }
}
