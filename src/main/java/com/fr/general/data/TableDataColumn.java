package com.fr.general.data;

/**
 * A column of a data set, named as the data set names it.
 */
public class TableDataColumn {

    private final String columnName;

    public TableDataColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * The index of the column in the rows (its name matched ignoring case); Integer.MIN_VALUE when
     * they have no such column or can't be read. The calculation is not needed for a column
     * given by its name.
     */
    public int getColumnIndex(DataModel model, com.fr.stable.script.CalculatorProvider calculator) {
        try {
            for (int i = 0; i < model.getColumnCount(); i++) {
                // Of columns whose names differ only in case, the first wins.
                if (model.getColumnName(i).equalsIgnoreCase(columnName)) {
                    return i;
                }
            }
        } catch (TableDataException e) {
            // no rows to look in
        }
        // Integer.MIN_VALUE, not -1, marks no column; check for it before using the index.
        return Integer.MIN_VALUE;
    }
}
