package com.fr.web.utils;

import com.fr.base.TemplateUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request helpers for the web layer.
 */
public class WebUtils {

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
        // Sets the charset of the response header; the OutputStreamWriter encodes in UTF-8 itself,
        // so the bytes match the header.
        res.setCharacterEncoding("UTF-8");
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
    }

    /**
     * Writes the page of a class-path template (UTF-8) as HTML, each ${NAME} in it replaced by the
     * map's value of that name ("" for none).
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        // The type with its charset must be set before getWriter, or the writer uses the
        // container's default encoding.
        res.setContentType("text/html;charset=UTF-8");
        PrintWriter writer = res.getWriter();
        TemplateUtils.dealWithTemplate(resource, writer, map);
        // Flushed, not closed, so the container still owns the stream.
        writer.flush();
    }
}
