package com.fr.cache;

/**
 * The state of a cache's owner: not yet started, running, shut down.
 */
public enum Status {
    /**
     * The declared order is the order ordinal and compareTo follow.
     */
    STATUS_UNINITIALISED, STATUS_ALIVE, STATUS_SHUTDOWN
}
