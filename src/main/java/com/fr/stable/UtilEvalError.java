package com.fr.stable;

/**
 * A formula that can't be evaluated.
 */
public class UtilEvalError extends Exception {

    /**
     * Checked, so callers must catch or declare it.
     */
    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
