/*
 * Keeps parameter values keyed by upper-cased name, filled once by one of the create factories
 * from providers or from a map. Lookups strip a single leading "$" and upper-case the name before
 * reading the map.
 */
package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A name space of parameters: a name (as a formula writes it, with or without its "$") stands
 * for the parameter's value. Names are matched without regard to case.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private final Map<String, Object> values = new HashMap<String, Object>();

    private ParameterMapNameSpace() {
    }

    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            // A later provider whose name matches an earlier one, in any case, overwrites it. A
            // provider with a null name throws NullPointerException.
            ns.values.put(parameters[i].getName().toUpperCase(), parameters[i].getValue());
        }
        return ns;
    }

    public static ParameterMapNameSpace create(Map map) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace();
        if (map != null) {
            for (Object key : map.keySet()) {
                // Keys are turned into text, so the key 1 and "1" collide, and a null key is
                // stored as "NULL".
                ns.values.put(String.valueOf(key).toUpperCase(), map.get(key));
            }
        }
        return ns;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // A variable that is not a String is never one of these parameters.
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // "$a" looks up A, but "$$a" is kept whole and looks up "$$A".
        if (name.startsWith("$") && !name.startsWith("$$")) {
            name = name.substring(1);
        }
        // An unknown name gives null, the same as a parameter stored with a null value.
        return values.get(name.toUpperCase());
    }
}
