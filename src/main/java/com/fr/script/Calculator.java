/*
 * A recursive-descent evaluator over the tokens of CalculatorUtils.tokenize, with one method per
 * precedence level: expression (comparisons) calls concat (&), which calls additive, then term,
 * unary and primary, and primary hands function calls to call. Plain names and cell ranges resolve
 * first against the bound variables, then against the name spaces in last-pushed-first order. eval
 * saves and restores the token list and position, so a name space may evaluate another formula in
 * the middle of a resolution. The static helpers treat null, Primitive.NULL and blank strings as
 * zero and booleans as 1 or 0, and normalize turns whole results into Integers.
 */
package com.fr.script;

import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.script.CalculatorUtils.Token;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;

import antlr.ANTLRException;
import antlr.RecognitionException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the formula engine, which is not rebuilt here: a small evaluator. It knows numbers, strings,
 * TRUE/FALSE, + - * / &amp;, comparisons, parentheses, cell references (A1) and ranges (A1:B3),
 * which it hands to the name spaces as ColumnRowRange objects, $param and plain names, $$names,
 * and the functions SUM COUNT AVERAGE MAX MIN IF LEN ROUND. A syntax error is an ANTLRException
 * (wrapped in UtilEvalError by eval); an Error raised by a name space is never caught.
 */
public class Calculator implements CalculatorProvider {

    /**
     * exStatement puts the result cell here under ColumnRow.class for the length of its pass and
     * then puts back whatever was there before.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>();
    /**
     * Looked up before any name space, by exact string; primary strips one leading "$" from a
     * name, so formula text "$x" finds the key "x", while "$$x" is looked up as written.
     */
    private final Map<String, Object> variables = new HashMap<String, Object>();
    /**
     * Index 0 is asked first, because pushNameSpace inserts at the front.
     */
    private final List<NameSpace> nameSpaces = new ArrayList<NameSpace>();

    /**
     * Parser state for the eval in progress; eval restores both in its finally block, so a nested
     * eval leaves the outer parse where it was.
     */
    private List<Token> tokens;
    private int pos;

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /**
     * The parameters with their values in the calculation: the value bound to (or known by a
     * name space under) the parameter's name, else the parameter's own value, a formula computed.
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] parameters) {
        // A null array gives an empty array rather than null.
        if (parameters == null) {
            return new ParameterProvider[0];
        }
        Calculator c = calculator == null ? createCalculator() : calculator;
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Primitive.NULL counts as absent, the same as null, so the parameter falls back to
            // its own value.
            Object value = c.resolveVariable(parameters[i].getName());
            if (value == null || value == Primitive.NULL) {
                value = parameters[i].getValue();
                // A formula default is evaluated in this calculation; if evaluation fails, the
                // parameter gets null instead of the error propagating.
                if (value instanceof FormulaProvider) {
                    try {
                        value = c.eval((FormulaProvider) value);
                    } catch (UtilEvalError e) {
                        value = null;
                    }
                }
            }
            result[i] = new Parameter(parameters[i].getName(), value);
        }
        return result;
    }

    /**
     * The statement as it reads at the given (result) cell: each cell reference written as the
     * cells it stands for there, as the name spaces locate them (several joined by ","); a
     * reference that no name space locates stays as it is.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        // The previous value is saved so that the finally block restores it, even when this call
        // is nested inside another.
        Object old = getAttribute(ColumnRow.class);
        setAttribute(ColumnRow.class, columnRow);
        try {
            List<Token> list = CalculatorUtils.tokenize(statement);
            StringBuilder sb = new StringBuilder();
            int last = 0;
            for (int i = 0; i < list.size(); i++) {
                Token t = list.get(i);
                if (t.type != Token.CELL) {
                    continue;
                }
                ColumnRowLiteral to = null;
                int end = t.start + t.text.length();
                // "A1:B3" arrives as the three tokens CELL, ":" and CELL; they are merged into one
                // range, the replaced span ends where B3 ends, and i skips past the second cell.
                if (i + 2 < list.size() && list.get(i + 1).is(":") && list.get(i + 2).type == Token.CELL) {
                    Token toToken = list.get(i + 2);
                    to = new ColumnRowLiteral(toToken.columnRow());
                    end = toToken.start + toToken.text.length();
                    i += 2;
                }
                ColumnRow[] located = locate(new ColumnRowRange(new ColumnRowLiteral(t.columnRow()), to));
                // When nothing is located, last is not advanced, so the reference's own text is
                // copied later with the rest of the statement.
                if (located != null && located.length > 0) {
                    sb.append(statement, last, t.start);
                    for (int k = 0; k < located.length; k++) {
                        sb.append(k == 0 ? "" : ",").append(located[k]);
                    }
                    last = end;
                }
            }
            // Appends the text after the last replaced reference, or the whole statement when
            // nothing was replaced.
            return sb.append(statement.substring(last)).toString();
        } catch (ANTLRException e) {
            // A statement that cannot be tokenized is returned unchanged.
            return statement;
        } finally {
            setAttribute(ColumnRow.class, old);
        }
    }

    private ColumnRow[] locate(ColumnRowRange range) {
        for (NameSpace ns : nameSpaces) {
            if (ns instanceof AbstractNameSpace) {
                // Only AbstractNameSpace instances can locate. The first non-null answer wins,
                // even an empty array, which leaves the reference unchanged in exStatement.
                ColumnRow[] located = ((AbstractNameSpace) ns).locate(range, this);
                if (located != null) {
                    return located;
                }
            }
        }
        return null;
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    /**
     * Binds a name ("x", "$$x", "$$$") to a value for the formulas evaluated here.
     */
    public void set(String name, Object value) {
        variables.put(name, value);
    }

