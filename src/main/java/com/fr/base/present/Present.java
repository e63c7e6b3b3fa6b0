package com.fr.base.present;

import com.fr.stable.DependenceProvider;

/**
 * How a cell shows its value: turned into another value for showing.
 */
public interface Present extends DependenceProvider, Cloneable {

    Object clone() throws CloneNotSupportedException;
}
