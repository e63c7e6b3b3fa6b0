package com.fr.base;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the text templates of the program (pages and scripts at class paths): each ${NAME} in
 * them is replaced by the map's value of that name, as its text ("" for none). The values are
 * put in as they are: JSON stays JSON, HTML stays HTML.
 */
public class TemplateUtils {

    /**
     * Names are letters, digits and "_" only, so "${a-b}" and "${ A }" stay in the text as
     * written.
     */
    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    private TemplateUtils() {
    }

    /**
     * Writes the template at the class path, filled from the map, to the writer.
     */
    public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
        // A missing resource gives an IOException. The writer is neither flushed nor closed here.
        String text = BaseUtils.readResourceAsString(resource);
        if (text == null) {
            throw new IOException("No template " + resource);
        }
        writer.write(fill(text, map));
    }

    private static String fill(String text, Map map) {
        Matcher m = PLACE_HOLDER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Names match exactly, case included; a null map fills every place with "".
            Object value = map == null ? null : map.get(m.group(1));
            // Quoted so that "$" and "\" in a value stay literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