    /**
     * Adds a name space; the one pushed last is asked first.
     */
    public void pushNameSpace(NameSpace ns) {
        nameSpaces.add(0, ns);
    }

    public void removeNameSpace(NameSpace ns) {
        nameSpaces.remove(ns);
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return eval(formula.getContent());
    }

    public Object evalValue(String statement) throws UtilEvalError {
        return eval(statement);
    }

    /**
     * As above, with a calculation given as its provider (a Calculator, else a new one).
     */
    public static ParameterProvider[] processParameters(CalculatorProvider calculator, ParameterProvider[] parameters) {
        // A provider that is not a Calculator, including null, is passed on as null, and the other
        // overload then creates a new Calculator.
        return processParameters(calculator instanceof Calculator ? (Calculator) calculator : null, parameters);
    }

    /**
     * The value of a statement, with or without its leading "=".
     */
    public Object eval(String statement) throws UtilEvalError {
        List<Token> oldTokens = tokens;
        int oldPos = pos;
        try {
            tokens = CalculatorUtils.tokenize(statement);
            pos = 0;
            Object value = expression();
            // Leftover tokens after a complete expression, as in "1 2", are an error rather than
            // being ignored.
            if (peek().type != Token.END) {
                throw error("Unexpected '" + peek().text + "'");
            }
            return value;
        } catch (ANTLRException e) {
            // Only syntax errors are wrapped here; a UtilEvalError thrown by arithmetic or call
            // passes through as it is.
            throw new UtilEvalError(e.getMessage(), e);
        } finally {
            tokens = oldTokens;
            pos = oldPos;
        }
    }

