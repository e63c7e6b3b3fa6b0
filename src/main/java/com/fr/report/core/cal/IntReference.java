package com.fr.report.core.cal;

/**
 * An int kept by reference.
 */
public class IntReference {

    private final int i;

    /**
     * The value is fixed at construction; there is no setter.
     */
    public IntReference(int i) {
        this.i = i;
    }

    public int getI() {
        return i;
    }
}
