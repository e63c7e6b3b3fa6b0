package com.fr.data.index;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders Entry objects by their keys through the comparator given to setComparator; other values
 * are compared as they are.
 */
class EntryComparator implements Comparator {
    
    private Comparator comparator;

    EntryComparator() {

    }

    boolean hasComparator() {
        return comparator != null;
    }

    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof Entry) {
            o1 = ((Entry) o1).key;
        }

        if (o2 instanceof Entry) {
            o2 = ((Entry) o2).key;
        }

        try {
            // strings are compared as numbers first; if that fails, the raw keys are compared
            Object temp1 = o1;
            Object temp2 = o2;
            if (o1 instanceof String) {
                temp1 = new BigDecimal(o1.toString());
            }
            if (o2 instanceof String) {
                temp2 = new BigDecimal(o2.toString());
            }
            // With no comparator set, both attempts throw and the result is 0.
            return comparator.compare(temp1, temp2);
        } catch (Exception e) {
            try {
                return comparator.compare(o1, o2);
            } catch (Exception e1) {
                // When both attempts throw, the keys are reported as equal, whatever the order.
                return 0;
            }
        }
    }
}
