package com.fr.data.dao;

import java.sql.ResultSet;

/**
 * Reads what it needs from a query's result, which its caller closes.
 */
public interface ResultSetExtractor {

    /**
     * Must not close rs, since the caller closes it after this returns.
     */
    Object extractData(ResultSet rs) throws Exception;
}
