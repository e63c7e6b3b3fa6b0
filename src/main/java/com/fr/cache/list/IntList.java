package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growable list of ints, without boxing.
 */
public class IntList {

    private int[] data = new int[8];
    private int size;

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }
}
