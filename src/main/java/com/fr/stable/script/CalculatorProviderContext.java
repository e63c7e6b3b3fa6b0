package com.fr.stable.script;

import com.fr.stable.Primitive;

/**
 * What the layers below the formula engine use of it: how the result of a calculation becomes a
 * plain value.
 */
public class CalculatorProviderContext {

    /**
     * Turns the result of a calculation into a value: a marker of no value (Primitive) becomes
     * null; anything else stays as it is.
     */
    public interface ValueConverter {
        Object result2Value(Object result);
    }

    /**
     * The converter holds no state, so one instance serves every caller.
     */
    private static final ValueConverter CONVERTER = new ValueConverter() {
        public Object result2Value(Object result) {
            // Only Primitive markers turn into null; a null result stays null.
            return result instanceof Primitive ? null : result;
        }
    };

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return CONVERTER;
    }
}
