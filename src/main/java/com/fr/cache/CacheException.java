package com.fr.cache;

/**
 * A failure of a cache or of one of its listeners.
 */
public class CacheException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
