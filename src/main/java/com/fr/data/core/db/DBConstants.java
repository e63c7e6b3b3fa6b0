package com.fr.data.core.db;

import java.sql.Types;

/**
 * The groups of JDBC types (java.sql.Types) and the codes of the groups.
 */
public class DBConstants {

    /**
     * Each FR_ code stands for the group of the matching _ARRAY below.
     */
    public static final int FR_NULL = 0;
    public static final int FR_STRING = 1;
    public static final int FR_NUMBER = 2;
    public static final int FR_STREAM = 3;
    public static final int FR_BOOLEAN = 4;

    /**
     * Texts, and the dates and times that SQL writes as quoted texts.
     */
    public static final int[] STRING_ARRAY = {Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR,
            Types.NVARCHAR, Types.LONGNVARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP};
    public static final int[] NUMBER_ARRAY = {Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
            Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL};
    /**
     * OTHER is grouped with NULL.
     */
    public static final int[] NULL_ARRAY = {Types.NULL, Types.OTHER};
    /**
     * CLOB and NCLOB count as streams here, not as texts.
     */
    public static final int[] STREAM_ARRAY = {Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB,
            Types.CLOB, Types.NCLOB};
    /**
     * BIT is grouped with BOOLEAN.
     */
    public static final int[] BOOLEAN_ARRAY = {Types.BIT, Types.BOOLEAN};

    private DBConstants() {
    }
}
