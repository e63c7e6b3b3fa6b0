package com.fr.report.core.cal;

/**
 * The parent a BE expands under in one direction.
 */
public class PE {

    /**
     * Final: a PE names one BE for its whole life.
     */
    private final BE be;

    public PE(BE be) {
        this.be = be;
    }

    public BE getBE() {
        return be;
    }
}
