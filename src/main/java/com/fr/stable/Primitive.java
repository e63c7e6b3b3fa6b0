package com.fr.stable;

/**
 * Marker values that stand for a value of no Java type, such as the null of a data set cell.
 */
public final class Primitive {

    /**
     * Prints as "" but is not equal to ""; StableUtils.isNull checks for both.
     */
    public static final Primitive NULL = new Primitive("");

    private final String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
