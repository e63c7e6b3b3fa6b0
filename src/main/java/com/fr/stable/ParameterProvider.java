package com.fr.stable;

/**
 * A named parameter with its value.
 */
public interface ParameterProvider {

    String getName();

    Object getValue();
}
