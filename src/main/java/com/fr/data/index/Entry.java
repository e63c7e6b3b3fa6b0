package com.fr.data.index;

/**
 * An entry of an index, ordered by its key.
 */
class Entry {

    /**
     * The key the index orders entries by; it is not final and can be reassigned.
     */
    Object key;

    Entry(Object key) {
        this.key = key;
    }
}
