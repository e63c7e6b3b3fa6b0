/*
 * Checks that EntryComparator orders Entry objects by key. Keys that parse as numbers compare
 * numerically, other text compares as text, and pairs that can't be compared count as equal. With
 * no comparator set, every pair compares as 0.
 */
package com.fr.data.index;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EntryComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void ordersEntriesByKeyNumericTextFirst() {
        EntryComparator comparator = new EntryComparator();
        // A new comparator has none set.
        assertFalse(comparator.hasComparator());
        comparator.setComparator(new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) o1).compareTo(o2);
            }
        });
        List<Entry> entries = new ArrayList<Entry>(Arrays.asList(new Entry("10"), new Entry("9"), new Entry("-1.5")));
        // As text "10" would come before "9"; compared as numbers the order is -1.5, 9, 10.
        Collections.sort(entries, comparator);
        assertEquals("-1.5", entries.get(0).key);
        assertEquals("10", entries.get(2).key);
        // text that isn't a number is compared as text
        assertEquals(true, comparator.compare(new Entry("b"), new Entry("a")) > 0);
        // keys that can't be compared at all are equal, in either order
        assertEquals(0, comparator.compare(new Entry("a"), new Entry(1)));
        assertEquals(0, comparator.compare(new Entry(1), new Entry("a")));
        // With no comparator set, even "1" and "2" compare as equal.
        assertEquals(0, new EntryComparator().compare(new Entry("1"), new Entry("2")));
    }
}
