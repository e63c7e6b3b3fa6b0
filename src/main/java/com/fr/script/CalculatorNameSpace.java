package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * A name space that answers with what another calculation knows: its variables and its name
 * spaces.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private final Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    public Object getVariable(Object var, CalculatorProvider asking) {
        // Returns null when asked by the calculation it wraps, so a calculator holding this name
        // space does not recurse into itself.
        return calculator == asking ? null : calculator.resolveVariable(var);
    }
}
