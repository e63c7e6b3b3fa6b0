package com.fr.base;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;

/**
 * Helpers of the Excel import.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * The value of an Excel cell (.xls or .xlsx) as a report cell holds it: a number (an Integer
     * when whole), a date for a number formatted as one, a string, a boolean, the error's text, or
     * a Formula ("=" and the Excel formula) holding the result Excel saved; null for a blank cell.
     */
    public static Object getHSSFCellValue(Cell cell) {
        // The saved result is read by the type of that result, not the cell's formula type.
        if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
            Formula formula = new Formula("=" + cell.getCellFormula());
            formula.setResult(value(cell, cell.getCachedFormulaResultType()));
            return formula;
        }
        return value(cell, cell.getCellType());
    }

    /**
     * A number as a report cell holds it: an Integer when whole, else a Double.
     */
    public static Object number(double d) {
        // Integer only when whole and within ±Integer.MAX_VALUE: 3.0 gives 3, while 3.5, 3e10 and
        // NaN stay Double.
        return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) Integer.valueOf((int) d) : Double.valueOf(d);
    }

    private static Object value(Cell cell, int type) {
        switch (type) {
            case Cell.CELL_TYPE_NUMERIC:
                // Dates are stored as numbers, so the date format is checked before the number.
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                return number(cell.getNumericCellValue());
            case Cell.CELL_TYPE_STRING:
                return cell.getStringCellValue();
            case Cell.CELL_TYPE_BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            case Cell.CELL_TYPE_ERROR:
                return FormulaError.forInt(cell.getErrorCellValue()).getString();
            // Blank cells and any other type give null.
            default:
                return null;
        }
    }
}
