package com.fr.general;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The array value of a formula: the values of a range or of an expanded cell, in order.
 */
public class FArray<T> implements Iterable<T> {

    private final List<T> list = new ArrayList<T>();

    public void add(T value) {
        list.add(value);
    }

    public int length() {
        return list.size();
    }

    /**
     * Counts from 0. Out of range it throws, as List.get does.
     */
    public T elementAt(int index) {
        return list.get(index);
    }

    public Iterator<T> iterator() {
        return list.iterator();
    }

    /**
     * Equal when the values are equal in the same order. An FArray never equals a list or any
     * other Iterable.
     */
    public boolean equals(Object o) {
        return o instanceof FArray && list.equals(((FArray) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return list.toString();
    }
}
