package com.fr.stable;

/**
 * An object whose public clone gives a deep copy.
 */
public interface FCloneable extends Cloneable {

    /**
     * Public here, unlike Object.clone, so code outside the class can copy it.
     */
    Object clone() throws CloneNotSupportedException;
}
