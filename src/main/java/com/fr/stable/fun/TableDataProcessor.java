package com.fr.stable.fun;

import com.fr.base.Parameter;
import com.fr.script.Calculator;

/**
 * Plug-in that rewrites the SQL of a table data; by default it changes nothing.
 */
public interface TableDataProcessor {

    /**
     * May change the parameters' values before they are filled into the query.
     */
    default void processParametersBeforeAnalyzeSQL(Parameter[] parameters, Calculator calculator) {
    }

    /**
     * The SQL to run in place of the given one, which has the parameters filled in.
     */
    default String processTableDataSQL(Parameter[] parameters, String sql, Calculator calculator) {
        // Returning the given SQL leaves the query as it was; an overriding processor may return a
        // new string.
        return sql;
    }
}
