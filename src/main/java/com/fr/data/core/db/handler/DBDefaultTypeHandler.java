/*
 * setValue picks a binding by the JDBC type. Most cases convert the value and return at once.
 * Binary values that are not streams, and types not listed, fall through to setObject with the
 * type. toTimestamp is package-visible and also used by DBTimestampTypeHandler. The shared
 * INSTANCE is the fallback that DialectSQLTypeHandlerFactory gives for unregistered types.
 */
package com.fr.data.core.db.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * The common binding by JDBC type: texts for text columns, numbers (numeric texts and booleans
 * converted) for number columns, dates, times and timestamps from dates or date texts (any other
 * value, such as a year, as it is), booleans, bytes from streams; anything else as an object of
 * the type.
 */
public class DBDefaultTypeHandler implements SQLTypeHandler {

    /**
     * The handler has no fields, so one instance serves every caller.
     */
    static final DBDefaultTypeHandler INSTANCE = new DBDefaultTypeHandler();

    public void setValue(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                // Value is never null by the interface's contract; the number 12 becomes the text
                // "12".
                ps.setString(index, value.toString());
                return;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The converted value is given together with the target type, so the driver turns,
                // for example, a BigDecimal into the column's type.
                ps.setObject(index, toNumber(value), sqlType);
                return;
            case Types.BIT:
            case Types.BOOLEAN:
                ps.setBoolean(index, toBoolean(value));
                return;
            case Types.DATE: {
                Timestamp ts = toTimestamp(value);
                if (ts != null) {
                    ps.setDate(index, new java.sql.Date(ts.getTime()));
                    return;
                }
                // Values toTimestamp cannot read, such as a year as a number, are bound without a
                // type.
                ps.setObject(index, value);
                return;
            }
            case Types.TIME: {
                Timestamp ts = toTimestamp(value);
                if (ts != null) {
                    ps.setTime(index, new Time(ts.getTime()));
                    return;
                }
                ps.setObject(index, value);
                return;
            }
            case Types.TIMESTAMP: {
                Timestamp ts = toTimestamp(value);
                if (ts != null) {
                    ps.setTimestamp(index, ts);
                    return;
                }
                ps.setObject(index, value);
                return;
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                if (value instanceof InputStream) {
                    ps.setBytes(index, readAll((InputStream) value));
                    return;
                }
                // Byte arrays and other non-stream values reach the setObject call with the type
                // below.
                break;
            default:
        }
        ps.setObject(index, value, sqlType);
    }

    private static Object toNumber(Object value) {
        // HSQLDB 1.8 refuses a Short for a TINYINT column; an Integer suits every small column
        if (value instanceof Short || value instanceof Byte) {
            // For example, Short 5 becomes Integer 5.
            return Integer.valueOf(((Number) value).intValue());
        }
        if (value instanceof Boolean) {
            // true becomes 1 and false becomes 0.
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof String) {
            // " 12.50 " becomes 12.50; a non-numeric text throws NumberFormatException out of
            // setValue.
            return new BigDecimal(((String) value).trim());
        }
        return value;
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            // Any non-zero value, even 0.5, is true.
            return ((Number) value).doubleValue() != 0;
        }
        String text = value.toString().trim();
        // Only "true" in any case, or "1", is true; "yes" is false.
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * A date as a Timestamp; a text in JDBC escape form ("yyyy-mm-dd hh:mm:ss[.f]" or
     * "yyyy-mm-dd"); null for anything else.
     */
    static Timestamp toTimestamp(Object value) {
        // Checked before Date because Timestamp is a Date; rebuilding it from getTime() would drop
        // the nanoseconds below a millisecond.
        if (value instanceof Timestamp) {
            return (Timestamp) value;
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // "yyyy-mm-dd" is exactly 10 characters, so any longer text is read in the
                // timestamp form.
                return text.length() > 10 ? Timestamp.valueOf(text)
                        : new Timestamp(java.sql.Date.valueOf(text).getTime());
            } catch (IllegalArgumentException e) {
                // Unparseable text gives null, and the caller then binds the value as it is.
                return null;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The stream is read to its end here but not closed.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Read failures surface as SQLException, which setValue declares.
            throw new SQLException(e);
        }
    }
}
