package com.fr.web.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request helpers for the web layer.
 */
public class WebUtils {

    private static final Pattern PLACE_HOLDER = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    private WebUtils() {
    }

    /**
     * The request parameter of the given name; null when it is absent.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * A writer of the response's body in UTF-8.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        res.setCharacterEncoding("UTF-8");
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
    }

    /**
     * Writes the page of a class-path template (UTF-8) as HTML, each ${NAME} in it replaced by the
     * map's value of that name ("" for none).
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        InputStream in = WebUtils.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("No page template " + resource);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        Matcher m = PLACE_HOLDER.matcher(bytes.toString("UTF-8"));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = map == null ? null : map.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        writer.write(sb.toString());
        writer.flush();
    }
}
