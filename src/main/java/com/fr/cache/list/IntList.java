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
        // At least 1, since a capacity of 0 would stay 0 when add doubles it.
        data = new int[Math.max(initialCapacity, 1)];
    }

    public void add(int value) {
        if (size == data.length) {
            // Doubles the capacity: 8, then 16, then 32.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public void addAll(IntList other) {
        for (int i = 0; i < other.size; i++) {
            add(other.data[i]);
        }
    }

    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    /**
     * The first index of the value; -1 when it is not in the list.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Removes the entry at the index; the entries after it move one down.
     */
    public int remove(int index) {
        int value = get(index);
        // Moves the size - index - 1 entries after the index one place down; the last slot keeps
        // its old value, which is now outside the size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return value;
    }

    public void set(int index, int value) {
        get(index);
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Keeps the array and its capacity; old values are only hidden by the size.
        size = 0;
    }

    /**
     * A new list of the entries in reverse order.
     */
    public static IntList reverse(IntList list) {
        // The given list is left unchanged.
        IntList reversed = new IntList();
        for (int i = list.size - 1; i >= 0; i--) {
            reversed.add(list.data[i]);
        }
        return reversed;
    }

    /**
     * The decimal numbers of the text, separated by the separator ("3,4,5"); blank parts are
     * skipped.
     */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        int from = 0;
        // The <= lets the part after a trailing separator be looked at; it is empty and skipped.
        // "3, 4,,5," gives 3, 4, 5. A part that is not a decimal int throws NumberFormatException.
        while (from <= text.length()) {
            int to = text.indexOf(separator, from);
            String part = text.substring(from, to < 0 ? text.length() : to).trim();
            if (part.length() > 0) {
                list.add(Integer.parseInt(part));
            }
            if (to < 0) {
                break;
            }
            from = to + 1;
        }
        return list;
    }
}
