package com.fr.cache.list;

import java.util.Arrays;

/**
 * A growable list of ints, without boxing.
 */
public class IntList {

    private int[] data;
    private int size;

    public IntList() {
        this(8);
    }

    public IntList(int initialCapacity) {
        data = new int[Math.max(initialCapacity, 1)];
    }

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

    public void set(int index, int value) {
        get(index);
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public void clear() {
        size = 0;
    }
}
