package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A piece of SQL rendered in the syntax of a dialect, its values as "?" parameters.
 */
public interface Fragment {

    /**
     * Values are left as "?" for the caller to bind in order.
     */
    String toStatementSQLString(Dialect dialect);
}
