package com.fr.base;

import com.fr.stable.ParameterProvider;

/**
 * A named parameter and its value (a Formula when it is computed).
 */
public class Parameter implements ParameterProvider {

    private String name;
    private Object value;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
