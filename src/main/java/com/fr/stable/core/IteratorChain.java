/*
 * Walks an array of iterators in turn; hasNext moves the shared index current past spent
 * iterators, so next and remove act on the iterator it stops at.
 */
package com.fr.stable.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The elements of several iterators, one iterator after the other.
 */
public class IteratorChain implements Iterator {

    private final Iterator[] iterators;
    private int current = 0;

    public IteratorChain(Iterator[] iterators) {
        // Copies the array, so later changes to the caller's array don't change the chain.
        this.iterators = iterators.clone();
    }

    public boolean hasNext() {
        // An empty array gives false at once.
        while (current < iterators.length) {
            if (iterators[current].hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators[current].next();
    }

    public void remove() {
        iterators[current].remove();
    }
}
