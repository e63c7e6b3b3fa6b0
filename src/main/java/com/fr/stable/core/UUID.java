/*
 * Wraps a random java.util.UUID and gives its standard text form.
 */
package com.fr.stable.core;

/**
 * Random ids (as java.util.UUID).
 */
public class UUID {

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    /**
     * The 36-character hyphenated hexadecimal form.
     */
    public String toString() {
        return uuid.toString();
    }
}
