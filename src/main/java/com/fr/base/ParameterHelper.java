package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.ParameterProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills parameters into texts.
 */
public class ParameterHelper {

    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)\\}");

    private ParameterHelper() {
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
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
                    value = GeneralUtils.objectToString(parameters[i].getValue());
                    break;
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
