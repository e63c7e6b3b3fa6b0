/*
 * Access SQL built on AbstractDialect: the constructor sets bracket quotes, and the overrides give
 * the self-numbering type, the identity query and paging by row count alone.
 */
package com.fr.data.core.db.dialect;

import java.sql.Connection;

/**
 * Microsoft Access: [names], COUNTER columns, @@identity, paging by TOP only.
 */
public class AccessDialect extends AbstractDialect {

    public AccessDialect() {
        left_quote = "[";
        right_quote = "]";
    }

    /**
     * Every argument is ignored; CreateTable puts COUNTER in place of the column's type and
     * nothing is made on the connection.
     */
    public String createSequence(Connection conn, String tableName, String columnName, String columnType) {
        return "COUNTER";
    }

    protected String getIdentitySelectString() {
        return "select @@identity";
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    /**
     * "select top limit ..."; an offset can't be had.
     */
    public String getLimitString(String sql, int offset, int limit) {
        if (offset > 0) {
            throw new UnsupportedOperationException("query result offset is not supported");
        }
        // TOP goes where MSSQLDialect finds the select list begins, so limit 10 puts " top 10" at
        // that point.
        int point = MSSQLDialect.getAfterSelectInsertPoint(sql);
        return sql.substring(0, point) + " top " + limit + sql.substring(point);
    }
}
