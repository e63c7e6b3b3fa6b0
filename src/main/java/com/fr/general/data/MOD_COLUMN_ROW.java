package com.fr.general.data;

import com.fr.general.FRLogger;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.CalculatorUtils.Token;

import antlr.ANTLRException;

import java.util.List;

/**
 * A change of the grid (rows or columns inserted or removed) and how it moves what refers to
 * cells: row heights or column widths, cell positions, formula text and objects holding them.
 */
public abstract class MOD_COLUMN_ROW implements ModColumnRowProvider {

    /**
     * True when the change is to be ignored.
     */
    public boolean intercept() {
        return false;
    }

    /**
     * Applies the change to the row heights or column widths.
     */
    public abstract void mod_cwidth_rheight();

    /**
     * Where a cell is after the change.
     */
    public abstract ColumnRow mod_columnrow(ColumnRow cr);

    /**
     * The formula text with every cell reference moved; "$" marks are kept. A text that can't be
     * read is left as it is.
     */
    public String mod_fm_statement(String statement) {
        // Null in, null out.
        if (statement == null) {
            return null;
        }
        List<Token> tokens;
        try {
            tokens = CalculatorUtils.tokenize(statement);
        } catch (ANTLRException e) {
            // The failure is only logged and the text kept, so one formula that can't be read
            // doesn't stop the change.
            FRLogger.getLogger().error(e.getMessage(), e);
            return statement;
        }
        StringBuilder sb = new StringBuilder();
        // Offset in statement just past the last cell token copied; the text between cell tokens
        // is copied unchanged.
        int last = 0;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.type != Token.CELL) {
                continue;
            }
            // The second cell of "A1:B2" is a range end; it is moved knowing its start's position
            // before the change, which subclasses may use.
            boolean rangeEnd = i > 1 && tokens.get(i - 1).is(":") && tokens.get(i - 2).type == Token.CELL;
            ColumnRow moved = rangeEnd ? mod_range_end(tokens.get(i - 2).columnRow(), t.columnRow()) : mod_columnrow(t.columnRow());
            sb.append(statement, last, t.start).append(rename(t.text, moved));
            last = t.start + t.text.length();
        }
        return sb.append(statement.substring(last)).toString();
    }

    /**
     * Where the end of a range from start to end is after the change.
     */
    protected ColumnRow mod_range_end(ColumnRow start, ColumnRow end) {
        return mod_columnrow(end);
    }

    // The name of the moved cell with the "$" marks of the old name.
    private static String rename(String old, ColumnRow moved) {
        // moved.row counts from 0 and the name from 1, so row 4 is named "5".
        String column = ColumnRow.columnName(moved.column);
        String row = String.valueOf(moved.row + 1);
        boolean absColumn = old.startsWith("$");
        // A "$" past the first character marks the row, so "$A$1" keeps both marks and "A$1" keeps
        // only the row's.
        boolean absRow = old.indexOf('$', 1) > 0;
        return (absColumn ? "$" : "") + column + (absRow ? "$" : "") + row;
    }

    /**
     * Moves what an object refers to: a formula's text, a condition's formulas, a cell position
     * or a formula text ("=A1"). The object (a new one for a position or a text) is returned.
     */
    public Object mod_object(Object o) {
        if (o instanceof FormulaProvider) {
            ((FormulaProvider) o).modColumnRow(this);
        } else if (o instanceof Condition) {
            ((Condition) o).modColumnRow(this);
        } else if (o instanceof ColumnRow) {
            return mod_columnrow((ColumnRow) o);
        } else if (StableUtils.canBeFormula(o)) {
            // Trimmed before the "=" is dropped, so leading spaces are lost; the result always
            // starts with "=".
            return "=" + mod_fm_statement(((String) o).trim().substring(1));
        }
        return o;
    }
}
