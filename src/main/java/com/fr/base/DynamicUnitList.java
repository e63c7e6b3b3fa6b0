package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The sizes of the rows (or columns) of a grid, by index. An index never set has the default
 * size, so the list reaches as far as any index asked for.
 */
public class DynamicUnitList implements Serializable, Cloneable {

    private final FU defaultUnit;
    /**
     * May be longer than size; slots past size are not in use.
     */
    private long[] values = new long[0];
    private int size = 0;

    public DynamicUnitList(UNIT defaultUnit) {
        this.defaultUnit = FU.getInstance(defaultUnit.toFU());
    }

    /**
     * A list whose first size entries hold the default.
     */
    public DynamicUnitList(UNIT defaultUnit, int size) {
        this(defaultUnit);
        for (int i = 0; i < size; i++) {
            // Holds the default explicitly, so size() is size even though every entry is the
            // default.
            setToFU(i, this.defaultUnit.toFU());
        }
    }

    public FU getDefaultUnit() {
        return defaultUnit;
    }

    /**
     * The number of entries held; past it every size is the default.
     */
    public int size() {
        return size;
    }

    public FU get(int index) {
        return FU.getInstance(getFU(index));
    }

    private long getFU(int index) {
        // A negative index, or one past the held entries, reads as the default.
        return index >= 0 && index < size ? values[index] : defaultUnit.toFU();
    }

    public void set(int index, UNIT unit) {
        setToFU(index, unit.toFU());
    }

    public void setToFU(int index, long fu) {
        // Negative indexes are ignored.
        if (index < 0) {
            return;
        }
        // Fills any gap with defaults. Setting index 5 on an empty list gives size 6, with entries
        // 0 to 4 at the default.
        ensure(index + 1);
        values[index] = fu;
    }

    /**
     * The sum of the sizes from index from up to, not including, index to.
     */
    public FU getRangeValue(int from, int to) {
        long sum = 0;
        // from >= to gives 0.
        for (int i = from; i < to; i++) {
            sum += getFU(i);
        }
        return FU.getInstance(sum);
    }

    /**
     * Opens a default-sized entry at the index; the entries from there on move one up.
     */
    public void insert(int index) {
        // Only within the held entries; at or past size every index is already the default.
        if (index < 0 || index >= size) {
            return;
        }
        ensure(size + 1);
        // size has already grown by one, so this moves the old entries index..size-2 up one place.
        System.arraycopy(values, index, values, index + 1, size - index - 1);
        values[index] = defaultUnit.toFU();
    }

    /**
     * Drops the entry at the index; the entries after it move one down.
     */
    public void remove(int index) {
        if (index < 0 || index >= size) {
            return;
        }
        // The last slot keeps a stale value, but it is past size.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
    }

    /**
     * Drops every entry, so every size is the default again.
     */
    public void reset() {
        values = new long[0];
        size = 0;
    }

    private void ensure(int newSize) {
        if (newSize > values.length) {
            // Doubling keeps repeated growth by one from copying the array each time.
            values = Arrays.copyOf(values, Math.max(newSize, values.length * 2));
        }
        // New slots are reset because a slot past size may still hold a value left by remove.
        for (int i = size; i < newSize; i++) {
            values[i] = defaultUnit.toFU();
        }
        size = Math.max(size, newSize);
    }

    public Object clone() {
        try {
            DynamicUnitList cloned = (DynamicUnitList) super.clone();
            // Copies the array so the clone and the original can be changed on their own.
            cloned.values = values.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Equal when both have the same default and give the same size at every index.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DynamicUnitList)) {
            return false;
        }
        DynamicUnitList other = (DynamicUnitList) o;
        if (!defaultUnit.equals(other.defaultUnit)) {
            return false;
        }
        // Compares up to the longer list, so an entry set to the default equals one never set.
        for (int i = 0; i < Math.max(size, other.size); i++) {
            if (getFU(i) != other.getFU(i)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Only the default, since equal lists may hold different numbers of entries.
        return defaultUnit.hashCode();
    }
}
