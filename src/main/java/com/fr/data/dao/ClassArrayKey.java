package com.fr.data.dao;

import java.util.Arrays;

/**
 * The classes that a relation table joins, in order, as the key of its mapping.
 */
public class ClassArrayKey {

    private final Class[] classes;

    private ClassArrayKey(Class[] classes) {
        this.classes = classes;
    }

    /**
     * The key of the owner class and its related classes.
     */
    public static ClassArrayKey getInstance(Class owner, Class[] related) {
        // The owner comes first, so (A, [B]) and (B, [A]) are different keys. A null related array
        // gives the key of the owner alone.
        Class[] classes = new Class[related == null ? 1 : related.length + 1];
        classes[0] = owner;
        if (related != null) {
            System.arraycopy(related, 0, classes, 1, related.length);
        }
        return new ClassArrayKey(classes);
    }

    public static ClassArrayKey getInstance(Class[] classes) {
        // Cloned so that later changes to the caller's array cannot change the key or its hash.
        return new ClassArrayKey(classes.clone());
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < classes.length; i++) {
            sb.append(i > 0 ? ", " : "").append(classes[i].getName());
        }
        return sb.append(']').toString();
    }
}
