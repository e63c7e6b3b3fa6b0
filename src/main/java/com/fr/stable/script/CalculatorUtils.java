/*
 * Splits formula text into tokens with a hand-written scanner, then lists the cells a formula
 * refers to from those tokens. tokenize walks the text once and sorts each run into a number, a
 * quoted string, a name, a cell or an operator, and it always appends an END token.
 * relatedColumnRowArray relies on that END token to look two tokens ahead without running off the
 * list. Text that cannot be read is reported as an ANTLR TokenStreamException.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import antlr.ANTLRException;
import antlr.TokenStreamException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reading formula text: its tokens and the cells it refers to.
 */
public class CalculatorUtils {

    /**
     * Up to three letters and up to seven digits, each optionally led by '$': "B2" and "$AB$12"
     * match, but "ABCD1" does not.
     */
    private static final Pattern CELL = Pattern.compile("\\$?[A-Za-z]{1,3}\\$?[0-9]{1,7}");

    private CalculatorUtils() {
    }

    /**
     * A token of formula text: its kind, its text and where it starts in the text.
     */
    public static class Token {
        public static final int NUMBER = 0, STRING = 1, NAME = 2, CELL = 3, OP = 4, END = 5;
        public final int type;
        public final String text;
        public final int start;

        Token(int type, String text, int start) {
            this.type = type;
            this.text = text;
            this.start = start;
        }

        public boolean is(String op) {
            return type == OP && text.equals(op);
        }

        /**
         * The cell of a CELL token.
         */
        public ColumnRow columnRow() {
            return ColumnRow.valueOf(text);
        }
    }

    /**
     * The tokens of a formula (a leading "=" is skipped), ending with an END token. Names are
     * letters, digits, '_' and '.', led by any number of '$'; a name like "B2" or "$B$2" that
     * does not call a function is a cell.
     */
    public static List<Token> tokenize(String text) throws ANTLRException {
        List<Token> tokens = new ArrayList<Token>();
        // Skips leading whitespace and one "=", so scanning of "  =A1" starts at "A1".
        int i = text.trim().startsWith("=") ? text.indexOf('=') + 1 : 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
                int s = i;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                // Example: "1.5e-3" is one NUMBER token, made of digits and dots, then 'e', an
                // optional sign and more digits.
                if (i < text.length() && (text.charAt(i) == 'E' || text.charAt(i) == 'e')) {
                    i++;
                    if (i < text.length() && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
                        i++;
                    }
                    while (i < text.length() && Character.isDigit(text.charAt(i))) {
                        i++;
                    }
                }
                tokens.add(new Token(Token.NUMBER, text.substring(s, i), s));
            } else if (c == '"' || c == '\'') {
                int s = i++;
                StringBuilder sb = new StringBuilder();
                while (true) {
                    if (i >= text.length()) {
                        throw new TokenStreamException("Unclosed string at " + s + ": " + text);
                    }
                    char d = text.charAt(i++);
                    if (d == c) {
                        // A doubled quote inside a string stands for one quote, so 'it''s' gives
                        // it's; only the quote kind that opened the string can close it.
                        if (i < text.length() && text.charAt(i) == c) {
                            sb.append(c);
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        sb.append(d);
                    }
                }
                tokens.add(new Token(Token.STRING, sb.toString(), s));
            } else if (c == '$' || Character.isLetter(c) || c == '_') {
                int s = i;
                while (i < text.length() && text.charAt(i) == '$') {
                    i++;
                }
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                        || text.charAt(i) == '.' || (text.charAt(i) == '$' && isCellDollar(text, s, i)))) {
                    i++;
                }
                String name = text.substring(s, i);
                int j = i;
                while (j < text.length() && Character.isWhitespace(text.charAt(j))) {
                    j++;
                }
                // Whitespace before "(" still counts as a call, so "LOG10(2)" gives a NAME even
                // though "LOG10" alone matches the cell pattern and would be a CELL.
                boolean call = j < text.length() && text.charAt(j) == '(';
                tokens.add(new Token(!call && CELL.matcher(name).matches() ? Token.CELL : Token.NAME, name, s));
            } else {
                // Two-character operators are tried first so that "<=" is not read as "<" followed
                // by "=".
                String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") || two.equals("==")) {
                    tokens.add(new Token(Token.OP, two, i));
                    i += 2;
                } else if ("+-*/&=<>(),:!^%{};".indexOf(c) >= 0) {
                    tokens.add(new Token(Token.OP, String.valueOf(c), i));
                    i++;
                } else {
                    throw new TokenStreamException("Unexpected '" + c + "' at " + i + ": " + text);
                }
            }
        }
        tokens.add(new Token(Token.END, "", text.length()));
        return tokens;
    }

    // A '$' inside a name belongs to it only between the letters and digits of a cell ("$A$1").
    private static boolean isCellDollar(String text, int start, int i) {
        // Example "$A$1": the leading '$' is consumed before the loop, and at the second '$' the
        // previous character is 'A' and the next is '1', so it stays in the name.
        return i > start && Character.isLetter(text.charAt(i - 1)) && i + 1 < text.length()
                && Character.isDigit(text.charAt(i + 1));
    }

    /**
     * The cells a formula refers to, in the order they appear; a range gives every cell in it.
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        // The LinkedHashSet keeps first-seen order and drops a cell equal to one already met, so
        // "A1+A1" yields one cell.
        Set<ColumnRow> cells = new LinkedHashSet<ColumnRow>();
        List<Token> tokens = tokenize(formula);
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.type != Token.CELL) {
                continue;
            }
            ColumnRow from = t.columnRow();
            // The END token guarantees a token at i + 1, and when that token is ":" it is not END,
            // so a token also exists at i + 2.
            if (tokens.get(i + 1).is(":") && tokens.get(i + 2).type == Token.CELL) {
                ColumnRow to = tokens.get(i + 2).columnRow();
                // The corners may come in either order: "B2:A1" covers the same cells as "A1:B2",
                // added row by row and left to right within each row.
                for (int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
                    for (int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
                        cells.add(ColumnRow.valueOf(c, r));
                    }
                }
                // Skips the ":" and the end cell so the end cell is not added again on its own.
                i += 2;
            } else {
                cells.add(from);
            }
        }
        return cells.toArray(new ColumnRow[cells.size()]);
    }
}
