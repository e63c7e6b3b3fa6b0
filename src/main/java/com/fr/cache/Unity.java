package com.fr.cache;

/**
 * An entry of a cache: its key, its value and when it was put.
 */
public class Unity {

    private final Object key;
    private final Object value;
    /**
     * Set when the entry is made, so a replacing put starts a new time to live.
     */
    private final long creationTime = System.currentTimeMillis();

    public Unity(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getObjectKey() {
        return key;
    }

    public Object getObjectValue() {
        return value;
    }

    public long getCreationTime() {
        return creationTime;
    }
}
