package com.fr.general;

/**
 * The licence check: whether a licensed function of the server may be used. No licence can be
 * had, so every function is refused.
 */
public enum VT4FR {

    /**
     * The parameter panel of the report view.
     */
    PARAMETER_INTERFACE;

    /**
     * Always false: there is no licence.
     */
    public boolean support() {
        // The same for every constant, so every check takes its refused branch.
        return false;
    }
}
