/*
 * Resolves a formula name to an execution parameter, trying an exact key first and then a
 * case-insensitive match. A null map or a name that is not a String yields null.
 */
package com.fr.report.core.reserve;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Iterator;
import java.util.Map;

/**
 * The parameters of an execution as names of its formulas; a name matches a parameter ignoring
 * case when none matches exactly.
 */
public class ExecuteParameterMapNameSpace extends AbstractNameSpace {

    private final Map parameterMap;

    private ExecuteParameterMapNameSpace(Map parameterMap) {
        this.parameterMap = parameterMap;
    }

    public static ExecuteParameterMapNameSpace create(Map parameterMap) {
        return new ExecuteParameterMapNameSpace(parameterMap);
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String) || parameterMap == null) {
            return null;
        }
        // An exact key always wins over one that differs only in case, even when its value is
        // null.
        if (parameterMap.containsKey(var)) {
            return parameterMap.get(var);
        }
        // Takes the first match in the map's iteration order; for example "id" returns the value
        // of "ID".
        for (Iterator it = parameterMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            if (((String) var).equalsIgnoreCase(String.valueOf(e.getKey()))) {
                return e.getValue();
            }
        }
        return null;
    }
}
