package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.ParameterProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills parameters into texts.
 */
public class ParameterHelper {

    /**
     * A name runs to the first "}", so "${a}b}" names a and leaves "b}" as text.
     */
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");
    /**
     * A cell reference: one to three letters and one to seven digits, each part optionally after
     * "$", such as A1, $B$12 or AB100.
     */
    private static final Pattern CELL = Pattern.compile("\\$?[A-Za-z]{1,3}\\$?[0-9]{1,7}");

    private ParameterHelper() {
    }

    /**
     * The parameters that the text names as ${name}, each once (ignoring case), in their order,
     * without values; a name that reads as a cell (A1) names a parameter only when withColumnRow.
     */
    public static Parameter[] analyze4Parameters(String text, boolean withColumnRow) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        if (text == null) {
            return new Parameter[0];
        }
        Matcher m = PARAMETER.matcher(text);
        outer:
        while (m.find()) {
            // Spaces around the name are dropped: "${ year }" names year.
            String name = m.group(1).trim();
            if (name.length() == 0 || (!withColumnRow && CELL.matcher(name).matches())) {
                continue;
            }
            // The first spelling is kept: "${Year} ${YEAR}" gives one parameter, Year.
            for (Parameter p : parameters) {
                if (p.getName().equalsIgnoreCase(name)) {
                    continue outer;
                }
            }
            parameters.add(new Parameter(name));
        }
        return parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * The query of a data set with the values of the parameters filled in, as analyze4Templatee.
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, Parameter[] parameters) {
        // The parameters are used exactly as analyze4Templatee uses them.
        return analyze4Templatee(text, parameters);
    }

    /**
     * Replaces each ${name} in the text by the value of the parameter of that name (names match
     * ignoring case); one without such a parameter, or without a value, by "".
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        if (text == null) {
            return null;
        }
        Matcher m = PARAMETER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).trim();
            String value = "";
            // The first match wins; null entries are skipped. Cell-like names such as ${A1} are
            // replaced too, by "" when no parameter has that name.
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
                    value = GeneralUtils.objectToString(parameters[i].getValue());
                    break;
                }
            }
            // The value is quoted so that "$" and "\" in it stay literal and are not read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