    /**
     * What a name (a string, or a ColumnRowRange for cells) stands for: a bound variable, else
     * the first name space that knows it; null when none does.
     */
    public Object resolveVariable(Object var) {
        // containsKey is used so that a variable bound to null returns null without consulting the
        // name spaces.
        if (var instanceof String && variables.containsKey(var)) {
            return variables.get(var);
        }
        for (int i = 0; i < nameSpaces.size(); i++) {
            Object value = nameSpaces.get(i).getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        return tokens.get(pos++);
    }

    private boolean accept(String op) {
        if (peek().is(op)) {
            pos++;
            return true;
        }
        return false;
    }

    private RecognitionException error(String message) {
        // The position given is the start offset, within the statement, of the current token.
        return new RecognitionException(message + " at " + peek().start);
    }

    private Object expression() throws ANTLRException, UtilEvalError {
        Object left = concat();
        while (true) {
            String op = peek().text;
            // Comparisons have the lowest precedence and group left to right. For "1<2=TRUE", 1<2
            // gives Boolean true, and true compared with TRUE is 1 against 1, so the result is
            // true.
            if (peek().type == Token.OP && (op.equals("=") || op.equals("==") || op.equals("<>") || op.equals("!=")
                    || op.equals("<") || op.equals(">") || op.equals("<=") || op.equals(">="))) {
                pos++;
                left = Boolean.valueOf(compare(op, left, concat()));
            } else {
                return left;
            }
        }
    }

    private Object concat() throws ANTLRException, UtilEvalError {
        Object left = additive();
        while (accept("&")) {
            // & always joins as text, so 1&2 gives "12".
            left = text(left) + text(additive());
        }
        return left;
    }

    private Object additive() throws ANTLRException, UtilEvalError {
        Object left = term();
        while (peek().is("+") || peek().is("-")) {
            String op = next().text;
            Object right = term();
            // "+" joins as text when either side is not numeric, so "a"+1 gives "a1"; blanks count
            // as numeric, so ""+1 gives 1. "-" with a non-numeric side throws in arithmetic.
            if (op.equals("+") && (!isNumeric(left) || !isNumeric(right))) {
                left = text(left) + text(right);
            } else {
                left = arithmetic(op.charAt(0), left, right);
            }
        }
        return left;
    }

    private Object term() throws ANTLRException, UtilEvalError {
        Object left = unary();
        while (peek().is("*") || peek().is("/")) {
            char op = next().text.charAt(0);
            left = arithmetic(op, left, unary());
        }
        return left;
    }

    private Object unary() throws ANTLRException, UtilEvalError {
        if (accept("-")) {
            // Negation is computed as 0 minus the operand and binds tighter than * and /, so -2*3
            // is (-2)*3 = -6, and -"3" gives the Integer -3.
            return arithmetic('-', Integer.valueOf(0), unary());
        }
        if (accept("+")) {
            return unary();
        }
        if (accept("!")) {
            // ! relies on bool: a number is true when non-zero, and any other value is true only
            // when its text is "true" in any letter case.
            return Boolean.valueOf(!bool(unary()));
        }
        return primary();
    }

    private Object primary() throws ANTLRException, UtilEvalError {
        Token t = next();
        switch (t.type) {
            case Token.NUMBER:
                // "3.0" becomes the Integer 3 and "2.50" becomes the Double 2.5, through
                // normalize.
                return number(t.text);
            case Token.STRING:
                return t.text;
            case Token.CELL:
                ColumnRowLiteral from = new ColumnRowLiteral(t.columnRow());
                ColumnRowLiteral to = null;
                if (accept(":")) {
                    if (peek().type != Token.CELL) {
                        throw error("A cell expected");
                    }
                    to = new ColumnRowLiteral(next().columnRow());
                }
                // A single cell has a null end; a range nobody resolves becomes Primitive.NULL,
                // which counts as 0 in arithmetic and as "" in text.
                return nullToPrimitive(resolveVariable(new ColumnRowRange(from, to)));
            case Token.NAME:
                // A name followed by "(" is a function call, and its name is upper-cased, so sum(
                // works too. Every argument is evaluated before call runs, so IF evaluates both
                // branches.
                if (accept("(")) {
                    List<Object> args = new ArrayList<Object>();
                    if (!accept(")")) {
                        do {
                            args.add(expression());
                        } while (accept(","));
                        if (!accept(")")) {
                            throw error("')' expected");
                        }
                    }
                    return call(t.text.toUpperCase(), args);
                }
                if (t.text.equalsIgnoreCase("TRUE") || t.text.equalsIgnoreCase("FALSE")) {
                    // Boolean.valueOf ignores letter case, so "True" gives true.
                    return Boolean.valueOf(t.text);
                }
                // "$x" is looked up as "x", while "$$x" and "$$$" keep their text because they
                // start with "$$".
                String name = t.text.startsWith("$$") ? t.text : t.text.replaceFirst("^\\$", "");
                return nullToPrimitive(resolveVariable(name));
            default:
                if (t.is("(")) {
                    Object value = expression();
                    if (!accept(")")) {
                        throw error("')' expected");
                    }
                    return value;
                }
                // Stepping back makes the error report the offending token's start rather than the
                // next token's.
                pos--;
                throw error("Unexpected '" + t.text + "'");
        }
    }

    private Object call(String name, List<Object> args) throws UtilEvalError {
        if (name.equals("IF")) {
            if (args.size() < 2) {
                throw new UtilEvalError("IF needs a condition and a value");
            }
            // An IF without an else value returns FALSE.
            return bool(args.get(0)) ? args.get(1) : (args.size() > 2 ? args.get(2) : Boolean.FALSE);
        }
        if (name.equals("LEN")) {
            return Integer.valueOf(args.isEmpty() ? 0 : text(args.get(0)).length());
        }
        if (name.equals("ROUND")) {
            // With no arguments the value is 0. ROUND(2.345,2): the Double 2.345 becomes the
            // BigDecimal 2.345, and HALF_UP gives 2.35. A negative scale rounds to tens or
            // hundreds: ROUND(1234,-2) gives the Integer 1200.
            BigDecimal d = decimal(args.isEmpty() ? null : args.get(0));
            int scale = args.size() > 1 ? decimal(args.get(1)).intValue() : 0;
            return normalize(d.setScale(scale, RoundingMode.HALF_UP));
        }
        // Arrays, FArrays and Iterables are flattened, so a range argument contributes each of its
        // numbers.
        List<BigDecimal> numbers = new ArrayList<BigDecimal>();
        for (Object arg : args) {
            collectNumbers(arg, numbers);
        }
        if (name.equals("COUNT")) {
            // Only numeric values count: numeric strings and booleans do, but blanks, nulls and
            // other text do not.
            return Integer.valueOf(numbers.size());
        }
        BigDecimal result = BigDecimal.ZERO;
        if (name.equals("SUM") || name.equals("AVERAGE")) {
            for (BigDecimal d : numbers) {
                result = result.add(d);
            }
            if (name.equals("AVERAGE")) {
                if (numbers.isEmpty()) {
                    throw new UtilEvalError("AVERAGE of nothing");
                }
                // AVERAGE always gives a Double: AVERAGE(1,2) is 1.5, and AVERAGE(2,4) is 3.0.
                return Double.valueOf(result.doubleValue() / numbers.size());
            }
            return normalize(result);
        }
        if (name.equals("MAX") || name.equals("MIN")) {
            for (int i = 0; i < numbers.size(); i++) {
                BigDecimal d = numbers.get(i);
                // The first number seeds the result; MAX or MIN of no numbers returns 0.
                if (i == 0 || (name.equals("MAX") ? d.compareTo(result) > 0 : d.compareTo(result) < 0)) {
                    result = d;
                }
            }
            return normalize(result);
        }
        throw new UtilEvalError("Unknown function " + name);
    }

    // The numbers of a value, of an array's elements or of a list's; empty and other values are skipped.
    private static void collectNumbers(Object value, List<BigDecimal> numbers) {
        if (value instanceof FArray) {
            for (int i = 0; i < ((FArray) value).length(); i++) {
                collectNumbers(((FArray) value).elementAt(i), numbers);
            }
        } else if (value instanceof Iterable) {
            for (Object o : (Iterable) value) {
                collectNumbers(o, numbers);
            }
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                collectNumbers(o, numbers);
            }
        } else if (value != null && value != Primitive.NULL && isNumeric(value)
                && !(value instanceof String && ((String) value).trim().length() == 0)) {
            numbers.add(decimal(value));
        }
    }

