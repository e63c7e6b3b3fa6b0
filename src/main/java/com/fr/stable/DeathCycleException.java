package com.fr.stable;

/**
 * A task that can never end, such as paging a row taller than the paper.
 */
public class DeathCycleException extends RuntimeException {

    /**
     * Unchecked, so it passes up through callers that don't declare it.
     */
    public DeathCycleException(String message) {
        super(message);
    }
}
