package com.fr.stable;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps the order of insertion and reads values by position.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {

    public ListMap() {
    }

    public ListMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * The value at the given insertion position.
     */
    public V getByIndex(int index) {
        // Checked first so a bad index reports index and size instead of NoSuchElementException.
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        // Walks from the start: index steps per call, so reading every position is quadratic.
        Iterator<V> it = values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }
}
