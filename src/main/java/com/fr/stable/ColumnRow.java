package com.fr.stable;

import java.io.Serializable;

/**
 * A cell position, 0-based: column 2, row 0 is "C1".
 */
public final class ColumnRow implements Serializable {

    /**
     * The position of a text that names no cell.
     */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    /**
     * ERROR is (-1, -1); valueOf(-1, -1) makes an equal but separate object, so compare with
     * equals or isValid.
     */
    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * The position of a name like "B3" or "$B$3"; ERROR when the text is none.
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        // "$" marks absolute references only, so "$b$3" and "B3" are the same position.
        String s = name.trim().replace("$", "").toUpperCase();
        int i = 0;
        int column = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            // Letters count in base 26 from 1: "AA" is 1*26+1 = 27, column 26 after the 0-based
            // step.
            column = column * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        // No letters ("3") or no digits ("B") names no cell.
        if (i == 0 || i == s.length()) {
            return ERROR;
        }
        int row;
        try {
            row = Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            return ERROR;
        }
        // Rows are 1-based in the text, so "A0" or "A-1" names no cell.
        return row < 1 ? ERROR : new ColumnRow(column - 1, row - 1);
    }

    /**
     * The letters of a 0-based column: 0 is "A", 26 is "AA".
     */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // The inverse of valueOf: column 27 gives c=28, 'B' then 'A', so "AB"; a negative column
        // gives "".
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean isValid() {
        return column >= 0 && row >= 0;
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public String toString() {
        // An invalid position prints as "", not as ERROR's numbers.
        return isValid() ? columnName(column) + (row + 1) : "";
    }
}
