package com.fr.parser;

/**
 * A reference in a formula to another sheet of the workbook, by its name.
 */
public class SheetIntervalLiteral {

    private final String sheetName;

    /**
     * The name is kept exactly as written in the formula.
     */
    public SheetIntervalLiteral(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getSheetName() {
        return sheetName;
    }
}