    private static boolean compare(String op, Object a, Object b) {
        int c;
        // Two numeric operands compare by value, so "10">9 is true. Otherwise both are compared as
        // text, so "10"<"9x" is true, because "1" sorts before "9".
        if (isNumeric(a) && isNumeric(b)) {
            c = decimal(a).compareTo(decimal(b));
        } else {
            c = text(a).compareTo(text(b));
        }
        if (op.equals("=") || op.equals("==")) {
            return c == 0;
        } else if (op.equals("<>") || op.equals("!=")) {
            return c != 0;
        } else if (op.equals("<")) {
            return c < 0;
        } else if (op.equals(">")) {
            return c > 0;
        } else if (op.equals("<=")) {
            return c <= 0;
        }
        return c >= 0;
    }

    private static Object arithmetic(char op, Object a, Object b) throws UtilEvalError {
        if (!isNumeric(a) || !isNumeric(b)) {
            // The message names the non-numeric operand, the left one when both are non-numeric.
            throw new UtilEvalError("Not a number: " + (isNumeric(a) ? b : a));
        }
        BigDecimal x = decimal(a);
        BigDecimal y = decimal(b);
        switch (op) {
            case '+':
                return normalize(x.add(y));
            case '-':
                return normalize(x.subtract(y));
            case '*':
                return normalize(x.multiply(y));
            default:
                // Division is done in double, so the result is always a Double (6/3 gives 2.0) and
                // x/0 gives Infinity or NaN instead of an error.
                return Double.valueOf(x.doubleValue() / y.doubleValue());
        }
    }

    // Whole results within the int range are Integers; others are Doubles.
    private static Object normalize(BigDecimal d) {
        // 4.00 strips to scale 0 and becomes the Integer 4, and so does 0 with any scale;
        // 3000000000 overflows intValueExact and becomes a Double.
        if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0) {
            try {
                return Integer.valueOf(d.intValueExact());
            } catch (ArithmeticException e) {
                return Double.valueOf(d.doubleValue());
            }
        }
        return Double.valueOf(d.doubleValue());
    }

    private static Object number(String text) {
        return normalize(new BigDecimal(text));
    }

    private static boolean isNumeric(Object value) {
        // Null and blank values count as numeric, so they behave as 0 in arithmetic and in
        // comparisons: ""=0 is true.
        if (value == null || value == Primitive.NULL || value instanceof Number || value instanceof Boolean) {
            return true;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.length() == 0) {
                return true;
            }
            try {
                new BigDecimal(s);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private static BigDecimal decimal(Object value) {
        if (value == null || value == Primitive.NULL || (value instanceof String && ((String) value).trim().length() == 0)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Double || value instanceof Float) {
            // BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 becomes
            // exactly 0.1 rather than its binary expansion.
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        return new BigDecimal(value.toString().trim());
    }

    private static boolean bool(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && value != Primitive.NULL && Boolean.valueOf(value.toString().trim()).booleanValue();
    }

    private static String text(Object value) {
        if (value == null || value == Primitive.NULL) {
            return "";
        }
        // A whole Double prints without ".0", so 6/3&"x" gives "2x".
        if (value instanceof Double && ((Double) value).doubleValue() == Math.rint((Double) value)
                && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    private static Object nullToPrimitive(Object value) {
        // Primitive.NULL marks a name that no variable or name space resolved.
        return value == null ? Primitive.NULL : value;
    }
}
